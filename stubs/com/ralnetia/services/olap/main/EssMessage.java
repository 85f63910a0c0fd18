// Stand-in for the outside OLAP server API: text of a server message (by key or error number) with its arguments.
package com.ralnetia.services.olap.main;

import com.ralnetia.api.base.EssGeneralMessage;

public class EssMessage {
    public static String getSystemMessageString(String key, Object[] args) {
        return EssGeneralMessage.getSystemMessageString(key, args, EssGeneralMessage.RES_SERVER);
    }
}
