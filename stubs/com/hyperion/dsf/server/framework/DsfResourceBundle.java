// Stand-in for the outside OLAP server API: key -> localized text of the server messages.
package com.hyperion.dsf.server.framework;

import com.ralnetia.api.base.EssGeneralMessage;
import java.util.Locale;

public class DsfResourceBundle {
    /** The text of key; the key itself if no message has it. */
    public static String sm_getString(String key) {
        String s = EssGeneralMessage.lookup(key, EssGeneralMessage.RES_SERVER, Locale.getDefault());
        return s != null ? s : key;
    }
}
