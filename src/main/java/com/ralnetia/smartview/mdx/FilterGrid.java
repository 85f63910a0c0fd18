/*
 * Expands the members of a query's last dimension into FilterMember objects. Plain names become
 * single entries. A name written as a configured filter call, such as name(args), is run as an MDX
 * column query, and each member it returns is recorded together with the filter text it came from.
 * Callers construct the object with a provider, session and preferences, call addLastDimension,
 * and then read the collected list with getMembers. The members vector is never cleared, so
 * repeated addLastDimension calls append to it rather than replace it.
 */
package com.ralnetia.smartview.mdx;

import com.ralnetia.api.base.EssException;
import com.ralnetia.api.dataquery.IEssMdAxis;
import com.ralnetia.api.dataquery.IEssMdDataSet;
import com.ralnetia.api.dataquery.IEssMdMember;
import com.ralnetia.smartview.admin.RalnetiaProvider;
import com.ralnetia.smartview.grid.GridLogic;
import com.ralnetia.smartview.grid.Preference;
import com.ralnetia.smartview.grid.RowSuppression;
import com.ralnetia.smartview.provider.IProvider;
import com.ralnetia.smartview.util.EssLogger;
import com.ralnetia.smartview.util.TimeMe;
import com.ralnetia.smartview.xml.vo.DimensionDescriptor;
import com.ralnetia.smartview.xml.vo.Filter;

import java.util.Enumeration;
import java.util.Vector;

public class FilterGrid {

    /**
     * Resource bundle and message key used to log each filter query, both on success and on
     * failure.
     */
    private static final String RESOURCE_BASE = "com.ralnetia.smartview.resources.svMessages"; //$NON-NLS-1$    

    private static final String MDX_QUERY_KEY = "MDX_QUERY";  //$NON-NLS-1$

    /**
     * Provider, session and preferences are read solely by addMembers, to run the filter query and
     * to pick row suppression and alias settings.
     */
    IProvider provider;
    String sessionID;
    Preference pref;

    // -------------------------------------------------------------------------
    // Constructor
    // -------------------------------------------------------------------------
    public FilterGrid(IProvider provider, String sessionID, Preference pref) {
        this.provider = provider;
        this.sessionID = sessionID;
        this.pref = pref;
    }

    /**
     * Vector containing members in current dimension.
     */
    private Vector members = new Vector();

    //-------------------------------------------------------------------------
    // Check for known filter formatting
    //-------------------------------------------------------------------------
    public static boolean isFilter(String memberName) {

        // Filter definitions come from a static array on RalnetiaProvider, and null slots are
        // skipped. For example, a filter named Abc matches "abc(x)" but not "abc(x" or "abcx".
        Filter[] filters = RalnetiaProvider.filters;

        for (int i=0; i < filters.length; i++) {
            Filter f = filters[i];
            if (f != null) {
                StringBuffer expectedValue = 
                    new StringBuffer(f.getName().toLowerCase());
                expectedValue.append('(');

                // The prefix test is case-insensitive and trims the name. The ")" test also
                // trims the name, so trailing spaces do not matter.
                if (memberName.trim().toLowerCase().startsWith(expectedValue.toString())) {
                    if (memberName.trim().endsWith(")")) { //$NON-NLS-1$
                        boolean isFilter = true;
                        f = null;
                        return isFilter;
                    }
                }
                f = null;
            }
        }

        return false;
    }

    /**
     * Adds filter members into a vector
     */
    private void addMembers (String memberName) throws EssException {

        // A non-filter name is stored as one member with a null source filter.
        if (!isFilter(memberName)) {
            FilterMember fm = new FilterMember(memberName, null);
            members.add(fm);
            
        } else { // Get filter members
            
            FilterMember fm1;
            String selectStr ="SELECT"; //$NON-NLS-1$
            RowSuppression currRowSuppress = pref.getRowSuppress();

            boolean rsMissingValue = false;

            // Missing-row suppression turns the query into, for example, "SELECT NON EMPTY
            // {abc(x)} ON COLUMNS". No FROM clause is added here.
            if (currRowSuppress != null)
                rsMissingValue =
                    GridLogic.getBooleanValueOf(currRowSuppress.getMissing()).booleanValue();

            String aliasName = pref.getAliasTableName();
            if (rsMissingValue)
                selectStr += " NON EMPTY"; //$NON-NLS-1$
            String mdxStr = 
                selectStr + " {" + memberName + "} ON COLUMNS"; //$NON-NLS-1$ //$NON-NLS-2$
            try {
                EssLogger.logInfo(RESOURCE_BASE, MDX_QUERY_KEY, new Object[] {mdxStr}, ""); //$NON-NLS-1$ //$NON-NLS-2$         
                TimeMe tm = new TimeMe("IProvider.executeMdxQuery"); //$NON-NLS-1$
                // When an alias table is set and is not "none", the query is asked for alias names
                // (flag 1 plus the table name); otherwise it passes 0 and null.
                IEssMdDataSet dataSet = provider.executeMdxQuery(sessionID, mdxStr,
                        GridLogic.getBooleanValueOf(pref.getNoAccessText()), false, false,
                        (aliasName != null && !aliasName.equals("none")) ? 1 : 0, //$NON-NLS-1$
                        aliasName != null && !aliasName.equals("none") ? aliasName : null,false); //$NON-NLS-1$
                tm.print();

                // The members are read from the second axis of the result. Each tuple contributes
                // the name of its first member, tagged with the filter text that produced it.
                IEssMdAxis axis = dataSet.getAllAxes()[1];
                int nTupleCount = axis.getTupleCount();
                
                for (int i = 0; i < nTupleCount; i++) {
                    IEssMdMember[] tmsm_outer = axis.getAllTupleMembers(i);
                    IEssMdMember tmsm = tmsm_outer[0];
                    String member = tmsm.getName();

                    fm1 = new FilterMember(member,memberName);
                    members.add(fm1);
                }
            } catch (EssException e) {
                EssLogger.logError(RESOURCE_BASE, MDX_QUERY_KEY, new Object[] {mdxStr}, ""); //$NON-NLS-1$
                EssLogger.writeException(e);
                throw e;
            } catch (Throwable t) {
                EssLogger.logError(RESOURCE_BASE, MDX_QUERY_KEY, new Object[] {mdxStr}, ""); //$NON-NLS-1$
                EssLogger.writeException(t);
            }
        }
    }

    /**
     * Process last dimension: PAGE, POV or FILTER.
     * @param dims
     */
    public void addLastDimension(Vector dims) throws EssException {

        //Iterate thru selected filter dims
        DimensionDescriptor dd = (DimensionDescriptor) dims.lastElement();
        // Only the last descriptor in dims is expanded, one addMembers call per member name in its
        // order.
        String[] memberNames = dd.getMembers();
        for (int i = 0; i < memberNames.length; i++) {
            addMembers(memberNames[i]);
        }
    }

    /**
     * Returns filter member objects as an array.
     * */
    public FilterMember[] getMembers() {
    // Copies the members in insertion order. With nothing added the result is an empty array, not
    // null.
    int memCounter=0;
    FilterMember[] filtermemarr = new FilterMember[members.size()];
    for(Enumeration enumer=members.elements();enumer.hasMoreElements();memCounter++)
        filtermemarr[memCounter] = (FilterMember) enumer.nextElement();
    return filtermemarr;
}
}
