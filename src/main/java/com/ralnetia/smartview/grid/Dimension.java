package com.ralnetia.smartview.grid;

import com.ralnetia.smartview.analytic.Field;
import com.ralnetia.smartview.util.EssLogger;
import com.ralnetia.smartview.util.SvUtil;

/**
 * Dimension identity is its name. compareTo throws NullPointerException if either name is null,
 * and equals throws if the other dimension's name is null.
 */
public class Dimension implements Comparable {

    private int id;
    
    private String name;

    private boolean hidden;

    private String display;

    private boolean expanded;

    private UsageType usage;

    private int maxGen;

    private String[] members;
    
    private String source;
    
    private String target;
    
    private boolean page;

	public Dimension() {
		super();
	}


	/**
	 * @return Returns the id in String format. Use {@link Dimension#getIdEx() getIdEx()}
	 * for int return
	 */
	public String getId() {
		return String.valueOf(id);
	}
	
    /**
	 * @param id the id to set
	 */
	public void setId(String id) {
		// Integer.parseInt throws NumberFormatException on null or non-numeric input, and the
		// previous id is kept.
		this.id = Integer.parseInt(id);
	}
	
	/**
	 * @return Returns the id in int format. Use {@link Dimension#getId() getId()}
	 * if you need String return.
	 */
	public int getIdEx() {
		return id;
	}

	
    /**
	 * @param id the id to set in int format. Use
     * {@link Dimension#setId(String) setId(String)} instead to set id
     * in String format.
	 */
	public void setIdEx(int id) {
		this.id = id;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}


	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}


	/**
	 * @param hidden the hidden to set
	 */
	public void setHiddenEx(boolean hidden) {
		this.hidden = hidden;
	}


	/**
	 * Use this instead of {@link Dimension#getHidden() getHidden()} 
	 * when checking whether dim is hidden.
	 * @return the hidden
	 */
	public boolean getHiddenEx() {
		return hidden;
	}

	
	/**
	 * Use this instead ot {@link Dimension#getHiddenEx() getHiddenEx()} 
	 * when getting Ralnetia style 0/1 representation of hidden flag.
	 * @return the hidden with value 0/1
	 */
	public String getHidden() {
		return hidden? "1" : "0";
	}


	/**
	 * 
	 * @param hidden the hidden to set
	 */
	public void setHidden(String hidden) {
		// Only the exact string "1" sets hidden; any other text clears it, and null throws
		// NullPointerException.
		this.hidden = hidden.equals("1");
	}


	/**
	 * @return the display
	 */
	public String getDisplay() {
		return display;
	}


	/**
	 * @param display the display to set
	 */
	public void setDisplay(String display) {
		this.display = display;
	}


	/**
	 * @param expanded the expanded to set
	 */
	public void setExpandedEx(boolean expanded) {
		this.expanded = expanded;
	}


	/**
	 * @return the expanded
	 */
	public String getExpanded() {
		// There is no boolean getter for expanded; this 0/1 string is the only way to read it.
		return this.expanded ? "1" : "0";
	}

	/**
	 * @param expanded the expanded to set
	 */
	public void setExpandedEx(String expanded) {
		// Same rule as setHidden: only "1" means true, and null throws.
		this.expanded = expanded.equals("1");
	}

	/**
	 * @param expanded the expanded to set
	 */
	public void setExpand(String expanded) {
		// Behaves exactly like setExpandedEx(String).
		this.expanded = expanded.equals("1");
	}

	public UsageType getUsage() {
		return usage;
	}

	public void setUsage(UsageType usage) {
		this.usage = usage;
	}


	/**
	 * @return the maxGen
	 */
	public int getMaxGenEx() {
		return maxGen;
	}


	/**
	 * @param maxGen the maxGen to set
	 */
	public void setMaxGenEx(int maxGen) {
		this.maxGen = maxGen;
	}
	
	
	public String getMaxGen() {
		return String.valueOf(maxGen);
	}

	
	/**
	 * @param maxGen the maxGen to set
	 */
	public void setMaxGen(String maxGen) {
		// A null or non-numeric string throws NumberFormatException.
		this.maxGen = Integer.parseInt(maxGen);
	}


	/**
	 * Each usage getter returns a value only when usage is of its kind, otherwise "". Each usage
	 * setter replaces usage outright, so a dimension has one usage at a time.
	 */
	public String getField() {
		return usage instanceof Field? usage.getValue() : "";
	}


	public void setField(String field) {
		this.usage = new Field(field);
	}


	public String getPov() {
		return usage instanceof POV? usage.getValue() : "";
	}


	public void setPov(String pov) {
		this.usage = new POV(pov);
	}


	public String getRow() {
		return usage instanceof Row? usage.getValue() : "";
	}


	public void setRow(String row) {
		this.usage = new Row(row);
	}


	public String getCol() {
		return usage instanceof Column? usage.getValue() : "";
	}


	public void setCol(String col) {
		this.usage = new Column(col);
	}


	public String getPage() {
		return usage instanceof Page? usage.getValue() : "";
	}


	public void setPage(String page) {
		this.usage = new Page(page);
	}


	public String[] getMembers() {
		return members;
	}

	
	public void setMembers(String[] members) {
		this.members = members;
	}


	public void setMembers(String members) {
		// Stored only in array form; the original string is not kept.
		this.members = SvUtil.getArray(members);
	}
	
	/**
	 * This flag is independent of the Page usage set by setPage, so neither one updates the other.
	 */
	public void setPageEx(boolean page) {
		this.page = page;	
	}
	
 
	public boolean getPageEx() {
		return page;

	}


	/**
	 * Use name for comparison
	 */
	public boolean equals(Object o) {
		if (o instanceof Dimension)
			return ((Dimension)o).getName().equals(name);
			else
			return false;
	}

	public int hashCode() {
		return name == null ? 0 : name.hashCode();
	}

	public int compareTo(Object o) {
		Dimension other = (Dimension)o;
		return name.compareTo(other.getName());
	}
	
    public String getSource()
    {
        return source;
    }
    
    public void setSource(String source)
    {
        this.source = source;
    }
    
    public String getTarget() {
        return target;
    }

	public void setTarget(String target) {
		EssLogger.logDebug("setting target = "+target);
		this.target = target;
	}
	
}
