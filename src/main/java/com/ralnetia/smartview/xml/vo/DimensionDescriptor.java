/*
 * Describes one dimension in a query: its id and name, a members array, a single member, a
 * membersEx array, a hidden flag and filter settings. The member arrays can be set either from a
 * delimited string, split by SvUtil.getArray, or from an array. clone1 builds a copy that has its
 * own members array.
 */
package com.ralnetia.smartview.xml.vo;

import com.ralnetia.smartview.util.SvUtil;

public class DimensionDescriptor {
    private short id;
    private String dim;
    /**
     * members and member are separate: setMember(String) writes the single field, while
     * setMember(String, int) writes into this array.
     */
    private String[] members;
    private String member;
    private boolean hidden;
    private boolean filterBasedDescriptor = false;
    private boolean enforceFilter = false;
    private String filterString = null;
    private boolean allMembersAllowed = false;
    private String[] membersEx = null;

    public String getFilterString() {
        return filterString;
    }

    public void setFilterString(String filterString) {
        this.filterString = filterString;
    }

    public short getId() {
        return id;
    }

    public void setId(short id) {
        this.id = id;
    }

    public String getDim() {
        return dim;
    }

    public void setDim(String dim) {
        this.dim = dim;
    }

    public String[] getMembers() {
        return members;
    }

    public void setMembers(String s) {
        members = SvUtil.getArray(s);
    }

    public void setMembers(String[] members) {
        this.members = members;
    }

    public void setMember(String member) {
        this.member = member;
    }

    public String getMember() {
        return member;
    }

    /**
     * Requires members to be non-null and index to lie within its length; otherwise a
     * NullPointerException or ArrayIndexOutOfBoundsException is thrown. It never grows the array.
     */
    public void setMember(String member, int index) {
        members[index] = member;
    }

    public String[] getMembersEx() {
        return membersEx;
    }

    public void setMembersEx(String s) {
        membersEx = SvUtil.getArray(s);
    }

    public void setMembersEx(String[] membersEx) {
        this.membersEx = membersEx;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean toBeHidden) {
        hidden = toBeHidden;
    }

    public boolean isFilterBasedDescriptor() {
        return filterBasedDescriptor;
    }

    public void setFilterBasedDescriptor(boolean filterBasedDescriptor) {
        this.filterBasedDescriptor = filterBasedDescriptor;
    }

    /**
     * Returns Object, so callers must cast the result to DimensionDescriptor.
     */
    public Object clone1() {
        DimensionDescriptor dmdEx = new DimensionDescriptor();
        dmdEx.setId(id);
        dmdEx.setDim(dim);
        // A null members array becomes an empty array in the copy, so the copy's getMembers never
        // returns null. The cloned array is new, but its strings are the same immutable objects.
        String[] mbrs = new String[0];
        if(members != null){
            mbrs = (String[]) members.clone();
        }
        dmdEx.setMembers(mbrs);
        dmdEx.setHidden(hidden);
        dmdEx.setFilterBasedDescriptor(filterBasedDescriptor);
        dmdEx.setFilterString(filterString);
        dmdEx.setEnforceFilter(enforceFilter);
        dmdEx.setAllMembersAllowed(allMembersAllowed);
        // Passing membersEx selects the String[] overload, so the copy shares this array with the
        // original and writes to its elements show in both.
        dmdEx.setMembersEx(membersEx);
        dmdEx.setMember(member);
        return dmdEx;
    }

    public boolean isAllMembersAllowed() {
        return allMembersAllowed;
    }

    public void setAllMembersAllowed(boolean allMembersAllowed) {
        this.allMembersAllowed = allMembersAllowed;
    }

    public boolean isEnforceFilter() {
        return enforceFilter;
    }

    public void setEnforceFilter(boolean enforceFilter) {
        this.enforceFilter = enforceFilter;
    }
}
