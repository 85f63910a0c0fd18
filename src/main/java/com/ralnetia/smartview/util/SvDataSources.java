/*
 * Persists the data source list and cube view XML through RegistryInterfacer, and reads,
 * overwrites, renames, deletes and lists cube views under a folder built from the data source's
 * type, server, application and cube. Path parts are checked so no segment is "..". It also merges
 * cluster names, reads a file from the bin folder under the ESS_ES_HOME system property, and
 * parses data source XML with Digester to collect server names and URLs.
 */
package com.ralnetia.smartview.util;

import com.ralnetia.api.base.EssException;
import com.ralnetia.api.base.EssGeneralMessage;
import com.ralnetia.api.session.EssGlobalStrings;
import com.ralnetia.server.framework.EssClusterHandler;
import com.ralnetia.server.framework.RegistryInterfacer;
import com.ralnetia.server.framework.SVClusterManager;
import com.ralnetia.smartview.SmartViewException;
import com.ralnetia.smartview.provider.SVSession;
import com.ralnetia.smartview.xml.vo.DataSource;
import com.ralnetia.smartview.xml.vo.DataSourceCV;
import com.ralnetia.smartview.xml.vo.DataSourceType;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.apache.commons.digester.Digester;
import org.apache.commons.digester.ObjectCreateRule;
import org.apache.commons.digester.Rules;
import org.apache.commons.digester.RulesBase;
import org.apache.commons.digester.SetNextRule;
import org.apache.commons.digester.SetPropertiesRule;

public class SvDataSources
  implements ISvDataSources
{
  private static final String RESOURCE_BASE = "com.ralnetia.smartview.resources.svMessages";
  private static final String DATASOURCE_REREAD_FILE_KEY = "DATASOURCE_REREAD_FILE";

  /**
   * Root element that updateDataSources keeps from the incoming XML before saving.
   */
  private static String DATASOURCES_TAG = "dataSources";
  private static final String DATASOURCES_FILE_NAME = "datasources.xml";
  private static final String EMPTY_DATA_SOUCES_XML = "<dataSources><type name=\"ralnetia\"></type><type name=\"obiee\"></type></dataSources>";

  private static final String XML_FILE_EXTN = ".xml";
  /**
   * Shared instance, set on the first getInstance call and reused afterwards.
   */
  private static ISvDataSources _instance = null;

  public static ISvDataSources getInstance() throws EssException {
    if (_instance == null) {
      createInstance();
    }
    return _instance;
  }

  private static void createInstance() throws EssException {
    _instance = new SvDataSourcesFile();
  }

  /**
   * Saves only the dataSources element of the given XML to datasources.xml and returns the XML
   * exactly as passed in. A save failure is logged, and the same XML is still returned.
   */
  public String updateDataSources(String sessionId, String xml)
  {
    try
    {
      RegistryInterfacer.setTextualFileContent("datasources.xml", extractXml(DATASOURCES_TAG, xml));
    }
    catch (Exception e) {
      EssLogger.writeException(e);
    }
    return xml;
  }

  /**
   * Root element kept from cube view XML before it is stored.
   */
  private static String CUBEVIEW = "CubeView";

  /**
   * Reply for a cube view request with a blank name.
   */
  private static String EMPTY_CUBEVIEW = "<CubeView/>";

  public String getCubeView(DataSourceCV ds)
    throws Exception
  {
    DataSource dataSource = ds.getDataSource();

    // A blank name is handled before the data source check, so it returns the empty cube view even
    // when the data source is null.
    if (ds.getName().trim().length() == 0) {
      SVSession session = SVSession.borrowSession(ds.getSessionId());
      // If the borrowed session's data source value is 6, it is set to 1 first; either branch
      // returns the same empty cube view.
      if (session.getDataSource() == 6) {
        session.setDataSource(1);
        return EMPTY_CUBEVIEW;
      }
      return EMPTY_CUBEVIEW;
    }
    if (dataSource == null) {
      // Error 10011 carries the same localized text as both messages, plus a system message for
      // the log; the other cube view methods build it the same way.
      SmartViewException ve = new SmartViewException(10011, 10011, MessageBundle.getMessage("COMMON_PROVIDER_CV_NULL_DATASOURCE"), MessageBundle.getMessage("COMMON_PROVIDER_CV_NULL_DATASOURCE"));

      ve.setLogMessage(EssGeneralMessage.getSystemMessageString("COMMON_PROVIDER_CV_NULL_DATASOURCE", EssGlobalStrings.NOARGS, 5));

      throw ve;
    }
    // Reads "<folder><name>.xml"; cubeViewFile throws IllegalArgumentException if the name has a
    // ".." segment.
    return RegistryInterfacer.getTextualFileContent(
      cubeViewFile(getFolderStructure(dataSource), ds.getName()));
  }

  public void updateCubeView(DataSourceCV ds, String xml)
    throws Exception
  {
    DataSource dataSource = ds.getDataSource();
    boolean doNotOverWrite = false;
    boolean doRename = false;
    // A createCV of "2" renames to getNewName(). Any other value writes the XML under getName();
    // with "1" an existing cube view is not overwritten.
    String flg = ds.getCreateCV().toString();
    if (flg.equals("1"))
      doNotOverWrite = true;
    else if (flg.equals("2")) {
      doRename = true;
    }
    if (dataSource == null) {
      SmartViewException ve = new SmartViewException(10011, 10011, MessageBundle.getMessage("COMMON_PROVIDER_CV_NULL_DATASOURCE"), MessageBundle.getMessage("COMMON_PROVIDER_CV_NULL_DATASOURCE"));

      ve.setLogMessage(EssGeneralMessage.getSystemMessageString("COMMON_PROVIDER_CV_NULL_DATASOURCE", EssGlobalStrings.NOARGS, 5));

      throw ve;
    }
    // Built only after the null check, since getFolderStructure reads the data source's fields.
    String folderStructure = getFolderStructure(dataSource);
    if (doRename) {
      // Source and target share the data source's folder; only the name changes, from getName to
      // getNewName.
      renameCubeView(cubeViewFile(folderStructure, ds.getName()), cubeViewFile(folderStructure, ds.getNewName()));
    }
    else {
      String cvFile = cubeViewFile(folderStructure, ds.getName());
      // A cube view counts as existing when the registry returns non-null content for its file.
      if (doNotOverWrite && RegistryInterfacer.getTextualFileContent(cvFile) != null) {
        throw cubeViewExists(cvFile);
      }
      // Only the span from the first "<CubeView" to the last "</CubeView>" is stored; without
      // either tag, the whole XML is stored.
      RegistryInterfacer.setTextualFileContent(cvFile, extractXml(CUBEVIEW, xml));
    }
  }

  public void deleteCubeView(DataSourceCV ds)
    throws Exception
  {
    DataSource dataSource = ds.getDataSource();
    if (dataSource == null) {
      SmartViewException ve = new SmartViewException(10011, 10011, MessageBundle.getMessage("COMMON_PROVIDER_CV_NULL_DATASOURCE"), MessageBundle.getMessage("COMMON_PROVIDER_CV_NULL_DATASOURCE"));

      ve.setLogMessage(EssGeneralMessage.getSystemMessageString("COMMON_PROVIDER_CV_NULL_DATASOURCE", EssGlobalStrings.NOARGS, 5));

      throw ve;
    }
    RegistryInterfacer.removeFile(cubeViewFile(getFolderStructure(dataSource), ds.getName()));
  }

  public String[] listCubeViews(DataSourceCV ds)
    throws Exception
  {
    DataSource dataSource = ds.getDataSource();
    if (dataSource == null) {
      SmartViewException ve = new SmartViewException(10011, 10011, MessageBundle.getMessage("COMMON_PROVIDER_CV_NULL_DATASOURCE"), MessageBundle.getMessage("COMMON_PROVIDER_CV_NULL_DATASOURCE"));

      ve.setLogMessage(EssGeneralMessage.getSystemMessageString("COMMON_PROVIDER_CV_NULL_DATASOURCE", EssGlobalStrings.NOARGS, 5));

      throw ve;
    }
    // Cube view names come from listFilesInFolder with the data source's folder as the prefix.
    return listFilesInFolder(getFolderStructure(dataSource));
  }

  /**
   * Returns the text from the first "<token" to the end of the last "</token>", or the input
   * unchanged when it is empty or either tag is absent. Example: "x<dataSources
   * a='1'>y</dataSources>z" gives "<dataSources a='1'>y</dataSources>"; the start tag is matched
   * without its '>', so attributes are kept.
   */
  private static String extractXml(String token, String xml)
  {
    StringBuffer tag = new StringBuffer();
    tag.append("<");
    tag.append(token);
    StringBuffer endTag = new StringBuffer();
    endTag.append("</");
    endTag.append(token);
    endTag.append(">");
    if (xml.length() < 1)
      return xml;
    String extracted = "";
    int startIndex = xml.indexOf(tag.toString());
    if (startIndex == -1)
      return xml;
    int endIndex = xml.lastIndexOf(endTag.toString());
    if (endIndex == -1)
      return xml;
    extracted = xml.substring(startIndex, endIndex + endTag.length());
    return extracted;
  }

  /**
   * Returns registry cluster names followed by the names from SVClusterManager, with duplicates
   * kept and no sorting. When SvUtil's debug no-registry flag is set, the registry part is empty.
   */
  public static String[] listRalnetiaClusters()
    throws EssException
  {
    String[] sorted = null;
    String[] clusterStr;
    if (SvUtil.getDebugNoRegistryFlag())
    {
      clusterStr = new String[] {  };
    }
    else
    {
      clusterStr = EssClusterHandler.getInstance().getClusters();
    }
    String[] clusterStr1 = SVClusterManager.getAllClusterNames();
    if (EssLogger.isDebug())
    {
      EssLogger.logDebug("SvDataSources:listDataSources(): Clusters from Registry = " + SvUtil.getSeperatedString(clusterStr));

      EssLogger.logDebug("SvDataSources:listDataSources(): R/O Clusters from domain.db = " + SvUtil.getSeperatedString(clusterStr1));
    }

    List clusters = new ArrayList(clusterStr.length + clusterStr1.length);

    Collections.addAll(clusters, clusterStr);
    Collections.addAll(clusters, clusterStr1);

    return (String[])clusters.toArray(new String[0]);
  }

  public String[] listDataSources()
    throws EssException
  {
    return listRalnetiaClusters();
  }

  private static String SEP = "/";

  /**
   * Builds "type/server/app/cube/" with ':' in the server replaced by ';'. Example: ralnetia,
   * host:1423, Sample, Basic gives "ralnetia/host;1423/Sample/Basic/". The cube name is not
   * trimmed.
   */
  private static String getFolderStructure(DataSource ds) {
    String cube = SEP + ds.getCube();
    String os = "";

    String essServer = replaceString(ds.getSrv().trim(), ':', ';');

    String folder = (ds.getType().trim() + SEP + essServer + SEP + 
      ds.getApp().trim() + cube + SEP).trim();
    // A part such as an application named " .. " trims to ".." and throws IllegalArgumentException
    // here.
    checkPathSegments(folder);
    return folder;
  }

  /**
   * The folder already ends in '/', so "ralnetia/h;1423/Sample/Basic/" and "view1" give
   * "ralnetia/h;1423/Sample/Basic/view1.xml".
   */
  private static String cubeViewFile(String folder, String name) {
    checkPathSegments(name);
    return folder + name + ".xml";
  }

  /**
   * Splits on '/' or '\' and throws IllegalArgumentException with the whole path when any segment
   * trims to ".."; "..." and empty segments pass.
   */
  private static void checkPathSegments(String path) {
    for (String segment : path.split("[/\\\\]")) {
      if (segment.trim().equals("..")) {
        throw new IllegalArgumentException(path);
      }
    }
  }

  /**
   * Reads "<fileName>.<fileExt>" from ESS_ES_HOME/bin as UTF-8 and returns its lines joined with
   * no line breaks. Returns "" when the property is unset, the file does not exist, or its
   * canonical path lies outside the bin folder, as a name like "../x" would.
   */
  public String getFileStream(String fileName, String fileExt)
    throws Exception
  {
    String name = fileName + "." + fileExt;
    StringBuffer sb = new StringBuffer();
    BufferedReader reader = null;
    try {
      String essbasehome = System.getProperty("ESS_ES_HOME");
      if (essbasehome != null)
      {
        String fullName = essbasehome + "/bin/" + name;
        File f = new File(fullName);
        String binPath = new File(essbasehome + "/bin").getCanonicalPath();
        // The separator after binPath keeps a sibling folder such as "bin2" from passing the
        // prefix test.
        if (f.getCanonicalPath().startsWith(binPath + File.separator) && f.exists())
        {
          long prevModifiedTime = 0L;
          long curModifiedTime = 0L;
          // re-read until the file was not modified during the read
          do {
            // Waits on the lock file "<name>.lck" before each read attempt.
            SvUtil.waitUntilCurrLockRelease(new File(fullName + ".lck"));
            // Cleared so a retried read does not append to the previous attempt.
            sb.setLength(0);

            prevModifiedTime = f.lastModified();
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(f), "UTF-8"));

            String line1 = null;
            while ((line1 = reader.readLine()) != null) {
              sb.append(line1);
            }
            reader.close();
            curModifiedTime = f.lastModified();
            // Each retry is logged at info level with the full file name.
            if (prevModifiedTime != curModifiedTime) {
              EssLogger.logInfo("com.ralnetia.smartview.resources.svMessages", "DATASOURCE_REREAD_FILE", new Object[] { fullName }, "");
            }

          }
          while (prevModifiedTime != curModifiedTime);
          EssLogger.logDebug("Successfully Read " + fullName);
        }
      }
    }
    catch (Exception e) {
      EssLogger.writeException(e);
      // Failures are logged and then rethrown; the finally block still closes the last reader.
      throw e;
    }
    finally {
      if (reader != null) {
        try {
          reader.close();
        }
        catch (IOException localIOException1)
        {
        }
      }
    }
    return sb.toString();
  }

  public String[] listFilesInFolder(String path)
    throws Exception
  {
    String[] ar = RegistryInterfacer.getFileNames();
    ArrayList notesInFolder = new ArrayList();
    for (int i = 0; i < ar.length; i++) {
      String str = ar[i];
      // A plain prefix test, so files in deeper folders under the path are listed too.
      if (str.startsWith(path)) {
        // Keeps the text after the last '/' and drops the last four characters. Example:
        // "ralnetia/h;1423/Sample/Basic/view1.xml" gives "view1".
        notesInFolder.add(str.substring(str.lastIndexOf(SEP) + 1, str.length() - 4));
      }
    }

    return (String[])notesInFolder.toArray(new String[0]);
  }

  private static String replaceString(String inputStr, char s1, char s2) {
    return inputStr.replace(s1, s2);
  }

  /**
   * Error 10008 with the file path appended to the localized message after a '-'. renameCubeView
   * also uses it when the source has no content.
   */
  private static SmartViewException cubeViewExists(String file) {
    SmartViewException ve = new SmartViewException(10008, 10008, MessageBundle.getMessage("COMMON_PROVIDER_CV_EXISTS") + "-" + file, MessageBundle.getMessage("COMMON_PROVIDER_CV_EXISTS") + "-" + file);

    ve.setLogMessage(EssGeneralMessage.getSystemMessageString("COMMON_PROVIDER_CV_EXISTS", EssGlobalStrings.NOARGS, 5));

    return ve;
  }

  private void renameCubeView(String srcFile, String targetFile)
    throws Exception
  {
    String xml = RegistryInterfacer.getTextualFileContent(srcFile);
    // A source with no content, or a target that exists, throws 10008 before anything is removed.
    if (xml == null || RegistryInterfacer.getTextualFileContent(targetFile) != null) {
      throw cubeViewExists(targetFile);
    }

    // The target is written before the source is removed.
    RegistryInterfacer.setTextualFileContent(targetFile, xml);
    // The source is removed only after the target write returns; if the write throws, the source
    // stays.
    RegistryInterfacer.removeFile(srcFile);

    EssLogger.logDebug("CubeView " + srcFile + " RENAMED to " + targetFile);
  }

  public synchronized String[] extractRalnetiaServers(String xml, String type)
    throws Exception
  {
    return extractServers(xml, type);
  }

  /**
   * Returns null for null or blank XML. Otherwise it collects the srv values of "ralnetia" types
   * and the url values of "obiee" types. A parse failure is logged, not thrown, so malformed XML
   * yields an empty array.
   */
  public static synchronized String[] extractServers(String xml, String type)
    throws Exception
  {
    Set servers = new HashSet();
    Vector obDatasources = new Vector();
    String[] attributes = { "srv", "url" };
    String[] properties = { "srv", "url" };
    if (xml == null)
      return null;
    xml = xml.trim();
    if (xml.length() < 1) {
      return null;
    }
    try {
      Digester digester = new Digester();
      digester.setValidating(false);
      digester.setFeature("http://xml.org/sax/features/external-general-entities", false);
      digester.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      digester.setUseContextClassLoader(true);
      Rules dataSourceRules = new RulesBase();
      digester.setRules(dataSourceRules);
      // The root dataSources element becomes the Vector that parse returns. Each type element
      // becomes a DataSourceType whose "type" property takes the name attribute, and each
      // dataSource element becomes a DataSource with srv and url copied from its attributes.
      dataSourceRules.add("dataSources", new ObjectCreateRule("java.util.Vector"));
      dataSourceRules.add("dataSources/type", new ObjectCreateRule("com.ralnetia.smartview.xml.vo.DataSourceType"));

      dataSourceRules.add("dataSources/type", new SetPropertiesRule("name", "type"));

      dataSourceRules.add("dataSources/type/dataSource", new ObjectCreateRule("com.ralnetia.smartview.xml.vo.DataSource"));

      dataSourceRules.add("dataSources/type/dataSource", new SetPropertiesRule(attributes, properties));

      // Each SetNextRule is added after the create rule for its pattern, so at the element's end
      // it runs before that object is popped and hands it to the parent's add method.
      dataSourceRules.add("dataSources/type/dataSource", new SetNextRule("add", "com.ralnetia.smartview.xml.vo.DataSource"));

      dataSourceRules.add("dataSources/type", new SetNextRule("add", "com.ralnetia.smartview.xml.vo.DataSourceType"));

      Vector dataSourceTypes = (Vector)digester.parse(new StringReader(xml));
      if (dataSourceTypes == null)
        return null;
      for (int i = 0; i < dataSourceTypes.size(); i++) {
        DataSourceType dataSourceType = (DataSourceType)dataSourceTypes
          .elementAt(i);

        // Type names are compared case-sensitively; types other than ralnetia and obiee are
        // ignored.
        if (dataSourceType.getType().equals("ralnetia")) {
          Vector dataSources = dataSourceType.getSources();
          for (int j = 0; j < dataSources.size(); j++) {
            DataSource dataSource = (DataSource)dataSources.elementAt(j);
            // A HashSet drops repeated srv values; result order is the set's, not the document's.
            servers.add(dataSource.getSrv());
          }
        }
        if (dataSourceType.getType().equals("obiee")) {
          Vector dataSources = dataSourceType.getSources();
          for (int j = 0; j < dataSources.size(); j++) {
            DataSource dataSource = (DataSource)dataSources.elementAt(j);
            obDatasources.add(dataSource.getUrl());
          }
        }
      }
      digester = null;
      dataSourceTypes = null;
      dataSourceRules = null;
    }
    catch (Throwable t) {
      // The stack trace text is wrapped in a new Exception for the log; anything collected before
      // the failure is still returned.
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      t.printStackTrace(new PrintStream(baos));
      EssLogger.writeException(new Exception(baos.toString()));
      baos.flush();
      baos = null;
    }

    // For "ralnetia" in any case, only srv values are returned. Any other type, including null,
    // adds the obiee URLs.
    if ((type != null) && (type.equalsIgnoreCase("ralnetia"))) {
      return (String[])servers.toArray(new String[0]);
    }
    // URLs join the same set, so a URL equal to a server name appears once. Example: srv "h1"
    // twice and url "u" give ["h1"] for type "ralnetia", and otherwise "h1" plus "u" in set order.
    servers.addAll(obDatasources);
    return (String[])servers.toArray(new String[0]);
  }
}
