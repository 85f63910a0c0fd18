package com.ralnetia.smartview.xml;
import com.ralnetia.api.metadata.EssMemberProperties;
import com.ralnetia.smartview.grid.Grid;
import com.ralnetia.smartview.grid.SmartListEnumeration;
import com.ralnetia.smartview.grid.VADimsWithType;
import com.ralnetia.smartview.grid.VAPerspective;
import com.ralnetia.smartview.jconnector.IResponse;
import com.ralnetia.smartview.mdx.Attribute;
import com.ralnetia.smartview.provider.MemberInfo;
import com.ralnetia.smartview.util.TimeMe;
import com.ralnetia.smartview.xml.vo.DataCellInfo;
import com.ralnetia.smartview.xml.vo.DescriptionOut;
import com.ralnetia.smartview.xml.vo.FindMemberIn;
import com.ralnetia.smartview.xml.vo.LRO;
import com.ralnetia.smartview.xml.vo.LinkedPartition;
import com.ralnetia.smartview.xml.vo.SAPVariable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Writes IResponse requests and responses as XML through m_xmlResponse. A top-level writer opens
 * with startRequest or startResponse and closes with submit. Fragment writers such as the
 * smart-list, perspective and dips writers do not submit, so they must run while an outer response
 * is still open.
 */
public class XmlRequestResponse
    implements IResponse
{

    /**
     * Most writers emit nothing while this is null. The smart-list, dips, member-info and
     * data-cell writers use it without that check.
     */
    private XMLResponse m_xmlResponse;
    public static final String LRO = "LRO";

    @Override
    public void writeFindMemberRequest(String sessionId, FindMemberIn memberIn, String cube, String name)
        throws Exception
    {
        if (m_xmlResponse != null)
        {
            m_xmlResponse.startRequest("FindMember");
            m_xmlResponse.data("sID", sessionId);
            m_xmlResponse.data("cube", cube);
            m_xmlResponse.data("name", name);
            m_xmlResponse.data("dim", memberIn.getDim());
            m_xmlResponse.data("mbr", memberIn.getMbr());
            m_xmlResponse.data("alsTbl", memberIn.getAlsTbl());
            m_xmlResponse.submit();
        }
    }

    @Override
    public void writeGetGlobalRolesRequest(String sessionId, String user, String passwd, String sso)
        throws Exception
    {
        if (m_xmlResponse != null)
        {
            m_xmlResponse.startRequest("GetGlobalRoles");
            m_xmlResponse.data("sID", sessionId);
            m_xmlResponse.data("usr", user);
            m_xmlResponse.data("pwd", passwd);
            // sso is sent only when it contains non-whitespace text. Otherwise the element is left
            // out entirely rather than sent empty.
            if (sso != null && sso.trim().length() > 0)
                m_xmlResponse.data("sso", sso);
            m_xmlResponse.submit();
        }
    }

    @Override
    public void writeListAppsForUserRequest(String sessionId, String user, String passwd, String sso)
        throws Exception
    {
        if (m_xmlResponse != null)
        {
            m_xmlResponse.startRequest("ListAppsForUser");
            m_xmlResponse.data("sID", sessionId);
            m_xmlResponse.data("usr", user);
            m_xmlResponse.data("pwd", passwd);
            // sso is sent only when it contains non-whitespace text. Otherwise the element is left
            // out entirely rather than sent empty.
            if (sso != null && sso.trim().length() > 0)
                m_xmlResponse.data("sso", sso);
            m_xmlResponse.submit();
        }
    }

    @Override
    public void writeSAPVariabels(SAPVariable vars[])
        throws Exception
    {
        if (m_xmlResponse != null)
        {
            m_xmlResponse.startResponse("GetSAPVariables");
            m_xmlResponse.startElement("variables");
            // A null array still produces an empty variables element, so the response shape does
            // not change.
            if (vars != null)
            {
                int size = vars.length;
                for (int i = 0; i < size; i++)
                    writeVariable(i, vars[i]);

            }
            m_xmlResponse.endElement("variables");
            m_xmlResponse.submit();
        }
    }

    private void writeVariables(SAPVariable vars[])
        throws Exception
    {
        m_xmlResponse.startElement("variables");
        if (vars != null)
        {
            int size = vars.length;
            for (int i = 0; i < size; i++)
                writeVariable(i, vars[i]);

        }
        m_xmlResponse.endElement("variables");
    }

    private void writeVariable(int i, SAPVariable var)
        throws Exception
    {
        m_xmlResponse.startElement("variable");
        m_xmlResponse.data("APP_NAME", var.getAppName());
        m_xmlResponse.data("CUBE_NAME", var.getDbName());
        m_xmlResponse.data("VAR_NAME", var.getName());
        m_xmlResponse.data("VAR_CAPTION", var.getCaption());
        m_xmlResponse.data("VAR_UID", var.getUID());
        // The empty-string concatenation turns numeric fields into their decimal text.
        m_xmlResponse.data("VAR_ORDINAL", "" + var.getOrdinal());
        m_xmlResponse.data("VAR_TYPE", "" + var.getType());
        m_xmlResponse.data("VAR_DATA_TYPE", "" + var.getDataType());
        m_xmlResponse.data("CHR_MAX_LEN", "" + var.getCharMaxLength());
        m_xmlResponse.data("VAR_PROC_TYPE", "" + var.getProcessingType());
        m_xmlResponse.data("VAR_SELEC_TYPE", "" + var.getSelectionType());
        m_xmlResponse.data("VAR_ENTRY_TYPE", "" + var.getEntryType());
        m_xmlResponse.data("REF_DIM", var.getReferenceDim());
        m_xmlResponse.data("REF_HRY", var.getReferenceHierarchy());
        m_xmlResponse.data("DFLT_LOW_CAP", var.getDefaultLowCaption());
        m_xmlResponse.data("DFLT_HIGH_CAP", var.getDefaultHighCaption());
        m_xmlResponse.endElement("variable");
    }

    @Override
    public void writeSmartListEnumsResponse(Vector smartListEnums)
        throws Exception
    {
        m_xmlResponse.startElement("enumerations");
        String smartListTxts[] = null;
        // A null vector is treated as empty, so only the enclosing enumerations element is
        // written.
        int listLen = smartListEnums != null ? smartListEnums.size() : 0;
        for (int i = 0; i < listLen; i++)
        {
            SmartListEnumeration list = (SmartListEnumeration)smartListEnums.get(i);
            AttributesImpl attributes = new AttributesImpl();
            // The smart list name serves as both id and name.
            attributes.addAttribute("", "id", "", "", list.getSmartListName());
            attributes.addAttribute("", "name", "", "", list.getSmartListName());
            m_xmlResponse.startElement("enumeration", attributes);
            // The same enum texts feed both names and labels, so the two lists always match in
            // length and content.
            smartListTxts = list.getEnumTxts();
            writeList("names", smartListTxts);
            writeList("labels", smartListTxts);
            writeList("vals", list.getEnumIds());
            m_xmlResponse.data("missingLabel", list.getMissingText());
            m_xmlResponse.data("gridMissingLabelType", list.getOutOfRangeText());
            m_xmlResponse.endElement("enumeration");
        }

        m_xmlResponse.endElement("enumerations");
    }

    @Override
    public void writeGetVADimsWithAssocIndepMbrs(String sessionId, ArrayList dimsWithType, HashMap hmIndepMbrs)
        throws Exception
    {
        int maxIndepMbrs = 0;
        // hmIndepMbrs must hold at least one key. The array under the first key the map yields
        // sets the cap on every independent-member list. HashMap order is unspecified, so the
        // first key is whichever keySet returns first. If that key maps to null, the cap stays 0.
        String astTmp[] = (String[])((String[])(String[])hmIndepMbrs.get(((String[])(String[])hmIndepMbrs.keySet().toArray(new String[0]))[0]));
        boolean overflow = false;
        if (astTmp != null)
            maxIndepMbrs = astTmp.length;
        if (m_xmlResponse != null)
        {
            m_xmlResponse.startResponse("getVADimsWithAssocIndepMbrs");
            m_xmlResponse.data("sID", sessionId);
            m_xmlResponse.data("overflow", overflow ? String.valueOf(maxIndepMbrs) : "0");
            m_xmlResponse.startElement("VADimList");
            for (int i = 0; i < dimsWithType.size(); i++)
            {
                VADimsWithType vaDimsTyp = (VADimsWithType)dimsWithType.get(i);
                AttributesImpl attributes = new AttributesImpl();
                attributes.addAttribute("", "name", "", "", vaDimsTyp.getVarAttrNAme());
                m_xmlResponse.startElement("VADim", attributes);
                writeList("assocIDName", vaDimsTyp.getVADims());
                writeList("assocIDType", vaDimsTyp.getType());
                m_xmlResponse.endElement("VADim");
            }

            m_xmlResponse.endElement("VADimList");
            m_xmlResponse.startElement("IndepMbrsList");
            String dimTmp[] = (String[])((String[])(String[])hmIndepMbrs.keySet().toArray(new String[0]));
            String indpMbrs[] = null;
            String finalIndepMbrs[] = null;
            for (int i = 0; i < dimTmp.length; i++)
            {
                indpMbrs = (String[])(String[])hmIndepMbrs.get(dimTmp[i]);
                finalIndepMbrs = indpMbrs;
                // Longer lists are cut to the cap, and shorter or null lists pass through
                // unchanged. With a cap of 3, a list of 5 keeps its first 3 entries. With a cap of
                // 0, every non-null list is written empty.
                if (indpMbrs != null && indpMbrs.length > maxIndepMbrs)
                    finalIndepMbrs = Arrays.copyOfRange(indpMbrs, 0, maxIndepMbrs);
                writeList("dim", dimTmp[i], "IndepMbrs", finalIndepMbrs);
            }

            m_xmlResponse.endElement("IndepMbrsList");
            m_xmlResponse.submit();
        }
    }

    @Override
    public void writePerspective(String perspectiveType, Vector vaPerspectiveInfo)
        throws Exception
    {
        if (m_xmlResponse != null)
        {
            // A null type is treated as "Reality". Reality, in any letter case, is written as an
            // empty element, and vaPerspectiveInfo is ignored.
            String perspectiveType_local = "Reality";
            if (perspectiveType != null)
                perspectiveType_local = perspectiveType;
            AttributesImpl attributes = new AttributesImpl();
            attributes.addAttribute("", "type", "", "", perspectiveType_local);
            if (perspectiveType_local.equalsIgnoreCase("Reality"))
                m_xmlResponse.emptyElement("perspective", attributes);
            else
            {
                m_xmlResponse.startElement("perspective", attributes);
                if (vaPerspectiveInfo != null)
                {
                    for (int i = 0; i < vaPerspectiveInfo.size(); i++)
                    {
                        VAPerspective vaPerspect = (VAPerspective)vaPerspectiveInfo.get(i);
                        writeList("name", vaPerspect.getVaName(), "VADim", vaPerspect.getAssocIndepMbrList());
                    }

                }
                m_xmlResponse.endElement("perspective");
            }
        }
    }

    @Override
    public void writeExecuteGridResponse(String sessionId, Grid grid)
        throws Exception
    {
        // The timing is printed only if the grid write returns normally. An exception skips the
        // print.
        TimeMe tm = new TimeMe("XmlRequestResponse.writeExecuteGridResponse");
        writeGridResponse("ExecuteGrid", sessionId, grid);
        tm.print();
    }

    public void writeDIPSInfoResponce(int dipsInfo[][])
        throws Exception
    {
        if (dipsInfo != null)
        {
            m_xmlResponse.startElement("dipsInfo");
            // An empty outer array still produces an empty dipsInfo element. A null array produces
            // nothing at all.
            if (dipsInfo.length > 0)
            {
                for (int i = 0; i < dipsInfo.length; i++)
                {
                    // Each row must have at least 7 entries. The output order is 6,4,0,1,2,3,5, so
                    // a row {a0..a6} is written as a6,a4,a0,a1,a2,a3,a5. Any entries past index 6
                    // stay null in the copy.
                    String dipsInfo_b[] = new String[dipsInfo[i].length];
                    dipsInfo_b[0] = "" + dipsInfo[i][6];
                    dipsInfo_b[1] = "" + dipsInfo[i][4];
                    dipsInfo_b[2] = "" + dipsInfo[i][0];
                    dipsInfo_b[3] = "" + dipsInfo[i][1];
                    dipsInfo_b[4] = "" + dipsInfo[i][2];
                    dipsInfo_b[5] = "" + dipsInfo[i][3];
                    dipsInfo_b[6] = "" + dipsInfo[i][5];
                    writeList("dips", dipsInfo_b);
                }

            }
            m_xmlResponse.endElement("dipsInfo");
        }
    }

    @Override
    public void writeGetDescriptionsResponse(DescriptionOut out)
        throws Exception
    {
        if (m_xmlResponse != null)
        {
            m_xmlResponse.startResponse("GetDescriptions");
            writeList("metadataErrors", out.getMetadataErrors());
            writeList("descriptions", out.getDescriptions());
            writeList("mbrs", out.getMembers());
            m_xmlResponse.submit();
        }
    }

    @Override
    public void writeMemberCombinationResponse(String memberCombinations[])
        throws Exception
    {
        if (m_xmlResponse != null)
        {
            m_xmlResponse.startResponse("GetMemberCombination");
            m_xmlResponse.startElement("MemberCombination");
            writeList("vals", memberCombinations);
            m_xmlResponse.endElement("MemberCombination");
            m_xmlResponse.submit();
        }
    }

    @Override
    public void writeListLROsResponse(Vector vctVals, String memberCombination[])
        throws Exception
    {
        if (m_xmlResponse != null)
        {
            m_xmlResponse.startResponse("ListLROs");
            m_xmlResponse.startElement("MemberCombination");
            writeList("vals", memberCombination);
            m_xmlResponse.endElement("MemberCombination");
            writeLRO(vctVals);
            m_xmlResponse.submit();
        }
    }

    private void writeLRO(Vector vLros)
        throws Exception
    {
        m_xmlResponse.startElement("LROs");
        // vLros must not be null. An empty vector yields an empty LROs element.
        for (int i = 0; i < vLros.size(); i++)
        {
            writeLRO((LRO)vLros.elementAt(i));
        }

        m_xmlResponse.endElement("LROs");
    }

    @Override
    public void writeAddLROResponse()
        throws Exception
    {
        if (m_xmlResponse != null)
        {
            m_xmlResponse.startResponse("AddLRO");
            m_xmlResponse.submit();
        }
    }

    @Override
    public void writeUpdateLROResponse()
        throws Exception
    {
        if (m_xmlResponse != null)
        {
            m_xmlResponse.startResponse("UpdateLRO");
            m_xmlResponse.submit();
        }
    }

    @Override
    public void writeDeleteLROResponse()
        throws Exception
    {
        if (m_xmlResponse != null)
        {
            m_xmlResponse.startResponse("DeleteLRO");
            m_xmlResponse.submit();
        }
    }

    @Override
    public void writeDeleteAllLROsResponse()
        throws Exception
    {
        if (m_xmlResponse != null)
        {
            m_xmlResponse.startResponse("DeleteAllLROs");
            m_xmlResponse.submit();
        }
    }

    @Override
    public void writeGetLROResponse(LRO lro)
        throws Exception
    {
        if (m_xmlResponse != null)
        {
            m_xmlResponse.startResponse("GetLRO");
            writeLRO(lro);
            m_xmlResponse.submit();
        }
    }

    @Override
    public void writeDrillAcrossResponse(String sessionId, Grid grid)
        throws Exception
    {
        if (m_xmlResponse != null)
        {
            m_xmlResponse.startResponse("DrillAcross");
            writeGrid(sessionId, grid);
            m_xmlResponse.submit();
        }
    }

    private void writeLRO(LRO lro)
        throws Exception
    {
        // A null LRO writes nothing, so a null entry in the list is silently skipped.
        if (lro != null)
        {
            AttributesImpl attributes = new AttributesImpl();
            // All four attributes are always written, and a null value becomes an empty string so
            // the attribute is never absent.
            attributes.addAttribute("", "id", "", "", lro.getId() != null ? lro.getId() : "");
            attributes.addAttribute("", "type", "", "", lro.getType() != null ? lro.getType() : "");
            attributes.addAttribute("", "usr", "", "", lro.getUser() != null ? lro.getUser() : "");
            attributes.addAttribute("", "modified", "", "", lro.getModified() != null ? lro.getModified() : "");
            m_xmlResponse.startElement("LRO", attributes);
            m_xmlResponse.data("name", lro.getName());
            m_xmlResponse.data("description", lro.getDescription());
            // The file element appears only when the LRO carries file content, and that content
            // goes out as base64 text.
            if (lro.getFile() != null)
                m_xmlResponse.data("file", lro.getFileBase64());
            // Linked partitions add their connection fields after the common LRO fields.
            if (lro instanceof LinkedPartition)
            {
                LinkedPartition lp = (LinkedPartition)lro;
                m_xmlResponse.data("user", lp.getUserName());
                m_xmlResponse.data("pwd", lp.getPassword());
                m_xmlResponse.data("server", lp.getOlapHostName());
                m_xmlResponse.data("app", lp.getAppName());
                m_xmlResponse.data("cube", lp.getCubeName());
            }
            m_xmlResponse.endElement("LRO");
        }
    }

    @Override
    public void writeGetMemberInfo(String sessionId, MemberInfo memberInfo)
        throws Exception
    {
        // memberInfo must not be null. When it has no member properties, nothing is started or
        // submitted.
        EssMemberProperties mbrProp = memberInfo.mbrProp;
        if (mbrProp != null)
        {
            m_xmlResponse.startResponse("GetMemberInformation");
            writeList("name", "Name", "property", new String[] {
                mbrProp.szMember
            });
            writeList("name", "Dim", "property", new String[] {
                mbrProp.szDimName
            });
            writeList("name", "Level", "property", new String[] {
                "" + mbrProp.usLevel
            });
            writeList("name", "Generation", "property", new String[] {
                "" + mbrProp.usGen
            });
            writeList("name", "Formula", "property", new String[] {
                mbrProp.formula
            });
            writeList("name", "Comment", "property", new String[] {
                mbrProp.szComment
            });
            writeList("name", "Udas", "property", mbrProp.udas);
            writeList("name", "ParentMbrName", "property", new String[] {
                mbrProp.ParentMbrName
            });
            writeList("name", "ChildMbrName", "property", new String[] {
                mbrProp.ChildMbrName
            });
            writeList("name", "PrevMbrName", "property", new String[] {
                mbrProp.PrevMbrName
            });
            writeList("name", "NextMbrName", "property", new String[] {
                mbrProp.NextMbrName
            });
            writeList("name", "Member", "property", new String[] {
                "" + mbrProp.hMbr
            });
            writeList("name", "Consolidation", "property", new String[] {
                "" + mbrProp.usConsolidation
            });
            writeList("name", "IsTwoPassCalcMbr", "property", new String[] {
                "" + mbrProp.fTwoPass
            });
            writeList("name", "IsExpenseMbr", "property", new String[] {
                "" + mbrProp.fExpense
            });
            // The currency conversion type and currency category are written together, and only
            // when usConversion is nonzero.
            if (mbrProp.usConversion != 0)
            {
                writeList("name", "CurrencyConversionType", "property", new String[] {
                    "" + mbrProp.usConversion
                });
                writeList("name", "CurrencyCategory", "property", new String[] {
                    mbrProp.szCurMember
                });
            }
            // The time balance option and its skip option are written together, and only when
            // usTimeBalance is nonzero.
            if (mbrProp.usTimeBalance != 0)
            {
                writeList("name", "TimeBalanceOption", "property", new String[] {
                    "" + mbrProp.usTimeBalance
                });
                writeList("name", "TimeBalanceSkipOption", "property", new String[] {
                    "" + mbrProp.usSkip
                });
            }
            writeList("name", "ShareOption", "property", new String[] {
                "" + mbrProp.usShare
            });
            writeList("name", "StorageType", "property", new String[] {
                "" + mbrProp.usStorage
            });
            writeList("name", "Category", "property", new String[] {
                "" + mbrProp.usCategory
            });
            writeList("name", "StorageCategory", "property", new String[] {
                "" + mbrProp.usStorageCategory
            });
            writeList("name", "ChildCount", "property", new String[] {
                "" + mbrProp.ulChildCount
            });
            writeList("name", "Attributed", "property", new String[] {
                "" + mbrProp.fAttributed
            });
            writeList("name", "RelDescendantPresent", "property", new String[] {
                "" + mbrProp.isRelDesc
            });
            writeList("name", "RelPartitionEnabled", "property", new String[] {
                "" + mbrProp.isRelPartEnabled
            });
            writeList("name", "MbrNumber", "property", new String[] {
                "" + mbrProp.mbrNumber
            });
            writeList("name", "DimNumber", "property", new String[] {
                "" + mbrProp.dimNumber
            });
            writeList("name", "DefaultAlias", "property", new String[] {
                mbrProp.defaultAlias
            });
            writeList("name", "IndependentDim", "property", new String[] {
                "" + mbrProp.fIndependentDim
            });
            writeList("name", "HierarchyType", "property", new String[] {
                "" + mbrProp.ucHierarchyType
            });
            writeList("name", "DimSolveOrder", "property", new String[] {
                "" + mbrProp.ucDimSolveOrder
            });
            writeList("name", "SolveOrder", "property", new String[] {
                "" + mbrProp.ucSolveOrder
            });
            writeList("name", "LastFormula", "property", new String[] {
                mbrProp.lastFormula
            });
            writeList("name", "UniqueName", "property", new String[] {
                mbrProp.szUniqueName
            });
            writeList("name", "IsDuplicateName", "property", new String[] {
                "" + mbrProp.fNonUniqueName
            });
            writeList("name", "MemberId", "property", new String[] {
                mbrProp.szMemberId
            });
            writeList("name", "OrigMember", "property", new String[] {
                mbrProp.szOrigMember
            });
            writeList("name", "IsFlowType", "property", new String[] {
                "" + mbrProp.fFlow
            });
            writeList("name", "AggLevel", "property", new String[] {
                "" + mbrProp.aggLevel
            });
            writeList("name", "FormatString", "property", new String[] {
                mbrProp.szFormatString
            });
            // Attribute must hold at least one element here.
            if (mbrProp.usCategory == 6)
            {
                writeList("name", "AttributeType", "property", new String[] {
                    "" + mbrProp.Attribute[0]
                });
                writeList("name", "AttrAssocnLevel", "property", new String[] {
                    "" + mbrProp.attrAssocnLevel
                });
                if (mbrProp.usStorageCategory == 15)
                    writeList("name", "LinkedAttrAttachLevel", "property", new String[] {
                        "" + mbrProp.linkedAttrAttachLevel
                    });
            }
            // Alias names and alias tables are nested under one property named Aliases and are
            // paired by position.
            if (mbrProp.aliases != null && mbrProp.aliases.length > 0)
            {
                AttributesImpl attributes = new AttributesImpl();
                attributes.addAttribute("", "name", "", "", "Aliases");
                m_xmlResponse.startElement("property", attributes);
                writeList("name", "AliasNames", "property", mbrProp.aliases);
                writeList("name", "AliasTables", "property", memberInfo.correspAliasTables);
                m_xmlResponse.endElement("property");
            }
            // Attribute details are nested under one property named Attributes. attributesInfo
            // must be non-null whenever fAttributed is set.
            if (mbrProp.fAttributed)
            {
                AttributesImpl attributes = new AttributesImpl();
                attributes.addAttribute("", "name", "", "", "Attributes");
                m_xmlResponse.startElement("property", attributes);
                // Each attributesInfo row holds the member at [0], the dimension at [1] and the
                // type at [2], and needs at least 3 entries. The rows are turned into three
                // parallel lists. For example, rows {{"m1","d1","t1"},{"m2","d2","t2"}} give
                // AttributeMbrs [m1,m2], AttributeDims [d1,d2] and AttributeTypes [t1,t2].
                String attrMbr[] = new String[memberInfo.attributesInfo.length];
                String attrDim[] = new String[memberInfo.attributesInfo.length];
                String attrType[] = new String[memberInfo.attributesInfo.length];
                for (int i = 0; i < memberInfo.attributesInfo.length; i++)
                {
                    attrMbr[i] = memberInfo.attributesInfo[i][0];
                    attrDim[i] = memberInfo.attributesInfo[i][1];
                    attrType[i] = memberInfo.attributesInfo[i][2];
                }

                writeList("name", "AttributeMbrs", "property", attrMbr);
                writeList("name", "AttributeDims", "property", attrDim);
                writeList("name", "AttributeTypes", "property", attrType);
                m_xmlResponse.endElement("property");
            }
            m_xmlResponse.submit();
        }
    }

    @Override
    public void writeGetDataCellInfo(String sessionId, DataCellInfo dataCellInfo)
        throws Exception
    {
        if (dataCellInfo != null)
        {
            m_xmlResponse.startResponse("GetDataCellInformation");
            m_xmlResponse.startElement("SolveOrderInfo");
            // The display values contain literal double quotes, which become part of the attribute
            // text.
            writeList("display", "\"Member in POV\"", "dynamicMbrPOV", dataCellInfo.members);
            writeList("display", "\"Solve Order\"", "solveOrder", dataCellInfo.solveOrders);
            writeList("display", "\"Operation\"", "operation", dataCellInfo.aggregations);
            m_xmlResponse.endElement("SolveOrderInfo");
            m_xmlResponse.data("result", dataCellInfo.result);
            m_xmlResponse.submit();
        }
    }

}
