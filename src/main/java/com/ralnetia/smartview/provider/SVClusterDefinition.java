/*
 * Describes one named cluster built from a semicolon-separated component list, with an int state
 * slot per component and a single running flag. The constructor splits the list with
 * EssObject.convStrToStrArr and sizes the state array to the resulting count. Callers then read or
 * write component names and states by index.
 */
package com.ralnetia.smartview.provider;

import com.ralnetia.api.base.EssObject;

public class SVClusterDefinition
{
    private String      m_name;
    private String      m_desc;
    private String      m_svcCompNames;
    private String []   m_svcComps;
    private int []      m_states;
    private int         m_compCnt;
    private boolean     m_bRunning;
    
    public SVClusterDefinition(String name, String desc, String svcCompsStr)
    {
        m_name = name;
        m_desc = desc;
        m_svcCompNames  = svcCompsStr;
        m_svcComps = EssObject.convStrToStrArr(svcCompsStr, ";");
        // A null split result gives a count of 0 and an empty state array. Valid indexes for
        // getComponent, getState and setState are 0 to getComponentCount()-1; any other index
        // throws ArrayIndexOutOfBoundsException.
        m_compCnt = (m_svcComps == null) ? 0 : m_svcComps.length;        
        m_states = new int[m_compCnt];
    }

    public String getName() {
        return m_name;
    }

    public String getDescription() {
        return m_desc;
    }

    public String getComponentNames() {
        return m_svcCompNames;
    }
    
    public int getComponentCount() {
        return m_compCnt;
    }

    public String getComponent(int i) {
        return m_svcComps[i];
    }

    public boolean isRunning()
    {
        return m_bRunning;
    }

    public void setRunning(boolean running)
    {
        m_bRunning = running;
    }
    
    public int getState(int i)
    {
        return m_states[i];
    }

    public void setState(int i, int state) {
        m_states[i] = state;
    }
    
}
