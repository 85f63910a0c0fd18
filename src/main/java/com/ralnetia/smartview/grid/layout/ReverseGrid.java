package com.ralnetia.smartview.grid.layout;

import com.ralnetia.smartview.grid.ValidationGrid;

/**
 * Model for Reverse Reporting layout. It never matches a grid.
 */
public class ReverseGrid extends FreeFormGrid
{

    /**
     * Always false, so getGridLayoutFor never returns this layout.
     */
    public boolean isInstance(ValidationGrid vGrid)
    {
       return false;
    }

    public void setType()
    {
        type = FreeFormGrid.REVERSE_TYPE;
    }

}
