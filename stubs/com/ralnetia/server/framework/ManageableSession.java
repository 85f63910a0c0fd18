// Stand-in for the outside OLAP server API: a session the session manager lists (its info and kind).
package com.ralnetia.server.framework;

import com.ralnetia.api.base.EssException;
import com.ralnetia.api.session.EssSession;

public interface ManageableSession {
    enum ESessionType { SMARTVIEW }

    EssSession getSessionInfo() throws EssException;

    ESessionType getType() throws EssException;
}
