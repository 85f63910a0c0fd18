package com.ralnetia.smartview.grid;

import com.ralnetia.api.base.EssException;
import com.ralnetia.api.metadata.EssMemberProperties;
import com.ralnetia.api.session.EssGlobalStrings;
import com.ralnetia.services.olap.grid.EssDatatype;
import com.ralnetia.services.olap.grid.EssGGridOption;
import com.ralnetia.services.olap.grid.EssGValue;
import com.ralnetia.smartview.provider.IProvider;
import com.ralnetia.smartview.util.EssLogger;
import com.ralnetia.smartview.util.SvUtil;
import com.ralnetia.smartview.xml.vo.FormulaDimension;
import com.ralnetia.smartview.xml.vo.FormulaIn;
import com.ralnetia.smartview.xml.vo.FormulaOut;
import com.ralnetia.smartview.xml.vo.FormulaSetCells;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

public class GridFormulas
{
	protected final static String RESOURCE_BASE = "com.ralnetia.smartview.grid.resources.grid";

	private final static String  UNMATCHED_DATA_VALUES     = "GridFormulas_UNMATCHED_DATA_VALUES";
	private final static String	INVALID_PIVOT_DIMENSION_INDEX	= "GridFormulas_INVALID_PIVOT_DIMENSION_INDEX";

    /**
     * add members to hash table
     */
	private static  void populateMbrTable( EssMemberProperties[] mbrs, boolean uniqueNameSent, Hashtable mTable, boolean isAlias, Hashtable aTable)
	{
		// With null tables nothing is filled, and validateMemberForFormula falls back to searching
		// the array.
		if(mTable == null || aTable == null) return;

		for (int x =0; x < mbrs.length; x++){
			EssMemberProperties mbr = mbrs[x];
			mTable.put(uniqueNameSent ? mbr.szUniqueName : mbr.szUniqueName.toLowerCase(), mbr);
			// A dimension name maps to the dimension member itself, or else to the first member of
			// that dimension in the array.
			String dimKey = uniqueNameSent ? mbr.szDimName : mbr.szDimName.toLowerCase();
			if(!mTable.containsKey(dimKey)) mTable.put(dimKey, mbr);
			if(isAlias){
				String[] mbrAliases = mbr.aliases;
				if(mbrAliases != null){
					for(int n = 0; n < mbrAliases.length; n++){
						String alias = mbrAliases[n];
						if(alias != null){
							if(!uniqueNameSent) alias = alias.toLowerCase();
							aTable.put(alias, mbr);
						}
					}
				}
			}
		}
	}

	private static EssMemberProperties getMemberProperties(String mbrName, boolean uniqueNameSent, Hashtable mTable, Hashtable aTable)
	{
		EssMemberProperties mbrProp = null;
		String mbr = uniqueNameSent ? mbrName : mbrName.toLowerCase();

		// Member and dimension names win over aliases. Keys are lower-cased unless the outline is
		// case-sensitive, matching how populateMbrTable stored them.
		Object obj = mTable.get(mbr);
		if(obj != null)
		{
			mbrProp = (EssMemberProperties) obj;
		}
		else
		{
			obj = aTable.get(mbr);
			if( obj != null) mbrProp = (EssMemberProperties) obj;
		}
		return mbrProp;
	}

	private static class DataPoint implements Comparable <DataPoint>
	{
		String[] rowMembers;
		int location;
		private DataPoint (String[] members, int position)
		{
			rowMembers = members;
			location = position;
		}

		public int compareTo(DataPoint obj)
		{
			String[] members = rowMembers;
			String[] objMembers = obj.rowMembers;

			for (int n = 0; n < members.length; n++)
			{
				if (! members[n].equals(objMembers[n]))
				{
					return members[n].compareTo(objMembers[n]);
				}
			}

			// Rows with identical members still differ by location, so duplicate formula rows stay
			// separate set entries and each gets its own result. Member arrays must be the same
			// length and hold no nulls.
			return location - obj.location;
		}
	}

	/**
	 * Takes in a Collection of Vectors containing Integers, returns an int array
	 * containing all the ints in the collection of Vectors.
	 * The ints are retrieved in the order of the Collection iterator.
	 */
	private static int[] flattenDimensionIndices(Collection<Vector<Integer>> dimensionIndices)
	{
		// Each vector keeps its own order, and an empty collection gives an empty array.
		Vector<Integer> valuesVector = new Vector<Integer>();

		for (Vector<Integer> v : dimensionIndices ) {
			valuesVector.addAll(v);
		}

		int[] intArray = new int[valuesVector.size()];

		int i = 0;
		for (Integer I : valuesVector ) {
			intArray[i] = I.intValue();
			++i;
		}

		valuesVector.clear();

		return intArray;
	}


    /**
     * Get Value
     */
	  public static void GetValue(IProvider p, String dsn, String mbrName, String vName,
								Vector dims, Vector cells, Hashtable<String, EssMemberProperties> dimensionTableCache,
								EssMemberProperties[] dtsMbrs,
								String[] vals, String[] types,
								String[] txts, String[] sts,
								String[] enumIds,String[] errs)
		throws EssException
	{
		Preference pf = new Preference();
		pf.setAliasTableName(mbrName);

		// Disable row suppression
		RowSuppression rs = new RowSuppression();
		// Suppression is off so that no row is dropped. pivotRetrieve relies on the returned grid
		// having exactly the rows that were sent.
		rs.setZero("0");
		rs.setMissing("0");
		rs.setUnderscore("0");
		rs.setNoaccess("0");
		pf.setRowSuppress(rs);

		pf.setNavigate("1");

		EssGGridOption o = GridPrimitives.getEssGOptionFromPreference(pf);
		
		o.setOptionColorCode(Boolean.FALSE);

		// cas e sensitive outline
		boolean isUniqueNameSent = p.isOutlineCaseSensitive(dsn);

		// loop thru formula
		String[][] formulas = new String[cells.size()][];
		int formulas_index = 0;
		Iterator iter = cells.iterator();

		String[] pivotDims = new String[cells.size()];
		int row_len = 0;
		HashSet mhs = new HashSet();

		// Key: number of distinct members in a dim; value: the indices of
		// the dims with that number of distinct members.
		TreeMap dimensionsSortedByDim = new TreeMap();
		// The key of this table will be a single member in a given dim.
		// The value of each element in this table will be a set containing all
		// the combinations of the other dim member names (along with the
		// associated row number/index for each element in the set). These
		// combinations of members are the ones in a specific row.
		Hashtable<String, TreeSet<DataPoint>> dataTable =
			new Hashtable<String, TreeSet<DataPoint>>();

		int dimensionSetSize;

		// Parse the cells parm
		while (iter.hasNext())
		{
			mhs.clear();

			FormulaDimension fd = (FormulaDimension) iter.next();
			pivotDims[formulas_index] = fd.getName();
			formulas[formulas_index] = SvUtil.getArray(fd.getValue());

			// A dimension with no values still counts as one row with a null entry, which later
			// takes the POV default.
			if (formulas[formulas_index].length == 0)
			{
				formulas[formulas_index] = new String[1];
			}

			for (int n = 0; n < formulas[formulas_index].length; n++)
			{
				if (formulas[formulas_index][n] != null)
				{
					// A blank member of a custom dimension is replaced by the dimension name
					formulas[formulas_index][n] = formulas[formulas_index][n].trim();
					// Blank entries of a dimension whose cached category is 6 take the dimension
					// name. The cache must hold that dimension whenever such an entry is blank.
					if((formulas[formulas_index][n] == null ||
								formulas[formulas_index][n].length() == 0) &&
						dimensionTableCache.get(fd.getName()).usCategory == 6){
						formulas[formulas_index][n] = fd.getName();
					}
					mhs.add(formulas[formulas_index][n]);
				}
			}

			if (formulas_index == 0)
			{
				row_len = formulas[formulas_index].length;
			}
			else if (formulas[formulas_index].length != row_len)
			{
				// Every dimension must list the same number of entries. The first dimension sets
				// the row count.
				throw (new EssException("MEMBER_NOT_MATCH", EssGlobalStrings.NOARGS, 5, 5));
			}

			// The count of distinct non-null members is the sort key for choosing the pivot
			// dimension.
			dimensionSetSize = mhs.size();

			if (dimensionsSortedByDim.containsKey(dimensionSetSize))
			{
				// Append the dim number for this set into the Vector
				Vector dimensionsIndices = (Vector) dimensionsSortedByDim.get(dimensionSetSize);
				dimensionsIndices.add(formulas_index);
			}
			else
			{
				// No other dimensions have the same number of distinct members
				Vector<Integer> newVector = new Vector<Integer>();
				newVector.add(formulas_index);
				dimensionsSortedByDim.put(dimensionSetSize, newVector);
			}

			formulas_index++;
		}
		// Reclaim memory that we won't use anymore
		mhs.clear();

		// Dimension indices ordered by their number of distinct members
		int[] pivotDimsOrdered = flattenDimensionIndices(dimensionsSortedByDim.values());

		mhs = new HashSet();

		// Parsing the Pov info
		for (Iterator iteratorPOV = dims.iterator(); iteratorPOV.hasNext();)
		{
			FormulaDimension poVInfo = (FormulaDimension) iteratorPOV.next();
			String value = poVInfo.getValue().trim();
			if(value != null && value.length() > 0){
				mhs.add(poVInfo.getValue());
			}
		}

		// Fill member to a array list for query
		for (int n = 0; n < formulas.length; n++)
		{
			for (int m = 0; m < formulas[n].length; m++)
			{
				if (formulas[n][m] != null && formulas[n][m].length() > 0) {
					mhs.add(formulas[n][m]);
				}
			}
		}

		String[] memberSelectionNames = new String[mhs.size()];
		mhs.toArray(memberSelectionNames);

		EssMemberProperties[] emps = p.queryMembers(dsn, memberSelectionNames, mbrName);

		Hashtable msTable = new Hashtable();
		Hashtable aTable = new Hashtable();
		populateMbrTable(emps, isUniqueNameSent, msTable,
						o.getOptionAliasNames(), aTable);

		// Validate POVs
		EssMemberProperties sysPOVEMP;
		try
		{
			for (Iterator iteratorPOV = dims.iterator(); iteratorPOV.hasNext();)
			{
				FormulaDimension fd = (FormulaDimension) iteratorPOV.next();
				sysPOVEMP = validateMemberForFormula(p, dsn, mbrName, fd.getValue(),
											fd.getName(), emps, 
											o.getOptionAliasNames(),isUniqueNameSent, dimensionTableCache, msTable, aTable,dtsMbrs);
			}
		}
		catch (EssException e)
		{
			// One invalid POV fails every row with the same message, and nothing is retrieved.
			for (int x = 0; x < row_len; x++)
			{
				vals[x] = "";
				types[x] = "";
				txts[x] = "";
				sts[x] = "";
				enumIds[x] = "";
				errs[x] = e.getMessage();
			}
			return;
		}

		// Retrieving the data for formula
		// Goes in each row for the formulas (for each dimension and the members therein)
		for (int x = 0; x < row_len; x++)
		{
			Vector sFormulaErrorPoint = new Vector();
			for (int y = 0; y < formulas.length; y++)
			{
				String memName = formulas[y][x];
				EssMemberProperties sysEMP = null;

				// A blank entry takes the POV member of the same dimension, or the dimension name
				// when there is none.
				if (memName == null || memName.length() == 0)
				{
					// Returns the default member POV name if the text provided
					// is null
					memName = getDefaultPOVMember(pivotDims[y], dims);
					formulas[y][x] = memName;
					sysPOVEMP = getMemberProperties(memName,isUniqueNameSent, msTable, aTable);
					if(sysPOVEMP != null)
					{
						// The default member is appended to emps, but the lookup tables are left
						// as they are.
						EssMemberProperties temp[] = new EssMemberProperties[emps.length + 1];
						System.arraycopy(emps, 0, temp, 0, emps.length);
						temp[emps.length] = sysPOVEMP;
						emps = null;
						sysPOVEMP = null;
						emps = temp;
					}
				}

				if(memName != null && memName.length() > 0){
					try
					{
						sysEMP = validateMemberForFormula(p, dsn, mbrName, memName, pivotDims[y],
									emps, o.getOptionAliasNames(), isUniqueNameSent, dimensionTableCache, msTable, aTable,dtsMbrs);
					}
					catch (EssException e)
					{
						sFormulaErrorPoint.add(pivotDims[y] + "#" + memName + ";");
					}
				}else{
					sFormulaErrorPoint.add(pivotDims[y] + "#" + memName + ";");
				}

			}

			// reset the status and values
			sts[x] = "";
			vals[x] = "";
			types[x] = "";
			txts[x] = "";
			enumIds[x] = "";
			// Only rows whose members all validate are queued for retrieval. The others keep blank
			// values and list every failing dimension#member.
			if(sFormulaErrorPoint.isEmpty()){
				// reset errors
				errs[x] = "";
				
				// Fill to table
				addCellCombination(formulas, x, pivotDimsOrdered, dataTable);
			}
			else
			{
				// collect the errors
				StringBuffer sErrorPoint = new StringBuffer();
				Iterator mt = sFormulaErrorPoint.iterator();
				while (mt.hasNext())
				{
					sErrorPoint.append((String) mt.next());
				}
				errs[x] = (sErrorPoint.toString() == null) ? "" : sErrorPoint.toString();
			}
		}

		// Retrieve the data
		pivotRetrieve(p, dsn, o, dataTable, vals, types, sts, txts, enumIds, errs);

		// Free Used Memory
		dataTable.clear();
		dimensionsSortedByDim.clear();
		msTable.clear();
		aTable.clear();
	}

	private static void pivotRetrieve(IProvider prov, String sDatasource,
			EssGGridOption gridOption, Hashtable<String, TreeSet<DataPoint>> rowMemberHashtable,
			String[] values, String[] types,
			String[] txts, String[] statuses,
			String[] enumIds, String[] errors)
				throws EssException
	{
		Enumeration enumeration = rowMemberHashtable.keys();
		while(enumeration.hasMoreElements())
		{
			String key = (String)enumeration.nextElement();
			TreeSet<DataPoint> columns = rowMemberHashtable.get(key);

			if( columns == null || columns.isEmpty())
			{
				continue;
			}

			int nrows = columns.size() + 1;
			// Each grid has one header row, one row per data point, one column per non-pivot
			// dimension and a last column for the pivot member and the data. Two data points over
			// three dimensions give a 3 by 3 grid.
			int ncols = columns.first().rowMembers.length + 1;

			EssGValue[][] gridDataSet = new EssGValue[nrows][ncols];

			GridPrimitives.fillBlank(gridDataSet);

			// Column header: the pivot member in the last column
			gridDataSet[0][ncols-1] = new EssGValue(null, key, EssDatatype.MEMBER);

			// Transnfer the data into the grid for retrieval
			int row = 1;
			Iterator<DataPoint> itr = columns.iterator();
			while(itr.hasNext())
			{
				DataPoint curDataPoint = itr.next();

				for (int col = 0; col < curDataPoint.rowMembers.length; col++)
				{
					gridDataSet[row][col] = new EssGValue(null, curDataPoint.rowMembers[col], EssDatatype.MEMBER);
				}

				row++;
			}

			// Debugging: Print grid
			if(EssLogger.isDebug())
			{
				printGrid(gridDataSet);
			}

			// Retrieve the data
			ArrayList result = prov.retrieve(sDatasource, gridDataSet, 0L, gridOption);
			// An empty result leaves these rows with the blank values set by GetValue.
			if (result.size() > 0)
			{
				EssGValue[][] resultGridDataSet = (EssGValue[][])result.get(0);

				// the returned grid must have the shape of the sent one
				if(resultGridDataSet.length != gridDataSet.length
					||resultGridDataSet[0].length != gridDataSet[0].length){
					throw new EssException(UNMATCHED_DATA_VALUES, EssGlobalStrings.NOARGS, 4, 5);
				}

				Iterator dpit = columns.iterator();
				// Result rows are matched to data points by walking the set in the same sorted
				// order used to build the grid, so rows must come back in the order sent. Each
				// value is written to the point's location, its original formula row.
				for(int i = 1; i < resultGridDataSet.length; i++)
				{
					String[] cellInfo = getCellInfoFromEssGValue(resultGridDataSet[i][ncols-1]);
					DataPoint curDataPoint = (DataPoint)dpit.next();

					int position = curDataPoint.location;

					values[position] = cellInfo[0];
					types [position] = cellInfo[1];
					txts  [position] = cellInfo[2];
					statuses[position] = cellInfo[3];
					enumIds [position] = cellInfo[4];

					errors[position] = "";
				}

				// reset the 2D array
				resultGridDataSet = null;
			}
		}
	}

	private static void addCellCombination(String[][] formulas, int i,
			int[] pivotDimsOrdered,
			Hashtable<String, TreeSet<DataPoint>> rowMemberHashtable)
	{
		// The dimension with the fewest distinct members becomes the pivot. Its member in this row
		// keys the table, and the other dimensions, in pivotDimsOrdered order, form the row.
		int columnDimension = pivotDimsOrdered[0];

		if (columnDimension > formulas.length)
		{
			EssLogger.logError(RESOURCE_BASE, INVALID_PIVOT_DIMENSION_INDEX,
				new Object[] {
					new Integer(columnDimension),
					new Integer(formulas.length)
				},
				"");
			return;
		}

		// Get all the members for the "columns" dimension
		// Their counterpart "rows" set for this column dimension
		TreeSet<DataPoint> rows = rowMemberHashtable.get(formulas[columnDimension][i]);

		if(rows == null)
		{
			// Nothing found for that column, so this is the first in this column
			rows = new TreeSet<DataPoint>();
		}

		// Initialize rowArray with one less element than numDims
		String[] rowArray = new String[formulas.length - 1];

		// Start at pivotDimsOrdered[1] as this is the first "row" dimension
		int j = 0;
		for (int k=1; k<pivotDimsOrdered.length; k++)
		{
			// pivotDimsOrdered lists every dimension index once, so skipping its first entry fills
			// exactly formulas.length - 1 slots.
			rowArray[j] = formulas[pivotDimsOrdered[k]][i];
			j++;
		}

		rows.add( new DataPoint(rowArray, i));

		rowMemberHashtable.put(formulas[columnDimension][i], rows);
	}

	private static void printGrid(EssGValue[][] gridDataSet)
	{
		StringBuffer buf = new StringBuffer();

		for(EssGValue[] row : gridDataSet)
			{
				for(EssGValue cell : row)
				{
					buf.append(cell.getValue() == null ? "" : cell.getValue().toString());
					buf.append('\t');
				}
				buf.append('\n');
			}

		EssLogger.logDebug(buf.toString());
	}


    /**
     * SetValue
     *
     * @throws EssException
     */

    public static void SetValue(IProvider p, String HsServer, String dsn,
            String mbrName, Vector dims, Vector cells, FormulaSetCells sc,
            String aliasName, Hashtable<String, EssMemberProperties> dimensionTableCache, FormulaOut fo)
            throws EssException
    {
		Preference pf = new Preference();

        // Disable row suppression
		RowSuppression rs = new RowSuppression();
		rs.setZero("0");
		rs.setMissing("0");
		rs.setUnderscore("0");
		rs.setNoaccess("0");
		pf.setRowSuppress(rs);

		pf.setNavigate("1");

        // Alias table
		pf.setAliasTableName(aliasName);

        EssGGridOption o = GridPrimitives.getEssGOptionFromPreference(pf);
        
        o.setOptionColorCode(Boolean.FALSE);
        
        // cas e sensitive outline
        boolean isUniqueNameSent = p.isOutlineCaseSensitive(HsServer);

        // Get the dts members for the database
        EssMemberProperties[] dtsMbrs = getDTSMemberProperties(p,HsServer,dsn);

        // loop thru formula
        FormulaDimension fd;
        int formulas_index = 0, row_len = 0;
        String[][] formulas = new String[cells.size()][];
        String[] pivotDims = new String[cells.size()];
        HashSet mhs = new HashSet();

        // Parse the cells parm
        for (Iterator iteratorPivot = cells.iterator(); iteratorPivot.hasNext();)
        {
            fd = (FormulaDimension) iteratorPivot.next();

            pivotDims[formulas_index] = fd.getName();
            formulas[formulas_index] = SvUtil.getArray(fd.getValue());

            if (formulas[formulas_index].length == 0)
            {
                formulas[formulas_index] = new String[1];
            }

            for (int n = 0; n < formulas[formulas_index].length; n++)
            {
            	if(formulas[formulas_index][n] != null){
					formulas[formulas_index][n] = formulas[formulas_index][n].trim();
            	}
            }

            if (formulas_index == 0)
            {
                row_len = formulas[formulas_index].length;
            }
            else
            {
                if (formulas[formulas_index].length != row_len)
                {
                    throw (new EssException("MEMBER_NOT_MATCH", EssGlobalStrings.NOARGS, 5, 5));
                }
            }

            formulas_index++;
        }

        // Construct the POV
        mhs.clear();

        // Parse the dims parm
        for (Iterator iteratorPOV = dims.iterator(); iteratorPOV.hasNext();)
        {
            FormulaDimension fdPOV = (FormulaDimension) iteratorPOV.next();

			String value = fdPOV.getValue().trim();
			if(value != null && value.length() > 0){
				mhs.add(fdPOV.getValue());
			}
        }

        // Fill member to a array list for query
        for (int n = 0; n < formulas.length; n++)
        {
            for (int m = 0; m < formulas[n].length; m++)
            {
	            if (formulas[n][m] != null && formulas[n][m].length() > 0) {
					mhs.add(formulas[n][m]);
	            }
            }
        }

        // Get the members
        String[] memberSelectionNames = new String[mhs.size()];
		mhs.toArray(memberSelectionNames);

        EssMemberProperties[] emps = p.queryMembers(HsServer, memberSelectionNames, dsn);

        Hashtable msTable = new Hashtable();
        Hashtable aTable = new Hashtable();
        populateMbrTable(emps, isUniqueNameSent, msTable, o.getOptionAliasNames(), aTable);

        for (Iterator iteratorPOV = dims.iterator(); iteratorPOV.hasNext();)
        {
        	fd = (FormulaDimension) iteratorPOV.next();
        	EssMemberProperties sysPOVEMP = validateMemberForFormula(p, HsServer, dsn, fd.getValue(), fd.getName(),
        										emps, o.getOptionAliasNames(), isUniqueNameSent, dimensionTableCache, msTable, aTable,dtsMbrs);
        }

        // Preparing Grid to set value
        // set length of grid dataset to value.size()
        String[] vals = new String[row_len];
        String[] types = new String[row_len];
        String[] sts = new String[row_len];
        String[] txts = new String[row_len];
        String[] enumIds = new String[row_len];
		String[] errs = new String[row_len];

        // values to set
		String[] sValues = SvUtil.getArray(sc.getValues());
		// Exactly one input value per row is required.
		if(sValues.length != row_len) {
			throw new EssException("INPUT_VALUES_INVALID", EssGlobalStrings.NOARGS, 5, 5);
		}
		
		// Width cells.size() leaves a slot for every member. Slots of attribute or failed members
		// stay blank.
		EssGValue[][] gridData = new EssGValue[2][cells.size()];
				
        // Retrieving the data for formula
        // Goes in each row for the formulas (for each dimension and the members therein)
        for (int x = 0; x < row_len; x++)
        {
			// Clear the Grid DataSet
			GridPrimitives.fillBlank(gridData);

			Vector sFormulaErrorPoint = new Vector();

            // Collect the members of this row into the grid before setting the value
			int indexOffset = 0;
			for (int y = 0; y < formulas.length; y++)
			{
				String memName = formulas[y][x];
				EssMemberProperties sysEMP = null;
				if (memName == null || memName.length() == 0)
				{
					// Returns the default member POV name if the text provided
					// is null
					memName = getDefaultPOVMember(pivotDims[y], dims);
					EssMemberProperties sysPOVEMP = getMemberProperties(memName,isUniqueNameSent, msTable, aTable);
					if(sysPOVEMP != null)
					{
						EssMemberProperties temp[] = new EssMemberProperties[emps.length + 1];
						System.arraycopy(emps, 0, temp, 0, emps.length);
						temp[emps.length] = sysPOVEMP;
						emps = null;
						sysPOVEMP = null;
						emps = temp;
					}
				}

                if(memName != null && memName.length() > 0){
					try
					{
						sysEMP = validateMemberForFormula(p, HsServer, dsn, memName,
									pivotDims[y], emps, o.getOptionAliasNames(), isUniqueNameSent, dimensionTableCache, msTable, aTable,dtsMbrs);

						// add the selection if no error so far and the member is not a attribute
						if(sFormulaErrorPoint.isEmpty() && !isMemberAttribute(sysEMP)){
							EssGValue gmem = new EssGValue(null, memName, EssDatatype.MEMBER);
							// The first accepted member goes to row 1, column 0 as the row header.
							// Each later one goes across row 0 as a column header, so the value
							// cell is always [1][1]. Attribute members take no slot, and once any
							// member fails no further ones are placed.
							if(indexOffset == 0)
								gridData[1][indexOffset] = gmem;
							else
								gridData[0][indexOffset] = gmem;

							++indexOffset;
						}
					}
					catch (EssException e)
					{
						sFormulaErrorPoint.add(pivotDims[y] + "#" + memName + ";");
					}
                }else{
                	sFormulaErrorPoint.add(pivotDims[y] + "#" + memName + ";");
                }
            }

			Serializable oValue = null;
			EssDatatype dataType = null;
			String value = sValues[x];
			//proceed only if the value is datetime type
            if(value.length() == "yyyyMMdd".length()){
				// An eight-character value that parses to an integer above 19700000 is sent as a
				// UTC number, but only if the cell already has type 25. Otherwise it falls through
				// to the handling below.
				try{
					if(Integer.parseInt(value) > 19700000){
						//set the value as number if the data is datetime
						int cellType = getCellDataType(p, HsServer, gridData, o);
						if(cellType == 25){
							oValue = new Double(GridPrimitives.GridUtil.convertStrToUTC(value));
							dataType = EssDatatype.DOUBLE;
						}
					}
				}catch(NumberFormatException nfe){
					// not a data time continue
				}
            }
            
            if(oValue == null){
				 try
				 {
					Double dValue = new Double(value);
					// getCellDataType overwrites [1][1] with BLANK, so the type lookup must run
					// before the value is placed in the cell below. Numeric input to a type 24
					// cell is still sent as the original string, and input that is not a number is
					// always sent as text.
					int cellType = getCellDataType(p, HsServer, gridData, o);
					//for text set the string value as such
					if(cellType == 24){
						oValue = value;
						dataType = EssDatatype.STRINGEX;
					}else{
						oValue = dValue;
						dataType = EssDatatype.DOUBLE;
					 }
				 }
				 catch (NumberFormatException nfe)
				 {
					 oValue = value;
					 dataType = EssDatatype.STRINGEX;
				 }
            }
			//setting Missing is value is "";
			if(value != null && value.length() != 0){
				 EssGValue gvVal = new EssGValue(null, oValue, dataType);
				 gridData[1][1] = gvVal;
			}else{
				try{
					EssGValue gvVal = new EssGValue(EssDatatype.MISSING);
					gridData[1][1] = gvVal;
				}catch(InstantiationException ie){
				}
			}

			//reset for next set
			indexOffset = 0;
            txts[x] = "";
            // Rows that are not updated keep status "0" and empty text. Their error lists each
            // failing dimension#member.
            sts[x] = "0";
			if(sFormulaErrorPoint.isEmpty()){
				 // Set the value
				 p.update(HsServer, gridData);

				 // Retreive the data
				 EssGValue gv = EssGValue.BLANK;
				 // After the update the value cell is blanked and the row retrieved again. The
				 // reported value, type and status are then what the server holds, not what was
				 // sent.
				 gridData[1][1] = gv;
				 ArrayList result = p.retrieve(HsServer, gridData, 0L, o);
				 if (result.size() > 0)
				 {
					 EssGValue[][] gvdata = (EssGValue[][]) result.get(0);
					 String[] cellInfo = getCellInfoFromEssGValue(gvdata[1][1]);

					 vals[x] = cellInfo[0];
					 types[x] = cellInfo[1];
					 txts[x] = cellInfo[2];
					 sts[x] = cellInfo[3];
					 enumIds[x] = cellInfo[4];

					 //reset errors now
					 errs[x] = "";
				 }
			}
			else{
				StringBuffer sErrorPoint = new StringBuffer();
				Iterator mt = sFormulaErrorPoint.iterator();
				while (mt.hasNext())
				{
					sErrorPoint.append((String) mt.next());
				}
				errs[x] = sErrorPoint.toString();
			}
        }

        mhs.clear();
		
		msTable.clear();
		aTable.clear();

        fo.setVals(SvUtil.getSeperatedString(vals));
        fo.setTypes(SvUtil.getSeperatedString(types));
        fo.setStatus(SvUtil.getSeperatedString(sts));
        fo.setTxts(SvUtil.getSeperatedString(txts));
        fo.setEnumIds(SvUtil.getSeperatedString(enumIds));
        fo.setErrors(SvUtil.getSeperatedString(errs));
    }

    /**
     * Checks whether the member is an
     * 	attribute member
     */
    private static boolean isMemberAttribute(EssMemberProperties mbrProps){
    	boolean isAttr = false;
		String[] attrs = mbrProps.Attribute;
		// Such members take no slot in the update grid.
		if(attrs != null && attrs.length >0 && !attrs[0].equalsIgnoreCase("0")){
			return true;
		}

		if(mbrProps.usCategory == 7){
			return true;
		}
		return isAttr;
    }

    /**
     * find the default POV mbr name for a dim
     */
    private static String getDefaultPOVMember(String dimName, Vector dims){
        FormulaDimension fdPOV;
        for (Iterator iteratorPOV = dims.iterator(); iteratorPOV.hasNext();)
        {
            fdPOV = (FormulaDimension) iteratorPOV.next();
            // Dimension names match ignoring case, and the first POV entry wins.
            if (fdPOV.getName().equalsIgnoreCase(dimName))
            {
                return fdPOV.getValue();
            }
        }

        // default POV name is dim name
        return dimName;
    }


    /**
     * Resolves a member and checks that it belongs to the given dimension.
     */
    private static EssMemberProperties validateMemberForFormula(IProvider p,
			String sServer, String sDb, String sMember, String dimName,
			EssMemberProperties[] emps, boolean isAlias, boolean uniqueNameSent,
			Hashtable<String, EssMemberProperties> dimensionTableCache,
				Hashtable msTable, Hashtable aTable, EssMemberProperties[] dtsMbrs) throws EssException
	{

		// Blank names pass without error and return null.
		if(sMember == null || sMember.length() == 0) return null;

        EssMemberProperties sysEMP = null, dimEMP;

		if(msTable == null || aTable == null){
			// Without lookup tables the array is searched in order, ignoring case whatever the
			// outline setting, and the first match wins.
			for (int i = 0; i < emps.length; i++)
			{
				EssMemberProperties mbr = emps[i];
				if (mbr.szUniqueName.equalsIgnoreCase(sMember) ||
					mbr.szDimName.equalsIgnoreCase(sMember))
				{
					sysEMP = mbr;
					break;
				}
				else if(isAlias)
				{
					String[] aliases = mbr.aliases;
					if(aliases != null)
					{
						for(int n = 0; n < aliases.length; n++)
						{
							if(aliases[n] != null &&
							   aliases[n].equalsIgnoreCase(sMember))
							{
								sysEMP = mbr;
								break;
							}
						}
						if(sysEMP != null) break;
					}
				}
			}
		}else{
			sysEMP = getMemberProperties(sMember, uniqueNameSent, msTable, aTable);
		}

        if (sysEMP == null)
        {
			boolean outlineCaseSensitive = false;
			try{
				if((dtsMbrs!= null))
				outlineCaseSensitive = p.isOutlineCaseSensitive(sServer);
			}catch(EssException ex){}

			// Names not found as members are tried as DTS members. Each DTS name that prefixes
			// sMember triggers a server lookup, and the last match wins. This step is skipped when
			// the DTS list could not be fetched.
			if((dtsMbrs != null)){
				for(int i = 0; i < dtsMbrs.length; i++){
					boolean result =false;
					if(outlineCaseSensitive ){
						result = sMember.startsWith(dtsMbrs[i].szMember);
					}else{
						result = sMember.toLowerCase().startsWith(dtsMbrs[i].szMember.toLowerCase());
					}

					if(result)
						sysEMP = p.queryDTSMember(sServer, sMember, sDb);
				}
			}

			 // There was no matching member to a POV!
			if(sysEMP == null){
            	throw new EssException("POV_MEMBER_INVALID", EssGlobalStrings.NOARGS, 5, 5);
        	}
        }

		if(dimensionTableCache == null)
		{
			dimEMP = p.queryMember(sServer, sysEMP.szDimName, sDb);
		}
		else
		{
			dimEMP = (EssMemberProperties) dimensionTableCache.get(sysEMP.szDimName);
		}

		// A member of another dimension is rejected only when neither the dimension name nor that
		// dimension's default alias matches dimName. If the dimension entry is missing or has no
		// default alias, no error is raised.
		if( sysEMP != null &&
			dimName != null &&
			!sysEMP.szDimName.equalsIgnoreCase(dimName) &&
			(dimEMP != null && dimEMP.defaultAlias != null && !dimEMP.defaultAlias.equalsIgnoreCase(dimName)) &&
			!dimName.equalsIgnoreCase(dimEMP.szUniqueName))
		{
			Object[] errArgs = { sMember, dimName };

			// The member does not belong to the given dimension
			throw new EssException(
				"POV_MEMBER_NOT_MATCH_DIM",
				errArgs, 5, 5);
		}
		else
		{
			return sysEMP;
		}
	}

    /**
     * parsing the EssGValue data type
     */
	private static String[] getCellInfoFromEssGValue(EssGValue gv){
		String val = "", types = "", sts = "", txts = "", enumIds = "";
		short cellType = gv.getCellTypebyValue();

		if(gv != null && gv.getValue() != null)
		{
			val = (gv.getValue() != null) ? gv.getValue().toString() : "";

			if(cellType == 24)
			{
				txts = gv.getFormattedData();
				enumIds = gv.getSmartListObjName();
			}
			else if (cellType == 25)
			{
				String dateStr = "";

				if(!gv.isMissing()){
					try
					{
						// Type 25 values hold a UTC number and are returned as a date string. A
						// value that is not numeric is passed through as it is, and a missing one
						// becomes empty.
						dateStr = GridPrimitives.GridUtil.convertUTCtoStr((long)Double.parseDouble(val));
					}
					catch (NumberFormatException fe)
					{
						dateStr = val;
					}
				}
				val = dateStr;
				txts = gv.getFormattedData();
			}
			else
			{
				txts = (gv.getFormattedData() != null) ? gv.getFormattedData() : "";
			}
		}

		if (cellType == 26)
		{
			// Type 26 reports a fixed type and status, whatever the cell's attributes.
			types = String.valueOf(2);
			sts = String.valueOf(268435457);
		}
		else
		{
			int att = gv.getAttributesValue();

			types = String.valueOf(CellType.getCellTypeOf((short)cellType));
			if(gv.isMissing()){
				// 0x2000 is the same bit as 8192 below and marks a missing cell.
				sts = String.valueOf(att | 0x2000);
			}else{
				sts = String.valueOf(att);
			}

			// suppression
			if((att & 0x400) > 0){
				// When 0x400 is set it is cleared and 0x200000 is set instead, keeping the missing
				// bit. Example: att 0x401, not missing, gives 0x200001.
				sts = String.valueOf((att ^ 0x400) | 0x200000 | ((gv.isMissing()) ? 8192 : 0));
			}
		}

		// The order is value, type, text, status, enum id, and callers index it in this order.
		return new String[]{val, types, txts, sts, enumIds};
	}

	/**
	 * To Fetch the existing data type for the cell
	 */
	private static short getCellDataType(IProvider p, String sServer, 
		EssGValue[][] gridDataSet, EssGGridOption o) throws EssException{
		// Clear the Grid DataSet
		gridDataSet[1][1] = EssGValue.BLANK;
		ArrayList result = p.retrieve(sServer, gridDataSet, 0L, o);
		// -1 when nothing is returned
		short cellTypeCode  = -1;
		if (result.size() > 0)
		{
			EssGValue[][] reGrid = (EssGValue[][]) result.get(0);
			cellTypeCode = reGrid[1][1].getCellTypebyValue();
		}
		
		return cellTypeCode;
	}
    
	public static boolean containsOnly(String s, char c)
	{
		// An empty string returns true, so an empty value also counts as blank.
		for (int i = 0; i < s.length(); i++)
		{
			if (s.charAt(i) != c)
			{
				return false;
			}
		}

		return true;
	}

    public static void removeAttributeCells(Vector cells, Hashtable<String, EssMemberProperties> dimensionTableCache)
    {
    	Vector toRetain = new Vector();
    	Iterator iter = cells.iterator();
    	while (iter.hasNext())
    	{
    		Object dim = iter.next();
    		if (dim instanceof FormulaDimension)
    		{
	    		FormulaDimension formulaDim = (FormulaDimension) dim;
	    		String value = formulaDim.getValue();

	    		// An empty value or one made only of '|' counts as blank
	    		if((value == null) || (value.length() == 0) || containsOnly(value, '|'))
	    		{
		    		String dimName = formulaDim.getName();
		    		// Dimensions missing from the cache are removed, like category 6 ones.
		    		EssMemberProperties emp = dimensionTableCache.get(dimName);

					// Known dimensions outside category 6 get the dimension name; the rest are removed
					if ((emp != null) && (emp.usCategory != 6))
					{
	    				formulaDim.setValue(dimName);
					}
					else
					{
			    		toRetain.add(dim);
					}
	    		}
    		}
    	}
    	// Entries collected in toRetain are the ones removed from cells.
    	cells.removeAll(toRetain);
    	toRetain.removeAllElements(); // clear it out for GC
    }

    public static void fillBlankCellsWithPOVs(FormulaIn fi)
    {
    	Vector povs = fi.getDims();
    	Vector cells = fi.getCells();

    	Hashtable povTupples = new Hashtable();
    	for (Iterator iter = povs.iterator(); iter.hasNext();)
    	{
			FormulaDimension formulaDim = (FormulaDimension) iter.next();
    	    povTupples.put(formulaDim.getName(), formulaDim.getValue());
    	}

    	for (Iterator iter = cells.iterator(); iter.hasNext();)
    	{
			FormulaDimension formulaDim = (FormulaDimension) iter.next();
			String dim = formulaDim.getName();
			String[] formulas = SvUtil.getArray(formulaDim.getValue());

			// POV names match case-sensitively here, unlike getDefaultPOVMember. Dimensions
			// without a POV entry are left untouched.
			String povMbr = (String) povTupples.get(dim);
			if (povMbr == null) continue;

			boolean recomputeFormulas = false;
			for (int i = 0; i < formulas.length; i++)
			{
				if (formulas[i] == null || formulas[i].length() == 0)
				{
					formulas[i] = povMbr;
					recomputeFormulas = true;
				}
			}

			// The value is rewritten only if some entry was filled.
			if (recomputeFormulas)
			{
				formulaDim.setValue(SvUtil.getSeperatedString(formulas));
			}
    	}

    	povTupples.clear();
    }

	public static EssMemberProperties[] getDTSMemberProperties(IProvider p,
			String HsServer,String dsn)
	{
		EssMemberProperties[] dMbrs = null;
		try
		{
			// A failure yields null, which makes validateMemberForFormula skip the DTS lookup.
			dMbrs = p.listDTSMembers(HsServer, dsn);
		}
		catch (EssException ex){}

		return dMbrs;
	}

} // end GridFormulas
