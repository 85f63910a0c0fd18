// Stand-in for the outside OLAP server API: the platform's sign-in session service (one session per signed-in Subject).
package oracle.essbase.platform.security.session;

import com.ralnetia.server.framework.OlapServer;
import java.security.Principal;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import javax.security.auth.Subject;
import javax.servlet.http.HttpServletRequest;

public final class Session {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    private static final Map<Integer, Session> SESSIONS = new ConcurrentHashMap<>();
    private static final ThreadLocal<Session> CURRENT = new ThreadLocal<>();

    private final int id;
    private final String user;

    private Session(int id, String user) {
        this.id = id;
        this.user = user;
    }

    /** Signs in the subject's first principal, which must be a user of the server; returns the new session's id. */
    public static Integer create(Subject subject, HttpServletRequest request) {
        Principal p = subject.getPrincipals().stream().findFirst()
                .orElseThrow(() -> new SecurityException("The subject has no principal"));
        String user = Arrays.stream(OlapServer.get().getUsers()).filter(u -> u.equalsIgnoreCase(p.getName()))
                .findFirst().orElseThrow(() -> new SecurityException("Unknown user " + p.getName()));
        int id = NEXT_ID.getAndIncrement();
        SESSIONS.put(id, new Session(id, user));
        return id;
    }

    /** Binds the session to the calling thread; an unknown id is refused. */
    public static void associate(int id) {
        Session s = SESSIONS.get(id);
        if (s == null) throw new SecurityException("No platform session " + id);
        CURRENT.set(s);
    }
}
