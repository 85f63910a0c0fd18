/*
 * Gets an authentication token for the Subject of the current access control context from the
 * default security provider and caches it in an existing HTTP session, so each session
 * authenticates once. The login page passes straight through. Requests without a session or
 * without a Subject continue unchanged.
 */
package com.ralnetia.smartview.servletfilter;

import java.io.IOException;
import java.security.AccessController;

import javax.security.auth.Subject;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import oracle.essbase.security.EssbaseSecurityException;
import oracle.essbase.security.EssbaseSecurityProviderFactory;

public class APSSessionFilter
  implements Filter
{
  private FilterConfig _filterConfig = null;
  public static final String SESSION_KEY = "JAGENT_TOKEN";

  public void init(FilterConfig filterConfig)
    throws ServletException
  {
    _filterConfig = filterConfig;
  }

  public void destroy()
  {
    _filterConfig = null;
  }

  public void doFilter(ServletRequest request, ServletResponse response, FilterChain filterChain) throws IOException, ServletException
  {
    HttpServletRequest httpRequest = (HttpServletRequest)request;
    // false: no session is created here, so requests without one skip the token step.
    HttpSession session = httpRequest.getSession(false);
    String requestURI = httpRequest.getRequestURI();
    String contextRoot = httpRequest.getContextPath();
    String urlLogin = contextRoot + "/login.html";
    // Exact match on the request URI, which excludes the query string. With context path "/sv",
    // only "/sv/login.html" bypasses the filter.
    if (urlLogin.equals(requestURI)) {
      filterChain.doFilter(request, response);
      return;
    }
    if ((session != null) && (session.getAttribute("JAGENT_TOKEN") == null)) {
      Subject subject = Subject.getSubject(AccessController.getContext());
      if (subject != null) {
        try {
          String agentToken = EssbaseSecurityProviderFactory.getDefaultSecurityProvider().getAuthenticationService()
            .authenticateSubject(subject).getToken();
          // A null token is not stored, so authentication is tried again on the next request.
          if (agentToken != null)
            session.setAttribute("JAGENT_TOKEN", agentToken);
        }
        catch (EssbaseSecurityException se) {
          throw new ServletException(se);
        }
      }
    }
    filterChain.doFilter(request, response);
  }
}
