package com.ralnetia.smartview.grid;

import com.ralnetia.smartview.SmartViewException;
import com.ralnetia.smartview.provider.IProvider;

/**
 * This interface is a pluggable validation mechanism for checking a cell to see if it can be submitted
 */
public interface Validation {
    /**
     * Receives the whole grid and the cells to check, and returns their ValidationGrid. Failures
     * surface as SmartViewException.
     */
    ValidationGrid getValidationGrid(IProvider dataSrc, String page, Grid wholeGrid, Grid validationCells) throws SmartViewException;
}
