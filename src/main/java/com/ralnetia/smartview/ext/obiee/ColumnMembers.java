/*
 * Collects a member name with an ordered list of its distinct child names, which can then be
 * copied out as a string array.
 */
package com.ralnetia.smartview.ext.obiee;

import java.util.ArrayList;

class ColumnMembers {

	private ArrayList children;
	private String memberName = null;

	public ArrayList getChildren() {
		return children;
	}

	public void setChildren(ArrayList children) {
		this.children = children;
	}

	public String getMemberName() {
		return memberName;
	}

	public void setMemberName(String memberName) {
		this.memberName = memberName;
	}


	public ColumnMembers() {
		children = new ArrayList();
	}

	/**
	 * Linear scan with equals, so each add costs time in proportion to the list size; a name
	 * already present is silently ignored.
	 */
	public void addChild(String childName){
		// make sure that there are no duplicates

		int size = children.size();
		for (int i=0;i<size;i++){
			String child = (String) children.get(i);
			if ( child.equals(childName) ){
				return;
			}
		}
		children.add(childName);
	}

	/**
	 * Returns a new array in insertion order; an empty list gives a zero-length array.
	 */
	public String [] getChildrenAsArray(){
		int size = children.size();
		String [] childArray = new String [size];

		for (int i=0;i<size;i++){
			String child = (String) children.get(i);
			childArray[i] = child;
		}
		return childArray;
	}

}
