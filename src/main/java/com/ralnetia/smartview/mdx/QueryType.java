/*
 * Translates query type and option names into integer codes by a linear search through two
 * name-to-code tables. Type lookup returns one code per name, while option lookup can also take
 * several names and combine their codes into one mask with bitwise OR. Names match exactly and
 * case-sensitively, and an unknown or null name yields 1.
 */
package com.ralnetia.smartview.mdx;

public class QueryType
{
	private static final String ESS_QUERY_TYPE_PREFIX = "QUERY_TYPE_";

	/**
	 * The codes run from 1 to 15 and then jump to 17, so no name maps to 16.
	 */
	private static Object queryMapping[][] =
	{ {"CHILDREN", new Integer(1)}, 
	  {"DESCENDANTS", new Integer(2)}, 
	  {"BOTTOMLEVEL", new Integer(3)}, 
	  {"SIBLINGS", new Integer(4)}, 
	  {"SAMELEVEL", new Integer(5)}, 
	  {"SAMEGENERATION", new Integer(6)}, 
	  {"PARENT", new Integer(7)}, 
	  {"DIMENSION", new Integer(8)}, 
	  {"NAMEDGENERATION", new Integer(9)}, 
	  {"NAMEDLEVEL", new Integer(10)}, 
	  {"SEARCH", new Integer(11)}, 
	  {"WILDSEARCH", new Integer(12)}, 
	  {"USERATTRIBUTE", new Integer(13)}, 
	  {"ANCESTORS", new Integer(14)}, 
	  {"DTSMEMBERS", new Integer(15)}, 
	  {"INDEPDIMS", new Integer(17)}
	};

	/**
	 * Each option code is a distinct bit except TIMEPERIODS, which is 0 and so adds nothing to a
	 * combined mask.
	 */
	private static Object optionMapping[][] = 
	{ {"MEMBERSONLY", new Integer(1)},
	  {"ALIASESONLY", new Integer(2)},
	  {"MEMBERSANDALIASES", new Integer(4)},
	  {"COUNTONLY", new Integer(8)},
	  {"NOTOTALCOUNTS", new Integer(256)},
	  {"INCLUDEHYBRIDANALYSIS", new Integer(16)},
	  {"EXCLUDEHYBRIDANALYSIS", new Integer(32)},
	  {"FORCECASESENSITIVE", new Integer(64)},
	  {"FORCEIGNORECASE", new Integer(128)},
	  {"NOTOTALCOUNTS", new Integer(256)},
	  {"UNIQUENAME", new Integer(512)},
	  {"USESUBSTITUTIONVAR", new Integer(1024)},
	  {"TIMEPERIODS", new Integer(0)},
	};

	public static final int getEssQueryTypeOf(String essQueryTypeConstantString)
	{
		for(int i=0; i<queryMapping.length; i++)
		{
			if(queryMapping[i][0].equals(essQueryTypeConstantString))
			{
				return ((Integer)queryMapping[i][1]).intValue();
			}
		}
		return 1; // Default return value
	}
	
	public static final int getEssQueryOptionOf(String essQueryOptionConstantString)
	{
		for(int i=0; i<optionMapping.length; i++)
		{
			if(optionMapping[i][0].equals(essQueryOptionConstantString))
			{
				return ((Integer)optionMapping[i][1]).intValue();
			}
		}
		// An unknown name returns 1, the same value as MEMBERSONLY, so inside a mask it sets that
		// bit.
		return 1; // Default return value
	}

	/**
	 * For example, {"MEMBERSONLY", "COUNTONLY"} gives 1 | 8 = 9. An empty array gives 0, and a
	 * null array throws NullPointerException.
	 */
	public static final int getEssQueryOptionOf(java.lang.String essQueryOptionConstantStrings[])
	{
		int totalOptionMask = 0;
		for(int i=0; i<essQueryOptionConstantStrings.length; i++)
		{
			totalOptionMask |=  getEssQueryOptionOf(essQueryOptionConstantStrings[i]);
		}
		return totalOptionMask;
	}
}
