/*
 * Public-field holder for a data cell's aggregations, storage types, solve orders, members and a
 * result string that starts empty.
 */
package com.ralnetia.smartview.xml.vo;

public class DataCellInfo {
    public String[] aggregations;
    public String[] storageTypes;
    public String[] solveOrders;
    public String[] members;
    public String result = "";
}
