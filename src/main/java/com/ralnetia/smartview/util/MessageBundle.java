/*
 * Resolves message keys to localized text, falling back to the key text when the bundle or entry
 * is missing. It chooses resource bundles by locale or by the locale of a pooled SVSession.
 */
package com.ralnetia.smartview.util;

import com.ralnetia.api.base.EssException;
import com.ralnetia.api.session.EssOrbPlugin;
import com.ralnetia.smartview.provider.SVSession;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

public class MessageBundle
{
  private static final ResourceBundle EMPTY_BUNDLE = new EmptyResourceBundle();
  public static final String DEFAULT_BUNDLE_NAME = "com.ralnetia.smartview.resources.svMessages";
  /**
   * Loaded once at class initialization with the JVM default locale; if that bundle cannot be
   * found, initializing this class fails.
   */
  private static final ResourceBundle resourceBundle = ResourceBundle.getBundle("com.ralnetia.smartview.resources.svMessages", Locale.getDefault());

  private static final String DEFAULT_LOCALE_ERROR_KEY = "DEFAULT_LOCALE_ERROR";
  private static final String CURRENT_LOCALE_ERROR_KEY = "CURRENT_LOCALE_ERROR";

  /**
   * A null bundle returns the key unchanged. A key the bundle lacks makes getString throw, and the
   * key comes back with underscores as spaces, so "CV_EXISTS" becomes "CV EXISTS".
   */
  public static String getMessage(ResourceBundle bundl, String key)
  {
    if (bundl == null) {
      return key;
    }
    try
    {
      String msg = bundl.getString(key);
      if (msg != null) {
        return msg;
      }
      return key;
    }
    catch (Throwable e)
    {
    }
    return key.replace('_', ' ');
  }

  public static String getMessage(String key)
  {
    // Loads the default bundle for the user locale on each call; unlike getBundle below, a missing
    // bundle is not caught here.
    ResourceBundle bundl = ResourceBundle.getBundle("com.ralnetia.smartview.resources.svMessages", EssOrbPlugin.getUserLocale());

    return getMessage(bundl, key);
  }

  public static String getFormattedMessage(ResourceBundle bundl, String key, Object[] args)
  {
    return MessageFormat.format(getMessage(bundl, key), args);
  }

  public static ResourceBundle getBundle(String bundleName, Locale locale)
  {
    try
    {
      try
      {
        return ResourceBundle.getBundle(bundleName, locale);
      }
      catch (Exception ex) {
      }
      return EMPTY_BUNDLE;
    }
    catch (Exception ex)
    {
    }
    return null;
  }

  public static ResourceBundle getBundle(String bundleName, String sessionId)
  {
    SVSession session = null;
    try
    {
      session = SVSession.borrowSession(sessionId);
    }
    catch (EssException e)
    {
    }
    // The session's locale is read and the session is returned at once. A failed borrow or a null
    // locale falls back to the JVM default locale.
    if (session != null) {
      Locale locale = session.getLocale();
      try
      {
        SVSession.returnSession(session);
      }
      catch (EssException e)
      {
      }
      if (locale != null)
        return getBundle(bundleName, locale);
    }
    return getBundle(bundleName, Locale.getDefault());
  }
}
