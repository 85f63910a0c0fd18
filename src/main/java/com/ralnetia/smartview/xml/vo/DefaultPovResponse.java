/*
 * Holds a default point-of-view reply as delimited strings of dimensions, members, attributes,
 * generations and member descriptions. Each getter splits its string into an array through
 * SvUtil.getArray when called.
 */
package com.ralnetia.smartview.xml.vo;

import com.ralnetia.smartview.util.SvUtil;

public class DefaultPovResponse {
	
	String m_dims;
	String m_mbrs;
	String m_atts;
	String m_gens;
	String m_mbrDes;
	
    /**
     * This constructor leaves m_gens and m_mbrDes null, so getGens and getMbrDes then pass null to
     * SvUtil.getArray.
     */
    public DefaultPovResponse(String dims, String mbrs, String atts){
    	m_dims = dims;
    	m_mbrs = mbrs;
    	m_atts = atts;
    }
    
    public DefaultPovResponse(String dims, String mbrs, String atts, String gens, String mbrDes){
    	m_dims = dims;
    	m_mbrs = mbrs;
    	m_atts = atts;
    	m_gens = gens;
        m_mbrDes = mbrDes;
    }
    
    /**
     * The split runs again on every call; nothing is cached.
     */
    public String[] getDims() {
        return SvUtil.getArray(m_dims);
    }
    public String[] getMbrs() {
        return SvUtil.getArray(m_mbrs);
    }
    public String[] getAtts() {
    	return SvUtil.getArray(m_atts);
    }
    public String[] getGens() {
    	return SvUtil.getArray(m_gens);
    }
    public String[] getMbrDes() {
    	return SvUtil.getArray(m_mbrDes);
    }
}
