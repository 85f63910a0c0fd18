package com.ralnetia.smartview.xml;

import com.ralnetia.api.base.EssException;
import com.ralnetia.api.metadata.EssMemberProperties;
import com.ralnetia.api.session.EssGlobalStrings;
import com.ralnetia.smartview.grid.APIDimension;
import com.ralnetia.smartview.grid.ColSuppression;
import com.ralnetia.smartview.grid.Dimension;
import com.ralnetia.smartview.grid.Grid;
import com.ralnetia.smartview.grid.GridPrimitives;
import com.ralnetia.smartview.grid.Preference;
import com.ralnetia.smartview.grid.Range;
import com.ralnetia.smartview.grid.RowSuppression;
import com.ralnetia.smartview.grid.Slice;
import com.ralnetia.smartview.grid.Suppression;
import com.ralnetia.smartview.grid.UsageType;
import com.ralnetia.smartview.grid.ZoomIn;
import com.ralnetia.smartview.jconnector.IResponse;
import com.ralnetia.smartview.provider.SVSession;
import com.ralnetia.smartview.util.SvUtil;
import com.ralnetia.smartview.util.TimeMe;
import com.ralnetia.smartview.xml.vo.DTExecuteReportOut;
import com.ralnetia.smartview.xml.vo.Filter;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.Vector;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Writes Smart View XML responses through m_xmlResponse. When that is null the write methods
 * produce no output.
 */
public class XmlRequestResponse implements IResponse {

    private XMLResponse m_xmlResponse;

    private TimeMe requestTime = null;

    private void writeGridResponse(String responseName, String sessionId, Grid grid) throws Exception {
        TimeMe generateResponse = new TimeMe("XmlRequestResponse.writeGridResponse");
        if (requestTime != null) {
            requestTime.addTimeStamp("GENERATE_RESPONSE", generateResponse.getTime());
        }

        // A null grid writes the exception and then still sends a response holding only the
        // session id and the profile.
        if (grid == null) {
            writeException(new EssException("NULL_GRID", EssGlobalStrings.NOARGS, 5, 5));
        }
        // With no XML response attached nothing is written, but the timing logs are still printed.
        if (m_xmlResponse != null) {
            m_xmlResponse.startResponse(responseName);
            m_xmlResponse.data("sID", sessionId);
            if (grid != null) {
                writeGrid(sessionId, grid);

                if (grid.getWarningMessage() != null) {
                    m_xmlResponse.data("message", grid.getWarningMessage());
                }
            }
            writeProfile();
            m_xmlResponse.submit();
        }
        if (requestTime != null) {
            requestTime.printLogs();
        }
    }

    private void writeExecuteDTReportResponse(String responseName, String sessionId, DTExecuteReportOut output) throws Exception {
        TimeMe generateResponse = new TimeMe("XmlRequestResponse.writeGridResponse");
        if (requestTime != null) {
            requestTime.addTimeStamp("GENERATE_RESPONSE", generateResponse.getTime());
        }
        if (m_xmlResponse != null) {
            m_xmlResponse.startResponse(responseName);
            m_xmlResponse.data("sID", sessionId);
            String dtReportLocation = output.getURL();
            Grid grid = output.getGrid();
            // With neither a URL nor a grid, the exception is written and the response is still
            // sent with only the session id and the profile.
            if (dtReportLocation == null && grid == null) {
                writeException(new EssException("NULL_EXECUTE_DTREPORT", EssGlobalStrings.NOARGS, 5, 5));
            }
            if (dtReportLocation != null) {
                m_xmlResponse.data("dtURL", dtReportLocation);
            }
            if (grid != null) {
                // Passing true changes which ranges the slice returns for this report output.
                writeGrid(sessionId, grid, true);
            }
            writeProfile();
            m_xmlResponse.submit();
        }
        generateResponse.print();
    }

    private void writeGrid(String sessionId, Grid grid) throws Exception {
        writeGrid(sessionId, grid, false);
    }

    private void writeGrid(String sessionId, Grid grid, boolean excelAdPrintRequested) throws Exception {
        // Elements are written in a fixed order: dims, preferences, perspective, slices. The
        // wrapper elements are written even when their content is null.
        m_xmlResponse.startElement("grid");
        // A missing cube is written as an empty string and a missing grid type as "0".
        m_xmlResponse.data("cube", grid.getCube() == null ? "" : grid.getCube());
        m_xmlResponse.data("gridType", grid.getGridType() == null ? "0" : grid.getGridType());

        m_xmlResponse.startElement("dims");
        Vector dims = grid.getDims();
        if (dims != null) {
            for (int i = 0; i < dims.size(); i++)
                writeDimension(i, (Dimension) dims.elementAt(i));
        }
        m_xmlResponse.endElement("dims");

        m_xmlResponse.startElement("preferences");
        Preference pref = grid.getPreferences();
        if (pref != null) {
            writePreference(pref, sessionId);
        }
        m_xmlResponse.endElement("preferences");

        writePerspective(grid.getPerspectiveType(), grid.getVaPerspectiveList());

        m_xmlResponse.startElement("slices");
        Vector slices = grid.getSlices();
        if (slices != null) {
            for (int i = 0; i < slices.size(); i++)
                writeSlice((Slice) slices.elementAt(i), excelAdPrintRequested);
        }
        m_xmlResponse.endElement("slices");

        m_xmlResponse.endElement("grid");
    }

    private void writeSlice(Slice slice, boolean excelAdPrintRequested) throws Exception {
        if (slice == null)
            return;
        AttributesImpl attrs = new AttributesImpl();
        attrs.addAttribute("", "rows", "", "", new Integer(slice.getRows()).toString());
        attrs.addAttribute("", "cols", "", "", new Integer(slice.getCols()).toString());

        m_xmlResponse.startElement("slice", attrs);

        LinkedHashMap maxGens = slice.getMaxGens();
        if (maxGens != null && !maxGens.isEmpty() ) {
            m_xmlResponse.startElement("maxGens");

            Dimension key;
            Set keys = maxGens.keySet();
            Object val;
            Iterator iter = keys.iterator();

            // A LinkedHashMap iterates in insertion order, so maxGen elements appear in the order
            // the slice added them.
            while (iter.hasNext()) {
                key = (Dimension) iter.next();
                val = maxGens.get(key);
                AttributesImpl maxGen_attrs = new AttributesImpl();
                // dimId comes from Dimension.getId(), not from the position that writeDimension
                // uses as the dim id.
                maxGen_attrs.addAttribute("", "dimId", "", "", key.getId());
                maxGen_attrs.addAttribute("", "val", "", "", val.toString());
                m_xmlResponse.emptyElement("maxGen", maxGen_attrs);

            }
            m_xmlResponse.endElement("maxGens");
        }

        // Inside data, dirty cells, dirty texts, ranges and generations follow in that order; each
        // list is skipped when it is null or empty.
        m_xmlResponse.startElement("data");

        String[] dirtyCells = slice.getDirtyCells();
        if (dirtyCells != null && dirtyCells.length > 0)
            writeList("dirtyCells", dirtyCells);
        String[] dirtyTexts = slice.getDirtyTexts();
        if (dirtyTexts != null && dirtyTexts.length > 0)
            writeList("dirtyTexts", dirtyTexts);

        Vector ranges = slice.getRanges(excelAdPrintRequested);
        if (ranges != null) {
            for (int i = 0; i < ranges.size(); i++)
                writeRange((Range) ranges.elementAt(i));
        }
        String[] generations = slice.getGenerations();
        if (generations != null && generations.length > 0)
            writeList("generations", generations);
        m_xmlResponse.endElement("data");
        // Smart list enumerations follow data and come before the DIPS info, all inside the slice
        // element.
        writeSmartListEnumsResponse(slice.getSmartListEnumerations());
        if (slice.getDIPSInfo() != null) {
            writeDIPSInfoResponce(slice.getDIPSInfo());
        }

        m_xmlResponse.endElement("slice");
    }

    private void writeRange(Range range) throws Exception {
        if (range == null)
            return;
        AttributesImpl attrs = new AttributesImpl();
        attrs.addAttribute("", "start", "", "", range.getStart());
        attrs.addAttribute("", "end", "", "", range.getEnd());

        m_xmlResponse.startElement("range", attrs);
        // The four value lists are always written, even when empty, and must be non-null.
        writeList("vals", (String[]) range.getValues().toArray(new String[0]));

        writeList("types", (String[]) range.getTypes().toArray(new String[0]));

        writeList("status", (String[]) range.getStatuses().toArray(new String[0]));

        writeList("txts", (String[]) range.getTexts().toArray(new String[0]));

        Vector enumIds = range.getEnumIds();
        String[] enumIdsList = (enumIds != null) ? (String[]) enumIds.toArray(new String[0]) : null;
        writeList("enumId", enumIdsList);

        Vector filters = range.getFilters();
        // filters and dataFormat must be non-null; they are written only when they have at least
        // one entry.
        if (!filters.isEmpty()) {
            writeList("filters", (String[]) filters.toArray(new String[0]));
        }

        Vector dataFormat = range.getDataFormat();
        if (!dataFormat.isEmpty()) {
            writeList("dataFormat", (String[]) dataFormat.toArray(new String[0]));
        }

        m_xmlResponse.endElement("range");
    }

    private void writeDimension(int index, Dimension dim) throws Exception {
        AttributesImpl attrs = new AttributesImpl();
        // The id attribute is the index in the grid's dimension vector.
        attrs.addAttribute("", "id", "", "", new Integer(index).toString());
        attrs.addAttribute("", "name", "", "", dim.getName());

        UsageType type = dim.getUsage();
        // A dimension with no usage is written as pov "0"; usage types outside 0 to 4 get no
        // placement attribute.
        if (type == null) {
            attrs.addAttribute("", "pov", "", "", "0");
        }
        else if (type.getType() == 0) {
            attrs.addAttribute("", "pov", "", "", type.getValue());
            // Only APIDimension carries the title row and column, and they are written only for
            // type 0.
            if (dim instanceof APIDimension) {
                APIDimension apiDim = (APIDimension) dim;
                attrs.addAttribute("", "titlerow", "", "", String.valueOf(apiDim.getTitleRow()));
                attrs.addAttribute("", "titlecol", "", "", String.valueOf(apiDim.getTitleCol()));
            }
        }
        else if (type.getType() == 1) {
            attrs.addAttribute("", "col", "", "", type.getValue());
        }
        else if (type.getType() == 2) {
            attrs.addAttribute("", "row", "", "", type.getValue());
        }
        else if (type.getType() == 3) {
            attrs.addAttribute("", "field", "", "", type.getValue());
        }
        else if (type.getType() == 4) {
            // For type 4 a value of "0" is replaced by the display string; any other value is
            // written unchanged.
            String value = type.getValue().equals("0") ? dim.getDisplay() : type.getValue();
            attrs.addAttribute("", "pov", "", "", value);
        }

        if (dim.getDisplay() != null && dim.getDisplay().length() > 0) {
            attrs.addAttribute("", "display", "", "", dim.getDisplay());
        }
        if (dim.getExpanded() == "0")
            attrs.addAttribute("", "expand", "", "", "0");
        if (dim.getHidden() == "1")
            attrs.addAttribute("", "hidden", "", "", "1");

        if (dim.getPageEx()) {
            attrs.addAttribute("", "Page", "", "", "1");
        }

        String[] members = dim.getMembers();
        // Members are joined into one separated string inside a dims child; with no members the
        // dim element is written empty.
        if (members != null && members.length > 0) {
            m_xmlResponse.startElement("dim", attrs);
            m_xmlResponse.data("members", (SvUtil.getSeperatedString(members)));
            m_xmlResponse.endElement("dim");
        }
        else {
            m_xmlResponse.emptyElement("dim", attrs);
        }
    }

    private void writePovDimension(Dimension dim) throws Exception {
        AttributesImpl attrs = new AttributesImpl();
        attrs.addAttribute("", "name", "", "", dim.getName());
        // The usage must be non-null, since its value is read directly.
        attrs.addAttribute("", "pov", "", "", dim.getUsage().getValue());
        m_xmlResponse.emptyElement("dim", attrs);
    }

    private void writePreference(Preference pref, String sessionId) throws Exception {

        boolean isNumFmtSelected = (pref.getNumFormat() != null);
        // The session is borrowed only to read its data source key and is returned before any
        // output is written.
        SVSession svs = SVSession.borrowSession(sessionId);
        int providerKey = svs.getDataSource();
        SVSession.returnSession(svs);
        writePreference(pref, isNumFmtSelected, providerKey);

    }

    private void writePreference(Preference pref, boolean isNumFmtSelected, int providerKey) throws Exception {
        if (pref == null)
            return;
        RowSuppression rowsup = pref.getRowSuppress();
        // Provider key 3 leaves out row suppression, zoom-in, includeSelection, noAccessText, the
        // alias tables and essIndent; column suppression and the label settings are written for
        // every provider.
        if (rowsup != null && providerKey != 3) {
            writeRowSuppression(rowsup);
        }
        ColSuppression colsup = pref.getColSuppress();
        if (colsup != null) {
            writeRowSuppression(colsup);
        }

        // A non-null number format switches the output: the display toggles below are written only
        // without one, and essIndent, numFormat, maxRows and maxCols only with one.
        if (!isNumFmtSelected) {
            writeAttribute("celltext", "val", pref.getCellText());
            writeAttribute("itemdetails", "val", pref.getItemDetails());
            writeAttribute("offline", "val", pref.getOffline());
            writeAttribute("navigate", "withData", pref.getNavigate());
            writeAttribute("withinSelectedGroup", "val", pref.getWithinSelectedGroup());

            writeAttribute("removeUnSelectedGroup", "val", pref.getRemoveUnSelectedGroup());
            writeAttribute("includeDescriptionInLabel", "val", pref.getIncludeDescriptionInLabel());
        }
        if (pref.getZoomIn() != null && providerKey != 3) {
            writeZoomIn(pref.getZoomIn());
        }

        if (providerKey != 3)
            writeAttribute("includeSelection", "val", pref.getIncludeSelect());
        // These two are written whatever the provider or number format, as long as their values
        // are non-null.
        writeAttribute("repeatMemberLabels", "val", pref.getRepeatMemberLabels());

        writeAttribute("missingLabelText", "val", pref.getMissingLabelText());

        if (providerKey != 3) {
            writeAttribute("noAccessText ", "val", pref.getNoAccessText());
            writeAliasTables(pref);
        }
        if (isNumFmtSelected) {
            if (providerKey != 3)
                writeAttribute("essIndent", "val", pref.getIndent());
            writeAttribute("numFormat", "val", pref.getNumFormat());
            writeAttribute("maxRows", "val", pref.getMaxRows());
            writeAttribute("maxCols", "val", pref.getMaxCols());

        }
    }

    private void writeAliasTables(Preference pref) throws Exception {

            AttributesImpl attrs = new AttributesImpl();

            // A missing alias table name or a null joined list becomes an empty attribute rather
            // than being left out.
            attrs.addAttribute("", "val", "", "", pref.getAliasTableName() != null ? pref.getAliasTableName() : "");
            attrs.addAttribute("", "alsTbls", "", "", SvUtil.getSeperatedString(pref.getAliasTables()) != null ?
                SvUtil.getSeperatedString(pref.getAliasTables()) : "");
            m_xmlResponse.emptyElement("aliasTableName ", attrs);

    }

    private void writeRowSuppression(Suppression rowsup) throws Exception {
        String elementName = "";
        // The test is true when a fresh RowSuppression is an instance of the argument's runtime
        // class, so a RowSuppression argument yields row_suppression and any class that
        // RowSuppression does not extend yields col_suppression.
        if (rowsup.getClass().isInstance(new RowSuppression())) {
            elementName = "row_suppression";
        }
        else {
            elementName = "col_suppression";
        }
        String val = "";
        AttributesImpl attrs = new AttributesImpl();
        if ((val = rowsup.getZero()) != null)
            attrs.addAttribute("", "zero", "", "", val);
        if ((val = rowsup.getInvalid()) != null)
            attrs.addAttribute("", "invalid", "", "", val);
        if ((val = rowsup.getMissing()) != null)
            attrs.addAttribute("", "missing", "", "", val);
        if ((val = rowsup.getUnderscore()) != null)
            attrs.addAttribute("", "underscore", "", "", val);
        if ((val = rowsup.getError()) != null)
            attrs.addAttribute("", "error", "", "", val);
        if ((val = rowsup.getDerived()) != null)
            attrs.addAttribute("", "derived", "", "", val);
        if ((val = rowsup.getNoaccess()) != null)
            attrs.addAttribute("", "noaccess", "", "", val);
        if ((val = rowsup.getEmptyBlocks()) != null)
            attrs.addAttribute("", "emptyBlocks", "", "", val);
        m_xmlResponse.emptyElement(elementName, attrs);
    }

    private void writeZoomIn(ZoomIn zi) throws Exception {
        AttributesImpl attrs = new AttributesImpl();
        // A missing ancestor or mode is written as an empty attribute.
        attrs.addAttribute("", "ancestor", "", "", (zi.getAncestor() != null ? zi.getAncestor() : ""));
        attrs.addAttribute("", "mode", "", "", (zi.getMode() != null ? zi.getMode() : ""));
        m_xmlResponse.emptyElement("zoomin", attrs);
    }

    private void writeAttribute(String elementName, String attName, String attValue) throws Exception {
        // A null value produces no element at all, so unset preferences are simply absent from the
        // output.
        if (attValue == null) {
            return;
        }
        AttributesImpl attrs = new AttributesImpl();
        attrs.addAttribute("", attName, "", "", attValue);
        m_xmlResponse.emptyElement(elementName, attrs);
    }

    @Override
    public void writeEnumDimsResponse(EssMemberProperties[] emp, String locale) throws Exception {

        if (m_xmlResponse != null) {
            m_xmlResponse.startResponse("EnumDims");
            m_xmlResponse.startElement("dimList");
            for (int i = 0; emp != null && i < emp.length; i++) {

                // Categories 7 and 9 are left out of the list.
                if (emp[i].usCategory == 7 || emp[i].usCategory == 9) {
                    continue;
                }

                AttributesImpl attrs = new AttributesImpl();
                // The id is the position in the input array, not a running count, so skipped
                // entries leave gaps: if entry 1 has category 7 the ids read 0, 2, 3 and so on.
                attrs.addAttribute("", "id", "", "", Integer.toString(i));
                attrs.addAttribute("", "name", "", "", GridPrimitives.getMemberName(emp[i], locale));
                attrs.addAttribute("", "alias", "", "", GridPrimitives.getDescription(emp[i], locale));
                attrs.addAttribute("", "type", "", "", getDimensionType(emp[i].usCategory));
                m_xmlResponse.emptyElement("dim", attrs);

            }
            m_xmlResponse.endElement("dimList");
            m_xmlResponse.submit();

            emp = null;
        }
    }

    @Override
    public void writeGetDefaultPOVResponse(EssMemberProperties[] emp, String sessionId, String locale) throws Exception {
        TimeMe getDefaultPOVRespose = new TimeMe("XmlRequestResponse.writeGetDefaultPOVResponse");
        Vector<String> dims = new Vector<>();
        Vector<String> mbrs = new Vector<>();
        Vector<String> attr = new Vector<>();
        Vector<String> gen = new Vector<>();
        SVSession svs = SVSession.borrowSession(sessionId);
        int providerKey = svs.getDataSource();
        SVSession.returnSession(svs);
        for (int i = 0; emp != null && i < emp.length; i++) {

            // Categories 6 and 7 are skipped here, which is a different set from the one the
            // dimension list skips.
            if (emp[i].usCategory == 6 || emp[i].usCategory == 7) {
                continue;
            }
            // bit 1: member is the dimension itself, bit 2: member has children
            int attVal = 0;
            if (emp[i].szMember.equalsIgnoreCase(emp[i].szDimName)) {
                attVal = 1;
            }
            if (emp[i].ulChildCount > 0) {
                // Bits combine: a member that matches its dimension name, ignoring case, and has
                // children gets 1 | 2 = 3; a member with children that is not the dimension gets
                // 2.
                attVal = attVal | 2;
            }
            String dimName = (emp[i].szDimName == null) ? "" : emp[i].szDimName;
            // Each kept entry adds exactly one value to each of the four vectors, so the same
            // index in dims, mbrs, atts and gen describes the same member.
            dims.add(dimName);
            // A null dimension name blanks the member name as well, so both lists still get an
            // entry at that position.
            String memberName = (emp[i].szDimName == null) ? "" : GridPrimitives.getMemberName(emp[i], locale);
            mbrs.add(memberName);
            attr.add(new Integer(attVal).toString());
            // The generation is always reported as 1.
            gen.add(new Integer(1).toString());
        }
        if (m_xmlResponse != null) {
            m_xmlResponse.startResponse("GetDefaultPOV");
            m_xmlResponse.data("sID", sessionId);
            writeList("dims", (String[]) dims.toArray(new String[0]));
            writeList("mbrs", (String[]) mbrs.toArray(new String[0]));
            writeList("atts", (String[]) attr.toArray(new String[0]));
            writeList("gen", (String[]) gen.toArray(new String[0]));
            m_xmlResponse.submit();
        }
        emp = null;
        dims = null;
        mbrs = null;
        attr = null;
        gen = null;
        getDefaultPOVRespose.print();
    }

    @Override
    public void writeGetDefaultPOVResponse_or(EssMemberProperties[] emp, String sessionId) throws Exception {
        String[] dims = new String[emp.length];
        String[] mbrs = new String[emp.length];
        String[] attr = new String[emp.length];
        String[] gen = new String[emp.length];

        for (int i = 0; emp != null && i < emp.length; i++) {
            int attVal = 0;
            if (emp[i].szMember.equalsIgnoreCase(emp[i].szDimName)) {
                attVal = 1;
            }
            if (emp[i].ulChildCount > 0) {
                attVal = attVal | 2;
            }
            dims[i] = (emp[i].szDimName == null) ? "" : emp[i].szDimName;
            mbrs[i] = (emp[i].szDimName == null) ? "" : emp[i].szDimName;
            attr[i] = new Integer(attVal).toString();
            gen[i] = new Integer(1).toString();
        }

        if (m_xmlResponse != null) {
            m_xmlResponse.startResponse("GetDefaultPOV");
            m_xmlResponse.data("sID", sessionId);
            writeList("dims", dims);
            writeList("mbrs", mbrs);
            writeList("atts", attr);
            writeList("gen", gen);

            m_xmlResponse.submit();
        }

        dims = null;
        mbrs = null;
        attr = null;
        gen = null;
    }

    @Override
    public void writeEnumFiltersResponse(Filter[] filters) throws Exception {
        if (m_xmlResponse != null) {
            m_xmlResponse.startResponse("EnumFilters");
            m_xmlResponse.startElement("filterList");
            // filters must be non-null here; each filter's id is its array index.
            for (int i = 0; i < filters.length; i++) {
                AttributesImpl attrs = new AttributesImpl();
                attrs.addAttribute("", "name", "", "", filters[i].getName());
                attrs.addAttribute("", "id", "", "", Integer.toString(i));
                attrs.addAttribute("", "compose", "", "", filters[i].getCompose());
                attrs.addAttribute("", "decompose", "", "", filters[i].getDecompose());
                m_xmlResponse.startElement("filter", attrs);

                String[][] args = filters[i].getArgs();
                if (args != null) {
                    for (int j = 0; j < args.length; j++) {
                        String[] arg = args[j];
                        AttributesImpl argAttrs = new AttributesImpl();
                        argAttrs.addAttribute("", "id", "", "", String.valueOf(j));
                        // Every argument must have at least name, type and prompt at indexes 0 to
                        // 2.
                        argAttrs.addAttribute("", "name", "", "", arg[0]);
                        argAttrs.addAttribute("", "type", "", "", arg[1]);
                        argAttrs.addAttribute("", "prompt", "", "", arg[2]);

                        // For int type.
                        if ("int".equalsIgnoreCase(arg[1]) && arg.length > 3) {
                            argAttrs.addAttribute("", "min", "", "", arg[3]);
                            argAttrs.addAttribute("", "max", "", "", arg[4]);
                        }
                        // For combo type.
                        if ("combo".equalsIgnoreCase(arg[1])) {
                            argAttrs.addAttribute("", "values", "", "", arg[3]);
                            argAttrs.addAttribute("", "actualValues", "", "", arg[4]);
                        }
                        m_xmlResponse.emptyElement("arg", argAttrs);
                    }
                }
                m_xmlResponse.endElement("filter");
            }

            m_xmlResponse.endElement("filterList");
            m_xmlResponse.submit();
        }
    }

}
