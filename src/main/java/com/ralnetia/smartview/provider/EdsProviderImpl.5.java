package com.ralnetia.smartview.provider;

import com.ralnetia.api.base.EssException;
import com.ralnetia.api.base.EssGeneralMessage;
import com.ralnetia.api.base.EssObject;
import com.ralnetia.api.dataquery.EssGridMetaData;
import com.ralnetia.api.dataquery.EssLinkedObject;
import com.ralnetia.api.session.EssGlobalStrings;
import com.ralnetia.server.framework.EssOlapDataQueryService;
import com.ralnetia.server.framework.EssOrbPluginDirect;
import com.ralnetia.services.olap.grid.EssGCascadeInfo;
import com.ralnetia.services.olap.grid.EssGDataPointResults;
import com.ralnetia.services.olap.grid.EssGDataRange;
import com.ralnetia.services.olap.grid.EssGFormulaInfo;
import com.ralnetia.services.olap.grid.EssGGridOption;
import com.ralnetia.services.olap.grid.EssGLRODesc;
import com.ralnetia.services.olap.grid.EssGLROInfo;
import com.ralnetia.services.olap.grid.EssGValue;
import com.ralnetia.services.olap.grid.grid_direct.EssGConnection;
import com.ralnetia.services.olap.main.EssMAPIException;
import com.ralnetia.smartview.util.EssLogger;
import com.ralnetia.smartview.util.MessageBundle;
import com.hyperion.dsf.server.framework.DsfLoggingService;
import com.hyperion.dsf.server.framework.DsfResourceBundle;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Vector;

public class EdsProviderImpl implements IProvider, IProviderAdmin
{

    /*
     * Returns the file for a linked object path, which must lie inside the
     * data directory.
     */
    private static File lroFileInDataDir(String dataDir, String fileLroPath) throws IOException
    {
        // String.valueOf turns a null data directory into the relative path "null", which is then
        // resolved against the working directory.
        File base = new File(String.valueOf(dataDir)).getCanonicalFile();
        File target = new File(fileLroPath).getCanonicalFile();
        // Both paths are made canonical first, so ".." segments and symbolic links are resolved
        // before the check. The comparison works on whole path components: with base "/data",
        // "/data/a.txt" passes, while "/data2/a.txt", "/data/../x" and "/data" itself are refused.
        if (target.equals(base) || !target.toPath().startsWith(base.toPath()))
        {
            throw new IOException("Invalid linked object file name");
        }
        // The caller keeps using the same uncanonicalized string for the object name, so the
        // checked file and the name sent to the server stay the same.
        return new File(fileLroPath);
    }

    /*
     * Performs a cube view operation on the cube view connection of the
     * borrowed session.
     * 
     * sessionID
     *            session ID for borrow session
     * dataArr
     *            grid data passed from client
     * operation
     *            operation number
     * queriedDataRange
     *            DataRanges passed from client
     * reportDesc
     *            operation specific arguments passed from client
     * reportOptions
     *            operation specific options
     * Return:
     *            Corresponding data
     */
    @SuppressWarnings(
    {
            "deprecation", 
            "unchecked"
    })
    private Serializable performCubeViewOperation_internal(String sessionID, EssGValue[][] dataArr, int operation,
            EssGDataRange[] queriedDataRange, Serializable reportDesc, long reportOptions, EssGGridOption gridOption)
            throws EssException
    {
        SVSession session = null;
        EssException finalExp = null;
        Object cvConnection = null;

        try
        {

            // The session borrowed here is handed back in the finally block on every path, and its
            // request ID is reset to 0 there first, so each branch can set a request ID without
            // undoing it.
            session = SVSession.borrowSession(sessionID);
            session.getOrbPlugin();
            cvConnection = session.getCubeViewConnection();

            // Write operations are refused in cluster mode.
            if (session.isClusterMode() && (operation == 9
                    || operation == 6
                    || operation == 7
                    || operation == 33
                    || operation == 34
                    || operation == 38
                    || operation == 40))
                throw new EssException("Write_operations_are_currently_not_allowed_in_cluster_mode",
                        EssGlobalStrings.NOARGS, 3, 5);

            // For updates on outlines of other types than 3, turn off grid options 6 and 7.
            if ((session.getOutlineInfoCache().getOutlineProps().outlineType != 3)
                    && ((operation == 9)))
            {
                EssOlapDataQueryService.setGridOption((EssGConnection) cvConnection,
                        (short) 6, false);
                EssOlapDataQueryService.setGridOption((EssGConnection) cvConnection,
                        (short) 7, false);
            }

            // Preferences are applied before the switch so every operation, including raw MDX and
            // drill-through, runs with them. A null gridOption is still passed here, while
            // perspectives below are applied only when it is non-null.
            setCubePreferences(session, cvConnection, gridOption);

            if (gridOption != null)  {
                setGridPerspective(session, cvConnection, gridOption.getPerspectives());
            }

            switch (operation)
            {
            case 17:

                // Every request ID set in this switch is cleared back to 0 in the finally block.
                session.setRequestID(32);

                DsfLoggingService.logInfo("com.ralnetia.smartview.resources.svMessages", "PCVO_MDX_REPORT", null, "");
                
                return (Serializable) EssOlapDataQueryService.performRawMdxQuery(cvConnection, session.getAppName(), session.getCubeName(), reportDesc);
                
            case 31:

                // The request ID is 28 when reportOptions is -1 and 29 otherwise.
                session.setRequestID(reportOptions == -1L ? 28 : 29);
                String appName = null;
                String cubeName = null;
                String[] apAndCb = (String[]) reportDesc;
                // App and cube names are used only when reportDesc is a two-element array.
                // Otherwise both are passed on as null.
                if( apAndCb != null && apAndCb.length == 2 ) {
                    appName = apAndCb[0];
                    cubeName = apAndCb[1];
                }
                return hisDrillThrough(session, appName, cubeName, cvConnection, dataArr, queriedDataRange, reportOptions);

            default:
                if (operation == 33)
                {
                    DsfLoggingService.logInfo("com.ralnetia.smartview.resources.svMessages", "PCVO_CREATE_LRO", null, "");
                    
                    File aFile = null;
                    try{

                        EssGLRODesc lroDescObj = new EssGLRODesc();
                        lroDescObj.setUsername(session.getUserName());

                        // Layout of reportDesc: [0] is the note or description, [1] the file name
                        // relative to the data directory, [2] the content bytes or null. The low
                        // 16 bits of reportOptions carry the link type; type 2 is a note and uses
                        // only [0].
                        Serializable[] lroInfo = (Serializable[])reportDesc;
                        lroDescObj.setUsLinkObjType((short)reportOptions);
                        
                        EssGLROInfo lroInfoObj = null;
                        
                        if((short)reportOptions == 2) {
                            lroDescObj.setNote((String)lroInfo[0]);
                        }
                        else {
                            lroInfoObj = new EssGLROInfo();
                            byte[] lroContent = (byte[])lroInfo[2];
                            
                            if(lroContent != null) {
            
                                // Save the object content to the data directory
                                String dataDir = EssOrbPluginDirect.s_engCxt.config.getStringValue("system.dataDir");
                                // With data directory "/data" and name "a.txt" this gives
                                // "/data/a.txt". The full path then replaces lroInfo[1], so the
                                // object name sent to the server is the server-side path.
                                String fileLroPath = dataDir + "/" +  lroInfo[1];
                                File lroFile = lroFileInDataDir(dataDir, fileLroPath);
                                aFile = lroFile;
                                RandomAccessFile raf = new RandomAccessFile(aFile, "rw");
                                raf.write( (byte[]) lroInfo[2] );
                                lroInfo[1] = fileLroPath;
                                raf.close();
                            }
                            
                            lroInfoObj.setDesc((String)lroInfo[0]);
                            lroInfoObj.setObjName((String)lroInfo[1]);
                            lroDescObj.setLroInfo(lroInfoObj);
                        }
                        
                        // The last update time is in whole seconds, not milliseconds.
                        lroDescObj.setLastUpdate(System.currentTimeMillis() / 1000);

                        // The call order begin, send, perform, end is the same for every grid
                        // operation on this connection.
                        EssOlapDataQueryService.beginCreateLRO(cvConnection, queriedDataRange, lroDescObj, 16L);
                        EssOlapDataQueryService.sendData(cvConnection, dataArr);
                        EssOlapDataQueryService.performOperation(cvConnection);
                        EssOlapDataQueryService.endOperation(cvConnection);
                    }
                    finally
                    {
                        // The file is deleted whether creation succeeded or failed, so it exists
                        // only for the duration of the server call. The server must have read it
                        // by the time endOperation returns.
                        if(aFile != null)
                        {
                            try
                            {
                                aFile.delete();
                            } catch (Throwable t)
                            {
                                System.out.println("Cannot delete temporary file: " + t.getMessage());
                            }
                        }
                    }
                    return null;
                }
                else if(operation == 34)
                {
                    DsfLoggingService.logInfo("com.ralnetia.smartview.resources.svMessages", "PCVO_DELETE_LROS", null, "");

                    EssOlapDataQueryService.beginDeleteLROs(cvConnection, queriedDataRange);
                    EssOlapDataQueryService.sendData(cvConnection, dataArr);
                    EssOlapDataQueryService.performOperation(cvConnection);
                    EssOlapDataQueryService.endOperation(cvConnection);
                    return null;
                }
                else if( operation == 38)
                {
                    DsfLoggingService.logInfo("com.ralnetia.smartview.resources.svMessages", "PCVO_DELETE_LRO", null, "");

                    EssOlapDataQueryService.deleteLRO(cvConnection, reportOptions); 
                    return null;
                }
                else if( operation == 41) {
                    DsfLoggingService.logInfo("com.ralnetia.smartview.resources.svMessages", "PCVO_DRILL_ACROSS", null, "");
                    
                    EssOlapDataQueryService.beginDrillAcross(cvConnection, EssOlapDataQueryService.newGrid(cvConnection),
                            reportOptions, queriedDataRange, 0);
                    
                    EssOlapDataQueryService.sendData(cvConnection, dataArr);
                    String[] colInfo = EssOlapDataQueryService.performOperation(cvConnection);
                    int[][] cellStatus = null;
                    
                    EssGDataRange drillResultSet = EssOlapDataQueryService.getResults(cvConnection);
                    EssGValue[][] oneCubeDataResult = EssOlapDataQueryService.getRows(cvConnection, drillResultSet);
                    
                    EssOlapDataQueryService.endOperation(cvConnection);
                    Boolean format = (Boolean) EssOlapDataQueryService.getGridOption(cvConnection, (short) 24);
                    
                    ArrayList ver = convEssGValueArrArr_to_Vector(oneCubeDataResult, 
                                                            colInfo, 
                                                            cellStatus, 
                                                            format, 
                                                            null, 
                                                            null);
                    return ver;
                }
                else if (operation == 40)
                {
                    DsfLoggingService.logInfo("com.ralnetia.smartview.resources.svMessages", "PCVO_UPDATE_LRO", null, "");

                    File aFile = null;
                    try{
                        // Layout of reportDesc: [0] description or note, [1] file name, [2]
                        // content bytes or null, [3] the link type as a Short. A note (type 2)
                        // uses only the description.
                        Serializable[] lroInfo = (Serializable[])reportDesc;
                        String linkDesc = (String)lroInfo[0];
                        String linkName = (String)lroInfo[1];
                        byte[] fileContent =  (byte[])lroInfo[2];
                        short linkType = ((Short)lroInfo[3]).shortValue();
                        long indicator = reportOptions;
                        EssGLRODesc lroDescObj = new EssGLRODesc();
                        lroDescObj.setUsLinkObjType(linkType);
                        lroDescObj.setUsername( session.getUserName() );
                        lroDescObj.setLastUpdate(System.currentTimeMillis() / 1000);
                        long lroOptFields = 0x03;
                        if( linkType == 2 )
                        {
                            lroDescObj.setNote(linkDesc);
                        }
                        else
                        {
                            if( fileContent != null )
                            {
                                // Save the object content to the data directory
                                String dataDir = EssOrbPluginDirect.s_engCxt.config.getStringValue("system.dataDir");
                                // For example, data directory "/data" and name "b.pdf" give
                                // "/data/b.pdf", and that full path becomes the object name.
                                String fileLroPath = dataDir + "/" +  linkName;
                                File lroFile = lroFileInDataDir(dataDir, fileLroPath);
                                aFile = lroFile;
                                RandomAccessFile raf = new RandomAccessFile(aFile, "rw");
                                raf.write(fileContent);
                                linkName = fileLroPath;
                                raf.close();
                            }
                            
                            EssGLROInfo lroInfoObj = lroDescObj.getLroInfo();
                            lroInfoObj.setDesc(linkDesc);
                            lroInfoObj.setObjName(linkName);
                        }
                        
                        EssOlapDataQueryService.updateLRO(cvConnection, indicator, lroDescObj, lroOptFields );
                        return null;
                    }
                    finally
                    {
                        if(aFile != null)
                        {
                            try
                            {
                                aFile.delete();
                            } catch (Throwable t)
                            {
                                System.out.println("Cannot delete temporary file: " + t.getMessage());
                            }
                        }
                    }              
                }
                else if(operation == 39)
                {
                    DsfLoggingService.logInfo("com.ralnetia.smartview.resources.svMessages", "PCVO_GET_LRO", null, "");
                    Vector lroInfoVect = new Vector(1);
                    File aFile = null;
                    try{
                        // The temporary name is the data directory followed by the current time in
                        // milliseconds.
                        String fileLroPath = EssOrbPluginDirect.s_engCxt.config.getStringValue("system.dataDir") + "/" +  System.currentTimeMillis();

                        // The server writes the object content to fileLroPath. It is read back
                        // whole and deleted in the finally block, even if the read fails.
                        EssOlapDataQueryService.getLRO(cvConnection, reportOptions, fileLroPath, 1L);
                        aFile = new File(fileLroPath);
                        RandomAccessFile raf = new RandomAccessFile( aFile, "r");
                        // Read the file
                        byte b[] = new byte[(int)raf.length()];
                        raf.readFully(b);
                        raf.close();
                        // Return the byte[] back to the client
                        lroInfoVect.addElement(b);
                        // The vector holds a single element: the raw bytes of the object.
                        return lroInfoVect;
                    }
                    finally
                    {
                        if (aFile != null)
                        {
                            try
                            {
                                aFile.delete();
                            } catch (Throwable t)
                            {
                                System.out.println("Cannot delete file. Error: " + t.getMessage());
                            }
                        }
                    }
                }
                else if(operation == 35)
                {
                    DsfLoggingService.logInfo("com.ralnetia.smartview.resources.svMessages", "PCVO_DRILL_LINK", null, "");

                    EssLinkedObject[] loArr = performDrillOrLink(cvConnection, dataArr, queriedDataRange);

                    Vector ver = new Vector(2);
                    String[] stringArr = null;

                    if (loArr != null)
                    {
                        // stringArr ends up as the first non-empty member combination, or null
                        // when there is none or loArr is null. The result is always a two-element
                        // vector of the objects and that combination.
                        for (EssLinkedObject elo : loArr)
                        {
                            stringArr = elo.getMemberCombination();
                            if (stringArr != null && stringArr.length > 0)
                                break;
                        }
                    }

                    ver.addElement(loArr);
                    ver.addElement(stringArr);

                    return ver;

                }
                else if( operation == 36 )
                {
                    DsfLoggingService.logInfo( "com.ralnetia.smartview.resources.svMessages", "PCVO_DATA_POINT", null, "" );
                      
                    // Only the start cell of the first range is used; the other ranges are not
                    // read.
                    EssOlapDataQueryService.beginDataPoint(cvConnection, queriedDataRange[0].getStartRow(), queriedDataRange[0].getStartColumn());
                
                    EssOlapDataQueryService.sendData(cvConnection, dataArr);

                    EssOlapDataQueryService.performOperation(cvConnection);
                        
                    EssGDataPointResults datPointResObj = EssOlapDataQueryService.getDataPointResults(cvConnection);
                    
                    String[] mbrsArr = new String[ datPointResObj.getMembers().length];
                    
                    if (datPointResObj != null) 
                    {
                        for(int j=0; j< datPointResObj.getMembers().length; j++)
                        {
                            mbrsArr[j] = datPointResObj.getMembers()[j];
                        }
                    }
                        
                    EssOlapDataQueryService.endOperation(cvConnection);
                    
                    Vector ver = new Vector(1);
                    ver.addElement(mbrsArr);
                
                    return ver;
                }
                else if (operation == 12)
                {
                    DsfLoggingService.logInfo("com.ralnetia.smartview.resources.svMessages", "PCVO_COND_RETRIEVE", null, "");

                    session.setRequestID(15);
                    EssOlapDataQueryService.beginConditionalRetrieve(cvConnection, (String) reportDesc, reportOptions);

                    // The cast selects the EssGValue[][] overload of sendData for the null
                    // argument.
                    if (dataArr != null)
                        EssOlapDataQueryService.sendData(cvConnection, dataArr);
                    else
                        EssOlapDataQueryService.sendData(cvConnection, (EssGValue[][]) null);

                    String[] colInfo = EssOlapDataQueryService.performOperation(cvConnection);
                    EssGDataRange resultSet = EssOlapDataQueryService.getResults(cvConnection);

                    // Rows are read before endOperation, while grid option 24 and the grid
                    // metadata are read afterwards.
                    EssGValue[][] resArr = EssOlapDataQueryService.getRows(cvConnection, resultSet);
                    EssOlapDataQueryService.endOperation(cvConnection);
                    Boolean format = (Boolean) EssOlapDataQueryService.getGridOption(cvConnection, (short) 24);
                    int[][] cellStatus = null;
                    EssGridMetaData gmd = ((EssGConnection)cvConnection).getGridMetaData();
                    String[] pov = null;

                    ArrayList ver = convEssGValueArrArr_to_Vector(resArr, colInfo, cellStatus, format, gmd, pov);
                    return ver;
                }
                else if (operation == 13)
                {
                    DsfLoggingService.logInfo("com.ralnetia.smartview.resources.svMessages", "PCVO_COND_ZOOMIN", null, "");

                    session.setRequestID(19);
                    EssOlapDataQueryService.beginConditionalZoomIn(cvConnection, queriedDataRange[0],
                            (String) reportDesc, reportOptions);
                    
                    if (dataArr != null)
                        EssOlapDataQueryService.sendData(cvConnection, dataArr);
                    else
                        EssOlapDataQueryService.sendData(cvConnection, (EssGValue[][]) null);
                    
                    String[] colInfo = EssOlapDataQueryService.performOperation(cvConnection);
                    EssGDataRange resultSet = EssOlapDataQueryService.getResults(cvConnection);
                    
                    EssGValue[][] resArr = EssOlapDataQueryService.getRows(cvConnection, resultSet);
                    EssOlapDataQueryService.endOperation(cvConnection);
                    Boolean format = (Boolean) EssOlapDataQueryService.getGridOption(cvConnection, (short) 24);
                    int[][] cellStatus = null;
                    EssGridMetaData gmd = ((EssGConnection)cvConnection).getGridMetaData();
                    String[] pov = null;

                    ArrayList ver = convEssGValueArrArr_to_Vector(resArr, colInfo, cellStatus, format, gmd, pov);
                    return ver;
                }
                else if (operation == 16)
                {
                    int iNoOfCascReports = 0;

                    DsfLoggingService.logInfo("com.ralnetia.smartview.resources.svMessages", "PCVO_CASCADING_REPORT", null, "");

                    String cascadingInfoArr[] = (String[])reportDesc;
                    
                    // Index 8 holds one hierarchy level per queried range, comma separated. For
                    // example "0,2" with two ranges gives {0, 2}. Fewer entries than ranges throws
                    // ArrayIndexOutOfBoundsException, and a non-numeric entry throws
                    // NumberFormatException.
                    String[] strArr = EssObject.convStrToStrArr(cascadingInfoArr[8],",");

                    long[] hierLevelsArr = new long[queriedDataRange.length];

                    for (int i = 0; i < hierLevelsArr.length; i++)
                    {
                        hierLevelsArr[i] = Long.parseLong(strArr[i]);
                    }
                    
                    EssOlapDataQueryService.beginCascade(cvConnection, queriedDataRange, new EssGCascadeInfo(Boolean
                            .valueOf(cascadingInfoArr[0]), Boolean.valueOf(cascadingInfoArr[1]), hierLevelsArr,
                            cascadingInfoArr[3], cascadingInfoArr[4], cascadingInfoArr[5], cascadingInfoArr[6],
                            cascadingInfoArr[7]), reportOptions);

                    if (dataArr != null)
                        EssOlapDataQueryService.sendData(cvConnection, dataArr);
                    else
                        EssOlapDataQueryService.sendData(cvConnection, (EssGValue[][]) null);

                    String[] colInfo = EssOlapDataQueryService.performOperation(cvConnection);

                    iNoOfCascReports = EssOlapDataQueryService.getNumberOfCascadeReports(cvConnection);

                    // There is one slot per cascade report, and zero reports gives an empty array.
                    // Every report is fetched before endOperation closes the operation.
                    Serializable[] oArr = new Serializable[iNoOfCascReports];

                    for (int i = 0; i < iNoOfCascReports; i++)
                    {
                        oArr[i] = (Serializable) convEssGValueArrArr_to_Vector(EssOlapDataQueryService.getCascadeReport(
                                cvConnection, i), colInfo, null, (Boolean) EssOlapDataQueryService.getGridOption(
                                cvConnection, (short) 24), null, null);
                    }

                    EssOlapDataQueryService.endOperation(cvConnection);
                    return oArr;
                }
                else
                {

                    // Each branch in this chain either returns directly or only begins its
                    // operation. Begun operations then share the send, perform and result steps
                    // after the chain.
                    if (operation == 1)
                    {
                        DsfLoggingService.logInfo("com.ralnetia.smartview.resources.svMessages", "PCVO_RETRIEVE", null, "");

                        session.setRequestID(14);
                        EssOlapDataQueryService.beginRetrieve(cvConnection, reportOptions);
                    }
                    else if (operation == 0)
                    {
                        DsfLoggingService.logInfo("com.ralnetia.smartview.resources.svMessages", "PCVO_REPORT", null, "");

                        session.setRequestID(30);
                        
                        String[] queryInfo = (String[]) reportDesc;
                        
                        // When queryInfo[1] is "true" in any case, the report runs at once and
                        // only the file name comes back. Otherwise the report is begun on the grid
                        // and continues below.
                        if( queryInfo[1].equalsIgnoreCase("true") )
                        {
                            String fileName = EssOlapDataQueryService.execReportUsingMainApi(cvConnection, queryInfo[0], true, null, null);
                            Vector reportFileName = new Vector(1);
                            reportFileName.addElement( fileName );
                            return reportFileName;
                        }
                        
                        EssOlapDataQueryService.beginReport(cvConnection, queryInfo[0], reportOptions);
                    }
                    else if (operation == 14
                            || operation == 15)
                    {
                        DsfLoggingService.logInfo("com.ralnetia.smartview.resources.svMessages", "PCVO_CACLULATE", null, "");

                        session.setRequestID(24);
                        String[] calcScriptInfoArr = (String[]) reportDesc;
                        
                        String calcDBName = calcScriptInfoArr[1];
                        // A null or empty database name falls back to the session's cube.
                        if( calcDBName == null || calcDBName.length() == 0 )
                        {
                            calcDBName = session.getCubeName();
                        }

                        // The operation code is passed on, so the callee tells 14 and 15 apart.
                        return (Serializable) (EssOlapDataQueryService.calcUsingMainApi(cvConnection, session.getAppName(), calcDBName,
                                calcScriptInfoArr[0], operation, null));

                    }
                    else if (operation == 11)
                    {
                        DsfLoggingService
                                .logInfo("com.ralnetia.smartview.resources.svMessages", "PCVO_REPORT_FILE", null, "");

                        session.setRequestID(31);

                        String[] queryInfo = (String[]) reportDesc;
                        
                        if( queryInfo[1].equalsIgnoreCase("true") )
                        {
                            String fileName = EssOlapDataQueryService.execReportUsingMainApi( cvConnection, queryInfo[0],
                                false, session.getAppName(), session.getCubeName() );
                            Vector reportFileName = new Vector(1);
                            reportFileName.addElement( fileName );
                            return reportFileName;
                        }

                        EssOlapDataQueryService.beginReportFile(cvConnection, queryInfo[0], reportOptions);

                    }
                    else if (operation == 4)
                    {
                        DsfLoggingService.logInfo("com.ralnetia.smartview.resources.svMessages", "PCVO_ZOOM_IN", null, "");

                        session.setRequestID(18);
                        EssOlapDataQueryService.beginZoomIn(cvConnection, queriedDataRange, reportOptions);
                    }
                    else if (operation == 5)
                    {
                        DsfLoggingService.logInfo("com.ralnetia.smartview.resources.svMessages", "PCVO_ZOOM_OUT", null, "");

                        session.setRequestID(20);
                        EssOlapDataQueryService.beginZoomOut(cvConnection, queriedDataRange, reportOptions);
                    }
                    else if (operation == 8)
                    {
                        DsfLoggingService.logInfo("com.ralnetia.smartview.resources.svMessages", "PCVO_PIVOT", null, "");

                        session.setRequestID(21);
                        
                        String[] mbrsInfo = null;
                        mbrsInfo = (String[]) reportDesc;
                        
                        EssOlapDataQueryService.beginPivot(cvConnection, queriedDataRange[0], queriedDataRange[1],
                                reportOptions, mbrsInfo);
                        
                    }
                    else if (operation == 18)
                    {
                        DsfLoggingService.logInfo("com.ralnetia.smartview.resources.svMessages", "PCVO_PIVOT", null, "");

                        session.setRequestID(21);
                        EssOlapDataQueryService.beginPivotToPov(cvConnection, queriedDataRange[0], queriedDataRange[1],
                                reportOptions);
                    }
                    else if (operation == 2)
                    {
                        DsfLoggingService.logInfo("com.ralnetia.smartview.resources.svMessages", "PCVO_KEEP_ONLY", null, "");

                        session.setRequestID(16);
                        EssOlapDataQueryService.beginKeepOnly(cvConnection, queriedDataRange, reportOptions);
                    }
                    else if (operation == 3)
                    {
                        DsfLoggingService.logInfo("com.ralnetia.smartview.resources.svMessages", "PCVO_REMOVE_ONLY", null,
                                "");
                        EssOlapDataQueryService.beginRemoveOnly(cvConnection, queriedDataRange, reportOptions);
                    }
                    else if (operation == 9)
                    {
                        DsfLoggingService.logInfo("com.ralnetia.smartview.resources.svMessages", "PCVO_UPDATE", null, "");

                        session.setRequestID(33);
                        EssOlapDataQueryService.beginUpdate(cvConnection, reportOptions);
                    }
                    else if (operation == 6)
                    {
                        DsfLoggingService.logInfo("com.ralnetia.smartview.resources.svMessages", "PCVO_LOCK", null, "");

                        EssOlapDataQueryService.beginLock(cvConnection);
                    }
                    else if (operation == 7)
                    {
                        DsfLoggingService.logInfo("com.ralnetia.smartview.resources.svMessages", "PCVO_UNLOCK", null, "");

                        EssOlapDataQueryService.unlock(cvConnection);

                        return null;
                    }
                    else if (operation == 10)
                    {
                        // Both rejections are thrown inside the try block, so the Throwable
                        // handler rethrows them unchanged and the session is still returned.
                        throw new EssException("OPERATION_NOT_SUPPORTED", EssGlobalStrings.NOARGS,
                                5, 5);
                    }
                    else
                    {
                        throw new EssException("INVALID_OPERATION", EssGlobalStrings.NOARGS,
                                5, 5);
                    }

                    // Reports 0 and 11 carry their query in the begin call, so no grid is sent for
                    // them.
                    if (operation != 0
                            && operation != 11)
                    {
                        EssOlapDataQueryService.sendData(cvConnection, dataArr);
                    }

                    String[] queryInfo = EssOlapDataQueryService.performOperation(cvConnection);

                    // Update and lock return the column info only; other operations return the result grid.
                    if( operation != 9 &&
                            operation != 6 )
                    {
                        EssGDataRange drillResultSet = null;
                        int[][] cellStatus = null;
                        boolean isFormulaData = true; 
                        boolean returnRows = true;

                        if( isFormulaData )
                        {
                            // objArr[0] is the result range and objArr[1] the formula info, which
                            // is converted into per-cell status for the client.
                            Object[] objArr = EssOlapDataQueryService.getResultsEx(cvConnection);
                            drillResultSet = (EssGDataRange) objArr[0];
                            cellStatus = session.getOrbPlugin().convFormulaInfoToIntArrArr(
                                (EssGFormulaInfo[]) objArr[1]);
                        }
                        else
                        {
                            drillResultSet = EssOlapDataQueryService.getResults(cvConnection);
                        }

                        if( returnRows )
                        {
                            EssGValue[][] oneCubeDataResult = EssOlapDataQueryService.getRows(cvConnection, drillResultSet);
                            // endOperation comes after getRows, because the rows belong to the
                            // open operation. The option and metadata are read after it.
                            EssOlapDataQueryService.endOperation(cvConnection);
                            Boolean format = (Boolean) EssOlapDataQueryService.getGridOption(cvConnection, (short) 24);

                            EssGridMetaData gmd = ((EssGConnection)cvConnection).getGridMetaData();
                            // These members are passed in the position that the conditional
                            // operations fill with a null point of view.
                            String[] aggrExpMembers = ((EssGConnection)cvConnection).getaddnlpovmbrsforpivot();

                            ArrayList ver = convEssGValueArrArr_to_Vector(oneCubeDataResult, queryInfo, cellStatus, format, gmd, aggrExpMembers);
                            return ver;
                        }
                        else {
                            return null;
                        }
                    }
                    else
                    {
                        EssOlapDataQueryService.endOperation(cvConnection);
                        // For update and lock only the column info from performOperation is
                        // returned.
                        return queryInfo;
                    }
                }

            }
        } catch (EssMAPIException emex)
        {
            // Exceptions thrown from this handler go straight to the finally block. The Throwable
            // handler below never sees them, so they are neither logged nor rewrapped.
            String ExceptionMsg = "";
            int oracleE = emex.getErrorNo();

            EssException essE;
            // An error number of 0 or less yields a plain exception with the server message. A
            // null message is replaced by the generic provider error text.
            if (oracleE <= 0)
            {
                if (emex.getErrorMessage() == null)
                {
                    ExceptionMsg += DsfResourceBundle.sm_getString("Internal_Provider_Services_Error");
                } else
                {
                    ExceptionMsg += emex.getErrorMessage();
                }

                essE = new EssException(ExceptionMsg);
                throw essE;
            } else
            {
                // For error 1051 with message "x", the text becomes the localized OLAP error label
                // followed by " (1051): x". The log message uses the same shape.
                ExceptionMsg += DsfResourceBundle.sm_getString("OLAP_Error") + " (" + oracleE + "): "
                        + emex.getErrorMessage();

                essE = new EssException(4, ExceptionMsg, emex.getErrorNo(), emex.getErrorMessage());
                essE.setLogMessage(EssGeneralMessage.getSystemMessageString("OLAP_Error", EssGlobalStrings.NOARGS,
                        3)
                        + " ("
                        + emex.getErrorNo()
                        + "): "
                        + emex.getErrorMessage());
                throw essE;
            }
        } catch (Throwable t)
        {
            // Everything except EssMAPIException is logged, including EssExceptions raised by this
            // method itself.
            EssLogger.writeException(t);

            EssException ex = null;

            // Out of memory becomes a fixed message, and an EssException is kept as is. Any other
            // throwable is wrapped with its own message appended.
            if (t instanceof OutOfMemoryError){
                ex = new EssException("Cannot_perform_cube_view_operation._Out_of_memory_error.",
                        EssGlobalStrings.NOARGS, 3, 5);
            } else if (t instanceof EssException)
            {
                ex = (EssException) t;
            } else
            {
                ex = new EssException(MessageBundle.getMessage("CANNOT_PERFORM_CUBE_VIEW_OPERATION") + t.getMessage());

                ex.setLogMessage(EssGeneralMessage.getSystemMessageString("CANNOT_PERFORM_CUBE_VIEW_OPERATION",
                        EssGlobalStrings.NOARGS, 5)
                        + t.getMessage());
            }

            finalExp = ex;

            throw ex;

        } finally
        {
            try
            {
                // If borrowSession failed, session is null here. The resulting
                // NullPointerException is dropped below, so the original exception is the one that
                // propagates. An EssException from resetting or returning the session replaces it.
                session.setRequestID(0);

                SVSession.returnSession(session);

            } catch (EssException e) {
                throw e;
            } catch (Exception e)
            {
            }

            // finalExp is set only by the Throwable handler, so this rethrows the same exception
            // already pending from that handler.
            if (finalExp != null)
                throw finalExp;
        }
    }

}
