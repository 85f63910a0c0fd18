/*
 * Wraps one DataCell as a node with next and previous links, which OBIDataCellList sets to chain
 * its nodes into a ring.
 */
package com.ralnetia.smartview.ext.obiee;

import com.ralnetia.smartview.query.DataCell;

public class OBIDataCellNode {
    private DataCell value = null;
    private OBIDataCellNode next = null;
    /**
     * Set only for nodes added after the first; the head's previous stays null even though the
     * tail links forward to it.
     */
    private OBIDataCellNode previous = null;
    
    public OBIDataCellNode(DataCell value) {
        this.value = value;
    }
    
    public DataCell getValue() {
        return value;
    }
    
    public void setValue(DataCell value) {
        this.value = value;
    }
    
    public OBIDataCellNode getNext() {
        return next;
    }
    
    public void setNext(OBIDataCellNode next) {
        this.next = next;
    }
    
    public OBIDataCellNode getPrevious() {
        return previous;
    }
    
    public void setPrevious(OBIDataCellNode previous) {
        this.previous = previous;
    }
}
