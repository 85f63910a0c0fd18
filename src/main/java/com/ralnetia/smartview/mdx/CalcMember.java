package com.ralnetia.smartview.mdx;

public class CalcMember {

	String dimension;
    
	String xTD; //Time series expression to sum, such as H-T-D(...)
	
	String xTDAlias; //Alias of the calc member in brackets

	public CalcMember(String szDimension, String xTD, String aliasName) {

		this.dimension = EdsMDXImpl.member(szDimension);
		this.xTD = xTD;
		this.xTDAlias = "[" + aliasName + "]";
       
	} //end of constructor

	public String getCalcMemberName() {
       
   	 // Produces the qualified name, for example "<dimension>.[alias]".
   	 return dimension + "." + xTDAlias.toString();
   	 
	} //end of getCalcMemberName

	public String toString() {
   	 
   	 StringBuffer sb = null; 
   	 
   	 //Add the calc member 
		sb = new StringBuffer("  MEMBER ");
		sb.append(getCalcMemberName());
		sb.append(" AS 'SUM(");
		// Collapses the first "-T-" or "-t-" so the dashed time series name becomes compact. For
		// example, "Y-T-D(Jan)" becomes "YTD(Jan)" inside SUM(...).
		sb.append(xTD.replaceFirst("-T-", "T").replaceFirst("-t-", "t"));
		sb.append(")'"); 

   	 return sb.toString();

	} //end of toString
	
}
