// Stand-in for the outside OLAP server API: formula info of one result cell (position, status and formula text).
package com.ralnetia.services.olap.grid;

import java.io.Serializable;

public class EssGFormulaInfo implements Serializable {
    public long row;
    public long column;
    public int status;
    public String formula;
}
