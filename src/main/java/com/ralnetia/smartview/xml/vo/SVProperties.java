/*
 * Holds a set of settings as plain strings, each null until its setter is called. Nothing here
 * parses or checks a value, so numeric and on/off settings stay text and any conversion is left to
 * whoever reads them.
 */
package com.ralnetia.smartview.xml.vo;

public class SVProperties {

	private String sID = null;
	
	private String sessionTimeOut = null;
    
	/**
	 * Kept as text rather than a number, and no setter checks that it parses. Code converting it
	 * must handle null or non-numeric values.
	 */
	private String numberOfRows = null;

	private String numberOfColumns = null;

	/**
	 * Stored exactly as given; this class gives the value no meaning.
	 */
	private String forceClientUpgrade = null;
	
	private String warnClientUpgrade = null;
	
	/**
	 * The three provider switches are independent, so setting one leaves the others unchanged.
	 */
	private String enableProviderLogging = null;
	private String enableProviderTracing = null;
	private String enableProviderConsole = null;
	
	/**
	 * Both logging values stay null unless set, and neither is checked against the other.
	 */
	private String logFileName = null;
	private String logLevel = null;
	
	
	public String getEnableProviderConsole() {
		return enableProviderConsole;
	}

	public void setEnableProviderConsole(String enableProviderConsole) {
		this.enableProviderConsole = enableProviderConsole;
	}

	public String getEnableProviderLogging() {
		return enableProviderLogging;
	}

	public void setEnableProviderLogging(String enableProviderLogging) {
		this.enableProviderLogging = enableProviderLogging;
	}

	public String getEnableProviderTracing() {
		return enableProviderTracing;
	}

	public void setEnableProviderTracing(String enableProviderTracing) {
		this.enableProviderTracing = enableProviderTracing;
	}

	public String getLogFileName() {
		return logFileName;
	}

	public void setLogFileName(String logFileName) {
		this.logFileName = logFileName;
	}

	public String getLogLevel() {
		return logLevel;
	}

	public void setLogLevel(String logLevel) {
		this.logLevel = logLevel;
	}

	public String getWarnClientUpgrade() {
		return warnClientUpgrade;
	}

	public void setWarnClientUpgrade(String warnClientUpgrade) {
		this.warnClientUpgrade = warnClientUpgrade;
	}

	public String getForceClientUpgrade() {
		return forceClientUpgrade;
	}

	public void setForceClientUpgrade(String forceClientUpgrade) {
		this.forceClientUpgrade = forceClientUpgrade;
	}

	public String getNumberOfColumns() {
		return numberOfColumns;
	}

	public void setNumberOfColumns(String numberOfColumns) {
		this.numberOfColumns = numberOfColumns;
	}

	public String getNumberOfRows() {
		return numberOfRows;
	}

	public void setNumberOfRows(String numberOfRows) {
		this.numberOfRows = numberOfRows;
	}

	public String getSessionTimeOut() {
		return sessionTimeOut;
	}

	public void setSessionTimeOut(String sessionTimeOut) {
		this.sessionTimeOut = sessionTimeOut;
	}

	/**
	 * Returns null until setSID is called.
	 */
	public String getSID() {
		return sID;
	}

	public void setSID(String sID) {
		this.sID = sID;
	}

	
}
