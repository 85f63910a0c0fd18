// Stand-in for the outside OLAP server API: a validity set of a varying attribute (independent members and ranges).
package com.ralnetia.api.metadata;

import java.io.Serializable;

public class EssVAValiditySet implements Serializable {
    private static final long serialVersionUID = 1L;
    public int type;
    public int countOfIndepDims;
    public int countOfIndepRanges;
    public String[] indepMbrs;

    public EssVAValiditySet() {
    }
}
