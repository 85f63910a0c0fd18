// Stand-in for the outside OLAP server API: one outline member (or dimension root) of a cube of the in-memory server.
package com.ralnetia.server.framework;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class OlapMember {
    final String name;
    final OlapMember parent;
    final List<OlapMember> children = new ArrayList<>();
    final Map<String, String> aliases = new LinkedHashMap<>();
    final List<String> udas = new ArrayList<>();
    final Map<String, String> attributes = new LinkedHashMap<>();
    final List<String> independents = new ArrayList<>();   // attribute dimensions: dimensions the values vary along
    char consolidation = '+';
    String formula;
    boolean twoPass, dynamicCalc, labelOnly, expense;
    String dimensionType = "none";      // roots only
    int dimensionIndex;
    int number;
    volatile int solveOrder;            // outline solve order (0 = none), changed by outline edits

    OlapMember(String name, OlapMember parent) {
        this.name = name;
        this.parent = parent;
        if (parent != null) {
            parent.children.add(this);
        }
    }

    public String getName() { return name; }
    public OlapMember getParent() { return parent; }
    public List<OlapMember> getChildren() { return Collections.unmodifiableList(children); }
    public OlapMember getDimension() { return parent == null ? this : parent.getDimension(); }
    public int getDimensionIndex() { return dimensionIndex; }
    public char getConsolidation() { return consolidation; }
    public String getAlias(String table) { return aliases.get(table == null ? "Default" : table); }
    public Map<String, String> getAliases() { return Collections.unmodifiableMap(aliases); }
    public int getGeneration() { return parent == null ? 1 : parent.getGeneration() + 1; }
    public boolean isLeaf() { return children.isEmpty(); }
    public List<String> getUdas() { return Collections.unmodifiableList(udas); }
    public Map<String, String> getAttributes() { return Collections.unmodifiableMap(attributes); }
    /** For a varying attribute dimension: its (continuous) independent dimensions; empty otherwise. */
    public List<String> getIndependentDimensions() { return Collections.unmodifiableList(independents); }
    public String getFormula() { return formula; }
    public boolean isTwoPass() { return twoPass; }
    public boolean isDynamicCalc() { return dynamicCalc; }
    public boolean isLabelOnly() { return labelOnly; }
    public boolean isAttributeDimension() { return parent == null && "attribute".equals(dimensionType); }
    public String getDimensionType() { return getDimension().dimensionType; }
    public boolean isExpense() { return expense; }
    public int getNumber() { return number; }
    public int getSolveOrder() { return solveOrder; }
    public void setSolveOrder(int solveOrder) { this.solveOrder = solveOrder; }

    public int getLevel() {
        int level = 0;
        for (OlapMember c : children) {
            level = Math.max(level, c.getLevel() + 1);
        }
        return level;
    }

    public List<OlapMember> getDescendants() {
        List<OlapMember> out = new ArrayList<>();
        for (OlapMember c : children) {
            out.add(c);
            out.addAll(c.getDescendants());
        }
        return out;
    }

    /** This member followed by its descendants. */
    public List<OlapMember> getSelfAndDescendants() {
        List<OlapMember> out = new ArrayList<>(List.of(this));
        out.addAll(getDescendants());
        return out;
    }

    public List<OlapMember> getAncestors() {
        List<OlapMember> out = new ArrayList<>();
        for (OlapMember p = parent; p != null; p = p.parent) {
            out.add(p);
        }
        return out;
    }

    /** True if this member is the given one or one of its descendants. */
    public boolean isSameOrDescendantOf(OlapMember m) {
        for (OlapMember p = this; p != null; p = p.parent) {
            if (p == m) {
                return true;
            }
        }
        return false;
    }

    public OlapMember getPreviousSibling() { return sibling(-1); }
    public OlapMember getNextSibling() { return sibling(1); }

    private OlapMember sibling(int step) {
        if (parent == null) {
            return null;
        }
        int i = parent.children.indexOf(this) + step;
        return i >= 0 && i < parent.children.size() ? parent.children.get(i) : null;
    }

    @Override
    public String toString() { return name; }
}
