package com.ralnetia.smartview.ext.obiee;

import com.ralnetia.api.base.EssException;

/**
 * 
 *         Class used to get Oracle BI SQL format for a given SmartView member
 *         name of the form
 * 
 *         [Dim_Dimension]
 * 
 *         [Dim_Dimension].[Dim_Column]
 * 
 *         [Dim_Dimension].[Dim_Column].[Value1]
 * 
 *         for the above examples, you could invoke getDimNameForSQL(),
 *         getColumnNameForSQL(), getColumnValueForSQL()
 * 
 */

//--------------------
// CLASS MemberInfo
//--------------------
public class MemberInfo {
    //--------------------
    // PRIVATE STATIC VARIABLES
    //--------------------
    private static String COLUMNNAME_PATTERN_TO_MATCH = "";

    //--------------------
    // INSTANCE VARIABLES
    //--------------------
    private String tableName = null;
    private String columnName = null;
    private String columnValue = null;

    //--------------------
    // CONSTRUCTOR METHOD
    //--------------------
    //--------------------
    // public MemberInfo METHOD
    //--------------------
    public MemberInfo() {
        // DO NOTHING
    }

    //--------------------
    // public MemberInfo METHOD
    //--------------------
    /**
     * Parses the member name. Does not remove quotes.
     * 
     * @param memberName
     */
    public MemberInfo(String memberName) throws EssException {
        generateMemberInfo(memberName);
    }

    //--------------------
    // public MemberInfo METHOD
    //--------------------
    /**
     * Parses the member name. If removeQuotes is true, quotes surrounding
     * each part are removed and doubled quotes are collapsed into one.
     * 
     * @param memberName
     * @param removeQuotes
     */

    public MemberInfo(String memberName, boolean removeQuotes) throws EssException {
        generateMemberInfo(memberName, removeQuotes);
    }

    //--------------------
    // public getColumnName METHOD
    //--------------------
    public String getColumnName() {

        return columnName;
    }

    //--------------------
    // public setColumnName METHOD
    //--------------------
    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    //--------------------
    // public getColumnValue METHOD
    //--------------------
    public String getColumnValue() {

        return columnValue;
    }

    //--------------------
    // public setColumnValue METHOD
    //--------------------
    public void setColumnValue(String columnValue) {
        this.columnValue = columnValue;
    }

    //--------------------
    // public getTableName METHOD
    //--------------------
    public String getTableName() {
        return tableName;
    }

    //--------------------
    // public setTableName METHOD
    //--------------------
    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    //--------------------
    // public generateMemberInfo METHOD
    //--------------------
    public void generateMemberInfo(String memberName) throws EssException {

        generateMemberInfo(memberName, false);
    }

    //--------------------
    // public generateMemberInfo METHOD
    //--------------------
    public void generateMemberInfo(String memberName, boolean shouldRemoveQuotes) throws EssException {

        // Cleared first so a reused instance keeps no part of an earlier parse.
        this.tableName = null;
        this.columnName = null;
        this.columnValue = null;

        // remove DESCENDANTS from the memberName
        int index = memberName.indexOf("DESCENDANTS");
        // Skips the keyword and the one character after it, and drops the final character:
        // DESCENDANTS([A].[B]) becomes [A].[B].
        if (index != -1) {
            // remove the last end bracket too,
            memberName = memberName.substring(
                    index + "DESCENDANTS".length() + 1, memberName.length() - 1);
        }

        // a member whose parts themselves contain dots is not split correctly

        memberName = replaceSquareBrackets(memberName);
        memberName = removeVirtualDimName(memberName);

        int totalLength = memberName.length();

        // Brackets are already gone, so [Dim].[Col].[Val] is split as Dim.Col.Val. lastDot is the
        // second dot, not the last: anything after it, dots included, becomes the value, so
        // Dim.Col.1.5 gives value 1.5.
        int firstDot = memberName.indexOf(".");
        int lastDot = memberName.indexOf('.', firstDot + 1);

        // Both indexes are equal only when both are -1, so this branch means fewer than two dots.
        if (firstDot == lastDot || lastDot == -1) {
            // at most one dot: only a dimension, or dimension and column
            if (firstDot == -1) {
                // there are no dots
                this.tableName = memberName;
            }
            else {
                this.tableName = memberName.substring(0, firstDot);
                this.columnName = memberName.substring(firstDot + 1, totalLength);
            }
        }
        else {
            // need get tablename, columnname and columnvalue
            this.tableName = memberName.substring(0, firstDot);
            this.columnName = memberName.substring(firstDot + 1, lastDot);
            this.columnValue = memberName.substring(lastDot + 1, totalLength);
        }

        if (this.tableName != null) {

            // it could have been enclosed in square brackets
            boolean leadBracketFound = this.tableName.startsWith("[");
            boolean closeBracketFound = this.tableName.endsWith("]");
            if (leadBracketFound == true && closeBracketFound == true) {
                this.tableName = this.tableName.substring(1,
                        this.tableName.length() - 1);
            }
            // Quote removal runs after the split, so quoted parts containing dots are still split
            // at those dots.
            if (shouldRemoveQuotes == true) {
                this.tableName = removeSurroundingQuotes(this.tableName);
            }
        }
        if (this.columnName != null && shouldRemoveQuotes == true) {
            this.columnName = removeSurroundingQuotes(this.columnName);
        }

        if (this.columnValue != null && shouldRemoveQuotes == true) {
            this.columnValue = removeSurroundingQuotes(this.columnValue);
        }
    }

    //--------------------
    // public getDimName METHOD
    //--------------------
    public String getDimName() {
        return tableName;
    }

    // --------------------
    // public setDimName METHOD
    // --------------------
    public void setDimName(String tableName) {
        this.tableName = tableName;
    }

    //--------------------
    // public isDimension METHOD
    //--------------------
    public boolean isDimension() {
        // True whenever there is no value, so both Dim and Dim.Col count as dimensions.
        boolean dim = false;
        if (this.columnValue == null) {
            dim = true;
        }
        return dim;
    }

    //--------------------
    // public getDimNameForSQL METHOD
    //--------------------
    public String getDimNameForSQL() {

        if (this.tableName == null) {
            return "";
        }
        // Embedded double quotes are doubled, and the name is wrapped in quotes only when it has a
        // space, so My "X" Dim gives "My ""X"" Dim".
        String str = this.tableName.replaceAll("\"", "\"\"");
        if (str.indexOf(" ") != -1) {
            // if there are spaces, end result will be enclosed in quotes
            str = "\"" + str + "\"";
        }
        return str;
    }

    //--------------------
    // public getColumnNameForSQL METHOD
    //--------------------
    /**
     * Returns Table.Column for SQL. The column name is double quoted when it
     * contains spaces or hyphens.
     */
    public String getColumnNameForSQL() {

        // Empty unless both dimension and column are set. Sales.Region stays bare; a column of Net
        // Sales or 44-33 gives Sales."Net Sales" or Sales."44-33".
        if ((this.tableName == null || this.columnName == null)) {
            return "";
        }

        String str = null;
        String tableName_Unescaped = getDimNameForSQL();

        String colName_Unescaped = this.columnName.replaceAll("\"", "\"\"");

        if (colName_Unescaped.indexOf(" ") != -1) {
            // if there are spaces, end result will be enclosed in quotes
            str = tableName_Unescaped+ ".\"" + colName_Unescaped + "\"";
        }
        else if(allHyphensString(colName_Unescaped)){
            // allHyphensString is also true for an empty name, which yields Table."" here.
            str = tableName_Unescaped + ".\""+ colName_Unescaped +"\"";
        }
        else if (colName_Unescaped.indexOf("-") != -1) {
            // contains hyphen eg Infinity-1 or 44-33 or - , all of these
            // cases have to be quoted
            str = tableName_Unescaped + ".\""+ colName_Unescaped +"\"";

        }
        else {
            str = tableName_Unescaped + "." + colName_Unescaped;
        }
        return str;
    }

    //--------------------
    // public getColumnValueForSQLAsWhere METHOD
    //--------------------
    public String getColumnValueForSQLAsWhere(boolean firstTime, short columnType) {
        // Empty when there is no value. A value is set only by a three-part parse, which also sets
        // table and column, so the concatenation below finds both.
        if (this.columnValue == null) {
            return "";
        }
        String returnStr = "";
        String uniqName = "";
        // firstTime picks WHERE or AND so that successive calls chain into one condition.
        if (firstTime) {
            uniqName = " WHERE  ";
        }
        else {
            uniqName = " AND ";
        }

        // Table and column are always quoted here, unlike in getColumnNameForSQL. Example: first
        // call, INTEGER, value 5 gives WHERE  ( "T"."C" = 5 ).
        uniqName += "( \"" + this.tableName.replaceAll("\"", "\"\"") + "\".\""
        + this.columnName.replaceAll("\"","\"\"") + "\" = ";

        switch (columnType) {
        case java.sql.Types.DECIMAL:
        case java.sql.Types.BIGINT:
        case java.sql.Types.DOUBLE:
        case java.sql.Types.FLOAT:
        case java.sql.Types.INTEGER:
        case java.sql.Types.NUMERIC:
        case java.sql.Types.REAL:
        case java.sql.Types.SMALLINT:
        case java.sql.Types.TINYINT:
            // Numeric types emit the value bare only if it parses as a number; otherwise it
            // becomes a quoted string.
            returnStr = uniqName + numericLiteral(this.columnValue) + " )";
            break;
        case 9: // legacy date type code
        case java.sql.Types.DATE:
            String dateTime = this.columnValue.replaceAll("'", "''");
            returnStr = uniqName + " Date '" + dateTime + "' )";
            break;
        case 11: // legacy timestamp type code
        case java.sql.Types.TIMESTAMP:
            returnStr = uniqName + " timestamp ";
            returnStr += " '" + this.columnValue.replaceAll("'", "''") + "' )";
            break;

        default:
            returnStr = uniqName + "'" + this.columnValue.replaceAll("'", "''") + "' )";
            break;
        }
        return returnStr;
    }

    //--------------------
    // public getColumnValueForSQLAsInForWhere METHOD
    //--------------------
    public String getColumnValueForSQLAsInForWhere(short columnType) {
        // Returns only the literal, without column or operator, for use inside an IN list; empty
        // when there is no value.
        if (this.columnValue == null) {
            return "";
        }
        String returnStr = "";
        String uniqName = "";

        switch (columnType) {
        case java.sql.Types.DECIMAL:
        case java.sql.Types.BIGINT:
        case java.sql.Types.DOUBLE:
        case java.sql.Types.FLOAT:
        case java.sql.Types.INTEGER:
        case java.sql.Types.NUMERIC:
        case java.sql.Types.REAL:
        case java.sql.Types.SMALLINT:
        case java.sql.Types.TINYINT:
            returnStr = uniqName + numericLiteral(this.columnValue);
            break;
        case 9: // legacy date type code
        case java.sql.Types.DATE:
            String dateTime = this.columnValue.replaceAll("'", "''");
            returnStr = uniqName + " Date " + " '" + dateTime + "'";
            break;
        case 11: // legacy timestamp type code
        case java.sql.Types.TIMESTAMP:
            // drops the fractional seconds
            returnStr = uniqName + " timestamp ";
            // Cuts at the last dot; a value without a dot is kept whole.
            returnStr += " '" + this.columnValue
                    .substring(0, this.columnValue.lastIndexOf(".") != -1
                            ? this.columnValue.lastIndexOf(".") : this.columnValue.length())
                    .replaceAll("'", "''") +
            "'";
            break;
        default:
            // Both branches yield the same literal; single quotes are doubled when present.
            if (this.columnValue.indexOf('\'') != -1) {
                String escapedColVal = this.columnValue.replaceAll("'", "''");
                returnStr = uniqName + "'" + escapedColVal + "'";
            }
            else {
                returnStr = uniqName + "'" + this.columnValue + "'";
            }
            break;
        }
        return returnStr;
    }

    //--------------------
    // private numericLiteral METHOD
    //--------------------
    /**
     * Returns the value as is when it is a number, otherwise as a quoted
     * string literal
     */
    private static String numericLiteral(String value) {
        // The value is trimmed only for the check and is returned untouched. BigDecimal accepts
        // forms like 1E3 but rejects NaN, Infinity and N/A, which therefore get quoted.
        try {
            new java.math.BigDecimal(value.trim());
            return value;
        }
        catch (NumberFormatException e) {
            return "'" + value.replaceAll("'", "''") + "'";
        }
    }

    //--------------------
    // public getQualifiedColumnName METHOD
    //--------------------
    public String getQualifiedColumnName() {
        // No escaping: brackets inside a part are copied as is, and a null part appears as the
        // text null.
        return "" + "[" + this.tableName + "]." + "[" + this.columnName + "]";
    }

    //--------------------
    // public getQualifiedColumnValue METHOD
    //--------------------
    public String getQualifiedColumnValue() {

        return getQualifiedColumnName() + "." + "[" + this.columnValue + "]";
    }

    //--------------------
    // public getColumnValueForSQL METHOD
    //--------------------
    /**
     * Returns Table.Column.Value for SQL. The value is double quoted when it
     * contains spaces.
     */
    public String getColumnValueForSQL() {
        if (this.columnValue == null) {
            return "";
        }

        String returnString = "";

        returnString += getColumnNameForSQL();

        if (this.columnValue.indexOf(" ") != -1) {
            // if there are spaces, end result will be enclosed in quotes
            returnString += ".\"" + this.columnValue.replaceAll("\"", "\"\"") + "\"";
        }
        else {
            returnString += "." + this.columnValue.replaceAll("\"", "\"\"");
        }

        return returnString;
    }
    /**
    * Returns true when the incoming string only contains hyphens ie '--' , '-','-----'
    * @param str
    */
    public boolean allHyphensString(String str){
        // An empty string also returns true.
        boolean value =true;
        char [] chars = str.toCharArray();
        for (char val : chars){
            if(val != '-'){
                value  = false;
                break;
            }
        }
        return value;
    }

    /**
     * Returns the member name in Ralnetia format
     * Eg [Dim].[Col] or [Dim].[Col].[ColVal]
     */
    public String getRalnetiaFormatQualifiedName() {
        // Three-part names keep the value. Otherwise only [Dim].[Col] is built, even for a
        // one-part name, whose column then shows as null.
        if (this.columnValue != null) {
            return getQualifiedColumnValue();
        }
        return getQualifiedColumnName();
    }

    //--------------------
    // public replaceSquareBrackets METHOD
    //--------------------
    public String replaceSquareBrackets(String value) {
        // check if the value has square brackets if it does remove it.
        boolean hasLeadingBrackets = value.indexOf("[") != -1 ? true : false;
        boolean hasEndBrackets = value.indexOf("]") != -1 ? true : false;
        if (hasLeadingBrackets) {
            // Removes every bracket anywhere, not only at the ends: [a[b]] becomes ab.
            value = value.replaceAll("\\[", "");
        }
        if (hasEndBrackets) {
            value = value.replaceAll("\\]", "");
        }
        return value;
    }

    //--------------------
    // public getRalnetiaFormatFor METHOD
    //--------------------
    /**
     * Returns the Ralnetia format of the given fully qualified member name
     * 
     * @param memberName
     */
    public static String getRalnetiaFormatFor(String memberName) throws EssException {

        // Parses without quote removal, so quotes stay inside the brackets: Dim.Col gives
        // [Dim].[Col].
        MemberInfo mi = new MemberInfo(memberName);
        return mi.getRalnetiaFormatQualifiedName();
    }

    //--------------------
    // class method removeVirtualDimName
    //--------------------
    public static String removeVirtualDimName(String value) {
        return value;
    }

    //--------------------
    // class method removeSurroundingQuotes
    //--------------------
    /**
     * If a string is enclosed in quotes at the ends, the quotes are removed
     * 
     * @param str
     */
    public static String removeSurroundingQuotes(String str) {
        int index = str.indexOf("\"");
        String returnStr = str;
        int indexOfLast = returnStr.lastIndexOf("\"");
        int lenStr = returnStr.length();
        // Strips only when the first and last characters are both quotes at different positions,
        // so a lone quote is kept and two quotes become empty. Doubled quotes are then collapsed
        // even when no surrounding pair was removed: a""b gives a"b.
        if (index == 0 && indexOfLast == lenStr - 1 && index != indexOfLast) {
            returnStr = str.substring(1, lenStr - 1);
        }
        // convert two quotes to single quotes.
        returnStr = returnStr.replaceAll("\"\"", "\"");
        return returnStr;
    }
}
