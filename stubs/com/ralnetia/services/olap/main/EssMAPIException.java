// Stand-in for the outside OLAP server API: an error reported by the OLAP server (error number and text).
package com.ralnetia.services.olap.main;

public class EssMAPIException extends Exception {
    private static final long serialVersionUID = 1L;
    private final int errorNo;
    private final String errorMessage;

    public EssMAPIException(int errorNo, String errorMessage) {
        super(errorMessage == null ? "Error " + errorNo : errorMessage + " (" + errorNo + ")");
        this.errorNo = errorNo;
        this.errorMessage = errorMessage;
    }

    public int getErrorNo() { return errorNo; }
    public String getErrorMessage() { return errorMessage; }
}
