package com.ralnetia.smartview.provider.attr;

/**
 * Parameters for an attribute query: the input member and its type, the member type to return, an
 * optional evaluation (operation, value type, value), an optional perspective and attribute
 * dimension, and a paging range over the returned members.
 */
public class AttributeQuerySpec
{
    // member data type enumerators
    public static final short ESS_ATTRMBRDT_DOUBLE = 8;             // member is of double or integer data type
    public static final short ESS_ATTRMBRDT_BOOL = 9;               // member is of boolean data type
    public static final short ESS_ATTRMBRDT_DATETIME = 11;          // member is of datetime data type
    public static final short ESS_ATTRMBRDT_STRING = 10;            // member is of string data type
    public static final short ESS_ATTRMBRDT_NONE = 0;               // used for operators that do not require a value
    /**
     * The constructor picks this value type because its default operation is ESS_ALL.
     */
    public static final short ESS_ATTRMBRDT_AUTO = (short) 255;     // member data type is auto detected


    // member type enumerators
    public static final short ESS_INVALID_MEMBER = 0;
    public static final short ESS_STANDARD_MEMBER = 1;
    public static final short ESS_STANDARD_DIMENSION = 3;
    public static final short ESS_BASE_MEMBER = 5;
    public static final short ESS_BASE_DIMENSION = 7;
    public static final short ESS_ATTRIBUTE_MEMBER = 9;
    public static final short ESS_ATTRIBUTE_DIMENSION = 11;
    public static final short ESS_ATTRIBUTED_MEMBER = 21;

    // attribute evaluation operations
    public static final short ESS_EQ = 0;                           // equals
    public static final short ESS_NEQ = 1;                          // not equals
    public static final short ESS_GT = 2;                           // greater than
    public static final short ESS_LT = 3;                           // less than
    public static final short ESS_GTE = 4;                          // greater than or equal to
    public static final short ESS_LTE = 5;                          // less than or equal to
    public static final short ESS_TYPEOF = 6;                       // type of
    public static final short ESS_ALL = 7;                          // all, ignore the value

    // Input member information

    private short inputMbrType;
    private String inputMbrName;
    private short  outputMbrType;

     /**
          * Attribute evaluation operation
          */
    private short opernType;
    /**
          * Data type of the attribute evaluation value.
          */
    private short attrValueType;

    /**
     * Stays null until setAttribute is called; the default ESS_ALL operation ignores the value.
     */
    private Object attrValue;

    // attribute perspective for which the attributed members are to be returned for
    private IndepMembersSet perspective;
    
    // type of IndepMemberSet and their covering ranges
    private short typeOfIndepMemberSet;

    // attribute dimension for which the attributed members are to be returned for
    private String attrDimName;
    
    private int startMemberIndex;
    
    private int maxMemberCount;

    public AttributeQuerySpec(short inputMbrType, String inputMbrName, short outputMbrType) {
      this.inputMbrType = inputMbrType;
      this.inputMbrName = inputMbrName;
      this.outputMbrType = outputMbrType;
      opernType = ESS_ALL;
      
      // opernType was set to ESS_ALL just above, so this always yields ESS_ATTRMBRDT_AUTO.
      attrValueType = (opernType == ESS_ALL) ? ESS_ATTRMBRDT_AUTO : ESS_ATTRMBRDT_NONE;
      // A null perspective means none was set; setIndepMembersPerspective replaces it.
      perspective = null;
      startMemberIndex = 0;
      
      // Default range starts at index 0 and allows at most 10,000,000 members until setMemberRange
      // overrides both values.
      maxMemberCount = 10000000;
      // No setter changes this field, so getTypeOfIndepMemberSet always returns 3.
      typeOfIndepMemberSet = 3;
    }
    
    
    
    /**
     * @param perspective the perspective to set
     */
    public void setIndepMembersPerspective(IndepMembersSet perspective) 
    {
      this.perspective = perspective;
    }
    
    public void setAttributeDimensionName(String dimName)
    {
        this.attrDimName = dimName;
    }
    
    
    /**
     * @param opernType the opernType to set
     * @param attrValueType the attrValueType to set
     * @param attrValue the attrValue to set
     */
    public void setAttribute(short opernType, short attrValueType, Object attrValue) 
    {
      // Overrides the ESS_ALL and AUTO defaults from the constructor; ESS_ATTRMBRDT_NONE is the
      // value type meant for operations that need no value.
      this.opernType = opernType;
      this.attrValueType = attrValueType;
      this.attrValue = attrValue;
    }

    /**
     * @param startMemberIndex the startMemberIndex to set
     * @param maxMemberCount the maxMemberCount to set
     */
    public void setMemberRange(int startMemberIndex, int maxMemberCount) 
    {
      // Both values are stored as given, with no range check, so negative or zero values reach the
      // getters unchanged.
      this.startMemberIndex = startMemberIndex;
      this.maxMemberCount = maxMemberCount;
    }
    
    

    /**
     * @return the attrValue
     */
    public Object getAttrValue() {
      return attrValue;
    }
    
    /**
     * @return the attrValueType
     */
    public short getAttrValueType() {
      return attrValueType;
    }

    /**
     * @return the inputMbrName
     */
    public String getInputMbrName() {
      return inputMbrName;
    }

    /**
     * @return the inputMbrType
     */
    public short getInputMbrType() {
      return inputMbrType;
    }

    /**
     * @return the maxMemberCount
     */
    public int getMaxMemberCount() {
      return maxMemberCount;
    }

    /**
     * @return the opernType
     */
    public short getOpernType() {
      return opernType;
    }

    /**
     * @return the outputMbrType
     */
    public short getOutputMbrType() {
      return outputMbrType;
    }

    /**
     * @return the perspective
     */
    public IndepMembersSet getPerspective() {
      return perspective;
    }
    
    /**
     * @return the attribute dimension name
     */
    public String getAttributeDimensionName() {
      return attrDimName;
    }

    /**
     * @return the startMemberIndex
     */
    public int getStartMemberIndex() {
      return startMemberIndex;
    }
    
    /**
     * @return the typeOfIndepMemberSet
     */
    public short getTypeOfIndepMemberSet() {
      return typeOfIndepMemberSet;
    }
  
}
