// Stand-in for the outside OLAP server API: thrown for a null or empty argument.
package oracle.essbase.security.utils;

public class NullOrEmptyArgumentException extends Exception {
    private static final long serialVersionUID = 1L;

    public NullOrEmptyArgumentException(String message) {
        super(message);
    }
}
