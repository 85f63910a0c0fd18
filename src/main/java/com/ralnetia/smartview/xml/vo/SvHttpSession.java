/*
 * Wraps a servlet request together with a user string, a client address and a token. The
 * constructor sets the request and user; the address and token are set later through setters.
 */
package com.ralnetia.smartview.xml.vo;

import javax.servlet.http.HttpServletRequest;

public class SvHttpSession 
{
    HttpServletRequest httpServletRequest = null;
    String extUser = null;
    /**
     * Starts as an empty string rather than null, so getClientIP returns non-null unless null is
     * set explicitly.
     */
    String clientIP = "";
    String jAgentToken = null;
    
    public SvHttpSession( HttpServletRequest httpServletRequest, String extUser ) {
    	this.httpServletRequest = httpServletRequest;
    	this.extUser = extUser;
    }
    
    public String getExtUser() {
		return extUser;
	}

	public void setExtUser(String extUser) {
		this.extUser = extUser;
	}

	public void setHttpServletRequest( HttpServletRequest httpServletRequest ) {
    	this.httpServletRequest = httpServletRequest;
    }
        
    
	/**
	 * @return the httpServletRequest
	 */
	public HttpServletRequest getHttpServletRequest() {
		return httpServletRequest;
	}
	
	public String getClientIP() {
		return clientIP;
	}

	public void setClientIP(String clientIP) {
		this.clientIP = clientIP;
	}
	
	public void setAgentToken( String jAgentToken )
	{
		this.jAgentToken = jAgentToken;
	}
	
	/**
	 * Returns null until setAgentToken has been called.
	 */
	public String getAgentToken()
	{
		return this.jAgentToken;
	}
	
}
