/*
 * Holds data cells in a ring in insertion order: getNext hands out the current node and moves on,
 * wrapping from the tail back to the head.
 */
package com.ralnetia.smartview.ext.obiee;

public class OBIDataCellList {
    private OBIDataCellNode head = null;
    private OBIDataCellNode tail = null;    
    private OBIDataCellNode current = null;
    
    public OBIDataCellList() {
    }
    
    public void addNode(OBIDataCellNode node) {
        if (this.head == null && this.tail == null) {
            this.current = node;
            this.head = node;
            this.tail = node;
        } else {
            node.setPrevious(this.tail);
            this.tail.setNext(node);
            this.tail = node;
        }
        // Closing the ring here means adding A then B gives B.next = A, so getNext returns A, B,
        // A.
        node.setNext(this.head);
    }
    
    /**
     * Call only after addNode; on an empty list current is null and this throws.
     */
    public OBIDataCellNode getNext() {
        OBIDataCellNode ret = this.current;
        this.current = this.current.getNext();
        
        return ret;
    }

    public OBIDataCellNode getHead() {
        return head;
    }

    public void setHead(OBIDataCellNode head) {
        this.head = head;
    }

    public OBIDataCellNode getTail() {
        return tail;
    }

    public void setTail(OBIDataCellNode tail) {
        this.tail = tail;
    }

    public OBIDataCellNode getCurrent() {
        return current;
    }

    public void setCurrent(OBIDataCellNode current) {
        this.current = current;
    }   
}
