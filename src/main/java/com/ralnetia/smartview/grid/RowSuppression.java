/*
 * Row-level Suppression whose constructors only delegate to Suppression's.
 */
package com.ralnetia.smartview.grid;

public class RowSuppression extends Suppression {
    public RowSuppression(){
        super();
    }
    
    public RowSuppression(Suppression supp){
        super(supp);
    }
}
