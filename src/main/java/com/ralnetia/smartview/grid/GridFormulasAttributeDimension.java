/*
 * Splits a formula request whose cells span several attribute dimensions into groups of cells that
 * share the same pattern of filled attribute members. It also copies each group's results back to
 * the original cell positions. split reads each dimension's per-cell values, tags each cell with a
 * bit pattern built from the attribute dimensions, and gathers cells with equal patterns into
 * Cells. It then turns each Cells into a FormulaGroup holding the grouped values and their
 * positions. merge relies on those stored positions. cellcount is instance state that each split
 * call overwrites.
 */
package com.ralnetia.smartview.grid;

import com.ralnetia.api.metadata.EssMemberProperties;
import com.ralnetia.smartview.util.SvUtil;
import com.ralnetia.smartview.xml.vo.FormulaDimension;
import com.ralnetia.smartview.xml.vo.FormulaIn;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class GridFormulasAttributeDimension
{
    /**
     * Largest value count found on any dimension; split resets it at the start of each call, so
     * it reflects only the latest request.
     */
    private int cellcount = 0;  

	public int getCellCount()
	{
		return cellcount;
	}

	/**
	 * Function groups formulas on multiple attribute dimension members selected.
	 */
	public Vector<FormulaGroup> split( FormulaIn fi, Hashtable<String, EssMemberProperties> propertiesHashtable )
    {
        Cells cellVector;
        Vector<Vector<String>> cellDetails;
        Vector<FormulaDimension> vector = fi.getCells();

        Vector<FormulaDimension> gridDims = vector;
        FormulaDimension freeFormDim = null;

        // Holds one row per dimension in request order, where row j, column i is dimension j's
        // value for cell i, so the cell count is the length of the longest row.
        String[][] gridDimValues = new String[vector.size()][];
        int currentDim = 0;
        cellcount = 0;
        Vector<String[]> attrDimsVector = new Vector<String[]>();
        
        for ( FormulaDimension gridDim : gridDims )
        		{
        		    // The properties table needs an entry under every dimension name, because the
        		    // entry's usCategory is read directly to decide whether the dimension takes
        		    // part in grouping.
        		    EssMemberProperties props = propertiesHashtable.get( gridDim.getName() );
        			gridDimValues[currentDim] = SvUtil.getArray( gridDim.getValue() );
        			if( gridDimValues[currentDim].length > cellcount )
				   {
					   cellcount= gridDimValues[currentDim].length;
				   }

        			// category 6: attribute dimension
        			if ( props.usCategory == 6 )
        				attrDimsVector.add( gridDimValues[currentDim] );
        			
        			currentDim++;
        		}
        
        int[] combArrayIdentifier = new int[cellcount];
        for ( int numberOfCells : combArrayIdentifier )
        {
            numberOfCells = 0;
        }
        
        /* Each cell gets an identifier with one bit per attribute dimension,
         * set when that attribute dimension has a member selected for the cell.
         * Cells with the same identifier are grouped together.
         */
        
        for ( String[] attrDimMembersSelected : attrDimsVector )
        {
        		// Each attribute dimension shifts the identifier left and appends its bit, so
        		// earlier dimensions end up in higher bits. Example: with attribute dimensions A
        		// then B, a cell where A is set and B is empty goes 0, then 1, then binary 10,
        		// which is 2. A cell gets no shift from a dimension that has fewer values than its
        		// index.
        		for ( int i = 0; i < attrDimMembersSelected.length; i++ )
        		{
        			combArrayIdentifier[i] <<= 1;
            		if ( attrDimMembersSelected[i] == null || attrDimMembersSelected[i].isEmpty() )
            			combArrayIdentifier[i] |= 0;
            		else
            			combArrayIdentifier[i] |= 1;
        		}	
        }
        
        Hashtable<Integer, Cells> hshtable = new Hashtable<Integer, Cells>();

        // Example: an attribute dimension with values x, empty, y and a plain dimension with a, b,
        // c give identifiers 1, 0, 1. Cells 0 and 2 then form one group holding [x, y] and [a, c],
        // and cell 1 forms another group.
        for ( int i = 0; i < combArrayIdentifier.length; i++)
        {
            // An existing group appends this cell's value to each dimension list, so the k-th
            // entry of every list belongs to the k-th recorded location.
            if ( hshtable.containsKey( combArrayIdentifier[i] ) )
            {
                Cells cells = hshtable.get( combArrayIdentifier[i] );
                cellDetails = cells.cellComb;
                int j = 0;
                for ( Vector<String> cell : cellDetails )
                {
                    cell.add( gridDimValues[j][i] );
                    j++;
                }
                cells.addCellLocation( i );
            }
            else
            {
                cellDetails = new Vector<Vector<String>>();
                
                for ( int j = 0; j < gridDimValues.length; j++ )
                {
                    Vector<String> dimValues = new Vector<String>();
                    dimValues.add( gridDimValues[j][i] ) ;
                    cellDetails.add( dimValues );
                }

                Vector<Integer> indexes = new Vector<Integer>();
                indexes.add( i );
                cellVector = new Cells( indexes,cellDetails );
                hshtable.put( combArrayIdentifier[i], cellVector );

            }
        }

        // Groups come out in Hashtable iteration order, which follows neither identifiers nor cell
        // positions. Only the input positions stored on each group tie results back to cells.
        Vector<FormulaGroup> formulaGroup = new Vector<FormulaGroup>( hshtable.size() );

        for ( Cells cells : hshtable.values() )
        {
            FormulaGroup currFormulaGroup = new FormulaGroup( fi );

            Vector<FormulaDimension> cells1Vector = new Vector<FormulaDimension>();

            Vector<FormulaDimension> cells2Vector = currFormulaGroup.getCells();

            Vector<Vector<String>> cells5Vector = cells.getCellComb();

            Iterator<FormulaDimension> cells2Iterator = cells2Vector.iterator();

            Iterator<Vector<String>> cells5Iterator = cells5Vector.iterator();

            // Pairs the group's dimension entries with the collected value lists by position and
            // stops at the shorter of the two. The lists follow fi.getCells() order, and each new
            // FormulaDimension takes its name from the entry and its value from the joined list.
            while ( cells2Iterator.hasNext() && cells5Iterator.hasNext() )
            {
                FormulaDimension cells3 = cells2Iterator.next();

                Vector<String> cells4Vector = cells5Iterator.next();

                FormulaDimension cells1 = new FormulaDimension();
                cells1.setName( cells3.getName() );

                String[] strArray = null;

                strArray = new String[cells4Vector.size()];

                cells4Vector.toArray( strArray );

                cells1.setValue( SvUtil.getSeperatedString( strArray ) );

                cells1Vector.add( cells1 );
                cells1 = null;
            }

            currFormulaGroup.setCells( cells1Vector );

            // Positions are ascending because split visits cells in index order.
            Vector<Integer> tmpList = cells.getInputLocations();
            int[] tempPos = new int[tmpList.size()];

            int index = 0;

            Iterator<Integer>  inputLocsIterator = tmpList.iterator();

            while ( inputLocsIterator.hasNext() )
            {
                tempPos[index] = inputLocsIterator.next();
                index++;
            }

            currFormulaGroup.setInputPositions( tempPos );

            formulaGroup.add( currFormulaGroup );

        }

        attrDimsVector.clear();
        attrDimsVector = null;
        hshtable.clear();
        hshtable = null;
        return formulaGroup;
    }

    /**
     * Copies one group's results into the full-request arrays: entry i of each of the first six
     * arrays goes to position tempPos[i] of the matching array among the last six. The first six
     * need at least as many entries as the group has positions, and the last six must reach the
     * largest stored position.
     */
    public void merge( FormulaGroup fg, String valResult1[], String valResult2[], String valResult3[], String valResult4[],
            String valResult5[], String valResult6[], String txtResult1[], String txtResult2[], String txtResult3[],
            String txtResult4[], String txtResult5[], String txtResult6[] )
    {
    	int[] tempPos = fg.getInputPositions();
    	for ( int i = 0; i < tempPos.length; i++ )
    	{
    		txtResult1[tempPos[i]] = valResult1[i];
    		txtResult2[tempPos[i]] = valResult2[i];
    		txtResult3[tempPos[i]] = valResult3[i];
    		txtResult4[tempPos[i]] = valResult4[i];
    		txtResult5[tempPos[i]] = valResult5[i];
    		txtResult6[tempPos[i]] = valResult6[i];
    	}
    }

    /**
     * Stands for the cells that share one identifier: inputLocations lists their positions, and
     * cellComb holds one value list per dimension in request order.
     */
    private class Cells
    {
        private Vector<Integer> inputLocations;
        private Vector<Vector<String>> cellComb;

        public Cells( Vector<Integer> inputLocations, Vector<Vector<String>> cellComb )
        {
            this.inputLocations = inputLocations;
            this.cellComb = cellComb;
        }

        public Vector<Integer> getInputLocations()
        {
            return inputLocations;
        }

        public void setInputLocations( Vector<Integer> inputLocations )
        {
            this.inputLocations = inputLocations;
        }

        public Vector<Vector<String>> getCellComb()
        {
            return cellComb;
        }

        public void setCellComb( Vector<Vector<String>> cellComb )
        {
            this.cellComb = cellComb;
        }

        public void addCellLocation( int inLoc )
        {
            inputLocations.add( inLoc );
        }

        public String toString()
        {
            return cellComb.toString();
        }
    }
}
