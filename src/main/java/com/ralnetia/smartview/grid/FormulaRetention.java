/*
 * Holds five retention settings as strings through plain getters and setters; setters store any
 * value, null included, without checking it.
 */
package com.ralnetia.smartview.grid;

public class FormulaRetention {
	
	/**
	 * Every field starts at "0", so a getter returns null only after its setter has stored null.
	 */
	private String retrieve = "0";
	private String zoomin_out = "0";
	private String keep_removeonly = "0";
	private String fill = "0";
	private String comments = "0";
	
	public String getRetrieve() {
		return retrieve;
	}
	
	public void setRetrieve(String ret) {
		this.retrieve = ret;
	}
	
	public String getZoomin_out() {
		return zoomin_out;
	}
	
	public void setZoomin_out(String zoom) {
		this.zoomin_out = zoom;
	}
	
	public String getKeep_removeonly() {
		return keep_removeonly;
	}
	
	public void setKeep_removeonly(String keep) {
		this.keep_removeonly = keep;
	}
	
	public String getFill() {
		return fill;
	}
	
	public void setFill(String fill) {
		this.fill = fill;
	}

	/**
	 * @return the comments
	 */
	public String getComments() {
		return comments;
	}

	/**
	 * @param comments the comments to set
	 */
	public void setComments(String comments) {
		this.comments = comments;
	}
	
	
}
