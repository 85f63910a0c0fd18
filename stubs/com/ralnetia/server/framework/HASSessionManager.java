// Stand-in for the outside OLAP server API: registry of the live sessions (ids, borrow/return, idle timeout).
package com.ralnetia.server.framework;

import com.ralnetia.api.base.EssException;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class HASSessionManager {
    /** EssException code for an unknown or expired session (the servlet answers it with error 10001). */
    public static final int CODE_INVALID_SESSION = 6;
    /** EssException code for a session busy with another request. */
    public static final int CODE_SESSION_IN_USE = 10;

    private static final Map<String, HASSession> SESSIONS = new LinkedHashMap<>();
    private static final AtomicInteger COUNTER = new AtomicInteger();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static volatile int idleTimeoutSeconds = 3600;   // 0 or less: never expire
    private static final long BUSY_WAIT_MILLIS = 300_000L;

    private HASSessionManager() { }

    public static String getNewSessionId() {
        return Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE) + "-" + COUNTER.incrementAndGet();
    }

    public static String registerSession(HASSession s) {
        int n = COUNTER.incrementAndGet();
        String id = Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE) + "-" + n;
        s.setSessionID(id, n);
        s.lastUsedAt = System.currentTimeMillis();
        synchronized (SESSIONS) {
            SESSIONS.put(id, s);
        }
        return id;
    }

    /** Removes the session; with close, its connections are closed. */
    public static void unregisterSession(String id, boolean close) throws EssException {
        HASSession s;
        synchronized (SESSIONS) {
            s = id == null ? null : SESSIONS.remove(id);
        }
        if (s != null) {
            synchronized (s) {
                s.owner = null;
                s.notifyAll();
            }
            if (close) s.closeAll(false);
        }
    }

    public static HASSession borrowSession(String id, boolean block) throws EssException {
        return borrowSession(id, block, false, false);
    }

    /**
     * The registered session for the id. A concurrency candidate (a whole client request) holds the session
     * until it returns it with returnSession(s, true): a second such request waits (block) or fails with
     * code 10; either way the session records that it received concurrent requests.
     */
    public static HASSession borrowSession(String id, boolean block, boolean forInitialize,
            boolean isConcurrencyCandidate) throws EssException {
        HASSession s = lookup(id);
        if (isConcurrencyCandidate) {
            Thread me = Thread.currentThread();
            synchronized (s) {
                long end = System.currentTimeMillis() + BUSY_WAIT_MILLIS;
                while (s.owner != null && s.owner != me && s.owner.isAlive()) {
                    s.receivedConcurrentRequests = true;
                    long left = end - System.currentTimeMillis();
                    if (!block || left <= 0) {
                        throw new EssException("Session " + id + " is already in use by another request",
                                CODE_SESSION_IN_USE);
                    }
                    try {
                        s.wait(Math.min(left, 1000L));
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        throw new EssException("Interrupted while waiting for session " + id, CODE_SESSION_IN_USE);
                    }
                    lookup(id);   // unregistered while waiting
                }
                s.owner = me;
            }
        }
        s.lastUsedAt = System.currentTimeMillis();
        EssOrbPluginDirect.useLocale(s.getLocale());
        return s;
    }

    private static HASSession lookup(String id) throws EssException {
        HASSession s;
        synchronized (SESSIONS) {
            s = id == null ? null : SESSIONS.get(id);
            if (s != null && isExpired(s)) {
                SESSIONS.remove(id);
                try {
                    s.closeAll(false);
                } catch (EssException e) {
                    // closing an expired session is best effort
                }
                s = null;
            }
        }
        if (s == null) {
            throw new EssException("Session " + id + " is invalid or has expired; connect again",
                    CODE_INVALID_SESSION);
        }
        return s;
    }

    private static boolean isExpired(HASSession s) {
        int t = idleTimeoutSeconds;
        return t > 0 && s.owner == null && System.currentTimeMillis() - s.lastUsedAt > t * 1000L;
    }

    public static void returnSession(HASSession s) throws EssException {
        returnSession(s, false);
    }

    /** Gives the session back; with considerLastAccess the idle time restarts and a held request ends. */
    public static void returnSession(HASSession s, boolean considerLastAccess) throws EssException {
        if (s == null) return;
        if (considerLastAccess) {
            s.lastUsedAt = System.currentTimeMillis();
            synchronized (s) {
                if (s.owner == Thread.currentThread()) {
                    s.owner = null;
                    s.receivedConcurrentRequests = false;
                    s.notifyAll();
                }
            }
        }
    }

    public static ManageableSession[] getAllSessions() {
        List<ManageableSession> out = new ArrayList<>();
        synchronized (SESSIONS) {
            SESSIONS.values().removeIf(HASSessionManager::isExpired);
            out.addAll(SESSIONS.values());
        }
        return out.toArray(new ManageableSession[0]);
    }

    public static int getIdleSessionTimeout() { return idleTimeoutSeconds; }

    public static void setIdleSessionTimeout(int seconds) { idleTimeoutSeconds = seconds; }

    public static boolean isReceivedConcurrentReqests(String id) {
        HASSession s;
        synchronized (SESSIONS) {
            s = id == null ? null : SESSIONS.get(id);
        }
        return s != null && s.receivedConcurrentRequests;
    }

    public static void setReceivedConcurrentReqests(String id, boolean received) {
        HASSession s;
        synchronized (SESSIONS) {
            s = id == null ? null : SESSIONS.get(id);
        }
        if (s != null) s.receivedConcurrentRequests = received;
    }
}
