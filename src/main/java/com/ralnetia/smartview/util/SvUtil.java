package com.ralnetia.smartview.util;

import com.ralnetia.api.base.EssException;
import com.ralnetia.api.base.EssGeneralMessage;
import com.ralnetia.api.session.EssGlobalStrings;
import com.ralnetia.api.session.RalnetiaProperties;
import com.ralnetia.server.framework.EssOrbPluginDirect;
import com.ralnetia.smartview.SmartViewException;
import com.ralnetia.smartview.analytic.AnalyticUtil;
import com.ralnetia.smartview.provider.SVSession;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URLConnection;
import java.text.Collator;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

/**
 * Static helpers for Smart View: pipe-delimited lists with ^ escaping, lock files, cookies and
 * property lookups with fallbacks.
 */
public class SvUtil {

	private static final String RESOURCE_BASE = "com.ralnetia.smartview.resources.svMessages";

	private static final String MISSING_EDS_HOME_KEY = "MISSING_EDS_HOME";

	private static final String READ_VERSION_FILE_ERROR_KEY = "READ_VERSION_FILE_EXECEPTION";

	private static final String READ_VERSION_FILE_ERROR_KEY2 = "READ_VERSION_FILE_ERROR";

	public static final String SEPERATOR = "|";

	public static final String CARROT_CHAR = "^";

	public static final String ESCAPE_PIPE = CARROT_CHAR + "p";

	public static final String ESCAPE_CARROT = CARROT_CHAR + "c";

	public static final String LOCK_FILE_EXTN = ".lck";

	public static final String HTTP_HEADER_LOGIN_NAME = "smartview.webservice.sso.httpheader.property.username";

	public static final String HTTP_HEADER_CLIENT_IP = "smartview.webservice.sso.httpheader.client.IP";

	public static final String MEANINGLESS = "smartview.ralnetia.query.enableMeaningless";

	/**
	 * Joins with "|" and no escaping, since numbers never contain | or ^. {1, 2, 3} gives "1|2|3",
	 * and both a null and an empty array give "".
	 */
	public static String getSeperatedString(short[] arrs) {

		StringBuffer sbf = new StringBuffer();

		if (arrs == null)
			return sbf.toString();

		for (int i = 0; i < arrs.length; i++) {
			if (i > 0) {
				sbf.append(SEPERATOR);
			}

			sbf.append(arrs[i]);
		}

		return sbf.toString();
	}
	/**
	 * Fetches the seperated String for the provided array
	 *
	 * @param arrs array of integers
	 * @return delimited string
	 */

	public static String getSeperatedString(int[] arrs) {
		StringBuffer sbf = new StringBuffer();

		if (arrs == null)
			return sbf.toString();

		for (int i = 0; i < arrs.length; i++) {
			if (i > 0) {
				sbf.append(SEPERATOR);
			}

			sbf.append(arrs[i]);
		}

		return sbf.toString();
	}
	/**
	 * Fetches the seperated String for the provided array, writing 1 for true and 0 for false
	 *
	 * @param arrs array of boolean values
	 * @return delimited string
	 */

	public static String getSeperatedString(boolean[] arrs) {
		StringBuffer sbf = new StringBuffer();

		if (arrs == null)
			return sbf.toString();

		int flag = 0;
		for (int i = 0; i < arrs.length; i++) {
			if (i > 0) {
				sbf.append(SEPERATOR);
			}

			flag = (arrs[i]) ? 1 : 0;
			sbf.append(flag);
		}

		return sbf.toString();
	}
	/**
	 * Fetches the seperated String for the provided array
	 *
	 * @param arrs array of long values
	 * @return delimited string
	 */

	public static String getSeperatedString(long[] arrs) {
		StringBuffer sbf = new StringBuffer();

		if (arrs == null)
			return sbf.toString();

		for (int i = 0; i < arrs.length; i++) {
			if (i > 0) {
				sbf.append(SEPERATOR);
			}

			sbf.append(arrs[i]);
		}

		return sbf.toString();
	}
	/**
	 * Fetches the seperated String for the provided array
	 *
	 * @param arrs array of strings
	 * @return delimited string
	 */
	public static String getSeperatedString(String[] arrs) {
		return getSeperatedString(arrs, SEPERATOR);
	}
	/**
	 * Fetches the seperated String for the provided array
	 *
	 * @param arrs array of strings
	 * @param seperator delimiter
	 * @return delimited string
	 */

	private static String getSeperatedString(String[] arrs, String seperator) {
		// A null or empty element still keeps its slot, so {"a", null, "b"} gives "a||b" and
		// getList reads it back as "a", "", "b".
		StringBuffer sbf = new StringBuffer();

		if (arrs == null)
			return sbf.toString();

		for (int i = 0; i < arrs.length; i++) {
			if (i > 0) {
				sbf.append(seperator);
			}

			if (arrs[i] == null || arrs[i].length() <= 0)
				continue;

			// Escaping each element lets getList split on every "|" that remains: "x|y" is written
			// as "x^py".
			sbf.append(escapizeSpecialChars(arrs[i]));
		}

		return sbf.toString();
	}
	/**
	 * Function to convert a String into an array of Strings based on the
	 * occurance of the seperator.
	 *
	 * @param str
	 *            String to be split.
	 * @return String Array based on the seperator.
	 */

	public static String[] getArray(String str) {
		Vector v = getList(str);
		return (String[]) v.toArray(new String[0]);
	}

	public static String[] getArray(String str, String sep) {
		Vector v = getList(str, sep);
		return (String[]) v.toArray(new String[0]);
	}

	/**
	 * Splits on every "|" and unescapes each piece afterwards, so escaped pipes stay inside their
	 * piece. A trailing "|" yields a last empty piece, "" yields one empty piece, and a null str
	 * throws NullPointerException.
	 */
	public static Vector getList(String str) {
		int beginPos = 0;
		Vector separators = new Vector();
		int nextOcc = str.indexOf(SEPERATOR, beginPos);

		while (nextOcc >= 0) {
			separators.add(unEscapizeSpecialChars(str.substring(beginPos, nextOcc)));
			beginPos = (nextOcc + 1);
			nextOcc = str.indexOf(SEPERATOR, beginPos);
		}

		separators.add(unEscapizeSpecialChars(str.substring(beginPos, str.length())));
		return separators;
	}

	/**
	 * Function to convert a String into a list of Strings based on the occurance of the seperator.
	 *
	 * @param arg String to be split.
	 * @param sep seperator.
	 * @return Vector of the parts based on the seperator.
	 */

	public static Vector getList(String arg, String sep) {

		// Each next piece starts one character after the match, so with sep "," the input "a,b,"
		// gives "a", "b", "". Pieces are unescaped with the ^p and ^c rules whatever sep is.
		int beginPos = 0;
		Vector separators = new Vector();
		int nextOcc = arg.indexOf(sep, beginPos);

		while (nextOcc >= 0) {
			separators.add(unEscapizeSpecialChars(arg.substring(beginPos, nextOcc)));
			beginPos = (nextOcc + 1);
			nextOcc = arg.indexOf(sep, beginPos);
		}

		separators.add(unEscapizeSpecialChars(arg.substring(beginPos, arg.length())));

		return separators;
	}

	/**
	 * Wraps a String into a one element array; null becomes an empty String.
	 *
	 * @param str String to be wrapped.
	 * @return array holding the value of the str.
	 */

	public static String[] getStringArray(String str) {
		if (str == null)
			str = "";
		return new String[]{str};
	}

	/**
	 * Returns the input unchanged when it is null, is not loopback, or cannot be resolved, because
	 * lookup failures are swallowed.
	 */
	public static String getFinalHostName(String analytic_server) {
		try {
			if (analytic_server != null) {
				InetAddress inetAddrRemote = InetAddress.getByName(analytic_server);
				if (inetAddrRemote.isLoopbackAddress()) {
					// if this address happens to be a local address, then we
					// would want to connect to the primary IP of this local
					// machine referenced by the host name and not the loopback
					// IP
					analytic_server = InetAddress.getLocalHost().getHostName();
				}
			}
		} catch (Exception e) {
		}

		return analytic_server;
	}

	/**
	 * Returns the trimmed text between the first beginTag and the first endTag after it, or null
	 * if either tag is absent. "<v> 9 </v>" with "<v>" and "</v>" gives "9".
	 */
	public static String parseXmlString(String xmlString, String beginTag, String endTag) {
		if (xmlString == null)
			return null;
		String retStr = "";
		int startIndex = xmlString.indexOf(beginTag);
		if (startIndex == -1)
			return null;
		// Cutting at beginTag first keeps an endTag that comes earlier in the string from
		// matching.
		xmlString = xmlString.substring(startIndex, xmlString.length());
		int endIndex = xmlString.indexOf(endTag);
		if (endIndex == -1)
			return null;
		retStr = xmlString.substring(beginTag.length(), endIndex);
		retStr = retStr.trim();
		return retStr;

	}

	public static String getCurrentTime() {

		return (new Date(System.currentTimeMillis())).toString();

	}

	/**
	 * Reads the file under HYPERION_HOME. Without that property the path is used as it stands and
	 * a warning is logged. Lines are joined with no line breaks, and any read failure becomes a
	 * SmartViewException.
	 */
	public static String readVersionFile() throws SmartViewException {

		String filePath = "/common/epmstatic/wspace/SmartView/version.xml";
		FileReader fp = null;
		BufferedReader br = null;
		String str = "";
		String buffer = System.getProperty("HYPERION_HOME");

		if (buffer != null) {
			filePath = buffer.concat(filePath);
		} else {
			Object[] args = {"HYPERION_HOME"};
			EssLogger.logWarning(RESOURCE_BASE, MISSING_EDS_HOME_KEY, args, "");
		}

		try {
			fp = new FileReader(new File(filePath));
			br = new BufferedReader(fp);
			for (int i = 0; ((buffer = br.readLine()) != null); i++) {
				str += buffer;
			}
			br.close();
			// Nulling the closed readers stops the finally block from closing them a second time.
			br = null;
			fp.close();
			fp = null;
		} catch (Exception e) {
			Object[] exArgs = new Object[]{filePath};
			EssLogger.logWarning(RESOURCE_BASE, READ_VERSION_FILE_ERROR_KEY2, exArgs, "");
			SmartViewException se = new SmartViewException(0, MessageBundle.getMessage(READ_VERSION_FILE_ERROR_KEY), e.getMessage());
			se.setLogMessage(EssGeneralMessage.getSystemMessageString(READ_VERSION_FILE_ERROR_KEY, EssGlobalStrings.NOARGS,
					5));
			throw se;
		} finally {
			try {
				if (br != null)
					br.close();
			} catch (IOException ie) {
			}
			try {
				if (fp != null)
					fp.close();
			} catch (IOException ie) {
			}
		}
		return str;
	}

	/**
	 * Function replaces the first occurence of regExpr in the input with the value of newValue.
	 *
	 * @param inStr string to be formatted.
	 * @param regExpr to be replaced.
	 * @param newValue to be replaced with.
	 * @return newly formatted string.
	 */
	public static String replaceFirst(String inStr, String regExpr, String newValue) {
		// regExpr is a regular expression, and "$" or "\" in newValue act as group references, as
		// in String.replaceFirst.
		return inStr.replaceFirst(regExpr, newValue);
	}

	/**
	 * UnEscape the special chars.
	 *
	 * Replaces the encoded Strings 1) ^p with | 2) ^c with ^
	 *
	 * @param str to be un escaped special chars
	 * @return String un escaped special chars.
	 */
	static public String unEscapizeSpecialChars(String str) {
		// Order matters: ^p must be undone before ^c. A literal "^p" is stored as "^cp"; undoing
		// ^c first would turn it into "^p" and then into "|".
		return replaceEscapeChars(replaceEscapeChars(str, ESCAPE_PIPE, SEPERATOR), ESCAPE_CARROT, CARROT_CHAR);
	}

	/**
	 * Escape the special chars.
	 *
	 * Replaces the encoded Strings 1) ^ with ^c 2) | with ^p
	 *
	 * @param str to be escaped special chars
	 * @return String escaped special chars.
	 */
	private static String escapizeSpecialChars(String str) {
		// ^ must be escaped before |, so the ^ added by ^p is not escaped again: "a|b^" gives
		// "a^pb^c".
		return replaceEscapeChars(replaceEscapeChars(str, CARROT_CHAR, ESCAPE_CARROT), SEPERATOR, ESCAPE_PIPE);
	}

	/**
	 * escape the chars.
	 *
	 * Replaces the find token in the orig string with the replace string.
	 *
	 * @param origStr original string.
	 * @param find string to be searched.
	 * @param replaceTo string to be replaced with.
	 *
	 * @return new String
	 */
	private static String replaceEscapeChars(String origStr, String find, String replaceTo) {

		// null stays null and "" stays "".
		if (origStr == null)
			return null;

		int len = origStr.length();
		if (len <= 0)
			return "";

		int pos = 0;
		StringBuffer retStr = new StringBuffer();

		int nextOcc = origStr.indexOf(find, pos);
		int ESCAPECHAR_LEN = find.length();

		// Matches are replaced left to right without overlap, and the inserted text is not
		// searched again.
		while (nextOcc >= 0) {
			retStr.append(origStr.substring(pos, nextOcc));
			retStr.append(replaceTo);

			pos = nextOcc + ESCAPECHAR_LEN;
			nextOcc = origStr.indexOf(find, pos);
		}

		retStr.append(origStr.substring(pos, origStr.length()));

		return retStr.toString();
	}

		/**
	 * Function to sort the two dimensional Array based on the first element of each row. The passed Array
	 * will be updated with the sorted data.
	 *
	 * @param arr the two dimensional array to be sorted.
	 */
	public static void sortArray(String[][] arr) {

		// Exchange sort on each row's first element using the default-locale Collator. Rows are
		// swapped in place, and rows with equal keys may change order.
		Collator localCollator = Collator.getInstance();
		if (arr.length == 1)
			return;

		for (int i = 0; i < arr.length; i++)
			for (int j = i + 1; j < arr.length; j++)
				if (localCollator.compare(arr[i][0], arr[j][0]) > 0) {
					String tmp[] = arr[i];
					arr[i] = arr[j];
					arr[j] = tmp;
				}
	}

	/**
	 * Removes the first and last Square Braces[].
	 *
	 * @param str
	 * @return trimmed string without the enclosing braces
	 */
	public static String removeSqareBraces(String str) {

		str = str.trim();

		// Handle removing Square braces from string. only requesting for removing first and last []
		if (str != null && str.length() > 0) {
			// Braces come off only when the trimmed value starts with "[" and holds no other "[".
			// The last character is taken as the closing brace. "[Jan]" gives "Jan", while "[[a]]"
			// is returned trimmed but otherwise unchanged.
			if (str.startsWith("[")) {
				int startPos = str.indexOf('[');
				int endPos = str.lastIndexOf('[');
				if (startPos == endPos && str.length() > 1) {
					str = str.substring("[".length(), str.length() - 1);
				}
			}
		}
		return str;
	}

	/**
	 * Wraps the untrimmed str, so " Jan" gives "[ Jan]". Blank values and unique-member names are
	 * returned as given.
	 */
	public static String addSquareBraces(String str) {
		// trim the spaces
		String trimmed = str.trim();
		// ignore the uniquemember strings and add only to others
		if (trimmed != null && trimmed.length() > 0 && !AnalyticUtil.isUniqueMember(trimmed)) {
			return "[" + str + "]";
		}
		return str;
	}

	/*************************************************************************************************************
	*  Lock Utility functions
	**************************************************************************************************************/

	// Creates a lock based on the filePrefix passed. this method will wait until the current lock
	// is released and will create a new lock for the file delete this lock or release it
	static public final File createReadWriteLock(String filePrefix) throws Exception {

		// The lock is the file filePrefix + ".lck". Only its existence matters, so it is created
		// empty and closed at once.
		File lockFile = new File(filePrefix + LOCK_FILE_EXTN);

		// block until the current lock is released or time out
		do {
			waitUntilCurrLockRelease(lockFile);
		} while (!lockFile.createNewFile());

		return lockFile;
	}

	/**
	 * Release the lock file.
	 *
	 * @param lockFile
	 * @param renameVal rename the lock file to the name without the lock extension instead of deleting it
	 * @throws Exception
	 */
	static public final synchronized void releaseLock(File lockFile, boolean renameVal) throws Exception {

		// A missing lock file is a no-op. With renameVal, "data.lck" is renamed to "data" rather
		// than deleted.
		if (!lockFile.exists())
			return;

		if (renameVal) {
			String newName = lockFile.getAbsolutePath();
			newName = newName.substring(0, newName.length() - LOCK_FILE_EXTN.length());

			lockFile.renameTo(new File(newName));
			return;
		}

		EssLogger.logDebug("Releasing lock @ time '" + System.currentTimeMillis());

		// A failed delete is only logged at debug level, and later waiters keep blocking until
		// their timeout.
		if (!lockFile.delete()) {
			EssLogger.logDebug("Couldnt delete " + lockFile.getCanonicalPath());
		}
	}


	/**
	 * Wait till the current lock is released or times out.
	 * throws exception if times out.
	 *
	 * @param lockFile
	 * @throws SmartViewException
	 */
	static public final void waitUntilCurrLockRelease(File lockFile) throws SmartViewException, EssException {

		// Spins with Thread.yield while the file exists. The timeout is in milliseconds and is
		// reread from "file.acquirelock.timeout" on each pass; a non-numeric value makes parseInt
		// throw NumberFormatException.
		long startTime = System.currentTimeMillis();

		while (lockFile.exists()) {

			int TIME_OUT = Integer.parseInt(RalnetiaProperties.getInstance().getStringValue("file.acquirelock.timeout"));

			if ((System.currentTimeMillis() - startTime) > TIME_OUT) {

				// break if it times out.
				final int MESSAGE_NUMBER = 10012;
				String message = MessageBundle.getMessage("COMMON_PROVIDER_TIMED_OUT_WAITING_FOR_FILE_RESOURCE");

				String fileName = lockFile.getName();
				// The message names the file without ".lck": "cube.lck" is reported as "cube".
				fileName = fileName.substring(0, fileName.length() - LOCK_FILE_EXTN.length());

				message = MessageFormat.format(message, fileName);

				SmartViewException sve = new SmartViewException(MESSAGE_NUMBER, MESSAGE_NUMBER, message, message);

				sve.setLogMessage(EssGeneralMessage.getSystemMessageString("COMMON_PROVIDER_TIMED_OUT_WAITING_FOR_FILE_RESOURCE",
						EssGlobalStrings.NOARGS, 5));

				throw sve;
			}

			Thread.yield();
		}
	}

	/*************************************************************************************************************
	 *  Cookie Utility functions
	 *************************************************************************************************************/

	public static String getHttpHeaderLoginNameProperty() {

		// Falls back to "hyplogin" when the property is unset, empty, or its lookup throws.
		String response = "hyplogin";
		try {
			String prop = RalnetiaProperties.getInstance().getStringValue(HTTP_HEADER_LOGIN_NAME);
			if (prop != null && prop.length() > 0) {
				response = prop;
				EssLogger.logDebug("HttpHeaderLoginNameProperty : " + response);
			}
		} catch (Throwable t) {
			EssLogger.writeException(t);
			EssLogger.logDebug(t.getMessage());
		}

		return response;
	}

	public static String getHttpHeaderClientIPProperty() {
		// Falls back to this name when the property is unset, empty, or its lookup throws.
		String response = "ORA_EPM_SVCLIENT_CLIENTIP";
		try {
			String prop = RalnetiaProperties.getInstance().getStringValue(HTTP_HEADER_CLIENT_IP);
			if (prop != null && prop.length() > 0) {
				response = prop;
				EssLogger.logDebug("getHttpHeaderClientIPProperty : " + response);
			}
		} catch (Throwable t) {
			EssLogger.writeException(t);
			EssLogger.logDebug(t.getMessage());
		}

		return response;
	}

	public static boolean getRalnetiaMeaninglessProperty() {
		// Stays true only when the lookup throws; otherwise the property value decides.
		boolean response = true;
		try {
			response = ((RalnetiaProperties.getInstance()).getBooleanValue("smartview.ralnetia.query.enableMeaningless"));
		} catch (Throwable t) {
			EssLogger.writeException(t);
			EssLogger.logDebug(t.getMessage());

		}

		return response;
	}

	public static String getHttpCookie(URLConnection urlConn) {

		// Joins every Set-Cookie value with "; " into one Cookie value, attributes included: "a=1;
		// Path=/" and "b=2" give "a=1; Path=/; b=2". No Set-Cookie header gives null, and an empty
		// list gives "".
		Map m = urlConn.getHeaderFields();
		if (m == null)
			return null;

		Object obj = m.get("Set-Cookie");
		if (obj == null)
			return null;

		List cookieList = (List) obj;

		Iterator iter = cookieList.iterator();

		StringBuffer strbuf = new StringBuffer();

		if (iter.hasNext()) {
			String cookie = iter.next().toString();
			strbuf.append(cookie);

			while (iter.hasNext()) {
				String nxt = iter.next().toString();
				strbuf.append("; " + nxt);
			}
		}

		return strbuf.toString();
	}

	/**
	 * Null arguments are ignored. setRequestProperty replaces any earlier Cookie value and throws
	 * IllegalStateException once the connection is open.
	 */
	public static void setHttpCookie(URLConnection urlConn, String cookie) {
		if (urlConn == null || cookie == null)
			return;

		urlConn.setRequestProperty("Cookie", cookie);
	}


		/** Convert the first letter of String to Upper case
	 *
	 * @param str String
	 * @return String with first letter to Upper case.
	 */

	public static String toUpperFirst(String str) {

		// null gives null, and "name" gives "Name", upper-cased in the default locale.
		String retStr = str;
		if(str != null && str.length() > 0) {

			String firstChar = str.substring(0,1);
			String remaingStr = str.substring(1, str.length());

			firstChar = firstChar.toUpperCase();
			retStr = firstChar + remaingStr;

		}

		return retStr;
	}


    public static boolean getDebugNoRegistryFlag() {
        return EssOrbPluginDirect.s_debugWithoutRegistry;
    }


    /**
     * Keeps at most 10 characters and appends eight dots: "abcdefghijklm" gives
     * "abcdefghij........" and "abc" gives "abc........". null and "" give "".
     */
    public static String trimToken(String str) {

		if (str != null && str.length() >= 1) {
			int endValue = str != null ? Math.min(10, str.length()) : 0;
			str = str != null ? str.substring(0, endValue).concat("........") : "";
		} else {
			str = "";
		}

		return str;
	}

	
	/**
	 * A null session throws NullPointerException, and a null locale gives "en_US". A French locale
	 * without a country gives "fr_".
	 */
	public static String getSessionLangs(SVSession session) {
		String defVal = "en_US";
		
		
		Locale locale =  session.getLocale();
		if(locale == null)
			return defVal;
	
		String lang = locale.getLanguage();
		String country = locale.getCountry();
		
		String langs = lang + "_" + country;
		return langs;
	}
	
	/**
	 * Overwrites the array in place; a null array is ignored.
	 */
	public static void fillBlankArray(String[] str) {
		if(str != null) {
			for(int i = 0; i < str.length; i++)
				str[i] = "";
		}
	}
}
