// Stand-in for the outside OLAP server API: the checked exception carrying code, native code, message key and args.
package com.ralnetia.api.base;

public class EssException extends Exception {
    private static final long serialVersionUID = 1L;

    private int code;
    private int nativeCode;
    private String message;
    private String nativeMessage;
    private String errKey;
    private Object[] args;
    private Object[] nativeArgs;
    private int messageResource = EssGeneralMessage.RES_SV;
    private int nativeMessageResource = EssGeneralMessage.RES_SERVER;
    private String logMessage;

    public EssException() {
    }

    public EssException(String message) {
        this.message = message;
    }

    public EssException(String message, int code) {
        this.message = message;
        this.code = code;
    }

    /** errKey looked up in the bundle given by messageResource (3 server, 4 grid, 5 provider). */
    public EssException(String errKey, Object[] args, int messageResource, int code) {
        this.errKey = errKey;
        this.args = args;
        this.messageResource = messageResource;
        this.code = code;
    }

    public EssException(int code, String message, int nativeCode, String nativeMessage) {
        this.code = code;
        this.message = message;
        this.nativeCode = nativeCode;
        this.nativeMessage = nativeMessage;
    }

    public EssException(Exception e) {
        super(e);
        if (e instanceof EssException) {
            EssException o = (EssException) e;
            code = o.code;
            nativeCode = o.nativeCode;
            message = o.message;
            nativeMessage = o.nativeMessage;
            errKey = o.errKey;
            args = o.args;
            nativeArgs = o.nativeArgs;
            messageResource = o.messageResource;
            nativeMessageResource = o.nativeMessageResource;
            logMessage = o.logMessage;
        } else if (e != null) {
            message = e.getMessage() != null ? e.getMessage() : e.toString();
        }
    }

    @Override
    public String getMessage() {
        if (message != null)
            return message;
        if (errKey != null)
            return EssGeneralMessage.getSystemMessageString(errKey, args, messageResource);
        if (nativeMessage != null)
            return nativeMessage;
        if (nativeCode > 0)
            return EssGeneralMessage.getSystemMessageString("" + nativeCode, nativeArgs, nativeMessageResource);
        return code != 0 ? "Error " + code : null;
    }

    public void setMessage(String message) { this.message = message; }
    public int getCode() { return code; }
    public int getNativeCode() { return nativeCode; }
    public void setNativeCode(int nativeCode) { this.nativeCode = nativeCode; }
    public String getNativeMessage() {
        if (nativeMessage != null || nativeCode <= 0)
            return nativeMessage;
        return EssGeneralMessage.getSystemMessageString("" + nativeCode, nativeArgs, nativeMessageResource);
    }
    public String getErrKey() { return errKey; }
    public Object[] getArgs() { return args; }
    public Object[] getNativeArgs() { return nativeArgs; }
    public int getMessageResource() { return messageResource; }
    public int getNativeMessageResource() { return nativeMessageResource; }
    public String getLogMessage() { return logMessage; }
    public void setLogMessage(String logMessage) { this.logMessage = logMessage; }
}
