// Stand-in for the outside OLAP server API: single sign-on over the stand-in server's users (random tokens kept in memory).
package com.hyperion.dsf.server.framework;

import com.ralnetia.api.base.EssException;
import com.ralnetia.server.framework.OlapServer;
import java.security.SecureRandom;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.servlet.http.HttpServletRequest;

public class HyperionCss {
    public static final int LOGIN_FAILED = 1051293;

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, String> TOKENS = new ConcurrentHashMap<>();   // token -> user
    private static final Map<String, Locale> LOCALES = new ConcurrentHashMap<>();  // user (lower case) -> locale

    /** Checks user/password against the server and returns a new token for the user. */
    public static String authenticateUser(Locale locale, HttpServletRequest request, String clientIP, String user,
            String password) throws EssException {
        check(user, password);
        if (locale != null)
            LOCALES.put(key(user), locale);
        return issueToken(user);
    }

    /** Checks user/password and returns the user name. */
    public static String authenticateUserPassword(String user, String password) throws EssException {
        check(user, password);
        return user;
    }

    /** A new random token mapped to user (no password check; for callers that already authenticated). */
    public static String issueToken(String user) {
        byte[] b = new byte[24];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder("CSS");
        for (byte x : b)
            sb.append(String.format("%02x", x));
        String token = sb.toString();
        TOKENS.put(token, user);
        return token;
    }

    public static String getUserFromToken(String token) throws EssException {
        String user = token == null ? null : TOKENS.get(token.trim());
        if (user == null)
            throw new EssException(4, "Invalid or expired single sign-on token", LOGIN_FAILED, "Invalid token");
        return user;
    }

    public static Locale getLocale(String token) throws EssException {
        return LOCALES.get(key(getUserFromToken(token)));
    }

    public static void setLocale(String token, Locale locale) throws EssException {
        String user = getUserFromToken(token);
        if (locale == null)
            LOCALES.remove(key(user));
        else
            LOCALES.put(key(user), locale);
    }

    public static boolean isModeFusion() throws EssException { return false; }
    public static boolean isSecurityAgentProtected() throws EssException { return false; }

    private static void check(String user, String password) throws EssException {
        if (user == null || user.isEmpty() || password == null || !OlapServer.get().checkPassword(user, password))
            throw new EssException(4, "Login fails due to invalid login credentials", LOGIN_FAILED,
                    "Invalid login credentials for user " + user);
    }

    private static String key(String user) {
        return user.toLowerCase(Locale.ROOT);
    }
}
