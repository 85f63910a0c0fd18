package com.ralnetia.smartview.grid.layout;

import com.ralnetia.smartview.grid.ValidationGrid;

/**
 * Model for Butterfly Reporting layout.
 */
public class Butterfly extends FreeFormGrid
{
    /**
     * Matches every grid, even null. getGridLayoutFor tries only the classes in supportedLayouts,
     * and this class is not among them.
     */
    public boolean isInstance(ValidationGrid vGrid)
    {
        return true;
    }

    /**
     * Butterfly transformation; currently does nothing.
     * 
     * @param vGrid
     *            ValidationGrid to be transformed
     */
    private void applyBufferfly(ValidationGrid vGrid)
    {
    }

    public void setType()
    {
        type = FreeFormGrid.BUTTERFLY_TYPE;
    }

}
