package com.ralnetia.smartview.grid;

import com.ralnetia.api.base.EssException;
import com.ralnetia.api.metadata.EssMemberProperties;
import com.ralnetia.api.session.EssGlobalStrings;
import com.ralnetia.services.olap.grid.EssDatatype;
import com.ralnetia.services.olap.grid.EssGDataRange;
import com.ralnetia.services.olap.grid.EssGValue;
import com.ralnetia.smartview.SmartViewException;
import com.ralnetia.smartview.provider.IProvider;
import com.ralnetia.smartview.provider.SVSession;
import com.ralnetia.smartview.util.EssLogger;
import com.ralnetia.smartview.util.MessageBundle;
import com.ralnetia.smartview.util.SvUtil;
import com.ralnetia.smartview.xml.gl.DrillThroughList;
import com.ralnetia.smartview.xml.gl.Resource;
import com.ralnetia.smartview.xml.vo.DTExecuteReportIn;
import com.ralnetia.smartview.xml.vo.DTExecuteReportOut;
import com.ralnetia.smartview.xml.vo.DTIn;
import com.ralnetia.smartview.xml.vo.DTOut;
import com.ralnetia.smartview.xml.vo.FormulaDimension;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Vector;

public class GridPrimitives implements Validation {

    @Override
    public ValidationGrid getValidationGrid(IProvider hslProvider,
            String sessionID, Grid grid, Grid gridPrevious)
            throws SmartViewException {

        ValidationGrid validationGrid = null;
        FreeFormCell[][] cells = null;

        for (Object slice : grid.getSlices()) {

            if (slice instanceof Slice) {

                Slice lastSlice = null;

                Slice currentSlice = (Slice) slice;

                generatePovIndex(hslProvider, sessionID, grid);

                String aliasTable = GridPrimitives.getEssGOptionFromPreference(grid.getPreferences(), grid.getPerspectiveType(), grid.getVaPerspectiveList()).getOptionAliasTable();

                Dimension[] dimensions = grid.getDims();

                for(Dimension dimension : dimensions) {

                    dimension.setIdEx(GridPrimitives.getDimNumber(dimension.getName(), sessionID, aliasTable));
                }

                if(gridPrevious != null) {

                    lastSlice = (Slice) gridPrevious.getSlices().elementAt(0);
                }

                cells = new FreeFormCell[currentSlice.getRows()][currentSlice.getCols()];

                addSliceToValidationGrid(hslProvider, sessionID, currentSlice,
                        lastSlice, gridPrevious,
                        grid.getPreferences().getMissingLabelText(),
                        grid.getPreferences().getNoAccessText(),
                        grid.getPreferences().getPrevAliasTableName(),
                        aliasTable,
                        cells);

                addAttributeAndAttributeCalcDimensions(hslProvider, sessionID, aliasTable, grid.getDims());

                validationGrid = new ValidationGrid(cells, grid.getDims(),
                        sessionID, aliasTable, getNonAttribDimsFFgrid(hslProvider, sessionID, grid),
                        grid.getPreferences().getMissingLabelText(),
                        grid.getPreferences().getNoAccessText());

            }

        }

        return validationGrid;
    }

    /**
     *Returns an array of EssGValues to use for DT list
     *
     * @param essGF provider
     * @param dtIn drill-through input
     * @return an array of EssGValues to use for DT list
     * @throws EssException
     */

	private static EssGValue[][] getEssGValueForDTin(final IProvider essGF, final DTIn dtIn) throws EssException
	{
		ResourceBundle rbundle = MessageBundle.getBundle("com.ralnetia.smartview.grid.resources.grid", Locale.getDefault());
		String sessionID = dtIn.getSessionID();
		ResourceBundle essbundle = MessageBundle.getBundle("com.ralnetia.smartview.grid.resources.grid", sessionID);

		// Vector of FormulaDimension elements
		Vector cells = dtIn.getCells();
		Vector dims = dtIn.getDims();

		int cellsLength = (cells != null ? cells.size() : 0);
		String[][] arCellCombs = new String[cellsLength][];
		String[] arCellDims = new String[cellsLength];

		// parse drillthroughcells
		if (cells != null)
		{
			int i = 0;
			for (Enumeration en = cells.elements(); en.hasMoreElements(); i++)
			{
				FormulaDimension formulaDim = (FormulaDimension) en.nextElement();

				arCellDims[i] = formulaDim.getName();
				if (EssLogger.isDebug())
					EssLogger.logDebug(MessageBundle.getFormattedMessage(rbundle,
							"GridPrimitives_DT_LIST_CELLDIM", new Object[] { new Integer(i), arCellDims[i] }));

				arCellCombs[i] = SvUtil.getArray(formulaDim.getValue());

				if (arCellCombs[i].length == 0)
					arCellCombs[i] = new String[1];

				if (arCellCombs[i].length > 1)
				{
					MessageBundle.getFormattedMessage(essbundle,
							"GridPrimitives_ONE_CELL_REPORT_LIST", new Object[] { new Integer(arCellCombs[i].length) });
					EssLogger.logError("com.ralnetia.smartview.grid.resources.grid",
							"GridPrimitives_ONE_CELL_REPORT_LIST", new Object[] { new Integer(arCellCombs[i].length) },
							"");
					throw new EssException("GridPrimitives_ONE_CELL_REPORT_LIST",
							new Object[] { new Integer(arCellCombs[i].length) }, 4, 5);
				}

				for (int j = 0; j < arCellCombs[i].length; j++)
				{
					if (arCellCombs[i][j] != null)
					{
						arCellCombs[i][j] = arCellCombs[i][j].trim();
						if (EssLogger.isDebug())
							EssLogger.logDebug(MessageBundle.getFormattedMessage(rbundle,
									"GridPrimitives_DT_LIST_CELLCOMB", new Object[] { new Integer(i), new Integer(j),
											arCellCombs[i][j] }));
					}
				}
			}
		}

		// parse drillthroughdims
		int j = 0;
		Vector memvec = new Vector();

		if (dims != null)
		{
			for (Enumeration en = dims.elements(); en.hasMoreElements(); j++)
			{
				String field = ((FormulaDimension) en.nextElement()).getValue().trim();

				if ((field != null) && (field.length() > 0))
				{
					memvec.add(((FormulaDimension) dims.elementAt(j)).getValue());

					if (EssLogger.isDebug())
						EssLogger.logDebug(MessageBundle.getFormattedMessage(rbundle, "GridPrimitives_DT_LIST_POV",
								new Object[] { new Integer(j), field }));
				}
			}
		}

		// put the combs in arCellMems
		for (int k = 0; k < arCellCombs.length; k++)
		{
			for (int h = 0; h < arCellCombs[k].length; h++)
			{
				if ((arCellCombs[k][h] != null) && (arCellCombs[k][h].length() > 0))
					memvec.add(arCellCombs[k][h]);
			}
		}

		String[] arCellMems = new String[memvec.size()];
		arCellMems = (String[]) memvec.toArray(arCellMems);

		// fill an EssGValue for each cell
		EssGValue essGV[][] = new EssGValue[2][cellsLength];
		fillBlank(essGV);

		Vector errorVec = new Vector();

		// look at every cell to get members / default.
		// only use the first drillthrough member
		for (int h = 0; h < arCellCombs.length; h++)
		{
			String strCellMem = arCellCombs[h][0];
			EssGValue essGVdefault = null;

			if ((strCellMem == null) || (strCellMem.length() == 0))
				strCellMem = getDefaultPOVMember(arCellDims[h], dims);

			if ((strCellMem != null) && (strCellMem.length() > 0))
			{
				// create EssGValue for cell. check first
				try
				{
					if (errorVec.isEmpty())
					{
						essGVdefault = new EssGValue(null, strCellMem, EssDatatype.MEMBER);
						if (h == 0)
						{
							// first cell... define above column
							essGV[1][h] = essGVdefault;
							if (EssLogger.isDebug())
								EssLogger.logDebug(MessageBundle.getFormattedMessage(rbundle,
										"GridPrimitives_DT_LIST_ESSGV", new Object[] { new Integer(1), new Integer(h),
												strCellMem }));
						}
						else
						{
							// other cell, define the row
							essGV[0][h] = essGVdefault;
							if (EssLogger.isDebug())
								EssLogger.logDebug(MessageBundle.getFormattedMessage(rbundle,
										"GridPrimitives_DT_LIST_ESSGV", new Object[] { new Integer(0), new Integer(h),
												strCellMem }));
						}
					}
				}
				catch (Exception e)
				{
					errorVec.add(arCellDims[h] + "#" + strCellMem + ";");
				}
			}
			else
			{
				errorVec.add(arCellDims[h] + "#" + strCellMem + ";");
			}
		}

		// process errors
		if (!errorVec.isEmpty())
		{
			EssLogger.logError("com.ralnetia.smartview.grid.resources.grid", "GridPrimitives_DT_LIST_BAD_ESSGV",
					new Object[] { errorVec.toString() }, "");
			throw new EssException("GridPrimitives_DT_LIST_BAD_ESSGV", new Object[] { errorVec.toString() },
					4, 5);
		}

		return essGV;
	}

    public static DTOut getGLDrillThroughReports(IProvider essGF, final DTIn in)
    {
    	/*
    	 * Hyperion drill through support
    	 */
		if ((in.getCells() == null) || (in.getDims() == null))
			return null;

		String sessionID = in.getSessionID();
		Locale locale = null;
		try
		{
			SVSession session = (SVSession)SVSession.borrowSession(sessionID);
			locale = session.getLocale();

		}
		catch (EssException ess)
		{

		}

		ResourceBundle essbundle = MessageBundle.getBundle("com.ralnetia.smartview.grid.resources.grid", sessionID);

		String[] dimensions;

		Vector vAllDims = new Vector();
		vAllDims.addAll(in.getCells());
		vAllDims.addAll(in.getDims());

		Hashtable htValidatedMem = new Hashtable();

		for (Enumeration e = vAllDims.elements(); e.hasMoreElements();)
		{
			FormulaDimension dim = (FormulaDimension) e.nextElement();
			htValidatedMem.put(dim.getName(),SvUtil.unEscapizeSpecialChars(dim.getValue()));
		}
		vAllDims.clear();

		dimensions = new String[htValidatedMem.size()];
		htValidatedMem.values().toArray(dimensions);

		htValidatedMem.clear();

		String[] reports;
		try
		{
			reports = essGF.listURLDrillThroughReports(sessionID, dimensions);
			if (reports == null)
				return null;
		}
		catch (EssException e)
		{
			EssLogger.writeException(e);
			return null;
		}

		// converting xml to drillThroughList
		Vector vDrillThroughList = new Vector();
		for (int i  = 0; i < reports.length; i++)
		{
			String sReport = reports[i];
			EssLogger.logDebug(sReport);

			if (sReport != null)
			{
				 sReport = DrillThroughList.cleanUp(sReport);
			}

			DrillThroughList drillThroughList = DrillThroughList.parse(sReport);
			if (drillThroughList != null)
			{
				Vector vDrillThroughListColl = drillThroughList.getResources();
				if (vDrillThroughListColl != null)
				{
					vDrillThroughList.addAll(vDrillThroughListColl);
				}
			}
        }

        DTOut out = null;
        if (!vDrillThroughList.isEmpty())
        {
            out = new DTOut();
            out.setAuthRequired(Boolean.FALSE.toString());

            int cReports = vDrillThroughList.size();

            String[] names = new String[cReports];
            String[] urls = new String[cReports];
            String[] types = new String[cReports];
            long[] ids = new long[cReports];

            int idx = 0;

            for(Enumeration en = vDrillThroughList.elements(); en.hasMoreElements();)
            {
            	Resource res = (Resource)en.nextElement();
            	names[idx] = res.getLocalizedName(locale);
                urls[idx] = res.getUrl();

	            String url = res.getUrl();
	            if (url != null && url.length() > 5)
	            {
		            if (url.substring(0, 6).toLowerCase().startsWith("esscs"))
		                types[idx] = "0";
		            else
		                types[idx] = "1";
	            }
	            else
	                types[idx] = "1";

	            ids[idx] = idx;
	            idx++;
            }


            out.setReports(SvUtil.getSeperatedString(names));
            out.setDtURLs(SvUtil.getSeperatedString(urls));
            out.setTypes(SvUtil.getSeperatedString(types));
            out.setId(SvUtil.getSeperatedString(ids));

            if (reports.length > cReports)
            {
            	out.setMessage(MessageBundle.getMessage(essbundle, "GridPrimitives_INVALID_DT"));
            }
        }
        else if (reports != null && reports.length > 0)
        {
        	String message = MessageBundle.getMessage(essbundle, "GridPrimitives_INVALID_DT");
        	out = new DTOut();
        	out.setAuthRequired(Boolean.FALSE.toString());
        	out.setReports("");
            out.setDtURLs("");
            out.setId("");
        	out.setMessage(message);
        }

        return out;
    }

	public static DTOut mergeDTOuts(DTOut out1, DTOut out2)
	{
		if ( out1 == null )
			return out2;

		if ( out2 == null )
			return out1;

		String names1 = out1.getReports();
		String[] array1 = SvUtil.getArray(names1);

		String names2 = out2.getReports();
		String[] array2 = SvUtil.getArray(names2);

		int cReports = array1.length + array2.length;

		// set reports
		String names = names1 + '|' + names2;
		out1.setReports(names);

		// set dt urls
		String[] urls1 = new String[cReports];
		String[] urls2 = SvUtil.getArray(out2.getDtURLs());
		String[] dtCommands = new String[cReports];
		long[] ids = new long[cReports];

        for(int i = 0; i < cReports; i++)
        {
        	ids[i] = i;

        	if (i < array1.length)
        	{
        		urls1[i] = "";
        		dtCommands[i] = "0";
        	}
        	else
        	{
        		urls1[i] = urls2[i-array1.length];
        		dtCommands[i] = "1";
        	}
        }

        out1.setId(SvUtil.getSeperatedString(ids));
		out1.setDtURLs(SvUtil.getSeperatedString(urls1));
		out1.setTypes(SvUtil.getSeperatedString(dtCommands));

		// check for message
		String message = out2.getMessage();
		if ( message != null )
			out1.setMessage(message);

		return out1;
	}

    public static DTOut getDrillThroughReports(IProvider essGF, final DTIn in) throws EssException
    {
    	SVSession session = null;

    	try
    	{
    		session = (SVSession)SVSession.borrowSession(in.getSessionID());
	        boolean isHyperionSDK = session.isBPMDrillThrough();

	        ResourceBundle rbundle = MessageBundle.getBundle("com.ralnetia.smartview.grid.resources.grid", in.getSessionID());

            MessageBundle.getBundle("com.ralnetia.smartview.grid.resources.grid", in.getSessionID());

	        /*
	         * Hyperion drill through support
	         */
	        DTOut glDTOut = getGLDrillThroughReports(essGF, in);

	        if (isHyperionSDK)
	        {
	            if (!session.isEmcsAvailable())
	            {
	                throw new EssException("GridPrimitives_NO_EMC", EssGlobalStrings.NOARGS, 4, 5);
	            }

	            if (in.getDtMember() != null)
	            {
	                // retrieve the report
	            	EssGValue[][] cell = new EssGValue[1][1];
	                String dMemberName = ( (FormulaDimension) in.getDtMember().elementAt(0)).getValue();
	                cell[0][0] = new EssGValue(dMemberName,  EssDatatype.MEMBER);

	                ArrayList list = essGF.listDrillThroughReports(in.getSessionID(), null, null, cell, null);
	                return createBPMDTListOut( (String[]) list.get(0), (Vector) list.get(1));
	            }
	        }
	        else if (in.getDtMember() != null)
	        {
	            // throw an exception if the drill through report is
	            // requested only for hyperion drill through cells
	            throw new EssException("GridPrimitives_NO_DT_LIST", EssGlobalStrings.NOARGS, 4, 5);
	        }

	        // retrieve the reports
	        EssGValue[][] eCells = getEssGValueForDTin(essGF, in);
	        if (isHyperionSDK)
	    	{
	        	DTOut bpmDTOut = null;
	        	try
	        	{
	        		ArrayList bpmList = essGF.listDrillThroughReports(in.getSessionID(), null, null, eCells, null);
	        		bpmDTOut = createBPMDTListOut((String[])bpmList.get(0), (Vector)bpmList.get(1));
	        	}
	        	catch (EssException ese)
	        	{
	        		// return if gl drillthrough report is available
	        		if (glDTOut == null)
	        			throw ese;
	        	}

	    		return mergeDTOuts(bpmDTOut, glDTOut);
	    	}
	        else
	        {
                ArrayList list = new ArrayList();
                if(!session.isBPMACube()) {
                    list = essGF.listDrillThroughReports(in.getSessionID(), in.getUserName(), in.getPassword(), eCells, new EssGDataRange(1L, 1L, 1L, 1L));
                }

                if (list.size() > 0) {
                    DTOut lDTOut = new DTOut();

                    Boolean flag = (Boolean) list.get(0);
                    String sFlag = flag.toString();
                    lDTOut.setAuthRequired(sFlag);

                    if (flag) {
                        if (EssLogger.isDebug()) {
                            EssLogger.logDebug(MessageBundle.getFormattedMessage(rbundle, "GridPrimitives_LIST_REP_RESULT", new Object[] {
                                    "", "", sFlag }));
                        }
                        lDTOut.setReports("");
                        lDTOut.setId("");
                    } else {
                        String[][] result = (String[][]) list.get(1);
                        int cReports = result.length;

                        String[] names = new String[cReports];
                        String[] ids = new String[cReports];

                        for (int i = 0; i < cReports; i++) {
                            names[i] = result[i][0];
                            ids[i] = result[i][4];
                        }

                        String reps = SvUtil.getSeperatedString(names);
                        String pids = SvUtil.getSeperatedString(ids);
                        if (EssLogger.isDebug()) {
                            EssLogger.logDebug(MessageBundle.getFormattedMessage(rbundle, "GridPrimitives_LIST_REP_RESULT", new Object[] {
                                    reps, pids, sFlag }));
                        }

                        lDTOut.setReports(reps);
                        lDTOut.setId(pids);
                    }

                    return mergeDTOuts(lDTOut, glDTOut);
                } else if (glDTOut == null) {
                    String sid = in.getSessionID();
                    EssLogger.logError("com.ralnetia.smartview.grid.resources.grid", "GridPrimitives_NO_DT_LIST_LOG", new Object[] { sid }, "");
                    throw new EssException("GridPrimitives_NO_DT_LIST", EssGlobalStrings.NOARGS, 4, 5);
                } else {
                    return glDTOut;
                }
	        }
	     }
	    finally
		{
	    	SVSession.returnSession(session);
		}
    }

    private static String encode(String s) {

        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {

            return s;
        }
    }

    private static boolean hasAttribute(final String value, final String attr) {

        return value.matches(".*\\$ATTR\\(.*" + attr + ".*\\).*");
    }

    private static String getGLUrlName(final String name, final Hashtable<String, String> uniqueMembers)
    {
    	if (uniqueMembers.containsKey(name))
    		return uniqueMembers.get(name);
    	return name;
    }

    public static DTExecuteReportOut qualifyGLDrillThroughURL(IProvider essGF,
            final DTExecuteReportIn in) {

        DTExecuteReportOut out = new DTExecuteReportOut();
        Vector cells = in.getCells();
        String dtUrl = in.getDtUrl();
        String cooked = dtUrl;

        try {
            cooked = URLDecoder.decode(dtUrl, "UTF-8");
        } catch (UnsupportedEncodingException e) {

        }

        HashSet nameSet = new HashSet();
        Map<String, String> nameMap = new HashMap<String, String>();

        for (Iterator it = cells.iterator(); it.hasNext();) {
            FormulaDimension cell = (FormulaDimension) it.next();
            nameSet.add(cell.getName());
            nameSet.add(cell.getValue());
            nameMap.put(cell.getName(), cell.getValue());
        }
        String[] names = new String[nameSet.size()];
        nameSet.toArray(names);
        nameSet.clear();
        EssMemberProperties[] propArr = new EssMemberProperties[0];
        try {
            propArr = essGF.queryMembers(in.getSessionID(), names, in.getAlsTbl());
        }
        catch (EssException e1) {

        }
        Hashtable<String, String> uniqueMembers = new Hashtable<String, String>();

        for (EssMemberProperties prop : propArr) {
            if (prop.defaultAlias != null && prop.defaultAlias.length() > 0) {
                uniqueMembers.put(prop.defaultAlias, prop.szUniqueName);
            }
        }

        for (Iterator<Map.Entry<String,String>> it = nameMap.entrySet().iterator(); it.hasNext();) {
            Map.Entry<String, String> entry = it.next();
            String memName = entry.getValue();
            if (uniqueMembers.containsKey(memName)) {
                nameMap.put(entry.getKey(), uniqueMembers.get(memName));
            }
        }

        StringBuffer token = new StringBuffer();
        try {
            String sToken = ((SVSession)SVSession.borrowSession(in.getSessionID())).getCSSToken();
            if (sToken != null) {
                token.append(encode(sToken));
            }
        } catch (EssException e) {

        }

        cooked = replaceDimsWithMembers(cooked, nameMap).
                replaceAll("\\$SSO_TOKEN\\$", token.toString());
        cooked = cooked.replaceAll("\\$RCP_VERSION\\$", "1.5.0");

        StringBuffer attrs = new StringBuffer();

        FormulaDimension cell;
        Iterator it = cells.iterator();
        if (it.hasNext()) {
            cell = (FormulaDimension) it.next();
            attrs.append("attribute=");
            attrs.append(encode(getGLUrlName(cell.getName(), uniqueMembers)));
            attrs.append(".id.");
            attrs.append(encode(SvUtil.unEscapizeSpecialChars(getGLUrlName(cell.getValue(), uniqueMembers))));
            while (it.hasNext()) {
                cell = (FormulaDimension) it.next();
                attrs.append("&attribute=");
                attrs.append(encode(getGLUrlName(cell.getName(), uniqueMembers)));
                attrs.append(".id.");
                attrs.append(encode(SvUtil.unEscapizeSpecialChars(getGLUrlName(cell.getValue(), uniqueMembers))));

            }
        }

        String session_id = in.getSessionID();
        String alsTbl = in.getAlsTbl();

        for (Iterator it3 = cells.iterator(); it3.hasNext();) {
            FormulaDimension formDimension = (FormulaDimension) it3.next();
            UsageType dimUsage = formDimension.getUsage();
            if (dimUsage instanceof POV) {
                attrs.append("&attribute=");
                attrs.append(encode(getGLUrlName(formDimension.getName(), uniqueMembers)));
                attrs.append(".edge.report");
            } else {

                attrs.append("&attribute=");
                attrs.append(encode(getGLUrlName(formDimension.getName(), uniqueMembers)));
                attrs.append(".edge.");
                attrs.append((dimUsage instanceof Row) ? "row" : "col");

                attrs.append("&attribute=");
                attrs.append(encode(getGLUrlName(formDimension.getName(), uniqueMembers)));
                attrs.append(".pos.");
                attrs.append((dimUsage instanceof Row) ? formDimension.getRow() : formDimension.getCol());
            }
            boolean isLevel = hasAttribute(dtUrl, "level");
            boolean isGen = hasAttribute(dtUrl, "gen");

            if (isLevel || isGen) {
                try {
                    EssMemberProperties prop = essGF.queryMember(session_id, formDimension.getValue(), alsTbl);
                    if (prop != null) {
                        if (isLevel) {
                            attrs.append("&attribute=");
                            attrs.append(encode(getGLUrlName(formDimension.getName(), uniqueMembers)));
                            attrs.append(".level.");
                            attrs.append(prop.usLevel);
                        }
                        if (isGen) {
                            attrs.append("&attribute=");
                            attrs.append(encode(getGLUrlName(formDimension.getName(), uniqueMembers)));
                            attrs.append(".gen.");
                            attrs.append(prop.usGen);
                        }
                    }

                } catch (EssException es) {

                }
            }
        }
        try {
           SVSession s = (SVSession)SVSession.borrowSession(session_id);
            attrs.append("&attribute=system.ds.ralnetia");
            String olapServer = s.getOlapServerName();
            if (olapServer != null && olapServer.length() != 0) {
                attrs.append("&attribute=server.ds.");
                attrs.append(encode(olapServer));
            }
            String appName = s.getAppName();
            if (appName != null && appName.length() != 0) {
                attrs.append("&attribute=app.ds.");
                attrs.append(encode(appName));
            }
            String dbName = s.getCubeName();
            if (dbName != null && dbName.length() != 0) {
                attrs.append("&attribute=database.ds.");
                attrs.append(encode(dbName));
            }
            if (alsTbl != null && alsTbl.length() != 0 && !alsTbl.equals("none")) {
                attrs.append("&attribute=alias.ds.");
                attrs.append(encode(alsTbl));
            }
        } catch (EssException es) {

        }
        cooked = cooked.replaceAll("\\$ATTR\\(.*\\)\\$", attrs.toString());
        out.setURL(cooked);
        return out;
    }
}
