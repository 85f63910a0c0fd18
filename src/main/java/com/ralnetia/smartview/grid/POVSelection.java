/*
 * Holds one POV choice: a dimension and its description, a single member, a cell selection string,
 * and arrays of members and member descriptions.
 */
package com.ralnetia.smartview.grid;

import com.ralnetia.smartview.util.SvUtil;

public class POVSelection
{
   String dim, dimDesc;
   String member;
   String cellSelection;
   String[] members;
   String[] membersDesc;
   
   public String getDim()
   {
      return dim;
   }
   public void setDim(String dim)
   {
      this.dim = dim;
   }
   public String getDimDesc()
   {
      return dimDesc;
   }
   public void setDimDesc(String dimDesc)
   {
      this.dimDesc = dimDesc;
   }
   public String getMember()
   {
      return member;
   }
   public void setMember(String member)
   {
      this.member = member;
   }
   public String getCellSelection()
   {
      return cellSelection;
   }
   public void setCellSelection(String cellSelection)
   {
      this.cellSelection = cellSelection;
   }
   public String[] getMembers()
   {
      return members;
   }
   /**
    * Takes one string and stores the array SvUtil.getArray builds from it, so getMembers returns
    * an array rather than the string passed in. setMembersDesc works the same way.
    */
   public void setMembers(String members)
   {
      this.members = SvUtil.getArray(members);
   }
   public String[] getMembersDesc()
   {
      return membersDesc;
   }
   public void setMembersDesc(String membersDesc)
   {
      this.membersDesc = SvUtil.getArray(membersDesc);
   }

}
