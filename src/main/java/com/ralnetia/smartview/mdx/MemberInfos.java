/*
 * Holds member metadata as a set of arrays, one per property, filled through setters and read
 * through getters. Each setter stores the caller's array reference and each getter returns that
 * same reference, so a change made through a returned array is seen by every holder of the object.
 * The property arrays start null until set, while the attribute and UDA lists start as empty
 * arrays. EMPTY is a shared zero-length String array that UDA uses as its default.
 */
package com.ralnetia.smartview.mdx;

public class MemberInfos {
	/**
	 * One instance can serve every default, since a zero-length array has no contents to change.
	 */
	public static final String[] EMPTY = (new String[0]);
	
	String[] name;
	String[] dimension;
	short[]  category;
	long[]   childCount;
	short[]  hierarchyType;
	short[]  level;
	boolean[] unique;
	short[]   share;
	short[]   consolidation;
	short[]   storageCategory;
	
	//attributes only
	short[]  linkedAttrAttachLevel;
	/**
	 * Like the other property arrays, these two stay null until their setters run.
	 */
	short[]  attrAssocLevel;
	
	/**
	 * These two lists start empty rather than null, so callers can loop over them before any
	 * setter runs; passing null to a setter removes that guarantee.
	 */
	Attribute[] attribList = new Attribute[0];
	UDA[]       udaList    = new UDA[0];
	
	public String[] getName() {
		return name;
	}
	public void setName(String[] name) {
		this.name = name;
	}
	public String[] getDimension() {
		return dimension;
	}
	public void setDimension(String dimension[]) {
		this.dimension = dimension;
	}
	public short[] getCategory() {
		return category;
	}
	
	public void setCategory(short[] category) {
		this.category = category;
	}
	
	public long[] getChildCount() {
		return childCount;
	}
	public void setChildCount(long[] childCount) {
		this.childCount = childCount;
	}
	public short[] getHierarchyType() {
		return hierarchyType;
	}
	public void setHierarchyType(short[] hierType) {
		this.hierarchyType = hierType;
	}
	public short[] getLevel() {
		return level;
	}
	public void setLevel(short[] level) {
		this.level = level;
	}
	public boolean[] getUnique() {
		return unique;
	}
	public void setUnique(boolean[] unique) {
		this.unique = unique;
	}
	public Attribute[] getAttribList() {
		return attribList;
	}
	public void setAttribList(Attribute[] attribList) {
		this.attribList = attribList;
	}
	public UDA[] getUdaList() {
		return udaList;
	}
	public void setUdaList(UDA[] udaList) {	 
		this.udaList = udaList;
	}
	public short[] getShare() {
	  return share;
	}
	public void setShare(short[] share) {
	  this.share = share;
	}
	public short[] getConsolidation() {
	  return consolidation;
	}
	public void setConsolidation(short[] consolidation) {
	  this.consolidation = consolidation;
	}
	public short[] getAttrAssocLevel() {
	  return attrAssocLevel;
	}
	public void setAttrAssocLevel(short[] attrAssocLevel) {
	  this.attrAssocLevel = attrAssocLevel;
	}
	public short[] getLinkedAttrAttachLevel() {
	  return linkedAttrAttachLevel;
	}
	public void setLinkedAttrAttachLevel(short[] linkedAttrAttachLevel) {
	  this.linkedAttrAttachLevel = linkedAttrAttachLevel;
	}
	public short[] getStorageCategory() {
	  return storageCategory;
	}
	public void setStorageCategory(short[] storageCategory) {
	  this.storageCategory = storageCategory;
	}
}
