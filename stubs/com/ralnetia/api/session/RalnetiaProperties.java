// Stand-in for the outside OLAP server API: the provider settings, a singleton over the ralnetia.properties file.
package com.ralnetia.api.session;

import com.hyperion.dsf.server.framework.BaseLogger;
import com.ralnetia.api.base.EssException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

public class RalnetiaProperties {
    /** HTTP header carrying the client's IP address. */
    public static final String HTTP_HEADER_CLIENT_IP = "ORA_EPM_SVCLIENT_CLIENTIP";
    /** HTTP header carrying the login name set by a single sign-on agent. */
    public static final String HTTP_HEADER_LOGIN_NAME = "SM_USER";
    public static final boolean COMPRESSION_DISABLED = false;

    public static final String KEY_LOG_LEVEL = "system.log.level";
    public static final String KEY_LOG_FILE_ENABLE = "system.log.file.enable";
    public static final String KEY_LOG_FILE_NAME = "system.log.file.name";
    public static final String KEY_LOG_CONSOLE_ENABLE = "system.log.console.enable";
    public static final String KEY_TRACE_ENABLE = "system.log.trace.enable";
    public static final String KEY_ADD_SERVER = "system.addRalnetiaServer";
    public static final String KEY_DOMAIN_STORE = "system.domainStore.file";
    public static final String KEY_CHECK_SPECIAL_CHARS = "smartview.webservice.checkForSpecialChars";
    public static final String KEY_AUTODEPLOY_FORCE = "smartview.webservice.autodeploy.force";
    public static final String KEY_AUTODEPLOY_WARN = "smartview.webservice.autodeploy.warn";

    private static String s_fileName;
    private static RalnetiaProperties s_instance;

    private final String fileName;
    private final Properties props = new Properties();

    private RalnetiaProperties(String fileName, boolean mustExist) throws EssException {
        this.fileName = fileName;
        File f = new File(fileName);
        if (f.isFile()) {
            try (InputStream in = new FileInputStream(f)) {
                props.load(in);
            } catch (IOException e) {
                throw new EssException("Cannot read " + fileName + ": " + e.getMessage(), 1);
            }
        } else if (mustExist) {
            throw new EssException("Properties file not found: " + fileName, 1);
        }
    }

    /** Sets the file and (re)loads it; with mustExist a missing file is an error, else it starts empty. */
    public static synchronized void initPropertiesFileName(String fileName, boolean mustExist) throws EssException {
        s_fileName = fileName;
        s_instance = new RalnetiaProperties(fileName, mustExist);
        s_instance.applyLogSettings();
    }

    /** The instance; without initPropertiesFileName it reads ${ESS_ES_HOME}/bin/ralnetia.properties. */
    public static synchronized RalnetiaProperties getInstance() throws EssException {
        if (s_instance == null)
            initPropertiesFileName(s_fileName != null ? s_fileName
                    : System.getProperty("ESS_ES_HOME", ".") + "/bin/ralnetia.properties", false);
        return s_instance;
    }

    public String getPropertiesFileName() { return fileName; }

    public synchronized String getStringValue(String key) {
        String v = key == null ? null : props.getProperty(key);
        return v == null ? null : v.trim();
    }

    public boolean getBooleanValue(String key) {
        return Boolean.parseBoolean(getStringValue(key));
    }

    /** The named properties that are set (all of them for null names). */
    public synchronized Properties getSystemProperties(String[] names) throws EssException {
        Properties r = new Properties();
        if (names == null) {
            r.putAll(props);
        } else {
            for (String n : names) {
                String v = n == null ? null : props.getProperty(n);
                if (v != null)
                    r.setProperty(n, v);
            }
        }
        return r;
    }

    /** Stores all given properties (null values remove the key), saves the file and applies log settings. */
    public synchronized void setSystemProperties(Properties p) throws EssException {
        for (String k : p.stringPropertyNames())
            props.setProperty(k, p.getProperty(k));
        save();
        applyLogSettings();
    }

    public synchronized void setProperty(String key, String value) throws EssException {
        if (value == null)
            props.remove(key);
        else
            props.setProperty(key, value);
        save();
    }

    public boolean getAutodeployForce() { return getBooleanValue(KEY_AUTODEPLOY_FORCE); }
    public boolean getAutodeployWarn() { return getBooleanValue(KEY_AUTODEPLOY_WARN); }
    public boolean getCheckForSpecialChars() { return getBooleanValue(KEY_CHECK_SPECIAL_CHARS); }
    public void setAddRalnetiaServer(String value) throws EssException { setProperty(KEY_ADD_SERVER, value); }

    /** The domain store file: the property, else data/domain.xml beside the bin directory of this file. */
    public String getDomainStoreFileName() {
        String v = getStringValue(KEY_DOMAIN_STORE);
        if (v != null && !v.isEmpty())
            return v;
        File bin = new File(fileName).getAbsoluteFile().getParentFile();
        File home = bin == null || bin.getParentFile() == null ? new File(".") : bin.getParentFile();
        return new File(new File(home, "data"), "domain.xml").getPath();
    }

    public String getLoglevel() { String v = getStringValue(KEY_LOG_LEVEL); return v != null ? v : BaseLogger.getLogLevel(); }
    public String getLogFileEnable() { return flag(KEY_LOG_FILE_ENABLE, BaseLogger.isFileLogEnable()); }
    public String getLogFileName() { String v = getStringValue(KEY_LOG_FILE_NAME); return v != null ? v : BaseLogger.getLogFileName(); }
    public String getLogConsoleEnable() { return flag(KEY_LOG_CONSOLE_ENABLE, BaseLogger.isConsoleLogEnable()); }
    public String getTraceEnable() { return flag(KEY_TRACE_ENABLE, BaseLogger.getTrace()); }

    public void setLoglevel(String level) throws EssException {
        setProperty(KEY_LOG_LEVEL, level);
        BaseLogger.setLogLevel(level);
    }

    public void setLogFileEnable(String enable) throws EssException {
        setProperty(KEY_LOG_FILE_ENABLE, enable);
        BaseLogger.setFileLogEnable(Boolean.parseBoolean(trim(enable)));
    }

    public void setLogFileName(String name) throws EssException {
        setProperty(KEY_LOG_FILE_NAME, name);
        BaseLogger.setLogFileName(name);
    }

    public void setLogConsoleEnable(String enable) throws EssException {
        setProperty(KEY_LOG_CONSOLE_ENABLE, enable);
        BaseLogger.setConsoleLogEnable(Boolean.parseBoolean(trim(enable)));
    }

    public void setTraceEnable(String enable) throws EssException {
        setProperty(KEY_TRACE_ENABLE, enable);
        BaseLogger.setTrace(Boolean.parseBoolean(trim(enable)));
    }

    private String flag(String key, boolean current) {
        String v = getStringValue(key);
        return v != null ? v : String.valueOf(current);
    }

    private static String trim(String s) {
        return s == null ? null : s.trim();
    }

    /** Passes the log settings present in the file on to the logger. */
    private void applyLogSettings() {
        String v;
        if ((v = getStringValue(KEY_LOG_LEVEL)) != null) BaseLogger.setLogLevel(v);
        if ((v = getStringValue(KEY_LOG_FILE_NAME)) != null) BaseLogger.setLogFileName(v);
        if ((v = getStringValue(KEY_LOG_FILE_ENABLE)) != null) BaseLogger.setFileLogEnable(Boolean.parseBoolean(v));
        if ((v = getStringValue(KEY_LOG_CONSOLE_ENABLE)) != null) BaseLogger.setConsoleLogEnable(Boolean.parseBoolean(v));
        if ((v = getStringValue(KEY_TRACE_ENABLE)) != null) BaseLogger.setTrace(Boolean.parseBoolean(v));
    }

    /** Writes the file: existing key lines are updated in place (comments and order kept), new keys appended. */
    private void save() throws EssException {
        File f = new File(fileName);
        try {
            List<String> out = new ArrayList<>();
            Set<String> written = new HashSet<>();
            if (f.isFile()) {
                for (String line : Files.readAllLines(f.toPath(), StandardCharsets.ISO_8859_1)) {
                    String t = line.trim();
                    if (t.isEmpty() || t.startsWith("#") || t.startsWith("!")) {
                        out.add(line);
                        continue;
                    }
                    int i = 0;
                    while (i < t.length() && "=: \t".indexOf(t.charAt(i)) < 0)
                        i++;
                    String key = t.substring(0, i);
                    if (written.contains(key))
                        continue;
                    String v = props.getProperty(key);
                    if (v != null)
                        out.add(key + "=" + escape(v));
                    written.add(key);
                }
            }
            for (String k : props.stringPropertyNames())
                if (!written.contains(k))
                    out.add(k + "=" + escape(props.getProperty(k)));
            if (f.getParentFile() != null)
                f.getParentFile().mkdirs();
            Files.write(f.toPath(), out, StandardCharsets.ISO_8859_1);
        } catch (IOException e) {
            throw new EssException("Cannot write " + fileName + ": " + e.getMessage(), 1);
        }
    }

    private static String escape(String v) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < v.length(); i++) {
            char c = v.charAt(i);
            if (c == '\\')
                sb.append("\\\\");
            else if (c == '\n')
                sb.append("\\n");
            else if (c == ' ' && i == 0)
                sb.append("\\ ");
            else if (c > 126)
                sb.append(String.format("\\u%04x", (int) c));
            else
                sb.append(c);
        }
        return sb.toString();
    }
}
