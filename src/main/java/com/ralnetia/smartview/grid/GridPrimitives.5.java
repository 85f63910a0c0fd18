package com.ralnetia.smartview.grid;

import com.ralnetia.api.base.EssException;
import com.ralnetia.api.base.EssGeneralMessage;
import com.ralnetia.api.metadata.EssMemberProperties;
import com.ralnetia.api.session.EssGlobalStrings;
import com.ralnetia.smartview.SmartViewException;
import com.ralnetia.smartview.provider.IProvider;
import com.ralnetia.smartview.util.EssLogger;
import com.ralnetia.smartview.util.MessageBundle;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class GridPrimitives implements Validation {

    /**
     * @return The index stored for the name, or -1 if the map is null or empty.
     */
    protected static Integer getPovIndexFromMap(HashMap<String, Integer> povIndexMap, String povMapName)
    {
        if (povIndexMap != null && povIndexMap.size() > 0)
        {
            // For a non-empty map, a name that is not a key yields null, not -1.
            return povIndexMap.get(povMapName);
        }
        else
        {
            return -1;
        }
    }

    /**
     * Cells are addressed by their own row and column, which must lie inside freeFormSlice.
     * Entries that are not FreeFormCell are skipped, and cell type and response type are always
     * set to the same value.
     */
    public static void setFreeFormCells (Vector cellList, FreeFormCell [][] freeFormSlice, int dimNumber, int povIndex, short cellType)
    {
        Iterator ffCellList = cellList.iterator();
        Object ffc;
        while (ffCellList.hasNext())
        {
            ffc = ffCellList.next();
            if (ffc instanceof FreeFormCell)
            {
                FreeFormCell ffcell = (FreeFormCell) ffc;
                int row = ffcell.getRow();
                int col = ffcell.getCol();
                freeFormSlice [row][col].setCellType(cellType);
                freeFormSlice [row][col].setResponseType(cellType);

                // Only member cells (type 1) carry a dimension number and POV index.
                if (cellType == (short) 1)
                {
                    freeFormSlice [row][col].setDimNumber(dimNumber);
                    freeFormSlice[row][col].setPovIndex(povIndex);
                }
            }
        }
    }

    private void checkMembersOnPreGrid (String[] unresolvedElements, Slice slice, Grid pregrid)
    {
        String [][]sliceAsSub = slice.getVals();
        String [][] sliceAsText = slice.getTextGrid();
        short [][]sliceAsSubTypes = slice.getTypes();
        int rows = slice.getRows();
        int cols = slice.getCols();
        getEssGrid(pregrid, slice, pregrid.getDimensionsOfUsageType((short) 0));
        HashSet<String> ffElements = new HashSet<String>();


        for (int i = 0 ; i < rows; i++)
        {
            for (int j = 0 ; j < cols; j++)
            {
                if (sliceAsSubTypes[i][j] == 0)
                {
                    String sub = sliceAsSub[i][j];
                    String text = sliceAsText[i][j];

                    if (sub.length() != 0) ffElements.add(sub);
                    if (text.length() != 0) ffElements.add(text);
                }
            }
        }
    }

    public void checkMembers(IProvider provider, String app_cube, String[] unresolvedElements, String aliasTableName, Hashtable freeFormCellTable, FreeFormCell[][] freeFormSlice, boolean isOutlineCaseSensitive, Slice slice, Slice oldSlice, Grid grid, boolean pregridPerDimMatching)
        throws SmartViewException
    {
        // pregridPerDimMatching is passed on as checkSwap, and nullOnlyElementsOnly is always true
        // on this path.
        checkMembers(provider, app_cube, unresolvedElements, aliasTableName, freeFormCellTable, freeFormSlice, isOutlineCaseSensitive, slice, oldSlice, grid, pregridPerDimMatching, true);
    }

    public void checkMembers(IProvider provider, String app_cube, String[] unresolvedElements, String aliasTableName, Hashtable freeFormCellTable, FreeFormCell[][] freeFormSlice, boolean isOutlineCaseSensitive, Slice slice, Slice oldSlice, Grid grid, boolean checkSwap, boolean nullOnlyElementsOnly)
    throws SmartViewException
    {
        EssMemberProperties[] queriedMembers = null;
        EssMemberProperties[] listDTSMembers = null;

        try
        {

            queriedMembers = provider.queryMembers(app_cube, unresolvedElements, aliasTableName);
        }
        catch ( EssException e1 )
        {
            // On a non-unique member error, take the member names from the matching cells of the old slice
            // and check the members again.
            if ( e1.getNativeCode() == 1200618 )
            {
                if(oldSlice == null)
                {
                    EssLogger.logError("com.ralnetia.smartview.grid.resources.grid", "GridPrimitives_NULL_OLD_SLICE", null, "");
                }
                // On success the swap has handled the elements, so the rest of this method is
                // skipped. If the swap fails, the original error is rethrown below.
                if(oldSlice != null && checkSwap == true)
                {
                    try
                    {
                        swapNonUniqueMembers(provider, app_cube, unresolvedElements, aliasTableName, freeFormCellTable, freeFormSlice, isOutlineCaseSensitive, slice, oldSlice);
                        return;
                    }
                    catch(Exception e)
                    {
                        // Log and fall through to rethrow the original error.
                        EssLogger.writeException(e);
                    }
                }
            }
            EssLogger.writeException( e1 );
            throw new SmartViewException( e1 );
        }

        if ( queriedMembers != null )
        {
            for ( int i = 0; i < queriedMembers.length; ++i )
            {
                Vector assocCells = null;
                String uniqueName = null;

                // Cells are looked up by the unique name when the member is non-unique or its
                // unique name differs from its name, and by the member name otherwise. The default
                // alias is tried next if that finds no cells.
                if (queriedMembers[i].fNonUniqueName || !queriedMembers[i].szMember.equals (queriedMembers[i].szUniqueName))
                {
                    uniqueName = queriedMembers[i].szUniqueName;
                }
                else
                {
                    uniqueName = queriedMembers[i].szMember;
                }

                if ( uniqueName != null )
                {
                    if ( !isOutlineCaseSensitive )
                    {
                        // Keys in the cell table are lower case for a case-insensitive outline, so
                        // the lookup name is folded the same way.
                        uniqueName = uniqueName.toLowerCase();
                    }

                    assocCells = ( Vector ) freeFormCellTable.get( uniqueName );
                }

                if ( assocCells == null )
                {
                    uniqueName = queriedMembers[i].defaultAlias;

                    if ( uniqueName != null )
                    {
                        if ( !isOutlineCaseSensitive )
                        {
                            uniqueName = uniqueName.toLowerCase();
                        }

                        assocCells = ( Vector ) freeFormCellTable.get( uniqueName );
                    }
                }

                if ( assocCells != null )
                {
                    // The POV index comes from the map when it has entries. Otherwise it is the
                    // zero-based dimension number, so dimNumber 3 gives 2 for both the dimension
                    // and the index.
                    if ((this.getPovIndexMap() != null) && (this.getPovIndexMap().size() > 0))
                    {
                        Integer thisIndex = getPovIndexFromMap(this.getPovIndexMap(), queriedMembers [i].szDimName);
                        setFreeFormCells (assocCells, freeFormSlice, queriedMembers [i].dimNumber-1, thisIndex, (short) 1);
                    }
                    else
                    {
                        setFreeFormCells(assocCells, freeFormSlice, queriedMembers[i].dimNumber - 1, queriedMembers[i].dimNumber - 1, (short) 1);
                    }
                    // Removing the matched key leaves only unresolved elements for the DTS and
                    // text pass below.
                    freeFormCellTable.remove( uniqueName );
                }
            }
        }

        if ( !freeFormCellTable.isEmpty() )
        {
            try
            {
                listDTSMembers = provider.listDTSMembers( app_cube, aliasTableName );
            }
            catch ( EssException e )
            {
                EssLogger.writeException( e );
                // native error 1007116 is ignored, any other is rethrown
                if ( e.getNativeCode() != 1007116 )
                {
                    throw new SmartViewException( e );
                }
            }

            /**
             * 1. If member is one DTS member, query that member and get FFGelement. 2. Check if we had sent this member in Query()
             */
            Enumeration en = freeFormCellTable.keys();

            while ( en.hasMoreElements() )
            {
                Object key = en.nextElement();

                if ( key instanceof String )
                {
                    String ffelement = ( String ) key;

                    boolean statementResult = false;
                    boolean memberFound = false;

                    try
                    {

                        if ( listDTSMembers != null && listDTSMembers.length != 0 )
                        {
                            for ( int i = 0; i < listDTSMembers.length; ++i )
                            {
                                if ( isOutlineCaseSensitive )
                                {
                                    // The prefix test only picks candidates, and queryDTSMember
                                    // decides. A member counts as found only if the query returns
                                    // non-null and cells exist under the key, and the break keeps
                                    // the first confirmed one.
                                    statementResult = ffelement.startsWith( listDTSMembers[i].szMember );
                                }
                                else
                                {
                                    statementResult = ffelement.toLowerCase().startsWith( listDTSMembers[i].szMember.toLowerCase() );

                                    if ( listDTSMembers[i].defaultAlias != null )
                                    {
                                        statementResult |= ffelement.toLowerCase().startsWith( listDTSMembers[i].defaultAlias.toLowerCase() );
                                    }
                                }

                                if ( statementResult )
                                {
                                    EssMemberProperties dtsMember = provider.queryDTSMember( app_cube, ffelement, aliasTableName );

                                    if ( dtsMember != null )
                                    {
                                        if ( !isOutlineCaseSensitive )
                                        {
                                            ffelement = ffelement.toLowerCase();
                                        }

                                        Vector assocCells = ( Vector ) freeFormCellTable.get( ffelement );

                                        if ( assocCells != null )
                                        {
                                            // Use the POV index of the member's dimension when the map has one.
                                            int dimForFFcell = dtsMember.dimNumber - 1;

                                            Integer thisIndex = getPovIndexFromMap(this.getPovIndexMap(), dtsMember.szDimName);

                                            // A -1 from an empty or missing map keeps dimNumber -
                                            // 1 as the index.
                                            if (thisIndex >= 0)
                                            {
                                            	dimForFFcell = thisIndex;
                                            }
                                            setFreeFormCells( assocCells, freeFormSlice, dtsMember.dimNumber - 1, dimForFFcell , (short) 1 );
                                            memberFound = true;
                                            freeFormCellTable.remove( ffelement );
                                            break;
                                        }
                                    }
                                }
                            }

                            // This throw routes the element to the number-or-text handling in the
                            // catch below.
                            if ( memberFound == false ) throw new EssException();
                        }
                        else
                        {
                            throw new EssException();
                        }
                    }
                    catch ( EssException ex )
                    {
                        // neither a member nor a DTS member - could be a text or a number
                        if ( !isOutlineCaseSensitive )
                        {
                            ffelement = ffelement.toLowerCase();
                        }

                        Vector assocCells = ( Vector ) freeFormCellTable.get( ffelement );
                        if ( assocCells != null )
                        {
                            try
                            {
                                // Any string Double.parseDouble accepts becomes a number cell
                                // (type 3), such as "1e3" or "NaN". Anything else becomes text
                                // (type 2). Both get dimension and POV index 0.
                                Double.parseDouble( ffelement );
                                setFreeFormCells( assocCells, freeFormSlice, 0, 0, (short) 3 );
                                freeFormCellTable.remove( ffelement );
                            }
                            catch ( NumberFormatException numEx ){
                                setFreeFormCells( assocCells, freeFormSlice, 0, 0, (short) 2 );
                                freeFormCellTable.remove( ffelement );
                            }
                        }
                    }

                }
                else
                {
                    // Any key that is not a String aborts the whole check.
                    String errorMsg = MessageBundle.getMessage( MessageBundle.getBundle( "com.ralnetia.smartview.grid.resources.grid", app_cube ), "GridPrimitives_FREE_FORM_CELL_TABLE_BAD" );
                    EssLogger.logError( "com.ralnetia.smartview.grid.resources.grid", "GridPrimitives_FREE_FORM_CELL_TABLE_BAD", null, "" );
                    SmartViewException e1 = new SmartViewException( 0, errorMsg, "" );
                    e1.setLogMessage( EssGeneralMessage.getSystemMessageString( "GridPrimitives_FREE_FORM_CELL_TABLE_BAD", EssGlobalStrings.NOARGS, 4 ) );
                    throw e1;
                }
            }
        }

    }

    public void checkMembers(IProvider provider, String app_cube, String[] unresolvedElements, String aliasTableName, Hashtable freeFormCellTable, FreeFormCell[][] freeFormSlice, boolean isOutlineCaseSensitive, Slice slice, Slice oldSlice, boolean checkSwap) throws SmartViewException
    {
        // grid is null on this path, and checkSwap reaches the full overload unchanged.
        checkMembers(provider, app_cube, unresolvedElements, aliasTableName, freeFormCellTable, freeFormSlice, isOutlineCaseSensitive, slice, oldSlice, null, checkSwap);
    }

    protected void addSliceToValidationGrid(IProvider provider, String app_cube, Slice slice, Slice oldSlice, Grid grid, String rowDelimiter, String cellDelimiter, String aliasTableName, String publicAliasTableName, FreeFormCell[][] freeFormSlice) throws SmartViewException
    {
        addSliceToValidationGrid(provider, app_cube, slice, oldSlice, grid, rowDelimiter, cellDelimiter, aliasTableName, publicAliasTableName, freeFormSlice, true);
    }

    protected void addSliceToValidationGrid(IProvider provider, String app_cube, Slice slice, Slice oldSlice, Grid grid, String rowDelimiter, String cellDelimiter, String aliasTableName, String publicAliasTableName, FreeFormCell[][] freeFormSlice, boolean checkSwap)
        throws SmartViewException
    {
        short[][] sliceAsSubTypes = slice.getTypes();
        String[][] sliceAsSub = slice.getVals();
        int freeFormElementCounter = 0;
        // Elements go to checkMembers in batches of at most 200. The counter is reset after each
        // flush at 200, so the index never passes the array's last slot.
        String[] freeFormElements = new String[200];
        Hashtable freeFormCellTable = new Hashtable();
        boolean isOutlineCaseSensitive = false;

        try
        {
            isOutlineCaseSensitive = provider.isOutlineCaseSensitive( app_cube );
        }
        catch ( EssException e1 )
        {
            throw new SmartViewException( e1 );
        }

        boolean isNonUniqueOn = false;

        try
        {
            isNonUniqueOn = provider.getOutlineInfo( app_cube ).nonUniqueName;
        }
        catch ( EssException e2 )
        {
            throw new SmartViewException( e2 );
        }

        boolean useAlias = false;

        // Alias lookup runs only for a named, non-empty alias table other than the public one.
        if ( aliasTableName != null && aliasTableName.length() != 0 && !aliasTableName.equals( publicAliasTableName ) )
        {
            useAlias = true;
        }

        Object queriedFromCache = null;
        Hashtable queryCache = new Hashtable();
        HashSet<String> ffElements = new HashSet<String>();

        for ( int i = 0; i < slice.getRows(); ++i )
        {
            for ( int j = 0; j < slice.getCols(); ++j )
            {
                freeFormSlice[i][j] = new FreeFormCell();
                freeFormSlice[i][j].setRow(i);
                freeFormSlice[i][j].setCol(j);
                freeFormSlice[i][j].setCellType((short) -1);
                freeFormSlice[i][j].setResponseType((short) -1);

                // Slice types 1 and 2 are marked type 3 without any query and never enter the cell
                // table.
                if ( sliceAsSubTypes[i][j] == 1 || sliceAsSubTypes[i][j] == 2 )
                {
                    freeFormSlice[i][j].setCellType((short) 3);
                    freeFormSlice[i][j].setResponseType((short) 3);
                }
                else
                {

                    // A null value counts as empty, and values are trimmed before any lookup.
                    String ffcellVal = ((sliceAsSub[i][j] == null) ? "": sliceAsSub[i][j].trim());
                    String ffelement = ffcellVal;

                    // A leading '&' marks a substitution variable. If it does not resolve, the
                    // text is kept as typed.
                    if ((ffcellVal != null) && (ffcellVal.length() != 0) && (ffcellVal.charAt(0) == '&'))
                    {
                        String attrValue = resolveSubstitutionVariable(provider, app_cube, ffcellVal);

                        if (attrValue != null)
                            ffelement = ffcellVal = attrValue;
                    }

                    if (useAlias)
                    {

                        try
                        {
                            EssMemberProperties srcMember = null;
                            queriedFromCache = null;

                            if ((ffcellVal.length() != 0) && (!ffcellVal.equals(rowDelimiter)) && (!ffcellVal.equals(cellDelimiter)))
                            {
                                // The cache lives only for this call and is keyed by the typed
                                // text, so repeated text costs one query. Empty text and
                                // delimiters are never queried.
                                queriedFromCache = queryCache.get(ffcellVal);
                                if (queriedFromCache == null)
                                    srcMember = provider.queryMember(app_cube, ffcellVal, aliasTableName);
                                else
                                {
                                    ffelement = queriedFromCache.toString();
                                }
                            }

                            if (queriedFromCache == null && srcMember != null)
                            {
                                ffelement = srcMember.szUniqueName;

                                // A public alias table named "none" skips the description lookup.
                                if (publicAliasTableName != null && !publicAliasTableName.equals("none"))
                                {
                                    EssMemberProperties descMember = null;
                                    descMember = provider.queryMember(app_cube, ffcellVal, publicAliasTableName);
                                    if (descMember != null && !descMember.fNonUniqueName && descMember.defaultAlias != null && descMember.defaultAlias.length() != 0)
                                    {
                                        String defaultAlias = descMember.defaultAlias;
                                        // With non-unique names off, the default alias is used
                                        // directly. With them on, the alias is queried again, and
                                        // a non-unique error (1200618) switches to the unique name
                                        // from the first public-table query. Any other error keeps
                                        // the unique name from the selected table.
                                        if (!isNonUniqueOn)
                                            ffelement = defaultAlias;
                                        else
                                        {
                                            try
                                            {
                                                descMember = provider.queryMember(app_cube, defaultAlias, publicAliasTableName);
                                                ffelement = defaultAlias;
                                            }
                                            catch (EssException e)
                                            {
                                                if (e.getNativeCode() == 1200618)
                                                    ffelement = descMember.szUniqueName;
                                            }
                                        }
                                    }
                                }
                                queryCache.put(ffcellVal, ffelement);
                            }
                        }
                        catch (EssException ex)
                        {
                            // do nothing; the element will be added to freeFormElements[] below
                        }
                    }

                    freeFormSlice[i][j].setCellVal(ffcellVal);
                    String ffelementKey = ffelement;
                    // For a case-insensitive outline, the original-case text and resolved name are
                    // what get queried, while table keys are lower case. For a case-sensitive
                    // outline, ffElements is filled only from freeFormElements when a batch is
                    // flushed.
                    if (!isOutlineCaseSensitive)
                    {
                        if (ffcellVal != null && ffcellVal.length() > 0) ffElements.add(ffcellVal);
                        if (ffelement != null && ffelement.length() > 0) ffElements.add(ffelement);
                        ffcellVal = ffcellVal.toLowerCase();
                        ffelementKey = ffelement.toLowerCase();
                    }

                    // add the elements with the keys as the selected alias as well as the Unique name so we can associate the return results to the cells after the query happens.
                    if ( ffcellVal != null && !ffcellVal.equals( "" ) )
                    {
                        // A key already present takes the cell, whether it came from typed text or
                        // from an earlier resolved element.
                        if ( freeFormCellTable.containsKey( ffcellVal ) )
                        {
                            Vector cellsWithCurElement = ( Vector ) freeFormCellTable.get( ffcellVal );
                            cellsWithCurElement.add( freeFormSlice[i][j] );
                            freeFormCellTable.put( ffcellVal, cellsWithCurElement );
                        }
                        else if ( useAlias && !ffcellVal.equals( ffelementKey ) )
                        {
                            // On the alias path the cell value becomes the resolved element, and
                            // the cell is keyed by its folded form instead of the typed text.
                            freeFormSlice[i][j].setCellVal( ffelement );
                            if ( freeFormCellTable.containsKey( ffelementKey ) )
                            {
                                Vector cellsWithCurElement = ( Vector ) freeFormCellTable.get( ffelementKey );
                                cellsWithCurElement.add( freeFormSlice[i][j] );
                                freeFormCellTable.put( ffelementKey, cellsWithCurElement );
                            }
                            else
                            {
                                Vector cellsWithCurElement = new Vector();
                                cellsWithCurElement.add( freeFormSlice[i][j] );
                                freeFormCellTable.put( ffelementKey, cellsWithCurElement );
                                // Only a key seen for the first time is appended here, so the
                                // counter counts distinct keys. A repeated element just joins the
                                // existing cell vector.
                                freeFormElements[freeFormElementCounter] = ffelement;
                                freeFormElementCounter++;
                            }
                        }
                        else
                        {
                            Vector cellsWithCurElement = new Vector();
                            cellsWithCurElement.add( freeFormSlice[i][j] );

                            freeFormCellTable.put( ffcellVal, cellsWithCurElement );
                            freeFormElements[freeFormElementCounter] = ffcellVal;
                            freeFormElementCounter++;
                        }

                        // A full batch is checked at once. Resolved keys are removed from
                        // freeFormCellTable, so later batches and the final call see only what is
                        // still unresolved. Batches always pass true as the swap flag, while the
                        // final call passes checkSwap.
                        if (freeFormElementCounter == 200)
                        {
                            for (int h = 0 ; h < freeFormElementCounter; h++) ffElements.add(freeFormElements[h]);
                            String[] un = new String[ffElements.size()];
                            ffElements.toArray(un);
                            // clean up for the next call
                            ffElements.clear();
                            checkMembers(provider, app_cube, un, publicAliasTableName, freeFormCellTable, freeFormSlice,
                                    isOutlineCaseSensitive, slice, oldSlice, grid, true);
                            freeFormElementCounter = 0;
                        }
                    }
                    else
                    {
                        // Empty cells get type 0 and are never queried.
                        freeFormSlice[i][j].setCellType((short) 0);
                        freeFormSlice[i][j].setResponseType((short) 0);
                    }
                }		//end of cell type check
            }			//end of for loop
        }			//end of for loop

        queryCache.clear();

        // This sends the last partial batch, with the caller's checkSwap.
        if (freeFormElementCounter != 0)
        {
            for (int k = 0; k < freeFormElementCounter; k++)
            {
                ffElements.add(freeFormElements[k]);
            }
            String[] un = new String[ffElements.size()];
            ffElements.toArray(un);
            // clean up for the next call
            ffElements.clear();
            checkMembers(provider, app_cube, un, publicAliasTableName,
                    freeFormCellTable, freeFormSlice, isOutlineCaseSensitive,
                    slice, oldSlice, grid, true, checkSwap);
        }

        // A cell still at type -1 matched no member, DTS member, number or text. The first such
        // cell in row order aborts with its row and column.
        for (int i = 0; i < slice.getRows(); ++i)
        {
            for (int j = 0; j < slice.getCols(); ++j)
            {
                if (freeFormSlice[i][j].getCellType() == -1)
                {
                    String errorMsg = MessageBundle.getFormattedMessage(
                            MessageBundle.getBundle("com.ralnetia.smartview.grid.resources.grid", app_cube),
                            "GridPrimitives_FREE_FORM_CELL_BAD",
                            new Object[] {new Integer(i), new Integer(j)});
                    EssLogger.logError( "com.ralnetia.smartview.grid.resources.grid", "GridPrimitives_FREE_FORM_CELL_BAD", new Object[] {new Integer(i), new Integer(j)}, "" );
                    SmartViewException e1 = new SmartViewException( 0, errorMsg, "" );
                    e1.setLogMessage( EssGeneralMessage.getSystemMessageString( "GridPrimitives_FREE_FORM_CELL_BAD", new Object[] {new Integer(i), new Integer(j)}, 4 ) );
                    throw e1;
                }
            }
        }
    }

    private void swapNonUniqueMembers(IProvider ess, String app_cube, String[] unresolvedElements, String aliasTableName, Hashtable freeFormCellTable, FreeFormCell[][] freeFormSlice, boolean isOutlineCaseSensitive, Slice slice, Slice oldSlice) throws SmartViewException
    {
        String[][] oldTextSlice = oldSlice.getTextGrid();
        String[][] oldSubSlice = oldSlice.getVals();
        String[][] newSubSlice = slice.getVals();
        Vector<String> ffCells = null;

        if (unresolvedElements != null && unresolvedElements.length > 0)
        {
            ffCells = new Vector<String>(Arrays.asList(unresolvedElements));
        }

        int oldSliceRows = oldSlice.getRows();
        int oldSliceCols = oldSlice.getCols();
        int newSliceRows = slice.getRows();
        int newSliceCols = slice.getCols();
        // Only the overlap of the two slices is compared. For example, a 5x4 old slice and a 3x6
        // new slice compare 3x4 cells.
        int nestedSliceRows = Math.min(oldSliceRows, newSliceRows);
        int nestedSliceCols = Math.min(oldSliceCols, newSliceCols);

        for (int i = 0; i < nestedSliceRows; i++)
        {
            for (int j = 0; j < nestedSliceCols; j++)
            {
                String ffCell = oldTextSlice[i][j].trim();
                if (ffCell != null && ffCell.length() > 0)
                {
                    String oldCell = oldSubSlice[i][j].trim();
                    String newCell = newSubSlice[i][j].trim();
                    String ffCellCopy = "";

                    if (!isOutlineCaseSensitive)
                    {
                        oldCell = oldCell.toLowerCase();
                        newCell = newCell.toLowerCase();
                        ffCellCopy = ffCell.toLowerCase();
                    }
                    else
                    {
                        ffCellCopy = ffCell;
                    }

                    // The new value is replaced only where the old slice showed the same text the
                    // new cell now holds. The old slice's member name then replaces it, both in
                    // the query list and in the cell.
                    if (ffCellCopy.equals (newCell))
                    {
                        if (ffCells.contains(newCell))
                        {
                            ffCells.remove(newCell);
                        }

                        ffCells.add(oldCell.trim());

                        // give the matching cells in freeFormCellTable the old member name
                        Vector<FreeFormCell> vectorCopy = (Vector<FreeFormCell>)freeFormCellTable.get(newCell);

                        if (vectorCopy != null)
                        {
                            for (int count = 0; count < vectorCopy.size(); count++)
                            {
                                FreeFormCell cellCopy = (FreeFormCell)vectorCopy.elementAt(count);
                                if (cellCopy.getRow() == i && cellCopy.getCol() == j)
                                {
                                    cellCopy.setCellVal(oldCell);
                                }
                            }

                            freeFormCellTable.remove(newCell);
                            freeFormCellTable.put(newCell, vectorCopy);
                        }

                        // swap the free form cells in the freeFormSlice
                        freeFormSlice[i][j].setCellVal(oldCell.trim());
                    }
                }
            }
        }

        // checkSwap is false here, so a second non-unique error in the nested check is rethrown
        // instead of swapped again. This limits the recursion to one level.
        checkMembers(ess, app_cube, (String[])ffCells.toArray(new String[0]), aliasTableName, doCellTableSwap(freeFormCellTable, isOutlineCaseSensitive), freeFormSlice, isOutlineCaseSensitive, slice, oldSlice, false);
    }

    /*
     * Builds a new cell table: cells whose value matches their key stay under that key,
     * the other cells are grouped under their own cell values.
     */
    public static Hashtable doCellTableSwap (Hashtable freeFormCellTable, boolean isOutlineCaseSensitive)
    {
        Hashtable newCellTable = new Hashtable();
        Vector theNonAliasedKeys = new Vector();
        String theKey = null;
        Vector cellList;
        FreeFormCell theCell;
        String theElement;

        Enumeration en = freeFormCellTable.keys();
        while (en.hasMoreElements())
        {
            theKey = (String)en.nextElement();
            cellList = (Vector)freeFormCellTable.get(theKey);

            if(cellList != null)
            {
                for(int i = 0; i < cellList.size(); i++)
                {
                    theCell = (FreeFormCell) cellList.elementAt(i);

                    theElement = theCell.getCellVal();

                    if(isOutlineCaseSensitive == false)
                    {
                        theElement = theElement.toLowerCase();
                    }

                    // A cell whose folded value equals its key keeps that key with the whole
                    // vector. Other cells are regrouped under their exact, unfolded cell value.
                    if (theElement.equals(theKey))
                    {
                        newCellTable.put(theKey, cellList);
                    }
                    else
                    {
                        theNonAliasedKeys.add(theCell);
                    }
                }
            }
        }

        String uniqueMember = null;
        Vector tempVector;

        // Each pass gathers all cells sharing one value into a vector, and addToNewCellTable
        // merges it into the new table.
        for(int i = 0; i < theNonAliasedKeys.size(); i++)
        {
            uniqueMember = ((FreeFormCell) theNonAliasedKeys.elementAt(i)).getCellVal();
            tempVector = new Vector();

            for(int j = 0; j < theNonAliasedKeys.size(); j++)
            {
                theCell = (FreeFormCell) theNonAliasedKeys.elementAt(j);
                if(theCell.getCellVal().equals(uniqueMember))
                {
                    tempVector.add(theCell);
                }
            }
            addToNewCellTable(newCellTable, uniqueMember, tempVector);
        }

        // Only the local references are cleared; the caller's table is not changed.
        cellList = null;
        freeFormCellTable = null;
        return newCellTable;
    }

    /*
     * Adds the cells to the vector stored under the key, or stores them under the key if it is new.
     */

    private static void addToNewCellTable (Hashtable newHashtable, String keyString, Vector freeFormCellVector)
    {
        Object key = newHashtable.get(keyString);

        if (key == null)
        {
            newHashtable.put(keyString, freeFormCellVector);

        }
        else
        {
            // An existing value that is not a Vector is left as is, and the given cells are not
            // added.
            if (key instanceof Vector)
            {
                Vector updateVector = (Vector) key;
                updateVector.addAll(freeFormCellVector);
            }
        }

    }

    protected static Dimension[] getNonAttribDimsFFgrid(IProvider ess, String app_cube, Grid grid) throws SmartViewException
    {
        Vector gridDims = grid.getDims();
        Dimension[] dims = new Dimension[gridDims.size()];
        gridDims.toArray(dims);

        // The alias table comes from the grid's option preferences, and any EssException from the
        // lookup is wrapped.
        String aliasTableName = getEssGOptionFromPreference(grid.getPreferences(), grid.getPerspectiveType(), grid.getVaPerspectiveList()).getOptionAliasTable();

        try
        {
            return getNonAttributePOVs(ess, app_cube, aliasTableName, dims);
        }
        catch (EssException e)
        {
            throw new SmartViewException(e);
        }
    }

    // Adds the dimensions of category 6 and 7 to the vector as POV dimensions.
    protected static Vector addAttributeAndAttributeCalcDimensions(IProvider ess, String app_cube, String aliasTableName, Vector pov)
    {
        // On an EssException, the dimensions added so far stay in pov and the error is only logged
        // at debug level. The same vector is returned either way.
        try 
        {
        	EssMemberProperties[] dimProps = ess.listDimensions(app_cube, aliasTableName);

	        for (int i=0; i <dimProps.length; i++)
	        {
	            if ((dimProps[i].usCategory == 6)||(dimProps[i].usCategory == 7))
	            {
	                Dimension dim = new Dimension();

	                dim.setName(getMemberName(dimProps[i], aliasTableName));
	                dim.setIdEx(dimProps[i].dimNumber);

	                POV p = new POV(getMemberName(dimProps[i], aliasTableName));
	                dim.setUsage(p);
	                pov.add(dim);
	            }
	        }
        }
        catch (EssException e)
        { 
        	EssLogger.logDebug(e.getMessage());
        }
        return pov;
    }
    
	public void generatePovIndex (IProvider ess, String app, Grid grid)
	{
		HashMap<String, Integer> pmap = new HashMap<String, Integer>();
		int j = 0;

		try {

			String[] aliasTables = ess.listAliasTables(app);
			String aliasTableName = getAliasTableName(aliasTables, grid.getPreferences().getAliasTableName());
			EssMemberProperties[] allDims = ess.listDimensions(app, aliasTableName);

			if (allDims != null && allDims.length > 0)
			{
				for (int i = 0; i < allDims.length; i++)
				{
					EssMemberProperties dim = allDims[i];
					if (dim.usCategory == 9)
					{
						// check if it's in Dims
						Iterator itrDims = grid.getDims().iterator();
						boolean addInDimensionsList = false;
						while (itrDims.hasNext())
						{
							Dimension cdim = (Dimension) itrDims.next();
							String dimName = cdim.getName();
							if (dimName.equalsIgnoreCase(dim.szDimName))
							{
								// The index is the dimension's position minus the number of
								// earlier category-9 dimensions found neither in the grid's
								// dimensions nor in any slice value. For example, with positions 0
								// to 3 and such an unused dimension at 1, position 3 maps to 2.
								pmap.put(dim.szDimName, i - j);
								addInDimensionsList = true;
							}
						}

						// check if it's in slices
						if (!addInDimensionsList)
						{
							Iterator itrSlices = grid.getSlices().iterator();
							while (itrSlices.hasNext())
							{
								Object obj = itrSlices.next();
								if (obj instanceof Slice)
								{
									Slice slice = (Slice) obj;
									String vals[][] = slice.getVals();
									if (vals != null && vals.length > 0)
									{
										for (int k=0; k < vals.length; k++)
										{
											// The column count is taken from the first row, so all
											// rows must be at least that long.
											for (int m=0; m < vals[0].length; m++)
											{
												if (vals[k][m] != null 	&& dim.szDimName.equalsIgnoreCase(vals[k][m]))
												{
													pmap.put(dim.szDimName, i - j);
													addInDimensionsList = true;
												}
											}
										}
									}
								}
							}
						}

						// An unused category-9 dimension gets no entry and shifts every later
						// index down by one.
						if (!addInDimensionsList)
							j = j + 1;
					}
					else
					{
						pmap.put(dim.szDimName, i - j);
					}

				}
			}
		} catch (EssException e) {

		}
		// This is also reached when a listing call throws, and the map then holds only the entries
		// made so far, possibly none. The same map instance is stored on this object and on the
		// grid.
		this.setPovIndexMap(pmap);
		grid.setPovIndexMap(pmap);
	}
}
