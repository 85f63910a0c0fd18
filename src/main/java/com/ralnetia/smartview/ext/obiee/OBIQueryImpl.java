/*
 * Translates a QueryDescriptor's row, column and POV dimension descriptors into one SQL SELECT
 * over the session's application, runs it through JDBC and pivots the flat result set into a Grid
 * with a single Slice; it also resolves member names into EssMemberProperties. executeQuery drives
 * the pipeline: buildSQLQuery (with axisSQL, layerSQL, memberSQL, povSQL and generateWhereClause)
 * emits the text, and executeSQLQueryNew fills a GridProcessingData through buildColumnNamesTypes
 * and extractNprepareGrid. The resulting EssGValue matrix is then trimmed of empty label
 * dimensions before populateSlice copies it into parallel arrays. Session data such as
 * credentials, the measures list and the dimension list is read by borrowing an SVSession and
 * returning it, mostly right after the read. GridProcessingData is the state shared by the pivot
 * helpers, and buildColumnNamesTypes must run before extractNprepareGrid, which relies on the
 * names, measure flags and measure offset it records.
 */
package com.ralnetia.smartview.ext.obiee;

import com.ralnetia.api.base.EssException;
import com.ralnetia.api.metadata.EssMemberProperties;
import com.ralnetia.api.session.EssGlobalStrings;
import com.ralnetia.services.olap.grid.CellAttributeType;
import com.ralnetia.services.olap.grid.EssDatatype;
import com.ralnetia.services.olap.grid.EssGValue;
import com.ralnetia.smartview.SmartViewException;
import com.ralnetia.smartview.grid.CellType;
import com.ralnetia.smartview.grid.Column;
import com.ralnetia.smartview.grid.Dimension;
import com.ralnetia.smartview.grid.Grid;
import com.ralnetia.smartview.grid.GridPrimitives;
import com.ralnetia.smartview.grid.POV;
import com.ralnetia.smartview.grid.Row;
import com.ralnetia.smartview.grid.Slice;
import com.ralnetia.smartview.provider.SVSession;
import com.ralnetia.smartview.util.EssLogger;
import com.ralnetia.smartview.util.MessageBundle;
import com.ralnetia.smartview.util.TimeMe;
import com.ralnetia.smartview.xml.vo.DimensionDescriptor;
import com.ralnetia.smartview.xml.vo.QueryDescriptor;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * All members are static and keep no state between calls; each call reads what it needs from the
 * SVSession named by its session id.
 */
public class OBIQueryImpl {
   /**
    * Resource bundle base passed to MessageBundle.getBundle when the row or column limit warnings
    * are formatted.
    */
   private static final String RESOURCE_BASE = "com.ralnetia.smartview.resources.svMessages";
   /**
    * The two limit keys produce warnings appended to the caller's buffer, with the limit as the
    * argument, while the no-data and not-fully-qualified keys become EssException codes thrown to
    * the caller.
    */
   protected static final String MAXROWS_EXCEEDED_KEY =
      "GRID_MAXROWS_EXCEEDED";
   protected static final String MAXCOLS_EXCEEDED_KEY =
      "GRID_MAXCOLS_EXCEEDED";
   protected static final String NO_DATA_QUERY_KEY = "OBIEE_NO_DATA_QUERY";
   protected static final String NOT_FULLY_QUALIFIED_KEY =
      "OBIEE_NOT_FULLY_QUALIFIED";
   /**
    * Attribute bit set by createEssGValue on cells whose column is marked drillable in the
    * dimension table, that is, whose dimension reports a non-zero child count.
    */
   private static final int MEMBER_CELL_ATTRIB_ZOOMINABLE = 0x2;


   /**
    * Resolves each requested member name to its EssMemberProperties and returns them in one array,
    * or null when nothing matched. Names are first grouped by qualified column name in a
    * Hashtable, so the result follows the table's enumeration order rather than the input order. A
    * name without a '[' other than #MISSING aborts the whole call with NOT_FULLY_QUALIFIED. Names
    * containing CHILDREN or DESCENDANTS add nothing. A bare dimension or column is matched against
    * the session lists, and a member with a value is looked up by SQL.
    */
   public static EssMemberProperties[] queryMembers(String sSessionId,
                                                    String[] memberNames,
                                                    String sAction)
                                                      throws Exception {
      ArrayList tempPropSet = new ArrayList();
      // The measures list is read once up front, so the session is returned before any SQL runs.
      SVSession thisSession = SVSession.borrowSession(sSessionId);
      EssMemberProperties[] measuresDimList =
         thisSession.getMeasuresDimList();
      SVSession.returnSession(thisSession);

      Hashtable dimension2Members = new Hashtable();
      // Null and empty names are dropped, and so is a name whose qualified column name is null,
      // since it has no grouping key.
      for (int i = 0; i < memberNames.length; i++) {
         if (!(memberNames[i] == null) &&
             !((memberNames[i] != null) && (memberNames[i].length() == 0))) {
            String memberName = memberNames[i];
            MemberInfo mbrinfo = new MemberInfo();
            mbrinfo.generateMemberInfo(memberName);
            String key = mbrinfo.getQualifiedColumnName();
            if (key != null) {
               ArrayList members = null;
               Object nextObject = dimension2Members.get(key);
               if (nextObject != null) {
                  members = (ArrayList)nextObject;
               } else {
                  members = new ArrayList();
                  dimension2Members.put(key, members);
               }
               members.add(memberNames[i]);
            }
         }
      }
      ArrayList list = null;
      for (Enumeration e = dimension2Members.keys();
           e.hasMoreElements(); ) {
         String nextKey = null;
         Object nextObject = e.nextElement();
         if (nextObject == null) {
            continue;
         } else {
            nextKey = (String)nextObject;
         }
         list = (ArrayList)dimension2Members.get(nextKey);
         if (list == null) {
            continue;
         }

         int listLen = list.size();
         for (int i = 0; i < listLen; i++) {
            String nextMemberName = (String)list.get(i);
            if (!(nextMemberName == null) &&
                !((nextMemberName != null) &&
                  (nextMemberName.length() == 0))) {
               // A name with no '[' is not qualified; #MISSING is the one bare name let through,
               // and it continues to the checks below.
               int index = nextMemberName.indexOf("[");
               if ((index == -1) &&
                   !nextMemberName.equalsIgnoreCase("#MISSING")) {
                  EssException e1 = new EssException(NOT_FULLY_QUALIFIED_KEY,
                                                     EssGlobalStrings.NOARGS, 5, 20001);
                  throw e1;
               }
               // The DESCENDANTS branch is empty and the CHILDREN branch continues, so neither
               // kind of set expression adds an entry; the test ignores case because the name is
               // upper-cased first.
               if (nextMemberName.toUpperCase().indexOf("DESCENDANTS") !=
                   -1) {
               } else if (nextMemberName.toUpperCase().indexOf("CHILDREN") !=
                          -1)
                   {
                  continue;
               } else {
                  MemberInfo mbrinfo = new MemberInfo();
                  mbrinfo.generateMemberInfo(nextMemberName);
                  // No column value means the name denotes a whole dimension or column. It is
                  // matched without case against both the dimension list and the measures list,
                  // and a hit in each adds two entries.
                  if (mbrinfo.getColumnValue() == null) {
                     EssMemberProperties[] dimList =
                        OBIMainImpl.listDimensions(sSessionId, null);
                     if (dimList != null) {
                        int dimLen = dimList.length;
                        for (int j = 0; j < dimLen; j++) {
                           if (dimList[j].szUniqueName.equalsIgnoreCase(nextMemberName)) {
                              tempPropSet.add(dimList[j]);
                              break;
                           }
                        }
                     }
                     int measuresDimListLen = measuresDimList.length;
                     for (int j = 0; j < measuresDimListLen; j++) {
                        if (measuresDimList[j].szUniqueName.equalsIgnoreCase(nextMemberName)) {
                           tempPropSet.add(measuresDimList[j]);
                           break;
                        }
                     }
                  } else {
                     String memName = nextMemberName;
                     // A measure written under the [MEASURES].[ALL] prefix is cut by the prefix
                     // length plus its dot, so [MEASURES].[ALL].[Sales] is looked up as [Sales].
                     // memName keeps the full name for the check below.
                     if (nextMemberName.indexOf("[MEASURES].[ALL]") != -1)
                         {
                        String subString =
                           "[MEASURES].[ALL]" + ".";
                        int offset = subString.length();
                        int strLen = nextMemberName.length();
                        nextMemberName =
                              nextMemberName.substring(offset, strLen);
                     }
                     EssMemberProperties newProps =
                        executeSQLMemberQuery(sSessionId, nextMemberName);
                     // A null result means the SQL lookup failed or found no match, and the name
                     // is skipped. Measures get their dimension name set back to the measures
                     // root.
                     if (newProps != null) {
                        if (memName.indexOf("[MEASURES].[ALL]") != -1) {
                           newProps.szDimName = "[MEASURES].[ALL]";
                        }
                        tempPropSet.add(newProps);
                     }
                  }
               }
            }
         }
      }
      // An empty result is reported as null, not as a zero-length array.
      if (tempPropSet.size() == 0) {
         return null;
      } else {
         EssMemberProperties[] memProps =
            new EssMemberProperties[tempPropSet.size()];
         for (int i = 0; i < tempPropSet.size(); i++) {
            memProps[i] = (EssMemberProperties)tempPropSet.get(i);
         }
         tempPropSet = null;
         dimension2Members.clear();
         dimension2Members = null;
         return memProps;
      }
   }

   /**
    * Runs the full query pipeline for one QueryDescriptor and returns the display grid. A SQL
    * failure is logged and rethrown, and a null matrix, or one whose every cell is the shared
    * EssGValue.BLANK instance, raises an EssException. The order of the later steps matters:
    * getGridFromEssGValue moves eliminated row and column descriptors of q1 into its POV list, and
    * getDimsForOutGrid runs afterwards, so dropped label dimensions show up as POV dimensions in
    * the returned grid.
    */
   public static Grid executeQuery(String sSessionId,
                                   QueryDescriptor q1) throws Exception,
                                                              SmartViewException {
      
      TimeMe tm_obiee_executeMdxQuery =
         new TimeMe("obiee-queryprocessor.executeMdxQuery");

      String sql = buildSQLQuery(q1, false);
      EssGValue[][] valuesGrid = null;
      StringBuffer warningMessage = new StringBuffer();
      try {
         valuesGrid = executeSQLQueryNew(sSessionId, sql, warningMessage, q1);
      } catch (Exception exp) {
         EssLogger.writeException(exp);
         throw exp;
      }
      if (valuesGrid == null || (ifAllBlank(valuesGrid) == true)) {
         throw new EssException(" RESULTED IN EMPTY GRID ");
      }
      // Both elimination passes read the unchanged q1 and matrix, so their index lists refer to
      // the original leading columns and header rows.
      ArrayList eliminatedColumnIndices =
         eliminateEmptyColumns(sSessionId, valuesGrid, q1);
      ArrayList eliminatedRowIndices =
         eliminateEmptyRowHeaders(sSessionId, valuesGrid, q1);

      Grid retGrid =
         getGridFromEssGValue(valuesGrid, eliminatedColumnIndices, eliminatedRowIndices,q1);
      retGrid.setDims(getDimsForOutGrid(sSessionId, q1));
      retGrid.setPreferences(q1.getPreferences());

      // Limit warnings gathered while the SQL ran are attached only when some text was written.
      if (warningMessage.length() != 0) {
         retGrid.setWarningMessage(warningMessage.toString());
      }
      tm_obiee_executeMdxQuery.print();
      // Making sure the contents are nulled out
      valuesGrid = null;
      return retGrid;
   }

   /**
    * Compares by reference against the EssGValue.BLANK constant, which createEssGValue returns for
    * blank text. Cells built with new EssGValue(..., BLANK), such as the corner cells, and the
    * missing-value fillers do not count as blank. An empty matrix counts as all blank.
    */
   private static boolean ifAllBlank(EssGValue[][] valuesGrid) {
      for (int i = 0; i < valuesGrid.length; i++) {
         for (int j = 0; j < valuesGrid[i].length; j++) {
            if (valuesGrid[i][j] != EssGValue.BLANK) {
               return false;
            }
         }
      }
      return true;
   }

   /**
    * Finds leading grid columns, one per row-axis descriptor, that can be hidden. Only descriptors
    * that OBIFilters reports as independent label dimensions qualify, and the column must be null
    * or of value type 4 in every grid row, header rows included. Returns the indices as Integer
    * objects; for example, with two row descriptors where only the second is an independent label
    * and column 1 is empty throughout, the result is [1].
    */
   private static ArrayList eliminateEmptyColumns(String sSessionId,
                                                  EssGValue[][] valuesGrid,
                                                  QueryDescriptor q1) throws Exception{
       Vector rows  = q1.getRows();
       int rowsSize = q1.getRows().size();
       int valuesGridSize = valuesGrid.length;
       ArrayList retVal = new ArrayList();
       for (int j=0 ; j<rowsSize; j++) {
           int i = j;
           EssMemberProperties labelInfo = OBIFilters.checkIfDimALabel (sSessionId,((DimensionDescriptor)rows.get(i)).getDim());
           if ( labelInfo != null && (labelInfo.fIndependentDim)){
               boolean allBlank = true;
               for (int row=0; row<valuesGridSize; row++) {
                  EssGValue cellVal = valuesGrid[row][j];
                  if (cellVal == null || (cellVal !=null && (cellVal.getCellTypebyValue() == 4))) {
                      continue;
                  } else {
                      allBlank = false;
                      break;
                  }
               }
               if (allBlank == true ) {
                   retVal.add (new Integer(i));
               }
           }
       }
      return retVal;
   }
   /**
    * Mirror of the column pass for the top of the grid. Header row j belongs to column-axis
    * descriptor j, and it is reported when that dimension is an independent label and every cell
    * across the row, the leading corner cells included, is null or of value type 4. The width is
    * taken from row 0, so the matrix needs at least one row.
    */
   private static ArrayList eliminateEmptyRowHeaders(String sSessionId,
                                                  EssGValue[][] valuesGrid,
                                                  QueryDescriptor q1) throws Exception{
       Vector cols  = q1.getCols();
       int colsSize = q1.getCols().size();
       int valuesGridColSize = valuesGrid[0].length;
       ArrayList retVal = new ArrayList();
       for (int j=0 ; j<colsSize; j++) {
           int i = j;
           EssMemberProperties labelInfo = OBIFilters.checkIfDimALabel (sSessionId,((DimensionDescriptor)cols.get(i)).getDim());
           if ( labelInfo != null && (labelInfo.fIndependentDim)){
               boolean allBlank = true;
               for (int col=0; col<valuesGridColSize; col++) {
                  EssGValue cellVal = valuesGrid[j][col];
                  if (cellVal == null || (cellVal !=null && (cellVal.getCellTypebyValue() == 4))) {
                      continue;
                  } else {
                      allBlank = false;
                      break;
                  }
               }
               if (allBlank == true ) {
                   retVal.add (new Integer(i));
               }
           }
           
       }
      return retVal;
   }

   /**
    * Builds the dimension list for the returned grid. Column-axis descriptors get Row usage and
    * row-axis descriptors get Column usage, each numbered by position, matching how
    * executeSQLQueryNew lays column-axis members out as header rows and row-axis members as
    * leading columns. POV dimensions use their first member as both usage and display, or the
    * dimension name when the descriptor has no members.
    */
   private static  Vector getDimsForOutGrid(String  sSessionId,
                                  QueryDescriptor q1) throws Exception {
       Vector cols = q1.getCols();
       Vector rows = q1.getRows();
       Vector pov = q1.getPovs();
       Vector dims = new Vector();
       int size;

       if (cols != null) {
           size = cols.size();
           for (int i=0; i<size; i++) {
               Dimension newDim = getDimensionFromDescriptor(sSessionId,(DimensionDescriptor)cols.get(i));
               newDim.setUsage(new Row(String.valueOf(i)));
               dims.add (newDim);
           }
       }

       if (rows != null) {
           size = rows.size();
           for (int i=0; i<size; i++) {
               Dimension newDim = getDimensionFromDescriptor(sSessionId,(DimensionDescriptor)rows.get(i));
               newDim.setUsage(new Column(String.valueOf(i)));
               dims.add (newDim);
           }
       }

       if (pov != null) {
           size = pov.size();
           for (int i=0; i<size; i++) {
               DimensionDescriptor currentDimDescriptor = (DimensionDescriptor) pov.get(i);
               Dimension newDim =  getDimensionFromDescriptor(sSessionId,currentDimDescriptor);
               String [] povMem = currentDimDescriptor.getMembers();
               if (povMem != null) {
                   newDim.setUsage(new POV(povMem[0]));
                   newDim.setDisplay(povMem[0]);
               } else {
                   newDim.setUsage(new POV(newDim.getName()));
               }
               dims.add (newDim);
           }
       }
       rows = null;
       cols = null;
       pov = null;
       return dims;
   }

   /**
    * Wraps one descriptor in a Dimension that is neither hidden nor expanded, whose name and
    * display are the descriptor's dimension name and whose maximum generation is fixed at 1. The
    * id comes from getDimNumber and is -1 when the session's dimension list has no match.
    */
   private static Dimension getDimensionFromDescriptor (String sSessionId, DimensionDescriptor dimDescriptor) throws  Exception {
       final int GENERATION = 1;
       Dimension dimension = new Dimension();
       dimension.setDisplay(dimDescriptor.getDim());
       dimension.setExpandedEx(false);
       dimension.setHiddenEx(false);
      
       dimension.setIdEx(getDimNumber(sSessionId, dimDescriptor.getDim() ));
       dimension.setMaxGenEx(GENERATION);
       dimension.setName(dimDescriptor.getDim());
       return dimension;
   }

   /**
    * Produces the SQL text: SELECT, the row-axis columns, the column-axis columns, FROM the
    * application name, then the collected WHERE and ORDER BY clauses. Only row-axis columns feed
    * ORDER BY, because the column axis gets a null buffer. WHERE collects both axes' member
    * filters and IS NOT NULL tests before the POV filters, so those join with AND. For a row
    * column R and a column column C without member filters, the text is roughly SELECT R ,C FROM
    * App WHERE (R IS NOT NULL) AND (C IS NOT NULL) ORDER BY R.
    */
   public static String buildSQLQuery(QueryDescriptor resultdesc,
                                      boolean doAggregate) throws EssException {
      
      SVSession currentSession =null;
      String appName = null;
      currentSession = SVSession.borrowSession(resultdesc.getSessionID());
      appName = currentSession.getAppName();
      SVSession.returnSession(currentSession);

      Vector colSet = resultdesc.getCols();
      Vector rowSet = resultdesc.getRows();
      Vector povSet = resultdesc.getPovs();
      StringBuffer query = new StringBuffer();
      StringBuffer whereClause = new StringBuffer();
      StringBuffer orderByClause = new StringBuffer();
      query.append("SELECT");
      query.append("   ");
      axisSQL(resultdesc.getSessionID(), rowSet, query, whereClause, orderByClause);
      axisSQL(resultdesc.getSessionID(), colSet, query, whereClause, null);
      query.append(" FROM ");

      // Application names containing a space are wrapped in double quotes so SQL reads them as one
      // identifier.
      if (appName.indexOf(" ") != -1) {
         query.append(" \"" + appName + "\"");
      } else {
         query.append(" " + appName);
      }

      if (povSet.isEmpty()) {
         query.append(" \n");
      } else {
         povSQL(resultdesc.getSessionID(), povSet, whereClause);
      }
      // Adding where and order by clauses to query
      query.append("  " + whereClause);
      query.append("  " + orderByClause);
      query.append("    ");
      povSet = null;
      currentSession = null;
      colSet = null;
      rowSet = null;
      whereClause = null;
      orderByClause = null;
      resultdesc = null;
      return query.toString();
   }

   /**
    * Adds one filter per POV descriptor to the WHERE buffer passed as query. A single member gives
    * an equality term and several give an IN list, both through generateWhereClause. The data type
    * that shapes the literals is looked up once, from the first member's qualified column name,
    * and reused for every member of that descriptor.
    */
   public static void povSQL(String sSessionId, Vector povSet, StringBuffer query) throws
                                                                        EssException {
      DimensionDescriptor[] povDim = new DimensionDescriptor[povSet.size()];
      povSet.toArray(povDim);
      povSet = null;
      if (povDim.length > 0) {
         int povSize = povDim.length;
         int dimType = -1;
         ArrayList memberInfoList = null;
         for (int i = 0; i < povSize; i++) {
            memberInfoList = new ArrayList();
            String[] povMembers = povDim[i].getMembers();
            int memlen = povMembers.length;
            short dataType = -1;
            for (int j = 0; j < memlen; j++) {
               MemberInfo mbrinfo = new MemberInfo();
               mbrinfo.generateMemberInfo(povMembers[j]);
               memberInfoList.add(mbrinfo);
               if (dataType == -1) {
                  dataType =
                        getDataTypeFor(sSessionId, mbrinfo.getQualifiedColumnName());
               }
            }
            generateWhereClause(memberInfoList, dataType, query);
         }
      }
      povDim = null;
   }

    /**
     * Appends the SELECT columns and filters for each descriptor on one axis. The data type comes
     * from the descriptor's first member, and layerSQL writes the columns and the member filter.
     * Every non-measures descriptor then adds an IS NOT NULL test on its column, joined with WHERE
     * or AND depending on whether the clause is still empty. When an ORDER BY buffer is given, it
     * also adds the same column as a sort key, so results are sorted by the axis columns in
     * descriptor order.
     */
    public static void axisSQL(String sSessionId, Vector axisSet, StringBuffer columns,
                               StringBuffer whereClause, StringBuffer orderByClause) throws EssException {
       DimensionDescriptor[] axisDim = new DimensionDescriptor[axisSet.size()];
       axisSet.toArray(axisDim);
       axisSet = null;
       if (axisDim.length > 0) {
          int axisSize = axisDim.length;
          short dataType = -1;
          for (int i = 0; i < axisSize; i++) {
             String[] mems = axisDim[i].getMembers();
             MemberInfo mbrinfo = new MemberInfo();
             mbrinfo.generateMemberInfo(mems[0]);
             dataType = getDataTypeFor(sSessionId, mbrinfo.getQualifiedColumnName());
             layerSQL(sSessionId, axisDim[i].getMembers(), columns, whereClause, dataType, isFilterBasedDescriptorFromCV(sSessionId,axisDim[i]),(axisDim[i].getDim().equalsIgnoreCase("[MEASURES].[ALL]")),axisDim[i].isEnforceFilter());
             if (!(axisDim[i].getDim().equalsIgnoreCase("[MEASURES].[ALL]"))) {
                if (whereClause.length() != 0) {
                   whereClause.append(" AND (" + mbrinfo.getColumnNameForSQL() + " IS NOT NULL)");
                } else {
                   whereClause.append(" WHERE (" + mbrinfo.getColumnNameForSQL() + " IS NOT NULL)");
                }
                if (orderByClause != null) {
                   if (orderByClause.length() != 0) {
                      orderByClause.append(" , " + mbrinfo.getColumnNameForSQL());
                   } else {
                      orderByClause.append(" ORDER BY " + mbrinfo.getColumnNameForSQL());
                   }
                }
             }
          }
       }
       axisDim = null;
    }
       /**
        * Reports whether the session's saved cube view marks the same dimension as filter based.
        * The cube view's row descriptors are searched first and then its POVs, comparing dimension
        * names without case. The first match decides, and false is returned when there is no cube
        * view or no match. The cube view's column descriptors are not consulted.
        */
       private static boolean isFilterBasedDescriptorFromCV(String sSessionId,DimensionDescriptor dimDesc) throws EssException {
           SVSession thisSession = null;
           QueryDescriptor cubeView = null;
           boolean retVal = false ;
           thisSession = SVSession.borrowSession(sSessionId);
           cubeView = thisSession.getCubeView();
           SVSession.returnSession(thisSession);
           if (cubeView == null) {
               return retVal;
           }
           Vector values = cubeView.getRows();
           if (values != null) {
              int len = values.size();
              for (int i=0 ; i<len; i++) {
                  DimensionDescriptor newObj = (DimensionDescriptor)values.get(i);
                  if (newObj.getDim().equalsIgnoreCase(dimDesc.getDim())) {
                     return  newObj.isFilterBasedDescriptor();
                  }
              }
           }
           values = cubeView.getPovs();
           if (values != null) {
               int len = values.size();
               for (int i=0 ; i<len; i++) {
                   DimensionDescriptor newObj = (DimensionDescriptor)values.get(i);
                   if (newObj.getDim().equalsIgnoreCase(dimDesc.getDim())) {
                      return  newObj.isFilterBasedDescriptor();
                   }
               }
           }
           return retVal;
       }
   /**
    * Writes one descriptor's part of the query. The first member always goes to the SELECT list
    * through memberSQL, and with enforceFilter its MemberInfo is also queued as a filter. On the
    * measures descriptor every further member is selected too. Unless the cube view marks the
    * dimension as filter based, each member with a non-empty column value, other than DESCENDANTS
    * and CHILDREN expressions, is queued as well. The queue then becomes one WHERE term, and the
    * trailing space keeps the next column or keyword apart.
    */
   public static void layerSQL(String sSessionId, String[] layerDim, StringBuffer columns,
                               StringBuffer whereClause, short dataType,boolean isFilterBased ,boolean isMeasures, boolean enforceFilter) throws
                                                                    EssException {
      ArrayList dimDescList = new ArrayList();
      int layerDimSize = layerDim.length;
      if (layerDimSize > 0) {
          if (enforceFilter) {
              memberSQL(sSessionId, layerDim[0], columns, dimDescList);
          } else {
              memberSQL(sSessionId, layerDim[0], columns, null);
          }
          if (isMeasures)
          {
              for (int i = 1; i < layerDim.length; i++) {
                  memberSQL(sSessionId, layerDim[i], columns, null);
              }   
          }

      }

      if (isFilterBased == false) {
           for (int i = 0; i < layerDim.length; i++) {
              // Set expressions never become filter values; only plain members with a column value
              // do.
              if ( layerDim[i].indexOf("DESCENDANTS") != -1 || layerDim[i].indexOf("CHILDREN") != -1) {
                  continue;
              }
             MemberInfo mbrInfo = new MemberInfo();
             mbrInfo.generateMemberInfo(layerDim[i].trim());
             if (mbrInfo.getColumnValue() != null && mbrInfo.getColumnValue().length() != 0) {
                dimDescList.add(mbrInfo);
             }
          }
      }
      generateWhereClause(dimDescList, dataType, whereClause);
      if (columns.charAt(columns.length() - 1) != ' ') {
         columns.append(" ");
      }
      dimDescList.clear();
      dimDescList = null;
      layerDim = null;
   }

   /**
    * Turns a list of parsed members into one WHERE term. A single member becomes the term from
    * getColumnValueForSQLAsWhere, with its flag true only while the clause is still empty. Two or
    * more members become an IN list on the first member's column, prefixed by WHERE or AND, so all
    * members are expected to share one column. An empty list appends nothing.
    */
   public static void generateWhereClause(ArrayList mbrInfoList, short dataType,
                                          StringBuffer whereClause) {
      StringBuffer inforWhereClause = null;
      int length = mbrInfoList.size();
      for (int i = 0; i < length; i++) {
         MemberInfo mbrInfo = (MemberInfo)mbrInfoList.get(i);
         if (length == 1) {
            if (whereClause.length() == 0) {
               whereClause.append(mbrInfo.getColumnValueForSQLAsWhere(true,
                                                                      dataType));
            } else {
               whereClause.append(mbrInfo.getColumnValueForSQLAsWhere(false,
                                                                      dataType));
            }
         } else {
            if (inforWhereClause == null) {
               inforWhereClause = new StringBuffer(" ( ");
               inforWhereClause.append(mbrInfo.getColumnNameForSQL() +
                                       "  IN  (");
               inforWhereClause.append(mbrInfo.getColumnValueForSQLAsInForWhere(dataType));
            } else {
               String columnValue =
                  mbrInfo.getColumnValueForSQLAsInForWhere(dataType);
               inforWhereClause.append("," + columnValue);
            }
         }
      }
      // The IN list is closed and attached only after the loop. For example, members a, b and c on
      // a non-empty clause append " AND ( col  IN  (a,b,c) )", with each value as
      // getColumnValueForSQLAsInForWhere formats it.
      if (inforWhereClause != null) {
         inforWhereClause.append(") )");
         if (whereClause == null || whereClause.length() == 0) {
            whereClause.append(" WHERE ");
         } else {
            whereClause.append(" AND");
         }
         whereClause.append(inforWhereClause);
      }
   }

   /**
    * Adds the SQL column for one member expression to the SELECT buffer and, when dimDescList is
    * given, records the parsed member for filtering. Blank input is ignored. For DESCENDANTS, the
    * text after the keyword's next character and before the last character is used, so
    * DESCENDANTS([D].[M]) gives [D].[M]. For CHILDREN, the characters from index 2 up to two
    * before the first period are used. The measures root expands into one recursive call per
    * session measure, all sharing the same buffers.
    */
   public static void memberSQL(String sSessionId, String member, StringBuffer columns, ArrayList dimDescList) throws
                                                                         EssException {
      if (member == null ||
          (member != null && member.trim().length() == 0)) {
         return;
      }
      String temp = null;
      int posDesc = member.indexOf("DESCENDANTS");
      String mem = null;

      if (posDesc != -1) {
         mem =
               member.substring(posDesc + "DESCENDANTS".length() + 1, member.length() -
                                1);
      } else if (member.indexOf("CHILDREN") != -1) {
         int period = member.indexOf('.');
         mem = member.substring(2, period - 1);
      } else {
         mem = member.trim();
      }
      if (mem.equalsIgnoreCase("[MEASURES].[ALL]")) {
         SVSession thisSession = SVSession.borrowSession(sSessionId);
         EssMemberProperties[] measuresDimList =
            thisSession.getMeasuresDimList();
         SVSession.returnSession(thisSession);
         int measureDimLen = measuresDimList.length;
         for (int i = 0; i < measureDimLen; i++) {
            memberSQL(sSessionId, measuresDimList[i].szUniqueName, columns,
                      dimDescList);
         }
         return;
      }
      MemberInfo mbrInfo = new MemberInfo();
      mbrInfo.generateMemberInfo(mem);
      boolean expDim = mbrInfo.isDimension();
      // temp is the buffer before this member is added. A comma is needed unless it already ends
      // in one or holds only the SELECT keyword, so the first column follows SELECT directly.
      temp = columns.toString().trim();
      String tempTrim = temp.trim();
      // A whole dimension is added even when its column is already present, while members and bare
      // columns are added only if the column text does not already occur in the buffer, so several
      // members of one column share one SELECT entry. Only non-dimension members are recorded in
      // dimDescList.
      if (expDim) {
         if ((temp.lastIndexOf(",") != temp.length() - 1) &&
             (!tempTrim.equalsIgnoreCase("SELECT")))
            columns.append(",");
         columns.append(mbrInfo.getColumnNameForSQL());
      } else {
         if (mbrInfo.getColumnValue() == null) {
            if ((temp.lastIndexOf(",") != temp.length() - 1) &&
                (!tempTrim.equalsIgnoreCase("SELECT")))
               columns.append(",");
            if (columns.indexOf(mbrInfo.getColumnNameForSQL()) == -1) {
               columns.append(mbrInfo.getColumnNameForSQL());
            }
         } else {
            String currentCol = mbrInfo.getColumnNameForSQL();
            if (columns.indexOf(currentCol) == -1) {
               if ((temp.lastIndexOf(",") != temp.length() - 1) &&
                   (!tempTrim.equalsIgnoreCase("SELECT")))
                  columns.append(",");
               columns.append(currentCol);
            }
         }
         if (dimDescList != null) {
            dimDescList.add(mbrInfo);
         }
      }
      if (columns.charAt(columns.length() - 1) != ' ') {
         columns.append(" ");
      }
      return;
   }

   /**
    * Copies the EssGValue matrix into a Grid with one Slice, dropping eliminated rows and columns.
    * The reduced size is the matrix height minus eliminated rows by the last row's width minus
    * eliminated columns, so a 5 x 4 matrix with one eliminated column yields a 5 x 3 slice. After
    * populateSlice fills the parallel arrays, the eliminated descriptors move from q1's rows and
    * cols into its POV list, changing q1 as a side effect. The grid type stays null unless
    * populateSlice saw a non-unique member.
    */
   private static  Grid getGridFromEssGValue(EssGValue[][] valuesGrid,
                                               ArrayList eliminatedColumns,
                                               ArrayList eliminatedRows,
                                               QueryDescriptor q1) {
       Grid grid = new Grid();
       int eliminatedColumnsCount = 0;
       if (eliminatedColumns != null) {
           eliminatedColumnsCount = eliminatedColumns.size();
       }

       int eliminatedRowCount = 0;
       if (eliminatedRows != null) {
           eliminatedRowCount = eliminatedRows.size();
       }

       int reducedRows = valuesGrid.length - eliminatedRowCount;

       int length = valuesGrid[reducedRows - 1].length;
       int reducedCols = length - eliminatedColumnsCount;

       String[][] enumGrid = null;
       String[][] valsGrid = new String[reducedRows][reducedCols];
       short[][] typesGrid = new short[reducedRows][reducedCols];
       String[][] statusGrid = new String[reducedRows][reducedCols];
       String[][] formatGrid = new String[reducedRows][reducedCols];
       String[] gType=new String[1];
       enumGrid = new String[reducedRows][reducedCols];

      populateSlice(valuesGrid, valsGrid, typesGrid, statusGrid,
                    formatGrid, gType,enumGrid,eliminatedColumns,eliminatedRows, q1);

      if (eliminatedColumnsCount != 0) {
          Vector newRows = q1.getRows();
          Vector povList = q1.getPovs();
          newRows = removeDimensionDescriptors(newRows,povList, eliminatedColumnsCount, eliminatedColumns);
          q1.setRows(newRows);
          newRows = null;
      }
      if (eliminatedRowCount != 0) {
          Vector newCols = q1.getCols();
          Vector povList = q1.getPovs();
          newCols = removeDimensionDescriptors(newCols ,povList, eliminatedRowCount, eliminatedRows);
          q1.setCols(newCols);
          newCols = null;
      }
      Vector sliceList = grid.getSlices();
       grid.setGridType(gType[0]);
      Slice slice = new Slice();
      slice.setCols(reducedCols);
      slice.setRows(reducedRows);
      slice.setStatusGrid(statusGrid);

      slice.setCols(reducedCols);
      slice.setStatusGrid(statusGrid);
      slice.setTextGrid(formatGrid);
      slice.setTypes(typesGrid);
      slice.setVals(valsGrid);
      slice.setEnumGrid(enumGrid);
      sliceList.add(slice);
      sliceList = null;
      eliminatedRows = null;
      eliminatedColumns = null;
      valuesGrid = null;
      valsGrid = null;
      typesGrid = null;
      statusGrid = null;
      formatGrid = null;
      enumGrid = null;
      q1 = null;
      return grid;
   }
   /**
    * Returns a new vector of baseList's descriptors whose positions are not in eliminatedAxes,
    * appends each removed descriptor to povList and empties baseList. For example, base [A, B, C]
    * with eliminated [1] returns [A, C] and adds B to povList. Only the first eliminatedAxisCount
    * entries of eliminatedAxes are checked.
    */
   private  static Vector removeDimensionDescriptors(Vector baseList, Vector povList ,int eliminatedAxisCount, ArrayList eliminatedAxes) {
       Vector retVal = new Vector();
       for (int i=0 ; i<baseList.size(); i++) {
           boolean addElement = true;
           DimensionDescriptor  desc = (DimensionDescriptor) baseList.get(i);
           for (int j=0; j<eliminatedAxisCount; j++) {
               if (((Integer)eliminatedAxes.get(j)).intValue() == i ) {
                   povList.add(desc);
                   addElement = false;
               }
           }
           if (addElement) {
               retVal.add(desc);
           }
       }
       baseList.clear();
       return retVal;
   }
   /**
    * Runs the SQL over a JDBC connection built from the session's URL and credentials and pivots
    * the result into an EssGValue matrix. The matrix has one header row per column-axis descriptor
    * followed by one row per distinct row key. It has one leading column per row-axis descriptor
    * followed by one column per distinct column key, so one descriptor on each axis with 2 row
    * keys and 3 column keys gives a 3 x 4 matrix. It returns null when no connection is obtained,
    * and warnings go to strBuff.
    */
   private static EssGValue[][] executeSQLQueryNew(String sSessionId,
                                                   String sql,
                                                   StringBuffer strBuff,
                                                   QueryDescriptor resultdesc) throws Exception {
      EssLogger.logDebug(sql);
      EssGValue[][] array = null;
      TimeMe tm_obiee_executeSQLQueryNew =
         new TimeMe("IProvider.executeSQLQueryNew");
      String user = null;
      String password = null;
      String url = null;
      SVSession thisSession = SVSession.borrowSession(sSessionId);
      user = thisSession.getUserName();
      password = thisSession.getPassword();
      url = OBIMainImpl.getURL(thisSession.getDataSourceUrl());
      SVSession.returnSession(thisSession);

      GridProcessingData gpD = new GridProcessingData();
      gpD.setWarningMessage(strBuff);
      gpD.setQuery(resultdesc);
      
      Connection con = DriverManager.getConnection(url, user, password);
      EssLogger.logDebug("sql Query = \n" + sql);
      array = null;
      ResultSet queryResults = null;
      PreparedStatement prepStatement = null;
      try {
         if (con != null) {
             prepStatement =
                   con.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE,
                           ResultSet.CONCUR_READ_ONLY);
             java.sql.ResultSetMetaData rsmd = prepStatement.getMetaData();
             // Exceeding the column limit only adds a warning; the query still runs with all its
             // columns.
             if (rsmd != null && rsmd.getColumnCount() > gpD.getMaxCols()) {
                 ResourceBundle bundle = MessageBundle.getBundle(RESOURCE_BASE, sSessionId);
                 strBuff.append (
                       MessageFormat.format(MessageBundle.getMessage(bundle, MAXCOLS_EXCEEDED_KEY),
                                         new Object[]{String.valueOf(gpD.getMaxCols())} 
                       )
                 ); 
             }
             queryResults = prepStatement.executeQuery();
             // GridProcessingData takes the open result set. buildColumnNamesTypes must run first
             // because extractNprepareGrid reads the column names, measure flags and measure
             // offset it stores.
             gpD.setRs(queryResults);
             buildColumnNamesTypes(sSessionId, gpD); 
             extractNprepareGrid(gpD, sSessionId);
             Hashtable rowColValuesTable = gpD.getRowColValuesTable();
             ArrayList rowKeyList = gpD.getRowKeyList();
             ArrayList  colKeyList = gpD.getColKeyList();
             ArrayList  colHeadersList = gpD.getColHeadersList();
             int dimCount= resultdesc.getRows().size();
             int colDims = resultdesc.getCols().size();
             int rows = rowKeyList.size();
             int columns = colKeyList.size() +  dimCount;
             int totalRows = rows +  resultdesc.getCols().size() ;
             array =
                    new EssGValue [totalRows][columns];
             // Every cell starts as one shared missing-value double, so positions never written
             // stay missing, including whole rows whose key has no stored values.
             fillMissing(array);
       
             // Each column key's stored header tuple holds its member cells followed by the data
             // value. All but that last element are copied down the key's column in the header
             // rows, offset by the leading columns.
             EssGValue[][] headers = new EssGValue[colDims][];
             for (int i=0 ; i<colDims; i++) {
                  headers[i] = new EssGValue[columns];
             }
             int size = colKeyList.size();
             for (int i=0; i<size;i++) {
                 ArrayList colHeaders = (ArrayList)colHeadersList.get(i);
                 for (int j=0 ; j<colHeaders.size()-1;j++) {
                      EssGValue  curValue = (EssGValue)colHeaders.get(j);
                      int targetCol =  i+dimCount;
                      headers[j][targetCol]  = curValue;
                 }
             }
             // Each stored row list has the row's header cells as element 0 and the data values
             // after it. Value k lands in column dimCount+k-1, and the positions after the last
             // stored value, up to the column-key count, are padded with a missing double. A row
             // whose header list is empty skips only element 0 and still receives its values.
             EssGValue mVal = new EssGValue (CellAttributeType.DataCellAttribute.CA_READONLY,null,EssDatatype.DOUBLE,true);
             for (int i=colDims ; i<colDims+rows;i++)  {
              EssGValue[] newArray = new EssGValue[columns];
              ArrayList  values = (ArrayList)rowColValuesTable.get((String)rowKeyList.get(i-colDims));
              if (values != null) {
                 int valueSize = values.size();
                 for (int j=0 ; j<valueSize;j++) {
                     if (j==0) {
                         ArrayList rowsHeaderVals = (ArrayList)values.get(j);
                         int localDims = rowsHeaderVals.size();
                         if (localDims ==  0) {
                             continue; 
                         }
                         for (int t=0;t < localDims; t++) {
                            newArray[t] = (EssGValue)rowsHeaderVals.get(t);
                         }                          
                     } else if (j<=colKeyList.size()) {
                         newArray[dimCount+j-1] = (EssGValue)values.get(j);
                     }
                 }
                 for (int j=valueSize-1 ; j<colKeyList.size() ;j++)
                     newArray[dimCount+j] = mVal;
                 array[i] = newArray;
              }
              newArray = null;
              values = null;
             }
             // array[0][0] is blanked first for the case without header rows. When header rows
             // exist they replace row 0, and the loop below blanks the whole corner block, which
             // the header arrays leave null.
             array[0][0] = new EssGValue (null,null,EssDatatype.BLANK);
             for (int z=0 ; z<colDims; z++) {
                  array[z] =  headers[z];
             }

             for (int z=0 ; z<colDims; z++) {
                 for (int k=0 ; k<dimCount ; k++) {
                     array[z][k] = new EssGValue(null,null,EssDatatype.BLANK); 
                 }
             }

             headers = null;
             rowColValuesTable = null;
             rowKeyList = null;
             colKeyList = null;
             colHeadersList = null;
          }
      } finally {
          // Result set, statement and connection are closed on every path, including when the
          // pivot throws.
          if (queryResults != null) {
              queryResults.close();
          }
          if (prepStatement != null) {
              prepStatement.close();
          }
          prepStatement = null;
          queryResults = null;
          tm_obiee_executeSQLQueryNew.print();
          OBIMainImpl.closeConnection(con);
          gpD = null;
      }
      return array;
   }

   /**
    * Reads the result set record by record and registers row keys and column tuples in gpd. In a
    * record, the first queryRows columns belong to the row axis: measure values go to rowsHeaders
    * and the others to rowValues, their qualified values joined with '_' into the row key, and
    * buildRows runs at the last of these columns. The remaining columns belong to the column axis.
    * Measure values again go to rowsHeaders and the others to colCollectorList, and
    * buildColumnTuples runs at the last column with the row keys buildRows just produced.
    */
   private static void extractNprepareGrid(GridProcessingData gpd, String sSessionId) throws Exception,SmartViewException{
       boolean rowsReturned = false;
       int totalcolumns = gpd.getTotalColumns();
       int noOfRows = 1;
       int maxRows = gpd.getMaxRows();
       int queryRows = gpd.getQueryRows();
       ResultSet rs = gpd.getRs();
       String [] columnNames = gpd.getColumnNames();
       ArrayList colKeyList = gpd.getColKeyList();
       boolean [] colType = gpd.getColType();
       boolean [] rowType = gpd.getRowType();
       ArrayList rowValues = null;
       ArrayList colCollectorList = null;
       while (rs.next()) {
           rowsReturned = true;
           MemberInfo mbrInfo = new MemberInfo();
           EssGValue tempValue = null;
           String key = null;
           rowValues = new ArrayList();
           colCollectorList = new ArrayList(); 
           ArrayList  rowsHeaders = new ArrayList();
           ArrayList  rowKeyList = new ArrayList();
           for (int i=0; i<totalcolumns; i++) {
              Object obj = rs.getObject(columnNames[i]);
              if (i < queryRows) {
                  tempValue = createEssGValue (gpd, obj , i, mbrInfo, rowType[i]);
                  if (tempValue == null) {
                      continue;
                  }
                  String uniqueMemberKey = mbrInfo.getQualifiedColumnValue();
                  if (!rowType[i]) {
                      if (key != null) {
                         key += "_"+ uniqueMemberKey;
                      } else {
                         key = uniqueMemberKey;
                      }
                      rowValues.add(tempValue);
                  } else {
                      rowsHeaders.add(tempValue);
                  }
                  if (i==queryRows-1) {
                      noOfRows = buildRows(gpd, key, noOfRows, rowsHeaders.size(),rowValues,rowKeyList);
                  }
              } else {
                   tempValue = createEssGValue (gpd, obj , i, mbrInfo, colType[i-queryRows]);
                   if (colType[i-queryRows]) {
                      rowsHeaders.add(tempValue);
                   } else {
                      colCollectorList.add(tempValue);
                   }
                   if (i==totalcolumns-1) {
                      buildColumnTuples(rowsHeaders, colCollectorList,gpd,colKeyList,rowKeyList);
                   }
              }
           }
           rowValues = null;
           colCollectorList.clear();
           rowsHeaders.clear();
           colCollectorList = null;
           rowsHeaders = null;
           // noOfRows starts at 1 and grows by one per new row key, so with a limit of 3 the loop
           // stops after the record that brings the number of new keys to two. The limit warning
           // goes on its own line after any earlier warning.
           if (noOfRows >= maxRows) {
               
               if  (gpd.getWarningMessage().length() != 0) {
                   gpd.getWarningMessage().append ("\n");
               }
               ResourceBundle bundle = MessageBundle.getBundle(RESOURCE_BASE, sSessionId);
               gpd.getWarningMessage().append (
                     MessageFormat.format(MessageBundle.getMessage(bundle, MAXROWS_EXCEEDED_KEY),
                                       new Object[]{String.valueOf(gpd.getMaxRows())} 
                     )
               ); 
               break;

           }
        }
        // An empty result set is reported as the no-data error rather than as an empty grid.
        if (rowsReturned == false) {
            throw new SmartViewException(new EssException(NO_DATA_QUERY_KEY,
                                                          EssGlobalStrings.NOARGS, 5, 10000));
        }

    }
    /**
     * Converts one result-set cell into an EssGValue and refreshes mbrInfo, which the caller reads
     * afterwards for the qualified member key. Blank text returns the shared EssGValue.BLANK
     * constant. Numeric columns become read-only doubles: "12" is stored as "12.0", text that does
     * not parse is stored as "0.0", and SQL NULL becomes a missing double. Other columns become
     * member cells whose text is the value, the MBR-KEY-SEP marker and the qualified member. Cells
     * in columns marked drillable in the dimension table get the zoom-in attribute.
     */
    private static EssGValue createEssGValue (GridProcessingData gpd,
                                            Object cellValue, 
                                            int counter,
                                            MemberInfo mbrInfo,
                                            boolean isNumeric) throws Exception{
        EssGValue valueItem;
        if (cellValue!=null && cellValue.toString().trim().length() == 0 ) {
            return EssGValue.BLANK;
        }
        String [] columnNames = gpd.getColumnNames();
        String memberName = null;
        if (cellValue!=null) {
            memberName =  cellValue.toString();
        }
        // A null value is concatenated as the text null, so a member key is still built from the
        // column name for SQL NULL.
        mbrInfo.generateMemberInfo(columnNames[counter]+".["+memberName+"]",true);
        String qualifiedNewValue = mbrInfo.getQualifiedColumnValue();
        Object result =
            gpd.getDimTable().get(mbrInfo.getQualifiedColumnName());
        boolean isZoomInable = false;
        if (result != null && (result instanceof Boolean)) {
           isZoomInable = (Boolean)result;
        }
        result = null;
        if (isNumeric) {
           double doubleValue = 0.0d;
           try {
              doubleValue = Double.valueOf(memberName);
           } catch (Exception ex) {
           }
           if (memberName !=null) {
               valueItem = 
                  new EssGValue (CellAttributeType.DataCellAttribute.CA_READONLY,
                                 "" + doubleValue, EssDatatype.DOUBLE);
           } else {
               valueItem = 
                  new EssGValue (CellAttributeType.DataCellAttribute.CA_READONLY, 
                                        null, EssDatatype.DOUBLE,true);
           }
        } else {
            valueItem =
                new EssGValue (null, memberName +
                            "\"MBR-KEY-SEP\"" + qualifiedNewValue ,
                            EssDatatype.MEMBERwKEY);
        }
        if (isZoomInable) {
                    valueItem.setAttributesValue(MEMBER_CELL_ATTRIB_ZOOMINABLE);
        }
        return valueItem;
    }

    /**
     * Registers the row keys of the current record and returns the updated row count.
     */
    private static int  buildRows(GridProcessingData gpd,
                              String  keyColumnValue,
                              int noOfRows,
                              int noOfRowHeaders,
                              ArrayList rowsValues,
                              ArrayList keysList) {
       // keysList is cleared and refilled with the keys this record maps to, which
       // buildColumnTuples uses next. dimColOffset is the 1-based result column of the first
       // measure, so dimInfoArray[dimColOffset-1+i] is the header cell of the i-th measure column.
       ArrayList rowKeyList = gpd.getRowKeyList();
       EssGValue[] dimInfoArray = gpd.getRowEssGValues();
       int dimColOffset = gpd.getStartMeasures();
        ArrayList colList ;
        Hashtable rowColValuesTable = gpd.getRowColValuesTable();
        keysList.clear();
        // With no measure among the row columns, the record's joined member key identifies the row
        // directly. A new key gets a list whose element 0 is the row's header cells, is appended
        // to the row order and raises the count, while a known key leaves the count unchanged.
        if (noOfRowHeaders ==0)  {
            Object resultObject = rowColValuesTable.get(keyColumnValue);
            keysList.add(keyColumnValue);
            if (resultObject == null) {
                colList = new ArrayList ();
                rowColValuesTable.put(keyColumnValue, colList);
                colList.add(rowsValues);
                rowKeyList.add(keyColumnValue);
                return ++noOfRows;
            }
            return noOfRows;
         } else {
            StringBuffer uniqueKey = null; 
            boolean[] rowType =
                    gpd.getRowType();
            // With measures among the row columns, each measure makes its own grid row. Its key
            // concatenates the member values and inserts the measure column's header value where
            // the type array reports a measure, or at the end if none does. For example, columns
            // Region, Sales and Year with Sales the only measure (offset 2) and values East and
            // 2020 give the key East, then the Sales header value, then 2020.
            for (int i=0;i<noOfRowHeaders;i++) {
                uniqueKey = new StringBuffer();
                boolean atLeastOneRow=false;
                for (int j=0 ; j<rowsValues.size();j++) {
                     boolean shouldInvertRowType = false;
                     // Past the measure offset the type index is shifted by noOfRowHeaders-1,
                     // because rowsValues holds only the non-measure values while rowType spans
                     // every row column.
                     if (j<dimColOffset) 
                         shouldInvertRowType = rowType[j];
                     else 
                         shouldInvertRowType = rowType[j+noOfRowHeaders-1];
                     if (shouldInvertRowType == true) {
                         atLeastOneRow=true;
                         uniqueKey.append (dimInfoArray[dimColOffset-1+i].getValue());
                     }
                     uniqueKey.append (((EssGValue)rowsValues.get(j)).getValue());
                }
                if (atLeastOneRow == false) {
                    uniqueKey.append (dimInfoArray[dimColOffset-1+i].getValue());
                }
                Object resultObject = rowColValuesTable.get(uniqueKey.toString());
                atLeastOneRow= false;
                // The stored header list follows the same order as the key, so the row's leading
                // cells show the members with the measure header in the matching slot.
                if (resultObject == null) {
                    colList = new ArrayList ();
                    ArrayList newList = new ArrayList();
                    for (int j=0 ; j<rowsValues.size();j++) {
                         boolean shouldInvertRowType = false;
                         if (j<dimColOffset) 
                             shouldInvertRowType = rowType[j];
                         else 
                             shouldInvertRowType = rowType[j+noOfRowHeaders-1];
                         if (shouldInvertRowType == true) {
                             atLeastOneRow=true;
                             newList.add(dimInfoArray[dimColOffset-1+i]);
                         }
                         newList.add(((EssGValue)rowsValues.get(j)));
                    }
                    if (atLeastOneRow == false) {
                        newList.add(dimInfoArray[dimColOffset-1+i]);
                    }
                    colList.add(newList);
                    rowColValuesTable.put(uniqueKey.toString(), colList);
                    rowKeyList.add(uniqueKey.toString());
                    noOfRows++;
                } 
                keysList.add(uniqueKey.toString());
            }
         }
         rowKeyList = null;
         dimInfoArray = null;
         rowColValuesTable = null;
         colList = null;
         return noOfRows;
    }
    /**
     * Stores this record's measure values into the row lists registered by buildRows, creating
     * column keys as new column combinations appear. Nothing happens when the record produced no
     * row key. When gpd reports measures on rows, row key i receives measure value i under a
     * column key built from the column members' values. Otherwise every measure value goes to the
     * record's first row key, under a key that also carries that measure's column header, placed
     * where the type array marks a measure or appended.
     */
    private static void buildColumnTuples(ArrayList rowsHeaders,
                                          ArrayList colCollection,
                                          GridProcessingData gpd,
                                          ArrayList colKeyList,
                                          ArrayList rowKeyList) {
        if (rowKeyList.size() == 0 ) {
            return;
        }
        ArrayList colHeadersList = gpd.getColHeadersList();
        boolean [] colType = gpd.getColType();
        
        EssGValue[] dimInfoArray = gpd.getRowEssGValues();
        boolean convertToColumns = gpd.isMeasuresOnRows(); 
        int dimColOffset = gpd.getStartMeasures();
        Hashtable rowColValuesTable = gpd.getRowColValuesTable();
        if ( convertToColumns == true) {
            int size = rowKeyList.size();
            for (int i=0 ; i<size; i++) {
               ArrayList values = (ArrayList)rowColValuesTable.get(rowKeyList.get(i));
               StringBuffer buff = new StringBuffer();
               EssGValue tempValue;
               ArrayList dupColCollection = new ArrayList(); 
               for (int j=0;j<colCollection.size();j++) {
                    tempValue = (EssGValue)colCollection.get(j);
                    dupColCollection.add(tempValue);
                    buff.append(tempValue.getValue());
               }
               // The tuple's last element is the value to store; addColTupleAtCorrectIndex writes
               // that element and keeps the whole tuple as the column header.
               dupColCollection.add((EssGValue)rowsHeaders.get(i));
               addColTupleAtCorrectIndex(values,dupColCollection,colKeyList,buff.toString(),colHeadersList);
               values = null;
               buff = null;
               dupColCollection = null;
               tempValue = null;;
            }
        } else {
            ArrayList values =
                (ArrayList)rowColValuesTable.get(rowKeyList.get(0));
            for (int i=0 ; i<rowsHeaders.size();i++) {
               StringBuffer buff = new StringBuffer();
               EssGValue tempValue;
               ArrayList dupColCollection = new ArrayList(); 
               EssGValue headerInfo = null;
               boolean isAtLeastNonExistRecrdFnd=false;

               headerInfo = (EssGValue)rowsHeaders.get(i);
               for (int j=0;j<colCollection.size();j++) {
                   boolean shouldInvertColType = false;
                   // Once a measure slot is found, the index into colType is shifted by the number
                   // of measure values, because colCollection holds only the non-measure column
                   // members.
                   if (isAtLeastNonExistRecrdFnd == true) 
                        shouldInvertColType = colType[j+rowsHeaders.size()];
                   else
                        shouldInvertColType = colType[j];
                   if (shouldInvertColType == true) {
                      isAtLeastNonExistRecrdFnd=true;
                      buff.append(dimInfoArray[dimColOffset+i-1]);
                      dupColCollection.add(dimInfoArray[dimColOffset+i-1]);
                   }

                   tempValue = (EssGValue)colCollection.get(j);
                   dupColCollection.add(tempValue);
                   buff.append(tempValue.getValue());
               }
               if (isAtLeastNonExistRecrdFnd == false) {
                      buff.append(dimInfoArray[dimColOffset+i-1]);
                      dupColCollection.add(dimInfoArray[dimColOffset+i-1]);
               }
               dupColCollection.add(headerInfo);
               addColTupleAtCorrectIndex(values,dupColCollection,
                                         colKeyList,buff.toString(),colHeadersList);

               buff = null;
               dupColCollection = null;
               tempValue = null;;
               headerInfo = null;
            }

        }
    }

    /**
     * Writes the tuple's last element into a row list at the slot of its column key, adding the
     * key when it is new. Element 0 of the row list holds the row header cells, so column k lives
     * at index k+1. A new key takes the next column index, and the tuple and key are appended to
     * headersList and keyList, which are shared across records and so fix column order by first
     * appearance. Any null argument other than headersList makes the call do nothing.
     */
    private static void  
               addColTupleAtCorrectIndex (ArrayList rowsList,
                                     ArrayList  values,
                                     ArrayList  keyList,
                                     String     mapKey,
                                     ArrayList  headersList) {
        if (values == null || keyList == null || rowsList == null || mapKey == null )
            return;
        int size =  keyList.size();
        int indexinCol = -1;
        for (int i = 0; i<size; i++) {
            if (((String)keyList.get(i)).equalsIgnoreCase(mapKey)) {
                indexinCol = i;
                break;
            }
        }
        // When the row list is shorter than the target index, that many missing doubles are
        // appended first. For example, a row list holding only its headers (size 1), with three
        // known keys and a new key, gets missing cells at indices 1 to 3 and the value at index 4,
        // which is column 3, the new key's index. A list that is already long enough gets no
        // padding.
        int correctIndex = indexinCol;
        if (indexinCol == -1) {
            correctIndex =  size;
        }
        if (rowsList.size() >= correctIndex) {
            correctIndex = 0;
        }
        int rowsLoc = 0;
        if (rowsList.size() == 0) {
           rowsLoc =  0;
        } else {
           rowsLoc = rowsList.size();
        }
        
        for (int i=rowsLoc; i<(rowsLoc+correctIndex); i++) {
            EssGValue mVal = new EssGValue (CellAttributeType.DataCellAttribute.CA_READONLY,
                                            null,EssDatatype.DOUBLE,true);
            rowsList.add(i,mVal);
            mVal = null;
        }
        EssGValue newObject = (EssGValue)values.get (values.size()-1);
        if (indexinCol == -1) {
            rowsList.add(newObject);
            headersList.add(values);
            keyList.add(mapKey);
            
        } else {
            // For a known key, the value replaces the cell at index k+1 by an insert and a remove,
            // or is appended when k+1 is at or past the end of the list.
            if ((indexinCol + 1) >= rowsList.size()) {
                rowsList.add(newObject);
            } else {
                rowsList.add(indexinCol+1, newObject);
                rowsList.remove(indexinCol+2);
            }
        }
    }


   /**
    * Reads the result set metadata once and fills gpd's per-column tables. A column is a measure
    * when its qualified column name matches a session measure's unique name, ignoring case. The
    * flag goes to rowType for the first queryRows columns and to colType for the rest. Header
    * cells are member cells (column name, MBR-KEY-SEP marker, qualified name) for measures and
    * column-axis columns, and blank cells for non-measure row columns. The session stays borrowed
    * until every column is processed.
    */
   private static void buildColumnNamesTypes(String sSessionId, GridProcessingData gpd) throws
                                                                         Exception {
      SVSession thisSession = SVSession.borrowSession(sSessionId);
      EssMemberProperties[] measuresDimList =
         thisSession.getMeasuresDimList();

      ResultSetMetaData rsmd = gpd.getRs().getMetaData();
      int j = 1;
      EssMemberProperties memProp = null;
      int startMeasureCol = -1;
      int totalColumns = gpd.getTotalColumns();
      String [] columnNames = gpd.getColumnNames();
      int queryRows = gpd.getQueryRows();
      boolean [] colType = gpd.getColType();
      boolean [] rowType = gpd.getRowType();
      EssGValue [] ess = gpd.getRowEssGValues();
      for (int i = j; i <= totalColumns; i++) {
        columnNames[i - 1] =
            rsmd.getColumnName(i);

         String dimMemberName = null;
         boolean measureFound = false;
         MemberInfo mbrInfo = new MemberInfo();
         mbrInfo.generateMemberInfo(columnNames[i - 1] ,
                                    true);
         if (measuresDimList != null) {
             int len1 = measuresDimList.length;
             for (int k = 0; k < len1; k++) {
                 memProp = (EssMemberProperties)measuresDimList[k];
                 String measureName = memProp.szUniqueName;
                 if (measureName.equalsIgnoreCase(mbrInfo.getQualifiedColumnName())) {
                     dimMemberName = "[MEASURES].[ALL]";
                     measureFound = true;
                     // startMeasureCol records the 1-based index of the first measure column and
                     // stays -1 when there is none; buildRows and buildColumnTuples use it to find
                     // measure headers.
                     if (startMeasureCol == -1) {
                        startMeasureCol = i;
                     }
                     break;
                 }
             }
         }
         if (dimMemberName == null) {
            dimMemberName = mbrInfo.getQualifiedColumnName();
         }
         if (i > queryRows ) {
            colType[i-queryRows - 1] = measureFound;       
         } else {
            rowType[i-1] = measureFound;
         }
         if(measureFound)
         {
            mbrInfo.generateMemberInfo(columnNames[i - 1] , true);
            ess[i-1] =  new EssGValue(null , mbrInfo.getColumnName() + "\"MBR-KEY-SEP\"" + 
                                                             mbrInfo.getQualifiedColumnName(), EssDatatype.MEMBERwKEY);
         } else {
              if (i-1 < queryRows) {
                  ess[i-1]  =
                      new EssGValue(null, null, EssDatatype.BLANK);
              } else {
                  mbrInfo.generateMemberInfo(columnNames[i - 1], true);
                  ess[i-1] =  new EssGValue(null , mbrInfo.getColumnName() + "\"MBR-KEY-SEP\"" + 
                                        mbrInfo.getQualifiedColumnName(), EssDatatype.MEMBERwKEY);
              }
         }

         // The dimension table maps each dimension name, or the measures root for measure columns,
         // to whether the dimension has children, and measures are never drillable.
         // createEssGValue reads it for the zoom-in attribute.
         boolean isDrillable = false;
         if (!measureFound) {
              isDrillable = getDrillableForDim(sSessionId, dimMemberName);
         } 
         gpd.getDimTable().put(dimMemberName, isDrillable);
      }
      SVSession.returnSession(thisSession);
      thisSession = null;
      gpd.setStartMeasures (startMeasureCol);
   }

   /**
    * Puts one shared read-only missing double into every cell, so a change to that instance's
    * attributes shows in every filled cell. Failures are logged, not thrown.
    */
   public static void fillMissing(EssGValue[][] grid) {
      try {
         EssGValue valueHolder =
            new EssGValue(CellAttributeType.DataCellAttribute.CA_READONLY,
                          null, EssDatatype.DOUBLE, true);
         for (int i = 0; i < grid.length; i++) {
            for (int j = 0; j < grid[i].length; j++) {
               grid[i][j] = valueHolder;
            }
         }
         valueHolder=null;
      } catch (Exception e) {
         EssLogger.writeException(e);
      }
   }

   /**
    * Looks up one member or column with a small SELECT against the application and returns its
    * properties, or null. When OBIFilters.checkIfDimALabel returns properties for the column, they
    * are returned without SQL; the finally block still closes the connection, but the timing is
    * not printed on that path. Any failure, SQL errors included, is logged, and the call returns
    * the last properties built before it, or null.
    */
   public static EssMemberProperties executeSQLMemberQuery(String sSessionId,
                                                           String memName) {
      EssLogger.logDebug("executeSQLMemberQuery: memberName ");
      TimeMe tm_obiee_executeSQLMemberQuery =
         new TimeMe("executeSQLMemberQuery");

      EssMemberProperties retVal = null;
      String appName = null;
      Connection con = null;
      try {
         SVSession thisSession = SVSession.borrowSession(sSessionId);
         appName = thisSession.getAppName();
         con = DriverManager.getConnection(OBIMainImpl.getURL(thisSession.getDataSourceUrl()), thisSession.getUserName(), thisSession.getPassword());
         SVSession.returnSession(thisSession);
          
         String sql = null;
         MemberInfo mbrinfo = new MemberInfo();
         mbrinfo.generateMemberInfo(memName);
         
         
         retVal = OBIFilters.checkIfDimALabel (sSessionId,mbrinfo.getQualifiedColumnName());  
         if (retVal != null) {
             return retVal;
         }
         
         if (appName.indexOf(" ") != -1) {
            appName = "\"" + appName + "\"";
         }
         String selColumns = "SELECT ";
         // A dimension or a bare column selects the column alone, while a member also filters on
         // its value, with the data type from getDataTypeFor, so only that member's rows return.
         if (mbrinfo.isDimension()) {
            sql =
 selColumns + mbrinfo.getColumnNameForSQL() + " FROM " + appName + ";";
         } else {
            if (mbrinfo.getColumnValue() == null) {
                sql = selColumns + mbrinfo.getColumnNameForSQL() + " FROM " + appName + ";";
            } else {
               short mbrDataType = -1;
               mbrDataType =
                     getDataTypeFor(sSessionId, mbrinfo.getQualifiedColumnName());
               sql =
 selColumns + mbrinfo.getColumnNameForSQL() + " FROM " + appName + mbrinfo.getColumnValueForSQLAsWhere(true,
                                                                                                                       mbrDataType);
            }
         }
         EssLogger.logDebug("sql Query =" + sql);
         if (con != null) {
            PreparedStatement stmt = con.prepareCall(sql);
            ResultSet queryResults = stmt.executeQuery();
            ResultSetMetaData rsmd = queryResults.getMetaData();
            int nColumnCount = rsmd.getColumnCount();
            int k = 1;
            Object objValue = null;
            MemberInfo mbrInfo = null;
            String cell = "";
            for (int lM = k; lM <= nColumnCount; lM++) {
               String colName = rsmd.getColumnName(lM);
               mbrInfo = new MemberInfo(colName , true);
               String actualColumnName =	mbrInfo.getColumnName();
               // Result columns are matched to the requested column by name, also in double-quoted
               // form. Without a value, the column itself is described. With a value, every
               // returned row rebuilds the properties, so the last row wins, and a value East
               // gives a unique name of the qualified column followed by .[East].
               if (mbrinfo.getColumnValue() == null) {
                   if (actualColumnName.equalsIgnoreCase(mbrinfo.getColumnName()) || actualColumnName.equalsIgnoreCase("\"" + mbrinfo.getColumnName() + "\"")) {
                       retVal = new EssMemberProperties();
                       retVal.szUniqueName = mbrinfo.getQualifiedColumnName();
                       retVal.szMember = retVal.szUniqueName;
                       retVal.szDimName = mbrinfo.getQualifiedColumnName();
                       retVal.fNonUniqueName = true;
                       retVal.dimNumber = getDimNumber(sSessionId, mbrinfo.getQualifiedColumnName());
                   }
               } else {
                   while (queryResults.next()) {
                      objValue = queryResults.getObject(colName);
                      cell = objValue.toString();
                      if (actualColumnName.equalsIgnoreCase(mbrinfo.getColumnName()) || actualColumnName.equalsIgnoreCase("\"" + mbrinfo.getColumnName() + "\"")) {
                          retVal = new EssMemberProperties();
                          retVal.szUniqueName = mbrinfo.getQualifiedColumnName() + ".[" + cell + "]";
                          retVal.szMember = cell;
                          retVal.szDimName = mbrinfo.getQualifiedColumnName();
                          retVal.fNonUniqueName = true;
                          retVal.dimNumber = getDimNumber(sSessionId, mbrinfo.getQualifiedColumnName());
                       }
                   }
               }
            }
         }
      } catch (Exception ex) {
         EssLogger.writeException(ex);
      } finally {
         OBIMainImpl.closeConnection(con);
         con = null;
      }
      tm_obiee_executeSQLMemberQuery.print();
      tm_obiee_executeSQLMemberQuery = null;
      return retVal;
   }

   /**
    * Finds the dimension's number in the session's dimension list, comparing names without case
    * and also accepting a dimName that is the listed name wrapped in double quotes. Returns -1
    * when nothing matches or the list is null.
    */
   private static int getDimNumber(String sSessionId, String dimName) throws EssException {
      SVSession thisSession = SVSession.borrowSession(sSessionId);
      EssMemberProperties[] dimList =
         thisSession.getDimensionList("none");
      SVSession.returnSession(thisSession);
      int dimNum = -1;
      if (dimList != null) {
         int len = dimList.length;
         String currentDimName = null;
         for (int i = 0; i < len; i++) {
            currentDimName = dimList[i].szUniqueName;
            if (currentDimName.equalsIgnoreCase(dimName) || dimName.equalsIgnoreCase("\"" + currentDimName + "\"")) {
               dimNum = dimList[i].dimNumber;
               break;
            }
         }
      }
      return dimNum;
   }

   /**
    * True only when the named dimension is found and reports a non-zero child count; a dimension
    * not in the list is not drillable.
    */
   private static boolean getDrillableForDim(String sSessionId,
                                             String dimName) throws
                                                             EssException {
      SVSession thisSession = SVSession.borrowSession(sSessionId);
      EssMemberProperties[] dimList =
         thisSession.getDimensionList("none");
      SVSession.returnSession(thisSession);
      int len = dimList.length;
      boolean retVal = false;
      for (int i = 0; i < len; i++) {
         if (dimList[i].szUniqueName.equalsIgnoreCase(dimName)) {
            retVal = dimList[i].ulChildCount != 0;
            break;
         }
      }
      return retVal;
   }
   

   /**
    * Returns the matched dimension's hierarchy type as the data type code that the SQL builders
    * pass to MemberInfo when formatting filter values, or 12 when the name is not in the list.
    */
   public static short getDataTypeFor(String sSessionId,
                                      String dimName) throws
                                                      EssException {
      SVSession thisSession = SVSession.borrowSession(sSessionId);
      EssMemberProperties[] dimList =
         thisSession.getDimensionList("none");
      SVSession.returnSession(thisSession);
      int len = dimList.length;
      short retVal = 12;
      for (int i = 0; i < len; i++) {
         if (dimList[i].szUniqueName.equalsIgnoreCase(dimName)) {
            retVal = (short)dimList[i].ucHierarchyType;
            break;
         }
      }
      return retVal;
   }

   public static int getMaxRows() {
      return Integer.MAX_VALUE;
   }

   public static int getMaxCols() {
      return Integer.MAX_VALUE;
   }

   /**
    * Copies each kept cell of the matrix into the parallel value, type, status, format and enum
    * arrays. Rows whose index is in rows and columns whose index is in cols are skipped, while row
    * and col count the compact output positions, and the width comes from the last row. Null cells
    * become #MISSING with type 4 and empty strings. Value type 23 is split by
    * GridPrimitives.splitNonUnique into format and value parts and sets gType[0] to "1", types 24
    * and 25 leave the value and format slots unset, and other types copy the value and formatted
    * text.
    */
   public static void populateSlice(EssGValue[][] vValues, String[][] vals,
                                    short[][] vtypes, String[][] vstatus,
                                    String[][] vformats, String[] gType,String[][] venums,ArrayList cols, ArrayList rows, QueryDescriptor q1) {
      int rowCount = vValues.length;
      int colCount = vValues[rowCount - 1].length;

      EssGValue [] tempVVals;
      EssGValue tempVVal;
      String [] tempVals;
      short [] tempVTypes;
      String [] tempVstatus;
      String [] tempVformats;
      String [] tempVenums;
      String [] nonunique;
      boolean anyNonUnique = false;;
      int row = 0;;
      int col = 0;;
      for (int iRow=0; iRow<rowCount; iRow++)
      {
          if (toEliminateRow(iRow,q1, rows)) continue;
          tempVVals = vValues[iRow];
          tempVals = vals[row];
          tempVTypes = vtypes[row];
          tempVstatus = vstatus[row];
          tempVformats = vformats[row];
          tempVenums= venums[row];
          col=0;
          for (int iCol=0; iCol<colCount; iCol++) {
             if (toEliminateCol(iRow, iCol, q1, cols))
                 continue;
            tempVVal = tempVVals[iCol];
            if (tempVVal == null) {
               tempVals[col] = "#MISSING";
               tempVTypes[col] = 4;
               tempVstatus[col] = "";
               tempVformats[col] = "";
               if (venums != null) {
                  tempVenums[col] = "";
               } 
            } else {
               int vcellType = tempVVal.getCellTypebyValue();
               {
                  String theVal =
                     (tempVVal.getValue() == null) ? "" : tempVVal.getValue().toString();
                  switch (vcellType) {
            
                  case 23:
                     // non-unique member
                     nonunique = GridPrimitives.splitNonUnique(theVal);
                       tempVals[col] = nonunique[1];                        
                       tempVformats[col] = nonunique[0];
                       anyNonUnique = true;
                       // When the split value has no bracket and a non-empty first part, the
                       // cell's attributes are set to 10, and that attribute value, not 23, picks
                       // the cell type below.
                       if ((tempVals[col].indexOf('[') < 0) &&
                          nonunique[0].length() != 0) {
                         tempVals[col] = nonunique[1];                        
                         tempVformats[col] = nonunique[0];
                         tempVVal.setAttributesValue(10);
                         vcellType = 
                             tempVVal.getAttributesValue();
                         
                      }
                  break;

                  case 24:
                  case 25:
                     break;
                  default:
                     tempVals[col] = theVal;
                     tempVformats[col] = tempVVal.getFormattedData();
                     break;
                  }
                  // Type 26 gets a fixed type and status. Otherwise the status is the attribute
                  // value, with bit 0x2000 added for missing cells, so attribute 2 on a missing
                  // cell gives status 8194.
                  if (vcellType == 26) {
                    tempVTypes[col] = 2;
                    tempVstatus[col] = String.valueOf(268435457);
                  } else {
                     int attrib = tempVVal.getAttributesValue();
                     tempVTypes[col] =
                           CellType.getCellTypeOf((short)vcellType);
                     if (tempVVal.isMissing()) {
                        tempVstatus[col] =
                              String.valueOf(attrib | 0x2000);

                     } else {
                        tempVstatus[col] = String.valueOf(attrib);
                     }
                  }
               }
            }
            col++;
         }
         row++;
      }
      tempVVals = null;
      tempVVal = null;
      tempVals = null;
      tempVTypes = null;
      tempVstatus = null;
      tempVformats = null;
      nonunique = null;

      if (anyNonUnique) {
         gType[0] = "1";
      }
      return;
   }

    /**
     * Ignores the row and descriptor arguments and matches iCol against the eliminated index list;
     * a null list keeps every column.
     */
    private static boolean toEliminateCol (int iRow, int iCol, QueryDescriptor q1, ArrayList cols) {
         if (cols == null) { return false; }
         int len = cols.size();
         for(int i=0;i<len;i++)
         {
             int colIndex = ((Integer)cols.get(i)).intValue();
             if (colIndex==iCol) return true;
         }
         return false;
    }

    /**
     * Same check for rows; its list argument holds the eliminated row indices.
     */
    private static boolean toEliminateRow (int iRow, QueryDescriptor q1, ArrayList cols) {
         if (cols == null) { return false; }
         int colsLen = cols.size();
         for(int i=0;i<colsLen;i++)
         {
             int colIndex = ((Integer)cols.get(i)).intValue();
             if (colIndex==iRow)  return true;
         }
         return false;
    }
}
