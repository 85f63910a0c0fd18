package com.ralnetia.smartview.grid.layout;

import com.ralnetia.smartview.grid.ValidationGrid;

/**
 * Model for regular (Pivot table style) Grid layout. You shouldn't be calling this
 * class directly as it is configured as a part of the supported grid layouts
 */
public class RegularGrid extends FreeFormGrid
{
    /**
     * Adds no condition to the base test, so any non-null grid with free form cells matches.
     */
    public boolean isInstance(ValidationGrid vGrid)
    {
        if (!super.isInstance(vGrid))
        {
            return (false);
        }

        return (true);
    }

    public void setType()
    {
        type = FreeFormGrid.REGULAR_TYPE;
    }
}
