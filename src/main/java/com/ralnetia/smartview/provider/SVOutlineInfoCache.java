/*
 * Lazily caches, for one session, the outline properties and the dimension list. The first request
 * fetches them through the EdsProviderImpl singleton, passing the owning session. The dimensions
 * are also indexed by member name so a dimension number can be looked up. reset() drops all three
 * values, so the next call fetches fresh data.
 */
package com.ralnetia.smartview.provider;

import com.ralnetia.api.base.EssException;
import com.ralnetia.api.metadata.EssMemberProperties;
import com.ralnetia.api.metadata.EssOutlineProperties;

import java.util.HashMap;

// per-session cache of outline properties and dimensions

public class SVOutlineInfoCache 
{
    private SVSession            m_session;
    private HashMap              m_dimMap;
    private EssOutlineProperties m_otlProps;
    private EssMemberProperties[] m_dims;

    SVOutlineInfoCache(SVSession sess)
    {
        m_session = sess;
    }
    
    public EssOutlineProperties getOutlineProps() throws EssException
    {
        if (m_otlProps == null)
        {
            m_otlProps = ((EdsProviderImpl)EdsProviderImpl.getInstance())
                            .getOutlinePropertiesForCache(m_session);  
        }
        return m_otlProps;
    }
    
    /**
     * Returns 0 for a null name or a name not in the map. 0 is therefore also the answer for "not
     * found", not only for a real dimension 0.
     */
    int getDimNumber(String dim) throws EssException 
    {
        if (dim != null)
        {
            if (m_dims == null)
                initializeDims();
            EssMemberProperties m = (EssMemberProperties) m_dimMap.get(dim);
            if (m != null) 
                return m.dimNumber;
        }
        return 0;
        
    }
    
    /**
     * Can still return null if the provider returned null, because setDims then leaves m_dims
     * unset.
     */
    EssMemberProperties[] getDims() throws EssException {
        if (m_dims == null)
            initializeDims();
        return m_dims;  
    }
    
    void reset() {
        m_dims = null;
        m_otlProps = null;
        m_dimMap = null;
    }
    
    /**
     * When the provider returns null, m_dims stays null. Every later call then asks the provider
     * again, while m_dimMap holds a fresh empty map.
     */
    void initializeDims() throws EssException 
    {
        if (m_dims == null) 
        {
            setDims(((EdsProviderImpl)EdsProviderImpl.getInstance())
                            .getDimsForCache(m_session));
        }
    }
  
    private void setDims(EssMemberProperties [] dims)
    {
        // The map is rebuilt on every call. Dimensions sharing a member name keep only the last
        // one put, and getDimNumber uses that one.
        m_dimMap = new HashMap(29);
        if (dims != null) 
        {
            m_dims = dims;
            for (int i = 0; i < dims.length; i++) 
                m_dimMap.put(dims[i].szMember, dims[i]);
        }
    }

}
