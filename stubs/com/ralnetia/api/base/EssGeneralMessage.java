// Stand-in for the outside OLAP server API: formats message keys with arguments from the message bundles.
package com.ralnetia.api.base;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class EssGeneralMessage {
    /** Message resource ids used by callers. */
    public static final int RES_SERVER = 3;
    public static final int RES_GRID = 4;
    public static final int RES_SV = 5;

    public static final String GRID_BUNDLE = "com.ralnetia.smartview.grid.resources.grid";
    public static final String SV_BUNDLE = "com.ralnetia.smartview.resources.svMessages";

    // Server-side texts (resource 3): keys the callers use, plus the OLAP error numbers they test.
    private static final Map<String, String> SERVER = new HashMap<>();
    static {
        SERVER.put("OLAP_Error", "OLAP error");
        SERVER.put("Internal_Provider_Services_Error", "Internal Provider Services error");
        SERVER.put("Session_already_in_use_sv_xmla", "The session is already in use by another request.");
        SERVER.put("Provider_Server_Error_Contact_Admin", "Provider server error: {0} Contact your administrator.");
        SERVER.put("Time_elapsed_processing_request", "Time elapsed processing request");
        SERVER.put("1051041", "Insufficient privilege for this operation");
        SERVER.put("1051203", "Server is not available");
        SERVER.put("1007116", "Member {0} does not exist");
        SERVER.put("1020014", "Ranges overlap");
        SERVER.put("1200618", "Cell is read-only");
        SERVER.put("1311007", "Object not found");
        SERVER.put("1051293", "Login fails due to invalid login credentials");
    }

    public static String getSystemMessageString(String key, Object[] args, int resource) {
        return format(lookup(key, resource, Locale.getDefault()), key, args);
    }

    public static String getLocalizedMessageString(String key, Object[] args, int resource) {
        return format(lookup(key, resource, Locale.getDefault()), key, args);
    }

    /** Text of the key, or null. Looks in the bundle of the resource first, then in the others. */
    public static String lookup(String key, int resource, Locale locale) {
        if (key == null)
            return null;
        String[] order = resource == RES_GRID ? new String[] {GRID_BUNDLE, SV_BUNDLE} : new String[] {SV_BUNDLE, GRID_BUNDLE};
        if (resource == RES_SERVER || SERVER.containsKey(key)) {
            String s = SERVER.get(key);
            if (s != null)
                return s;
        }
        for (String b : order) {
            String s = bundleString(b, key, locale);
            if (s != null)
                return s;
        }
        return null;
    }

    /** Text of key in the named ResourceBundle, or null if the bundle or key is absent. */
    public static String bundleString(String bundle, String key, Locale locale) {
        if (bundle == null || key == null)
            return null;
        try {
            return ResourceBundle.getBundle(bundle, locale == null ? Locale.getDefault() : locale).getString(key);
        } catch (MissingResourceException | ClassCastException e) {
            return null;
        }
    }

    /** Formats text with args (MessageFormat); without text: key followed by the args. */
    public static String format(String text, String key, Object[] args) {
        if (text == null) {
            StringBuilder sb = new StringBuilder(key == null ? "" : key);
            if (args != null && args.length > 0) {
                sb.append(':');
                for (Object a : args)
                    sb.append(' ').append(a);
            }
            return sb.toString();
        }
        if (args == null || args.length == 0)
            return text;
        try {
            return MessageFormat.format(text, args);
        } catch (IllegalArgumentException e) {
            return text;
        }
    }
}
