// Stand-in for the outside OLAP server API: the record of one outline member (filled by member queries).
package com.ralnetia.api.metadata;

import java.io.Serializable;

public class EssMemberProperties implements Serializable {
    private static final long serialVersionUID = 1L;

    // The fields of the 33-argument constructor, in its order.
    public long hMbr;
    public String szMember;
    public short usLevel;
    public short usGen;
    public short usConsolidation;
    public boolean fTwoPass;
    public boolean fExpense;
    public short usConversion;
    public String szCurMember;
    public short usTimeBalance;
    public short usSkip;
    public short usShare;
    public short usStorage;
    public short usCategory;
    public short usStorageCategory;
    public String szComment;
    public int ulChildCount;
    public String szDimName;
    public boolean fAttributed;
    public String[] Attribute;
    public boolean isRelDesc;
    public boolean isRelPartEnabled;
    public int mbrNumber;
    public int dimNumber;
    public boolean fIndependentDim;
    public short ucHierarchyType;
    public short ucDimSolveOrder;
    public short ucSolveOrder;
    public boolean fNonUniqueName;
    public String szUniqueName;
    public String szMemberId;
    public String szOrigMember;
    public boolean fFlow;

    // Further fields.
    public String defaultAlias;
    public String[] aliases;
    public String[] udas;
    public String formula;
    public String lastFormula;
    public String szFormatString;
    public String ParentMbrName;
    public String ChildMbrName;
    public String PrevMbrName;
    public String NextMbrName;
    public int aggLevel;
    public short attrAssocnLevel;
    public short linkedAttrAttachLevel;

    public EssMemberProperties() {
    }

    public EssMemberProperties(long hMbr, String szMember, short usLevel, short usGen, short usConsolidation,
            boolean fTwoPass, boolean fExpense, short usConversion, String szCurMember, short usTimeBalance,
            short usSkip, short usShare, short usStorage, short usCategory, short usStorageCategory,
            String szComment, int ulChildCount, String szDimName, boolean fAttributed, String[] Attribute,
            boolean isRelDesc, boolean isRelPartEnabled, int mbrNumber, int dimNumber, boolean fIndependentDim,
            short ucHierarchyType, short ucDimSolveOrder, short ucSolveOrder, boolean fNonUniqueName,
            String szUniqueName, String szMemberId, String szOrigMember, boolean fFlow) {
        this.hMbr = hMbr;
        this.szMember = szMember;
        this.usLevel = usLevel;
        this.usGen = usGen;
        this.usConsolidation = usConsolidation;
        this.fTwoPass = fTwoPass;
        this.fExpense = fExpense;
        this.usConversion = usConversion;
        this.szCurMember = szCurMember;
        this.usTimeBalance = usTimeBalance;
        this.usSkip = usSkip;
        this.usShare = usShare;
        this.usStorage = usStorage;
        this.usCategory = usCategory;
        this.usStorageCategory = usStorageCategory;
        this.szComment = szComment;
        this.ulChildCount = ulChildCount;
        this.szDimName = szDimName;
        this.fAttributed = fAttributed;
        this.Attribute = Attribute;
        this.isRelDesc = isRelDesc;
        this.isRelPartEnabled = isRelPartEnabled;
        this.mbrNumber = mbrNumber;
        this.dimNumber = dimNumber;
        this.fIndependentDim = fIndependentDim;
        this.ucHierarchyType = ucHierarchyType;
        this.ucDimSolveOrder = ucDimSolveOrder;
        this.ucSolveOrder = ucSolveOrder;
        this.fNonUniqueName = fNonUniqueName;
        this.szUniqueName = szUniqueName;
        this.szMemberId = szMemberId;
        this.szOrigMember = szOrigMember;
        this.fFlow = fFlow;
    }

    @Override
    public String toString() {
        return szMember + " (dim " + szDimName + ", gen " + usGen + ", level " + usLevel + ")";
    }
}
