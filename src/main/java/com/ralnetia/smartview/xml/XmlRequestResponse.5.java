package com.ralnetia.smartview.xml;

import com.ralnetia.api.base.EssException;
import com.ralnetia.api.datasource.EssAuditData;
import com.ralnetia.api.datasource.EssCalcInfo;
import com.ralnetia.api.datasource.EssCalcStatus;
import com.ralnetia.api.session.EssGlobalStrings;
import com.ralnetia.api.session.RalnetiaProperties;
import com.ralnetia.services.olap.grid.EssDTReportProperty;
import com.ralnetia.smartview.jconnector.IResponse;
import com.ralnetia.smartview.mdx.Attribute;
import com.ralnetia.smartview.mdx.MemberInfos;
import com.ralnetia.smartview.provider.IProvider;
import com.ralnetia.smartview.provider.IProviderAdmin;
import com.ralnetia.smartview.provider.SVSession;
import com.ralnetia.smartview.util.EssLogger;
import com.ralnetia.smartview.util.SvUtil;
import com.ralnetia.smartview.xml.vo.DTExecuteReportOut;
import com.ralnetia.smartview.xml.vo.DTOut;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Properties;
import java.util.Vector;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Writes provider responses as XML.
 */
public class XmlRequestResponse implements IResponse
{

    /**
     * Every writer checks this field for null and writes nothing when it is null, except for the
     * exception paths taken on a missing report.
     */
    private XMLResponse m_xmlResponse;

    @Override
    public void writeAuditTrailResponse(ArrayList auditsList, String sID)
        throws Exception
    {
        if (m_xmlResponse != null)
        {
            m_xmlResponse.startResponse("AuditTrail");

            m_xmlResponse.startElement("audits");

            // A null audit list gives an empty audits element rather than failing.
            int auditsListSize = auditsList != null ? auditsList.size() : 0;

            for (int i = 0; i < auditsListSize; i++)
            {
                EssAuditData audit = (EssAuditData) auditsList.get(i);
                // A session is borrowed for each audit and is used without a null check, so sID
                // must identify a session for every iteration.
                SVSession svSession = SVSession.borrowSession(sID);
                String scName = "";
                String members = "";
                String displayText = "";

                if (svSession.getHide() != null
                    && svSession.getHide().length() > 0)
                {
                    // When a hidden dimension is set, only audits whose scenario matches the
                    // session's scenario (ignoring case) are written. A null session scenario
                    // therefore skips every audit.
                    if (svSession.getScenarioName() == null
                        || !svSession.getScenarioName().equalsIgnoreCase(
                            audit.getScenarioName()))
                    {
                        //if the hidden filter dimension is equal with the scenario dimension, but the hidden member is not in the CurrentScenario member,
                        //just leave it
						continue;
                    }
                    scName = svSession.getScenarioName();
                    
                    // remove the current scenario member in display text and members
                    String hidedimName = svSession.getHide();
                    String dispText = audit.getDisplayText();

                    // 1. check display text

                    if (dispText != null && dispText.length() > 0)
                    {
                        displayText = dispText;
                        // Display text is read as "(" then the first dimension, then a comma. The
                        // token between index 1 and the first comma is compared with the hidden
                        // dimension. A comma at index 0 or 1, or no comma at all, leaves the token
                        // empty, so it cannot match a non-empty hidden name.
                        int beforeIndex = dispText.indexOf(",");
                        String s = "";
                        if (beforeIndex > 0)
                            s = dispText.substring(1,beforeIndex);
                        
                        if (hidedimName.equalsIgnoreCase(s))
                        {                   
                            // The leading dimension is dropped and the scenario is appended. With
                            // hide "Scenario" and session scenario "Actual",
                            // "(Scenario,Jan,Sales)" becomes "(Jan,Sales) in Scenario Actual".
                            displayText = "("
                                + dispText.substring((beforeIndex+1), dispText.length())+ " "                                
                                + "in Scenario" + " " + scName;
                        }
                    }

                    // 2. check members
                    String memString = SvUtil.getSeperatedString(audit.getMembers());
                    if (memString != null && memString.length() > 0)
                    {
                        members = memString;
                        // The members string is split on the first "|", and only a leading token
                        // is compared. With hide "Scenario", "Scenario|Jan|Sales" becomes
                        // "Jan|Sales". A string with no "|", or one starting with "|", is written
                        // unchanged.
                        int beforeIndex = memString.indexOf("|");
                        String s = "";
                        if (beforeIndex > 0)
                            s = memString.substring(0,beforeIndex);
                        
                        if (hidedimName.equalsIgnoreCase(s))
                        {
                            members = memString.substring((beforeIndex+1), memString.length());
                        }
                    }

                }
                else
                {
                    if (svSession.getScenarioName() != null
                        && svSession.getScenarioName().length() > 0)
                    {
                        scName = svSession.getScenarioName();                                          
                        
                    }
                    displayText = audit.getDisplayText();
                    members = SvUtil.getSeperatedString(audit.getMembers());
                }

                AttributesImpl attrs = new AttributesImpl();
                attrs.addAttribute("", "cellNote", "", "", audit
                    .getCellNote());
                attrs.addAttribute("", "txnId", "", "", String.valueOf(audit
                    .getTxnID()));
                attrs.addAttribute("", "operationType", "", "", audit
                    .getOperationType());
                attrs.addAttribute("", "user", "", "", audit.getUser());
                attrs.addAttribute("", "time", "", "", String.valueOf(audit
                    .getTime()));
                attrs.addAttribute("", "newValue", "", "", audit.getNewVal());
                attrs.addAttribute("", "oldValue", "", "", audit.getOldVal());

                //add current scenario Member to detail node
                if (svSession.getHide() != null
                    && svSession.getHide().length() > 0)
                {
                    // The scname attribute is written only when a hidden dimension is set. It
                    // matches the filtering branch above, where scName always equals the session
                    // scenario.
                    attrs.addAttribute("", "scname", "", "", scName);
                }
               
                m_xmlResponse.startElement("audit", attrs);

                m_xmlResponse.data("displayText", displayText);
                m_xmlResponse.data("members", members);

                m_xmlResponse.endElement("audit");
            }
            m_xmlResponse.endElement("audits");
            m_xmlResponse.submit();
        }
    }

    @Override
	public void writeDoGetDrillThroughReportsResponse(String sID,
        DTOut dtReport) throws Exception
    {

        // A missing report is answered with an exception, and no GetDrillThroughReports response
        // is started. This happens before the writer is checked for null.
        if (dtReport == null)
        {
            writeException(new EssException("NO_DT_REPORT_FOUND",
                EssGlobalStrings.NOARGS,
                5,
                5));

            return;
        }

        if (m_xmlResponse != null)
        {
            m_xmlResponse.startResponse("GetDrillThroughReports");
            m_xmlResponse.data("sID", sID);
            if (dtReport != null)
            {
                m_xmlResponse.data("authRequired", dtReport.getAuthRequired());
                m_xmlResponse.data("reports", dtReport.getReports());

                String dtURLs = dtReport.getDtURLs();
                // The template is written only for a non-empty URL string. Types depend on it, so
                // they are never written without a template.
                if (dtURLs != null && dtURLs.length() > 0)
                {
                    m_xmlResponse.data("template", dtURLs);
                    String types = dtReport.getTypes();
                    if (types != null && types.length() > 0)
                    {
                        m_xmlResponse.data("types", types);
                    }
                }
                m_xmlResponse.data("ids", dtReport.getId());

                Vector<Vector<EssDTReportProperty>> props = dtReport
                    .getProperties();
                writeProperties(props);

                String dtmsg = dtReport.getMessage();
                // The message element is left out when the message is null. An empty message is
                // still written.
                if (dtmsg != null)
                {
                    m_xmlResponse.data("message", dtmsg);
                }

            }
            m_xmlResponse.submit();
        }
    }

    private void writeProperties(
        Vector<Vector<EssDTReportProperty>> dtReportPropertyVector)
        throws Exception
    {
        if (dtReportPropertyVector == null)
        {
            return;
        }

        AttributesImpl attrs = null;
        for (int i = 0; i < dtReportPropertyVector.size(); i++)
        {
            attrs = new AttributesImpl();
            // The id is the zero-based position of the property group, for example 0, 1, 2 for
            // three groups.
            attrs.addAttribute("", "id", "", "", (new Integer(i)).toString());
            m_xmlResponse.startElement("properties", attrs);

            Vector<EssDTReportProperty> tmp = dtReportPropertyVector
                .elementAt(i);
            // A null group still produces an empty properties element, so the ids stay contiguous.
            if (tmp != null)
            {
                for (int j = 0; j < tmp.size(); j++)
                {
                    EssDTReportProperty elem = tmp
                        .elementAt(j);
                    // write out property nodes
                    writeDTProperty(elem);
                }
            }
            m_xmlResponse.endElement("properties");
        }
    }

    private void writeDTProperty(EssDTReportProperty prop)
        throws Exception
    {
        // prop must not be null. A null element inside a property group fails here.
        String name = prop.getName();
        String description = prop.getDescription();

        m_xmlResponse.startElement("property");
        m_xmlResponse.data("name", name);
        m_xmlResponse.data("description", description);
        // the type is always reported as string
        m_xmlResponse.data("type", "string");

        m_xmlResponse.endElement("property");
    }

    @Override
    public void writeDoExecuteDTReportResponse(String sID,
        DTExecuteReportOut dtReport)
        throws Exception
    {
        if (dtReport == null)
        {

            writeException(new EssException("NULL_EXECUTE_DTREPORT",
                EssGlobalStrings.NOARGS,
                5,
                5));

            return;
        }

        if (m_xmlResponse != null)
        {
            writeExecuteDTReportResponse("ExecuteDrillThroughReport",
                sID,
                dtReport);
        }
    }

    @Override
    public void writeEnumBusinessRulesResponse(String sID,
        IProvider.RuleAndParam[] rulesAndParams)
        throws Exception
    {
        // A null rule array returns without starting or submitting any response.
        if (rulesAndParams == null || m_xmlResponse == null)
        {
            return;
        }

        m_xmlResponse.startResponse("EnumBusinessRules");

        m_xmlResponse.data("sID", sID);
        m_xmlResponse.startElement("rules");
        if (rulesAndParams != null)
        {
            for (int j = 0; j < rulesAndParams.length; j++)
            {
                // The runtime-prompt flag is written as "1" or "0".
                writeList("type",
                    rulesAndParams[j].type,
                    "rtp",
                    rulesAndParams[j].params ? "1" : "0",
                    "rule",
                    SvUtil.getStringArray(rulesAndParams[j].name),
                    false);
            }
        }
        m_xmlResponse.endElement("rules");
        m_xmlResponse.submit();
    }

    @Override
    public void writeEnumRunTimePromptsResponse(String sID,
        IProvider.RunTimePrompt[] rtps)
        throws Exception
    {
        if (rtps == null || m_xmlResponse == null)
        {
            return;
        }

        m_xmlResponse.startResponse("EnumRunTimePrompts");
        m_xmlResponse.data("sID", sID);
        m_xmlResponse.startElement("prompts");
        for (IProvider.RunTimePrompt current : rtps)
        {
            m_xmlResponse.startElement("rtp");
            m_xmlResponse.data("name", current.name);
            m_xmlResponse.data("description", current.description);
            m_xmlResponse.data("allowMissing", String
                .valueOf(current.allowMissing));
            m_xmlResponse.data("hidePrompt", String
                .valueOf(current.hidePrompt));
            // A prompt with no type gets only its name, description and flags, with no typed
            // default element.
            if (current.type != null)
            {
                if (current.type.equalsIgnoreCase("member"))
                { // plain prompt or dimension member list
                    // A member prompt with no dimension is written exactly like a string prompt.
                    if (current.dimension == null)
                    { // no dimension: written as a string
                        m_xmlResponse.startElement("string");
                        m_xmlResponse.data("default", current.defVal);
                        m_xmlResponse.endElement("string");
                    }
                    else
                    { // dim
                        // startList is used here and is closed with endList on "member", not with
                        // endElement, so both calls must use the same tag.
                        m_xmlResponse.startList("dim",
                            current.dimension,
                            "choice",
                            current.choice,
                            "member");
                        m_xmlResponse.data("default", current.defVal);
                        m_xmlResponse.endList("member");
                    }
                }
                else if (current.type.equalsIgnoreCase("string"))
                {
                    m_xmlResponse.startElement("string");
                    m_xmlResponse.data("default", current.defVal);
                    m_xmlResponse.endElement("string");
                }
                else if (current.type.equalsIgnoreCase("number"))
                {
                    m_xmlResponse.startElement("real");
                    m_xmlResponse.data("default", current.defVal);
                    m_xmlResponse.endElement("real");
                }
                else if (current.type.equalsIgnoreCase("date"))
                {
                    m_xmlResponse.startElement("date");
                    m_xmlResponse.data("default", current.defVal);
                    m_xmlResponse.endElement("date");
                }
                else
                {
                    // Any other type name is used directly as the element tag, so it must be a
                    // valid XML name.
                    m_xmlResponse.startElement(current.type);
                    m_xmlResponse.data("default", current.defVal);
                    m_xmlResponse.endElement(current.type);
                }
            }
            m_xmlResponse.endElement("rtp");
        }
        m_xmlResponse.endElement("prompts");
        m_xmlResponse.submit();
    }

    @Override
    public void writeLaunchBusinessRulesResponse(
        EssCalcStatus calcStatus)
        throws Exception
    {
        if (m_xmlResponse != null)
        {
            m_xmlResponse.startResponse("LaunchBusinessRule");
            // calcStatus and its list of calc infos are dereferenced without a check, so neither
            // may be null.
            List<EssCalcInfo> messages = calcStatus.getCalcInfos();
            writeCalcInfos(messages);

            m_xmlResponse.submit();
        }
    }

    @Override
    public void writeUpdateSolveOrderResponse(String sID)
        throws Exception
    {
        if (m_xmlResponse != null)
        {
            m_xmlResponse.startResponse("updateSolveOrder");
            m_xmlResponse.data("sID", sID);
            m_xmlResponse.submit();
        }
    }

    @Override
    public void writeExecuteCalcScriptAsStringResponse(
        EssCalcStatus calcStatus)
        throws Exception
    {
        if (m_xmlResponse != null)
        {
            m_xmlResponse.startResponse("ExecuteCalcScriptAsString");
            List<EssCalcInfo> messages = calcStatus.getCalcInfos();
            writeCalcInfos(messages);
            m_xmlResponse.submit();
        }
    }

    private void writeCalcInfos(List<EssCalcInfo> essCalcInfos)
        throws Exception
    {
        m_xmlResponse.startElement("calcInfos");
        // Null entries are dropped before writing. The try/catch is needed because a forEach
        // lambda cannot throw the checked Exception from createCalcResponse. A failing entry is
        // logged and the remaining entries are still written.
        essCalcInfos.stream().filter(Objects::nonNull).forEach(calcInfo -> {
            try
            {
                createCalcResponse(calcInfo);
            }
            catch (Exception e)
            {
                EssLogger.writeException(e);
            }
        });
        m_xmlResponse.endElement("calcInfos");

    }

    private void createCalcResponse(EssCalcInfo calcInfo)
        throws Exception
    {
        AttributesImpl attr = new AttributesImpl();
        attr.addAttribute("", "type", "", "", String.valueOf(calcInfo
            .getInfoType()));
        m_xmlResponse.startElement("calcInfo", attr);
        m_xmlResponse.data("info", calcInfo.getInfo());
        m_xmlResponse.endElement("calcInfo");
    }

    @Override
    public void writeGetCalcScriptAsStringResponse(String sID,
        String calcResponse)
        throws Exception
    {
        if (m_xmlResponse != null)
        {
            m_xmlResponse.startResponse("ExecuteCalcScriptAsString");
            m_xmlResponse.data("sID", sID);
            m_xmlResponse.data("calcScriptContent", calcResponse);
            m_xmlResponse.submit();
        }
    }

    @Override
    public void writeGetBusinessRuleStatusResponse(String[] status)
        throws Exception
    {
        if (m_xmlResponse != null)
        {
            m_xmlResponse.startResponse("GetBusinessRuleStatus");
            // The status array must hold at least three entries, in the order status, message,
            // info. A null entry is written as an empty string.
            m_xmlResponse.data("status", status[0] == null ? "" : status[0]);
            m_xmlResponse.data("message", status[1] == null ? "" : status[1]);
            m_xmlResponse.data("info", status[2] == null ? "" : status[2]);
            m_xmlResponse.submit();
        }

    }

    @Override
    public void writeKillResponse()
        throws Exception
    {
        if (m_xmlResponse != null)
        {
            m_xmlResponse.startResponse("kill");
            m_xmlResponse.submit();
        }
    }

    @Override
    public void writeLogoutResponse()
        throws Exception
    {
        if (m_xmlResponse != null)
        {
            m_xmlResponse.startResponse("Logout");
            m_xmlResponse.submit();
        }
    }

    @Override
    public void writeGetLogLevelResponse(String sID, String name)
        throws Exception
    {
        if (m_xmlResponse != null)
        {
            m_xmlResponse.startResponse("GetLogLevel");
            m_xmlResponse.data("sID", sID);
            m_xmlResponse.data("level", name);
            m_xmlResponse.submit();
        }
    }

    @Override
    public void writeGetProviderPropertiesResponse(String sID, String[] keys) throws Exception
    {
        if (m_xmlResponse != null)
        {
            m_xmlResponse.startResponse("GetProviderProperties");
            m_xmlResponse.data("sID", sID);

            // Only the requested keys are loaded. Properties.getProperty returns null for any key
            // that is absent from the returned set, and that null is passed on to data.
            Properties systemProperties = RalnetiaProperties.getInstance().getSystemProperties(keys);

	     String sessionTimeout = systemProperties.getProperty("system.session.timeout");
            m_xmlResponse.data("sessionTimeOut", sessionTimeout);

	     String numOfRows = systemProperties.getProperty("service.olap.dataQuery.grid.maxRows");
            m_xmlResponse.data("numberOfRows", numOfRows);

            String numOfCols = systemProperties.getProperty("service.olap.dataQuery.grid.maxColumns");
            m_xmlResponse.data("numberOfColumns", numOfCols);

	     String forceClientUpgrade = systemProperties.getProperty("smartview.webservice.autodeploy.force");
            m_xmlResponse.data("forceClientUpgrade", forceClientUpgrade);

            String warnClientUpgrade = systemProperties.getProperty("smartview.webservice.autodeploy.warn");
            m_xmlResponse.data("warnClientUpgrade", warnClientUpgrade);

            String smartServiceLogFile = systemProperties.getProperty("system.log.file.enable");
            m_xmlResponse.data("enableProviderLogging", smartServiceLogFile);

	     String smartServiceLogFileName = systemProperties.getProperty("system.log.file.name");
            m_xmlResponse.data("logFile", smartServiceLogFileName);

	     String smartServiceLogLevel = systemProperties.getProperty("system.log.level");
            m_xmlResponse.data("logLevel", smartServiceLogLevel);

	     String smartServiceTrace = systemProperties.getProperty("system.log.trace.enable");
            m_xmlResponse.data("enableProviderTracing", smartServiceTrace);

            String smartServiceConsole = systemProperties.getProperty("system.log.console.enable");
            m_xmlResponse.data("enableProviderConsole", smartServiceConsole);

            m_xmlResponse.submit();
        }
    }

    @Override
    public void writeSetProviderPropertiesResponse(IProviderAdmin admin, String sID, Properties props)
        throws Exception
    {
        if (m_xmlResponse != null)
        {
            m_xmlResponse.startResponse("SetProviderProperties");
            m_xmlResponse.data("sID", sID);
            // The response is started and sID is written before the update is attempted. A failure
            // is written into this same response and is not rethrown, so submit runs whether or
            // not the properties were applied.
            try
            {
                admin.setSystemProperties(props);
            }
            catch (Exception ex)
            {
                writeException(ex);
            }
            m_xmlResponse.submit();
        }
    }

    @Override
    public void writeSetClientInstallLocationResponse(String sID)
        throws Exception
    {
        if (m_xmlResponse != null)
        {
            m_xmlResponse.startResponse("SetClientInstallLocation");
            m_xmlResponse.data("sID", sID);
            m_xmlResponse.submit();
        }
    }

    @Override
    public void writeSetLogFileEnableResponse(String sID)
        throws Exception
    {
        if (m_xmlResponse != null)
        {
            m_xmlResponse.startResponse("SetLogFileEnable");
            m_xmlResponse.data("sID", sID);
            m_xmlResponse.submit();
        }
    }

    @Override
    public void writeGetLogFileEnableResponse(String sID, String name)
        throws Exception
    {
        if (m_xmlResponse != null)
        {
            m_xmlResponse.startResponse("GetLogFileEnable");
            m_xmlResponse.data("sID", sID);
            m_xmlResponse.data("name", name);
            m_xmlResponse.submit();
        }
    }

    @Override
    public void writeSetLogFileNameResponse(String sID)
        throws Exception
    {
        if (m_xmlResponse != null)
        {
            m_xmlResponse.startResponse("SetLogFileName");
            m_xmlResponse.data("sID", sID);
            m_xmlResponse.submit();
        }
    }

    @Override
    public void writeGetLogFileNameResponse(String sID, String name)
        throws Exception
    {
        if (m_xmlResponse != null)
        {
            m_xmlResponse.startResponse("GetLogFileName");
            m_xmlResponse.data("sID", sID);
            m_xmlResponse.data("name", name);
            m_xmlResponse.submit();
        }
    }

    @Override
    public void writeSetLogConsoleEnableResponse(String sID)
        throws Exception
    {
        if (m_xmlResponse != null)
        {
            m_xmlResponse.startResponse("SetLogConsoleEnable");
            m_xmlResponse.data("sID", sID);
            m_xmlResponse.submit();
        }
    }

    @Override
    public void writeGetLogConsoleEnableResponse(String sID, String name)
        throws Exception
    {
        if (m_xmlResponse != null)
        {
            m_xmlResponse.startResponse("GetLogConsoleEnable");
            m_xmlResponse.data("sID", sID);
            m_xmlResponse.data("name", name);
            m_xmlResponse.submit();
        }
    }

    @Override
    public void writeSetTraceEnableResponse(String sID)
        throws Exception
    {
        if (m_xmlResponse != null)
        {
            m_xmlResponse.startResponse("SetTraceEnable");
            m_xmlResponse.data("sID", sID);
            m_xmlResponse.submit();
        }
    }

    @Override
    public void writeGetTraceEnableResponse(String sID, String name)
        throws Exception
    {
        if (m_xmlResponse != null)
        {
            m_xmlResponse.startResponse("GetTraceEnable");
            m_xmlResponse.data("sID", sID);
            m_xmlResponse.data("name", name);
            m_xmlResponse.submit();
        }
    }

    @Override
    public void writeDoChangePasswordResponse(String sID)
        throws Exception
    {
        if (m_xmlResponse != null)
        {
            m_xmlResponse.startResponse("ChangePassword");
            m_xmlResponse.data("sID", sID);
            m_xmlResponse.submit();
        }
    }

    /**
     * Writes member properties, and optionally the attribute lists, for the members in
     * memberInfos. A null memberInfos writes nothing.
     */
    private void writeMemberInfos(MemberInfos memberInfos, HashSet<String> clientMemberAttrs, boolean varyingAttribs)
        throws SAXException
    {
        if (memberInfos != null)
        {
            XMLResponse xml = m_xmlResponse;
            AttributesImpl enc = new AttributesImpl();
            // Each attribute entry carries enc="1".
            enc.addAttribute("", "enc", "", "", "1");

            xml.startElement("properties");

            // An empty attribute set means the client asked for nothing specific, so categories
            // and hierarchy are written. A non-empty set writes them only when named. The set must
            // not be null.
            if (clientMemberAttrs.isEmpty() || clientMemberAttrs.contains("CATEGORY"))
            {
                xml.data("categories", SvUtil.getSeperatedString(memberInfos.getCategory()));
            }

            xml.data("childCount", SvUtil.getSeperatedString(memberInfos.getChildCount()));

            if (clientMemberAttrs.isEmpty() || clientMemberAttrs.contains("HIERARCHY"))
            {
                xml.data("hierarchy", SvUtil.getSeperatedString(memberInfos.getHierarchyType()));
            }

            xml.data("levels", SvUtil.getSeperatedString(memberInfos.getLevel()));
            xml.data("unique", SvUtil.getSeperatedString(memberInfos.getUnique()));
            xml.data("share", SvUtil.getSeperatedString(memberInfos.getShare()));
            xml.data("consolid", SvUtil.getSeperatedString(memberInfos.getConsolidation()));
            xml.data("storageCategory", SvUtil.getSeperatedString(memberInfos.getStorageCategory()));
            xml.data("linkedAttrAttachLevel", SvUtil.getSeperatedString(memberInfos.getLinkedAttrAttachLevel()));
            xml.data("attrAssocLevel", SvUtil.getSeperatedString(memberInfos.getAttrAssocLevel()));

            xml.endElement("properties");

            // Attributes are written only when "ATTRIBUTES" is named explicitly, so an empty set
            // does not include them. The attribute list must not be null. An empty list writes
            // none of the four list elements.
            if (clientMemberAttrs.contains("ATTRIBUTES"))
            {
                Attribute[] list = memberInfos.getAttribList();
                if (list.length > 0)
                {
                    xml.startElement("attribList");

                    // The name, type, value and varying lists are written in the same index order.
                    // The i-th entry of each list therefore describes the same attribute, and
                    // reordering one loop would break that pairing.
                    for (int i = 0; i < list.length; i++)
                    {
                        xml.dataElement("attribs", enc, SvUtil.getSeperatedString(list[i].getName()));
                    }

                    xml.endElement("attribList");

                    xml.startElement("attribTypeList");

                    for (int i = 0; i < list.length; i++)
                    {
                        xml.dataElement("attribTypes", enc, SvUtil.getSeperatedString(list[i].getType()));
                    }

                    xml.endElement("attribTypeList");

                    xml.startElement("attribValueList");

                    for (int i = 0; i < list.length; i++)
                    {
                        xml.dataElement("attribValues", enc, SvUtil.getSeperatedString(list[i].getVal()));
                    }

                    xml.endElement("attribValueList");

                    // The varying-attribute list is written only when the caller requests it, and
                    // only after the other three lists.
                    if (varyingAttribs)
                    {
                        xml.startElement("attribVaryingList");

                        for (int i = 0; i < list.length; i++)
                        {
                            xml.dataElement("isAttribVarying", enc, SvUtil.getSeperatedString(list[i].getVaryingAttr()));
                        }

                        xml.endElement("attribVaryingList");
                    }
                }
            }
        }
    }

}
