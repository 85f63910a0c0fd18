// Stand-in for the outside OLAP server API: reads an external setting (system property, else environment variable).
package oracle.essbase.security.utils;

public class SystemUtils {
    public static String findExternalPropertyStatic(String name) throws NullOrEmptyArgumentException {
        if (name == null || name.isEmpty())
            throw new NullOrEmptyArgumentException("The property name is null or empty");
        String v = System.getProperty(name);
        return v != null ? v : System.getenv(name);
    }
}
