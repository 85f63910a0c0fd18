// Stand-in for the outside OLAP server API: turns an authenticated JAAS Subject into a single sign-on token.
package oracle.essbase.security;

import com.hyperion.dsf.server.framework.HyperionCss;
import java.security.Principal;
import java.util.Iterator;
import javax.security.auth.Subject;

public class EssbaseSecurityProviderFactory {
    private static final SecurityProvider DEFAULT = new SecurityProvider();

    public static SecurityProvider getDefaultSecurityProvider() {
        return DEFAULT;
    }

    public static class SecurityProvider {
        private final AuthenticationService service = new AuthenticationService();

        public AuthenticationService getAuthenticationService() {
            return service;
        }
    }

    public static class AuthenticationService {
        /** The subject is already authenticated by the container; its first principal names the user. */
        public AuthenticationResult authenticateSubject(Subject subject) throws EssbaseSecurityException {
            if (subject == null)
                throw new EssbaseSecurityException("No subject");
            Iterator<Principal> it = subject.getPrincipals().iterator();
            if (!it.hasNext())
                throw new EssbaseSecurityException("The subject has no principal");
            String user = it.next().getName();
            if (user == null || user.isEmpty())
                throw new EssbaseSecurityException("The subject's principal has no name");
            return new AuthenticationResult(user, HyperionCss.issueToken(user));
        }
    }

    public static class AuthenticationResult {
        private final String user;
        private final String token;

        public AuthenticationResult(String user, String token) {
            this.user = user;
            this.token = token;
        }

        public String getUser() { return user; }
        public String getToken() { return token; }
    }
}
