// Stand-in for the outside OLAP server API: a failure of the security provider.
package oracle.essbase.security;

public class EssbaseSecurityException extends Exception {
    private static final long serialVersionUID = 1L;

    public EssbaseSecurityException(String message) {
        super(message);
    }

    public EssbaseSecurityException(String message, Throwable cause) {
        super(message, cause);
    }
}
