// Stand-in for the outside OLAP server API: per-session cube-view (grid) connection with its options and state.
package com.ralnetia.services.olap.grid.grid_direct;

import com.ralnetia.api.dataquery.EssGridMetaData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EssGConnection implements Serializable {
    private final String userName;
    private final String password;
    private final String cssToken;
    private final String application;
    private final String cube;

    /** Grid options by option id (read and written by EssOlapDataQueryService.get/setGridOption). */
    public final Map<Short, Object> options = new HashMap<>();

    // Current grid operation state, used by the stand-in grid engine.
    public Object operation;
    public Object[] operationArgs;
    public Object result;

    private EssGridMetaData gridMetaData;
    private final List<String> unknownMbrMessages = new ArrayList<>();
    private String[] addnlPovMbrsForPivot = new String[0];
    private final AnonBPMInfo bpmInfo = new AnonBPMInfo();

    public EssGConnection(String userName, String password, String cssToken, String application, String cube) {
        this.userName = userName;
        this.password = password;
        this.cssToken = cssToken;
        this.application = application;
        this.cube = cube;
    }

    /** Process-management (BPM) info of the connection; none is available here. */
    public static class AnonBPMInfo implements Serializable {
        public boolean isEMCsAvailable() { return false; }
    }

    public String getUserName() { return userName; }
    public String getPassword() { return password; }
    public String getCSSToken() { return cssToken; }
    public String getApplication() { return application; }
    public String getCube() { return cube; }

    public EssGridMetaData getGridMetaData() { return gridMetaData; }
    public void setGridMetaData(EssGridMetaData gridMetaData) { this.gridMetaData = gridMetaData; }

    /** Messages about unknown members met by the last operation. */
    public String[] getAllUnknownMbrMessages() { return unknownMbrMessages.toArray(new String[0]); }
    public void addUnknownMbrMessage(String message) { unknownMbrMessages.add(message); }
    public void clearUnknownMbrMessages() { unknownMbrMessages.clear(); }

    /** The stand-in keeps no cache of linked objects. */
    public void setDisableLROCache(boolean disable) { }

    /** Extra POV members reported by the last pivot. */
    public String[] getaddnlpovmbrsforpivot() { return addnlPovMbrsForPivot; }
    public void setaddnlpovmbrsforpivot(String[] members) { addnlPovMbrsForPivot = members != null ? members : new String[0]; }

    public AnonBPMInfo getBPMInfo() { return bpmInfo; }
    public boolean isBPMRunning() { return false; }
    public boolean isBPMUMC() { return false; }

    @Override
    public String toString() {
        return "EssGConnection[" + userName + "@" + application + "/" + cube + "]";
    }
}
