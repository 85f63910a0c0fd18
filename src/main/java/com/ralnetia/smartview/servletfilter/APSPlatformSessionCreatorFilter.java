/*
 * Creates a platform session id from the Subject of the current access control context on the
 * first request of each HTTP session and stores it in the session. On every request with a stored
 * id, it passes that id to the platform's associate call before the filter chain continues. Both
 * platform calls go through reflection, and any failure in them stops the request with a
 * ServletException.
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
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class APSPlatformSessionCreatorFilter
  implements Filter
{
  public static final String BASIC_AUTH = "Basic";
  /**
   * Session attribute name for the platform session id; doFilter uses the same text as a literal.
   */
  public static final String SESSION_KEY = "sessionID";
  private FilterConfig _filterConfig = null;

  public void init(FilterConfig filterConfig)
  {
    _filterConfig = filterConfig;
  }

  public void doFilter(ServletRequest request, ServletResponse response, FilterChain filterChain) throws IOException, ServletException
  {
    HttpServletRequest httpRequest = (HttpServletRequest)request;
    HttpServletResponse httpResponse = (HttpServletResponse)response;
    HttpSession session = httpRequest.getSession();
    if ((session != null) && (session.getAttribute("sessionID") == null)) {
      Subject subject = Subject.getSubject(AccessController.getContext());
      // With no Subject, the request ends here with "Session not found" and never reaches the
      // chain.
      if (subject != null)
      {
        try
        {
          // Calls the static create(Subject, HttpServletRequest). A result that is not an Integer
          // fails the cast and is wrapped below. A null result stores nothing, so the next request
          // tries again.
          Object sessionID = Class.forName("oracle.essbase.platform.security.session.Session").getDeclaredMethod("create", new Class[] { Subject.class, HttpServletRequest.class }).invoke(null, new Object[] { subject, httpRequest });

          if (sessionID != null)
            session.setAttribute("sessionID", ((Integer)sessionID).intValue());
        }
        catch (Throwable error)
        {
          throw new ServletException(error);
        }
      }
      else
        throw new ServletException("Session not found");
    }
    if ((session != null) && (session.getAttribute("sessionID") != null)) {
      Integer sessionID = (Integer)session.getAttribute("sessionID");
      if (sessionID != null)
        try {
          // Runs on every request with a stored id, including the one that just stored it, and
          // always before filterChain.doFilter.
          Class.forName("oracle.essbase.platform.security.session.Session").getDeclaredMethod("associate", new Class[] { Integer.TYPE }).invoke(null, new Object[] { sessionID });
        }
        catch (Throwable error)
        {
          throw new ServletException(error);
        }
    }
    filterChain.doFilter(request, response);
  }

  public void destroy()
  {
    _filterConfig = null;
  }
}
