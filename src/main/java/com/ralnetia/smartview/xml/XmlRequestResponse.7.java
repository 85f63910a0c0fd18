package com.ralnetia.smartview.xml;

import com.ralnetia.api.base.EssException;
import com.ralnetia.api.session.EssGlobalStrings;
import com.ralnetia.smartview.SmartSliceError;
import com.ralnetia.smartview.SmartViewException;
import com.ralnetia.smartview.admin.RalnetiaProvider;
import com.ralnetia.smartview.grid.Dimension;
import com.ralnetia.smartview.grid.Grid;
import com.ralnetia.smartview.grid.Preference;
import com.ralnetia.smartview.jconnector.IResponse;
import com.ralnetia.smartview.util.EssLogger;
import com.ralnetia.smartview.util.MessageBundle;
import com.ralnetia.smartview.util.SvUtil;
import com.ralnetia.smartview.util.TimeMe;
import com.ralnetia.smartview.xml.vo.DefaultGrid;
import com.ralnetia.smartview.xml.vo.DimensionDescriptor;
import com.ralnetia.smartview.xml.vo.EnumMembersIn;
import com.ralnetia.smartview.xml.vo.Filter;
import com.ralnetia.smartview.xml.vo.QueryDescriptor;
import java.util.Iterator;
import java.util.Properties;
import java.util.TreeMap;
import java.util.Vector;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Writes provider requests and error responses as XML through m_xmlResponse. Every write does
 * nothing when m_xmlResponse is null.
 */
public class XmlRequestResponse implements IResponse 
{

  private XMLResponse m_xmlResponse;
  private TimeMe requestTime = null;

  @Override
  public void writeList(String name, String[] data) throws Exception
  {
    if (m_xmlResponse != null) {
      m_xmlResponse.startList(name);
      m_xmlResponse.list(data);
      m_xmlResponse.endList(name);
    }
  }
  
  @Override
  public void writeList(String name1, String name2, String name3, String[] data) throws Exception
  {
    if (m_xmlResponse != null) {
      m_xmlResponse.startList(name1, name2, name3);
      m_xmlResponse.list(data);
      m_xmlResponse.endList(name3);
    }
  }
  
  @Override
  public void writeList(String name1, String name2, String name3,String name4,String name5, String[] data) throws Exception
  {
    if (m_xmlResponse != null) {
      m_xmlResponse.startList(name1, name2, name3, name4, name5);
      m_xmlResponse.list(data);
      m_xmlResponse.endList(name5);
    }
  }
  
  public void writeList(String name1, String name2, String name3,String name4,String name5, String[] data, boolean createEmptyIfArrayIsNull) throws Exception
  {
    if (m_xmlResponse != null) {
      m_xmlResponse.startList(name1, name2, name3, name4, name5);
      m_xmlResponse.list(data, createEmptyIfArrayIsNull);
      m_xmlResponse.endList(name5);
    }
  }

  /**
   * The error is submitted at once, which ends this response.
   */
  @Override
  public void writeException(EssException eex) throws Exception
  {
    if (m_xmlResponse != null) {
      m_xmlResponse.error(eex.getCode(), eex.getMessage());
      m_xmlResponse.submit();
    }
  }
  
  @Override
  public void writeException(SmartViewException ex) throws Exception
  {
    if (m_xmlResponse != null) {
      m_xmlResponse.error(ex.getErrcode(), ex.getMessage());
      m_xmlResponse.submit();
    }
  }
  
  @Override
  public void writeError(int errNum, String msg) throws Exception {
    if(m_xmlResponse != null) {
      m_xmlResponse.error(errNum, msg);
      m_xmlResponse.submit();
    }
  }
  
  /**
   * The throwable is logged before any branch, so logging happens even when there is no response
   * writer. Each delegate overload writes and submits its own error, which is why every branch
   * returns at once.
   */
  @Override
  public void writeException(Throwable t) throws Exception
  {
    String message;
    
    EssLogger.writeException(t);
    
    if (t instanceof SmartSliceError) {
      writeException(((SmartSliceError)t).getActualException()); 
      return;
    } else if (t.getClass().isInstance(new EssException())) {
      writeException((EssException)t);
      return;
    } else if(t instanceof SmartViewException) {
      writeException((SmartViewException)t);
      return;
    }
    
    if (m_xmlResponse != null) {
      // Out of memory is reported with a fixed bundled message rather than the error's own text.
      // Both this path and the generic one use error code 10000.
      if (t instanceof java.lang.OutOfMemoryError) {
        m_xmlResponse.error(10000, MessageBundle.getMessage("INSUFFICIENT_MEMMORY_ERROR"));
        m_xmlResponse.submit();
        return; 
      } else {
        message = t.getMessage();

        // Some throwables have no message. toString() adds the class name, so the client still
        // gets something to go on.
        if (message == null) {
          message = "Requested operation failed. Error: "  + t.toString();
        }
      }
         
      m_xmlResponse.error(10000, message);
      m_xmlResponse.submit();
    }
  }
  
  /**
   * Maps a numeric dimension type 0..10 to its name. An unknown code does not throw: it writes and
   * submits an error response, then returns "".
   */
  private String getDimensionType(int type) throws Exception
  {
    String str = "";

    switch (type)
    {
    case 0:
      str = "None";
      break;

    case 1:
      str = "Accounts";
      break;

    case 2:
      str = "Time";
      break;

    case 3:
      str = "Country";
      break;

    case 4:
      str = "Type";
      break;

    case 5:
      str = "Currency_partition";
      break;

    case 6:
      str = "Attribute";
      break;

    case 7:
      str = "Attribute_Calc";
      break;

    case 8:
      str = "View";
      break;

    case 9:
      str = "CellProperties";
      break;
      
    case 10:
      str = "Sandbox";
      break;
      
    default:
      writeException(new EssException("INVALID_DIM_TYPE", 
          EssGlobalStrings.NOARGS, 5, 5));
      break;
    }
    
    return str;
  }  
  
  /**
   * Builds a one-line summary "{ k1=v1, k2=v2 }" with keys in sorted order, except that
   * ralnetiaRoundTripSeconds is moved to the end. For example, {b=2, ralnetiaRoundTripSeconds=0.5,
   * a=1} gives "{ a=1, b=2, ralnetiaRoundTripSeconds=0.5 }". Empty properties give "{  }". Every
   * key must be a String, or the cast below throws ClassCastException.
   */
  public static String getObjectString(Properties obj)
  {
    TreeMap map = new TreeMap(obj);
    
    StringBuffer buf = new StringBuffer("{ ");
    
    boolean isResponseTimeSet = false;
    
    // isFirst becomes true once any entry has been written. From then on, each later entry is
    // preceded by ", ".
    boolean isFirst = false;
    for(Object key: map.keySet())
    {
      String s = (String)key;
      if(s.equals("ralnetiaRoundTripSeconds"))
      {
        isResponseTimeSet = true;
        continue;
      }
      else if(isFirst)
        buf.append(", ");
      else
        isFirst = true;
      buf.append(s + "=" + map.get(s));
    }
    // the round trip time always goes last
    if(isResponseTimeSet)
    {
      // A separator is needed only if some other entry was written before the round trip time.
      if(isFirst)
        buf.append(", ");
      buf.append("ralnetiaRoundTripSeconds=" + map.get("ralnetiaRoundTripSeconds"));
    }
    buf.append(" }");
    
    return buf.toString();
  }
  
  /**
   * No-op here: monitoring output is not written to the XML response.
   */
  @Override
  public void writeMonitoringObject(Throwable t)
  {
  }
  
  @Override
  public void writeMonitoringObject(Properties obj)
  {
  }
  
  /**
   * Adds a REQUEST_COMPLETE stamp to the request timer and writes the timings as "profile" data.
   * It must run before submit() for the data to be part of the message. It does not check
   * m_xmlResponse itself; both callers call it only inside their own null check.
   */
  private void writeProfile() throws SAXException
  {
    if(requestTime != null && TimeMe.isProfileEnabled())
    {
      TimeMe time = new TimeMe("REQUEST_COMPLETE");
      RalnetiaProvider.addTimeStamp(requestTime, "REQUEST_COMPLETE", time.getTime());
      m_xmlResponse.data("profile", requestTime.toString());
    }
  }
  
  @Override
  public void writeDatabaseNote(String note) throws Exception 
  {  
    if (m_xmlResponse != null) {
      m_xmlResponse.startResponse("GetDatabaseNote");
      m_xmlResponse.data("note",note);
      m_xmlResponse.submit();
    }
  }
  
  @Override
  public void writeConnectRequest(String user, String pwd, String lang, String sso) throws Exception
  {    
    // The GENERATE_REQUEST stamp is taken and the timer printed even when there is no response
    // writer.
    TimeMe connectPerfTime = new TimeMe("XmlRequestResponse.writeConnectRequest");
    if(requestTime != null)
      requestTime.addTimeStamp("GENERATE_REQUEST", connectPerfTime.getTime());
    
    if (m_xmlResponse != null) {      
      m_xmlResponse.startRequest("ConnectToProvider");      
      m_xmlResponse.data("usr", user);
      
      m_xmlResponse.data("pwd", pwd);
      // The language list defaults to a single "EN" when no language is given.
      String[] langArray = {"EN"};
      if(lang != null)
      	langArray = SvUtil.getStringArray(lang);
      writeList("lngs", langArray); 
      
      // The sso element is left out when the token is null or only whitespace.
      if (sso != null && sso.trim().length() > 0) {
        m_xmlResponse.data("sso", sso);
      }
      writeProfile();
      m_xmlResponse.submit();
    }
    
    connectPerfTime.print();
    
  }

  @Override
  public void writeLogoutRequest(String sessId) throws Exception
  {
    if (m_xmlResponse != null) {
      m_xmlResponse.startRequest("Logout");      
      m_xmlResponse.data("sID", sessId);
      m_xmlResponse.submit();
    }
  }

  @Override
  public void writeListAppsRequest(String sessId, String provider, String user, String password) throws Exception
  {
    if (m_xmlResponse != null) {
      m_xmlResponse.startRequest("ListApplications");     
      m_xmlResponse.data("sID", sessId);
      m_xmlResponse.data("srv", provider);      
      m_xmlResponse.data("usr", user);
      m_xmlResponse.data("pwd", password);
      m_xmlResponse.submit();
    }
  }

  @Override
  public void writeListCubesRequest(String sessId, String provider, String application) throws Exception
  {
    if (m_xmlResponse != null) {
      m_xmlResponse.startRequest("ListCubes");      
      m_xmlResponse.data("sID", sessId);
      m_xmlResponse.data("srv", provider);      
      m_xmlResponse.data("app", application);
      m_xmlResponse.submit();
    }
  }

  @Override
  public void writeOpenApplicationRequest(String sessId, String user, String password, String sso, String provider, String application) throws Exception
  {
    if (m_xmlResponse != null) {
      m_xmlResponse.startRequest("OpenApplication");     
      m_xmlResponse.data("sID", sessId);
      m_xmlResponse.data("usr", user);
      m_xmlResponse.data("pwd", password);
      if (sso != null && sso.trim().length() > 0) {
        m_xmlResponse.data("sso", sso);
      }
      m_xmlResponse.data("srv", provider);
      m_xmlResponse.data("app", application);
      m_xmlResponse.submit();
    }
  }

  @Override
  public void writeOpenCubeRequest(String sessId, String provider, String application, String cube) throws Exception
  {
    if (m_xmlResponse != null) {
      m_xmlResponse.startRequest("OpenCube");      
      m_xmlResponse.data("sID", sessId);
      m_xmlResponse.data("srv", provider);
      m_xmlResponse.data("app", application);
      m_xmlResponse.data("cube", cube);
      m_xmlResponse.submit();
    }
  }

  @Override
  public void writeGetDefaultPOVRequest(String sessId, String getAtts, String alsTbl) throws Exception
  {
    if (m_xmlResponse != null) {
      m_xmlResponse.startRequest("GetDefaultPOV");     
      m_xmlResponse.data("sID", sessId);
      m_xmlResponse.data("getAtts", getAtts);
      m_xmlResponse.data("alsTbl", alsTbl);
      m_xmlResponse.submit();
    }
  }

  @Override
  public void writelistDimensionsRequest(String sessId) throws Exception
  {
    // Listing dimensions reuses the GetDefaultPOV request, with getAtts "0" and alias table
    // "none".
    writeGetDefaultPOVRequest(sessId,"0","none");
  }

  @Override
  public void writeEnumDimensionsRequest(String sessId, String alsTbl) throws Exception
  {
    if (m_xmlResponse != null) {
      m_xmlResponse.startRequest("EnumDims");      
      m_xmlResponse.data("sID", sessId);
      m_xmlResponse.data("alsTbl", alsTbl);
      m_xmlResponse.submit();
    }
  }
  
  @Override
  public void writeDoGridDefaultRetrieveRequest(DefaultGrid dgrid) throws Exception {
    if (m_xmlResponse != null) {
      m_xmlResponse.startRequest("GetDefaultGrid");
      m_xmlResponse.data("sID", dgrid.getSessionID());

      // Preferences are written directly under the request here, with no "preferences" element
      // around them. The session id is passed as the tag.
      writePreference(dgrid.getPreferences(), dgrid.getSessionID());
      m_xmlResponse.startElement("backgroundpov");
      Vector povDims = dgrid.getDims();
      if(povDims != null) {
        for(int i=0; i < povDims.size(); i++) {
          Dimension pov = (Dimension)povDims.elementAt(i);
          writePovDimension(pov);
        }
      }
      m_xmlResponse.endElement("backgroundpov");
      m_xmlResponse.submit();
    }
  }

  /**
   * This overload uses "members" as the data element name and an empty cube. The cube overload
   * uses "mbrs".
   */
  @Override
  public void writeExecuteQueryRequest(String sessId, QueryDescriptor qdesc) throws Exception
  {
    writeExecuteQueryRequest(sessId, "members", "", qdesc);
  }

  @Override
  public void writeExecuteQueryRequest(String sessId, String cube, QueryDescriptor qdesc) throws Exception
  {
    writeExecuteQueryRequest(sessId, "mbrs", cube, qdesc);
  }

  /**
   * The element order is preferences, rows, cols, povs. Rows, cols and povs must be non-null,
   * because each vector is iterated without a check. The elem argument names the data element that
   * holds each member list.
   */
  @Override
  public void writeExecuteQueryRequest(String sessId, String elem, String cube, QueryDescriptor qdesc) throws Exception
  {
    if (m_xmlResponse != null) {
      m_xmlResponse.startRequest("ExecuteQuery");     
      m_xmlResponse.data("sID", sessId);
      m_xmlResponse.data("cube", cube);
      
      m_xmlResponse.startElement("preferences");
      writePreference(qdesc.getPreferences(), qdesc.getSessionID());
      m_xmlResponse.endElement("preferences");
            
      m_xmlResponse.startElement("rows");
      DimensionDescriptor d;
      Vector<DimensionDescriptor> rows = (Vector<DimensionDescriptor>)qdesc.getRows();
      for (final Iterator<DimensionDescriptor> it = rows.iterator(); it.hasNext(); ) {
        d = (DimensionDescriptor)it.next();
        AttributesImpl attrs = new AttributesImpl();
        attrs.addAttribute("", "id", "", "", String.valueOf(d.getId()));
        attrs.addAttribute("", "dim", "", "", d.getDim());
        
        m_xmlResponse.startElement("row", attrs);

        // prefer the extended member list when it is set
        String memberStrArr[] = d.getMembersEx();
        if(memberStrArr == null)
          memberStrArr = d.getMembers();
        
        m_xmlResponse.data(elem, SvUtil.getSeperatedString(memberStrArr));
        
        m_xmlResponse.endElement("row");
      }
      m_xmlResponse.endElement("rows");
      
      m_xmlResponse.startElement("cols");
      DimensionDescriptor d1;
      Vector<DimensionDescriptor> cols = (Vector<DimensionDescriptor>)qdesc.getCols();
      for (final Iterator<DimensionDescriptor> it = cols.iterator(); it.hasNext(); ) {
        d1 = (DimensionDescriptor)it.next();
        AttributesImpl attrs = new AttributesImpl();
        attrs.addAttribute("", "id", "", "", String.valueOf(d1.getId()));
        attrs.addAttribute("", "dim", "", "", d1.getDim());
        
        m_xmlResponse.startElement("col", attrs);

        // prefer the extended member list when it is set
        String memberStrArr[] = d1.getMembersEx();
        if(memberStrArr == null)
          memberStrArr = d1.getMembers();
        
        m_xmlResponse.data(elem, SvUtil.getSeperatedString(memberStrArr));
        
        m_xmlResponse.endElement("col");
      }
      m_xmlResponse.endElement("cols");

      DimensionDescriptor d2;

      // write all POVs
      Vector<DimensionDescriptor> povs = (Vector<DimensionDescriptor>)qdesc.getPovs();
      m_xmlResponse.startElement("povs");

      for (Iterator<DimensionDescriptor> it = povs.iterator(); it.hasNext(); ) {
        d2 = (DimensionDescriptor)it.next();
        AttributesImpl attrs = new AttributesImpl();
        attrs.addAttribute("", "dim", "", "", d2.getDim());
        // The first member becomes the selectedMember attribute, so every POV descriptor needs at
        // least one member. An empty array throws ArrayIndexOutOfBoundsException. The full list is
        // still written below.
        attrs.addAttribute("", "selectedMember", "", "", d2.getMembers()[0]);
        attrs.addAttribute("", "hidden", "", "", d2.isHidden() ? "1" : "0");
        
        m_xmlResponse.startElement("pov", attrs);

        String memberStr = SvUtil.getSeperatedString(d2.getMembers());
         
        m_xmlResponse.data(elem, memberStr);
        m_xmlResponse.endElement("pov");
      }
      m_xmlResponse.endElement("povs");

      Vector pageDims = new Vector();
      
      if(pageDims.size() > 0)
      {
        m_xmlResponse.startElement("pages");

        for (int i=0; i<pageDims.size(); i++)
        {
          d2 = (DimensionDescriptor)pageDims.elementAt(i);
          AttributesImpl attrs = new AttributesImpl();
          attrs.addAttribute("", "dim", "", "", d2.getDim());
          attrs.addAttribute("", "selectedMember", "", "", d2.getMembers()[0]);
          m_xmlResponse.startElement("page", attrs);
          m_xmlResponse.data(elem, SvUtil.getSeperatedString(d2.getMembers()));
          m_xmlResponse.endElement("page");   
        }

        m_xmlResponse.endElement("pages");      
      }
      
      m_xmlResponse.submit();
    }
  }

  @Override
  public void writeEnumChildrenRequest(EnumMembersIn re) throws Exception
  {
    if (m_xmlResponse != null) {
      m_xmlResponse.startRequest("EnumChildren");      
      m_xmlResponse.data("sID", re.getsID());
      m_xmlResponse.data("dim", re.getDim());
      m_xmlResponse.data("parent", re.getParent());
      m_xmlResponse.data("getAtts", re.getGetAtts());
      m_xmlResponse.data("alsTbl", re.getAlsTbl());
      m_xmlResponse.submit();
    }
  }

  @Override
  public void writeEnumMemberRequest(EnumMembersIn re) throws Exception {
    if (m_xmlResponse != null) {
      m_xmlResponse.startRequest("EnumMembers");      
      m_xmlResponse.data("sID", re.getsID());
      m_xmlResponse.data("dim", re.getDim());

      m_xmlResponse.startElement("memberFilter");
      Filter f = re.getFilter();
      AttributesImpl attrs = new AttributesImpl();
      attrs.addAttribute("", "name", "", "", f.getName());
      m_xmlResponse.startElement("filter", attrs);
      // Each argument row must hold at least two entries: [0] becomes the id attribute and [1] the
      // element text. A null args array writes a filter with no arguments. The filter itself must
      // be non-null, because getName() is called on it.
      String[][] args = f.getArgs();
      if(args != null) {
        for(int i=0; i < args.length; i++) {
          AttributesImpl attr = new AttributesImpl();
          attr.addAttribute("", "id", "", "", args[i][0]);
          m_xmlResponse.dataElement("arg", attr, args[i][1]);
        }
      }
      m_xmlResponse.endElement("filter");
      m_xmlResponse.endElement("memberFilter");

      m_xmlResponse.data("getAtts", re.getGetAtts());
      m_xmlResponse.data("alsTbl", re.getAlsTbl());
      m_xmlResponse.data("allGenerations", re.getAllGenerations()); 
      m_xmlResponse.submit();
    }

  }

  @Override
  public void writeEnumChildrenRequest(String sessId, String dim, String parent, String getAtts, String alsTbl) throws Exception
  {
    if (m_xmlResponse != null) {
      m_xmlResponse.startRequest("EnumChildren");      
      m_xmlResponse.data("sID", sessId);
      m_xmlResponse.data("dim", dim);
      m_xmlResponse.data("parent", parent);
      m_xmlResponse.data("getAtts", getAtts);
      m_xmlResponse.data("alsTbl", alsTbl);
      m_xmlResponse.submit();
    }
  }

  @Override
  public void writeGetAvailableServices(String sessId) throws Exception
  {
    if (m_xmlResponse != null) {
      m_xmlResponse.startRequest("GetAvailableServices");      
      m_xmlResponse.data("sID", sessId);      
      m_xmlResponse.submit();
    }
  }

  @Override
  public void writeDefaultCubeView(String sessId) throws Exception
  {
    if (m_xmlResponse != null) {
      m_xmlResponse.startRequest("GetDefaultCubeView");      
      m_xmlResponse.data("sID", sessId);
      m_xmlResponse.submit();
    }
  }

  /**
   * Produces the same GetDefaultPOV request as writeGetDefaultPOVRequest.
   */
  @Override
  public void writeDeafaultPOV(String sessId, String getAtts, String alsTbl) throws Exception
  {
    if (m_xmlResponse != null) {
      m_xmlResponse.startRequest("GetDefaultPOV");     
      m_xmlResponse.data("sID", sessId);
      m_xmlResponse.data("getAtts", getAtts);
      m_xmlResponse.data("alsTbl", alsTbl);
      m_xmlResponse.submit();
    }
  }

  @Override
  public void writeQueryMembers(String sessId, String[] names, String alsTbl) throws Exception
  {
    if (m_xmlResponse != null) {
      m_xmlResponse.startRequest("QueryMembers");    
      m_xmlResponse.data("sID", sessId);
      writeList("mbrs", names);
      m_xmlResponse.data("alsTbl", alsTbl);
      m_xmlResponse.submit();
    }
  }

  @Override
  public void writeListDocumentsRequest(String sessId, String type, String folder) throws Exception
  {
    if (m_xmlResponse != null) {
      m_xmlResponse.startRequest("ListDocuments");      
      m_xmlResponse.data("sID", sessId);
      m_xmlResponse.data("type", type);
      m_xmlResponse.data("folder", folder);
      m_xmlResponse.submit();
    }
  }
  @Override
  public void writeWriteBackRequest(String sessId, String requestName, String cube, Grid grid) throws Exception {
    // Sets the cube on the caller's grid before it is serialised, so the caller's Grid object is
    // changed.
    grid.setCube(cube);
    writeGridRequest("WriteBack", sessId, requestName, grid);
  }
  
  @Override
  public void writeSaveGridRequest(String sessId, String requestName, String cube, Grid grid) throws Exception {
    grid.setCube(cube);
    writeGridRequest("SaveGrid", sessId, requestName, grid);
  }

  @Override
  public void writeGetSSOTokenRequest(String sessId) throws Exception{
    if (m_xmlResponse != null) {
      m_xmlResponse.startRequest("GetSSOToken");
      m_xmlResponse.data("sID", sessId);
      m_xmlResponse.submit();
    }
    
  }

  @Override
  public void writeGetRolesRequest(String sessId) throws Exception{
    if (m_xmlResponse != null) {
      m_xmlResponse.startRequest("GetRoles");
      m_xmlResponse.data("sID", sessId);
      m_xmlResponse.submit();
    }
    
  }
  
  @Override
  public void writeEnumAliasTablesRequest(String sessId) throws Exception
  {
    if(m_xmlResponse != null) {
      m_xmlResponse.startRequest("EnumAliasTables");
      m_xmlResponse.data("sID", sessId);
      m_xmlResponse.submit();
    }
  }

  /**
   * Shared writer for WriteBack and SaveGrid. A null grid is first reported through
   * writeException, and the preferences and grid body are then skipped. The profile is written
   * before submit so it goes in the same message.
   */
  private void writeGridRequest(String requestName, String sessionId, String requestTag, Grid grid) throws Exception {
    
    TimeMe grdTime = new TimeMe("XmlRequestResponse.writeGridResponse");
    if(requestTime != null)
      requestTime.addTimeStamp("GENERATE_RESPONSE", grdTime.getTime());
    
    if(grid == null) {
      writeException(new EssException("NULL_GRID", EssGlobalStrings.NOARGS, 5, 5));
    }
    
    if (m_xmlResponse != null) {
      m_xmlResponse.startRequest(requestName);     
      m_xmlResponse.data("sID", sessionId);

      if(grid != null)
      {
        m_xmlResponse.startElement("preferences");
        Preference p = grid.getPreferences();
        // With no preferences on the grid, an empty "preferences" element is still written.
        if(p != null) {
          writePreference(p, requestTag);
        }
        m_xmlResponse.endElement("preferences");
        writeGrid(requestTag, grid);
      }
      writeProfile();
      m_xmlResponse.submit();
    }
    grdTime.print();
  }
  
  @Override
  public void writeGetFormPropertiesRequest(String sessId, String formName) throws Exception {
    if(m_xmlResponse != null) {
      m_xmlResponse.startRequest("GetFormProperties");
      m_xmlResponse.data("sID", sessId);
      m_xmlResponse.data("name", formName);
      m_xmlResponse.submit();
    }
  }

}
