/*
 * Describes a run of grid cells from start to end, with parallel per-cell lists of values, types,
 * statuses, texts, filters, enum ids and data formats. Data arrives through add, which appends one
 * entry to several lists at once, or through the String setters, which each replace a whole list
 * with the one SvUtil.getList builds. validate then pads the type, status, text and enum id lists
 * toward the number of values.
 */
package com.ralnetia.smartview.grid;

import com.ralnetia.smartview.util.SvUtil;

import java.util.Vector;

public class Range {
    private static final String BLANK = "";
    private int start = 0;
    private int end = 0;
    private Vector<String> values = new Vector<String>();
        private Vector<String> types = new Vector<String>();
    private Vector<String>  statuses = new Vector<String>();
    private Vector<String> texts = new Vector<String>();
    private Vector<String> filters = new Vector<String>();
    private Vector<String> enumIds = new Vector<String>();
    private Vector<String> dataFormat = new Vector<String>();

    /**
     * The Ex accessors expose start and end as ints, while getStart, setStart, getEnd and setEnd
     * convert to and from strings. setStart and setEnd use Integer.valueOf, so null or non-numeric
     * text throws NumberFormatException.
     */
    public int getStartEx() {
        return start;
    }
    
    public void setStartEx( int start ) {
        this.start = start;
    }
    
    public String getStart() {
        return String.valueOf(this.start);
    }
    
    public void setStart(String start) {
        this.start = Integer.valueOf(start);
    }

    public int getEndEx() {
        return end;
    }
    
    public void setEndEx( int end ) {
        this.end = end;
    }

    public String getEnd() {
        return String.valueOf( this.end );
    }
    
    public void setEnd(String end) {
        this.end = Integer.valueOf(end);
    }

    public Vector<String> getValues() {
        return values;
    }

    public void setValues( Vector<String> values ) {
        this.values = values;
    }

    public Vector<String> getTypes() {
        return types;
    }

    public void setTypesVector( Vector<String> types ) {
        this.types = types;
    }

    public Vector<String> getStatuses() {
        return statuses;
    }

    public void setStatuses( Vector<String> statuses ) {
        this.statuses = statuses;
    }

    public Vector<String> getTexts() {
        return texts;
    }

    public void setTexts( Vector<String> texts ) {
        this.texts = texts;
    }

    public Vector<String> getFilters() {
        return filters;
    }

    public void setFilters( Vector<String> filters ) {
        this.filters = filters;
    }
    public Vector<String> getEnumIds() {
        return enumIds;
    }
    public void setEnumIds( Vector<String> enumIds ) {
        this.enumIds = enumIds;
    }

    public Vector<String> getDataFormat() {
        return dataFormat;
    }

    public void setDataFormatVector( Vector<String> dataFormat ) {
        this.dataFormat = dataFormat;
    }

    /**
     * Pads lists up to values.size() with a type of "7", a status of "0" and blank text and enum
     * id, leaving longer lists alone. enumIds grows inside the texts loop, so it gets one blank
     * per missing text whatever its own size. dataFormat and filters are not padded. Example: 3
     * values, 1 type and no statuses give types [t, 7, 7] and statuses [0, 0, 0].
     */
    public void validate() {
        int size = values.size();
        for(int i = types.size(); i < size; i++)
        {
            types.add( String.valueOf( 7 ) );
        }
        for(int i = statuses.size(); i < size; i++)
        {
            statuses.add( "0" );
        }
        for(int i = texts.size(); i < size; i++)
        {
            texts.add( BLANK );
            enumIds.add( BLANK );
        }
    }
    
    /**
     * Ignores null or empty input and keeps the current list; the other String setters below
     * follow the same rule.
     */
    public void setVals(String vals)
    {
      if ((vals != null) && (vals.length() > 0)) {
        setValues(getList(vals));
      }
    }
    
    public void setTypes(String typesStr)
    {
        if ((typesStr != null) && (typesStr.length() > 0)) {
          setTypesVector(getList(typesStr));
        }
      }
    
    public void setStatus(String statusStr)
    {
      if ((statusStr != null) && (statusStr.length() > 0)) {
        setStatuses(getList(statusStr));
      }
    }
    
    public void setTxts(String txtsStr)
    {
      if ((txtsStr != null) && (txtsStr.length() > 0)) {
        setTexts(getList(txtsStr));
      }
    }

    public void setDataFormat(String dataFormatStr)
    {
      if ((dataFormatStr != null) && (dataFormatStr.length() > 0)) {
          setDataFormatVector(getList(dataFormatStr));
      }
    }

    public void setEnumId(String enumIds) {
      if ( (enumIds != null) && (enumIds.length() > 0)) {
        setEnumIds(getList(enumIds));
      }
    }
    
    private Vector<String> getList(String str)
    {
      return SvUtil.getList(str);
    }
    
    /**
     * Appends one entry to values, types, statuses, texts, enumIds and dataFormat, but not to
     * filters. The seven-argument form also adds the filter.
     */
    public void add(String val, short type, String status, String text, String enumId, String dataFormat)
    {
        values.add(val);
        types.add(String.valueOf(type));
        statuses.add(status);
        texts.add(text);
        enumIds.add(enumId);
        this.dataFormat.add(dataFormat);
    }

    public void add(String val, short type, String status, String text, String enumId, String filter, String dataFormat)
    {
    
        add(val, type, status, text, enumId, dataFormat);
        filters.add(filter);
    }

}
