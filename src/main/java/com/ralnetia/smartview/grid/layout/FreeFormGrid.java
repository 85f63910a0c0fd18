package com.ralnetia.smartview.grid.layout;

import com.ralnetia.smartview.SmartViewException;
import com.ralnetia.smartview.grid.Dimension;
import com.ralnetia.smartview.grid.FreeFormCell;
import com.ralnetia.smartview.grid.Grid;
import com.ralnetia.smartview.grid.GridPrimitives;
import com.ralnetia.smartview.grid.Slice;
import com.ralnetia.smartview.grid.UsageType;
import com.ralnetia.smartview.grid.ValidationGrid;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

/**
 * FreeFormGridModel represents the model for Free Form Grids. A free form grid
 * has special attributes set for the various cells, driving the various
 * transformations for the design grid. This is an abstract class and classes
 * representing the specific grid format will extend this class
 */
public abstract class FreeFormGrid
{
    /*
     * All valid layouts. Keep adding the classes extending FreeFormGrid here
     */
    private static final Class[] supportedLayouts = { RegularGrid.class };

    private static final String BLANK_STR = "";

    /**
     * getGridLayoutFor looks this name up by reflection. Every class in supportedLayouts must
     * declare a public isInstance(ValidationGrid) with exactly this name, or it is skipped without
     * an error.
     */
    protected static final String MATCH_METHOD = "isInstance";

    /**
     * Cell type codes. applyToGrid also writes plain literals: 3 equals DATA, 2 equals COMMENT and
     * 0 equals BLANK, while 7, 20 and -1 have no named constant here.
     */
    public final static short DATA = 3;

    public final static short BLANK = 0;

    public final static short COMMENT = 2;

    public final static short MEMBER = 1;

    protected static final short NUMERIC_COMMENT = 5;

    protected static final String NO_TYPE = "0";

    protected static final String BUTTERFLY_TYPE = "1";

    protected static final String REVERSE_TYPE = "2";

    protected static final String REGULAR_TYPE = "5";

    /**
     * Stays NO_TYPE until setType runs. getGridLayoutFor calls setType only on the layout it
     * returns.
     */
    protected String type = NO_TYPE;

    private ValidationGrid valGrid = null;

    /**
     * Returns an instance of the grid model class matching the the incoming
     * ValidationGrid.
     * 
     * @param vGrid
     *            ValidationGrid object
     * @return FreeFormGrid object corresponding the current layout or null if no
     *         match is found
     */
    public static final FreeFormGrid getGridLayoutFor(ValidationGrid vGrid)
    {
        /*
         * The method against which to match the validation grid
         */
        Class[] params = { ValidationGrid.class };
        // Layouts are tried in supportedLayouts order and the first match wins, so that order
        // decides the layout a grid gets. The result is null when nothing matches, which includes
        // a null vGrid for RegularGrid.
        FreeFormGrid grid = null;

        for (int i = 0; i < supportedLayouts.length; i++)
        {
            try
            {
                /*
                 * Execute the "isInstance" method in each class representing a
                 * grid type against which the current grid needs to be verified
                 */
                Method method = supportedLayouts[i].getMethod(MATCH_METHOD,
                        params);
                Object[] args = { vGrid };
                // Each candidate gets a fresh instance from its public no-argument constructor. A
                // class without one throws, the exception is caught below, and the next class is
                // tried.
                Object curObj = supportedLayouts[i].newInstance();
                // Reflection boxes the boolean result, so this cast cannot fail and the value is
                // never null.
                Boolean isValid = (Boolean) method.invoke(curObj, args);

                if (isValid.booleanValue())
                {
                    grid = (FreeFormGrid) curObj;
                    // The grid is attached before the instance is returned, because applyToGrid
                    // reads it through valGrid and getValidationGrid.
                    grid.setValidationGrid(vGrid);
                    grid.setType();
                    break;
                }
            }
            catch (NoSuchMethodException nsme)
            {
                /*
                 * This should never happen as all classes representing grid
                 * offerings support this method
                 */
            }
            catch (IllegalAccessException iae)
            {
                /*
                 * This should never happen as all classes representing grid
                 * offerings support this method
                 */
            }
            catch (InvocationTargetException ite)
            {
                /*
                 * This should never happen as all classes representing grid
                 * offerings support this method
                 */
            }
            catch (InstantiationException ie)
            {
                /*
                 * This should never happen as all classes representing grid
                 * offerings support this method
                 */
            }
        }

        return grid;
    }

    public final ValidationGrid getValidationGrid()
    {
        return valGrid;
    }

    protected final void setValidationGrid(ValidationGrid vGrid)
    {
        valGrid = vGrid;
    }

    public abstract void setType();

    public String getType()
    {
        return type;
    }

    /**
     * Checks whether the given ValidationGrid matches this layout.
     * 
     * @param vGrid
     *            ValidationGrid to check
     * @return true if the grid and its free form cells are present
     */
    public boolean isInstance(ValidationGrid vGrid)
    {
        // A match guarantees non-null free form cells, and applyToGrid indexes them without its
        // own null check.
        if (vGrid == null || vGrid.getFFCells() == null)
        {
            return (false);
        }

        return (true);
    }

    /**
     * Applies the transformations to the grid, relevant to the current grid layout.
     * 
     * @param sliceGrid
     *            grid whose slices are transformed
     * @param pageGrid
     *            grid that receives the transformed slices
     * @return Vector of {@link Dimension} with their usage set
     * @throws SmartViewException
     */
    public Vector applyToGrid(Grid sliceGrid, Grid pageGrid)
            throws SmartViewException
    {
        Object slice = null;
        String[][] vals = null;
        short[][] types = null;
        String[][] filt = null;
        FreeFormCell[][] cells = null;
        int i = 0;
        Object sliceObj = null;
        // Entries that are not Slice instances are passed through untouched.
        Vector slices = sliceGrid.getSlices();

        /*
         * Iterate through the slices and set cell types, values, status and
         * filters from the free form cells
         */
        for (Iterator e = slices.iterator(); e.hasNext();)
        {
            sliceObj = e.next();
            if (sliceObj instanceof Slice)
            {
                slice = (Slice) sliceObj;
                vals = ((Slice) slice).getVals();
                String[][] status = ((Slice) slice).getStatusGrid();
                types = new short[((Slice) slice).getRows()][((Slice) slice)
                        .getCols()];
                filt = new String[((Slice) slice).getRows()][((Slice) slice)
                        .getCols()];

                // Every slice is read against the same cell array, starting at index 0,0. The free
                // form cells must therefore cover at least the rows and columns of every slice.
                cells = getValidationGrid().getFFCells();

                for (i = 0; i < types.length; i++)
                {
                    for (int j = 0; j < types[i].length; j++)
                    {

                        /*
                         * Comment cell
                         */
                        if (cells[i][j].getAttribute() == 8192)
                        {
                            vals[i][j] = FreeFormGrid.BLANK_STR;
                            types[i][j] = FreeFormGrid.COMMENT;

                            /*
                             * Set the cell status
                             */
                            status[i][j] = String
                                    .valueOf(8192);
                        }
                        else
                        /*
                         * Comment cell
                         */
                        if (cells[i][j].getAttribute() == 268435457)
                        {
                            vals[i][j] = FreeFormGrid.BLANK_STR;
                            types[i][j] = FreeFormGrid.COMMENT;

                            /*
                             * Set the cell status
                             */
                            status[i][j] = String
                                    .valueOf(268435457);
                        }
                        else
                        /*
                         * Non-blank cell without attribute
                         */
                        if (cells[i][j].getCellType() != 0
                                && cells[i][j].getAttribute() == 0)
                        {
                            vals[i][j] = FreeFormGrid.BLANK_STR;
                            types[i][j] = FreeFormGrid.COMMENT;

                            /*
                             * Set the cell status
                             */
                            status[i][j] = String
                                    .valueOf(0);
                        }
                        else
                        /*
                         * Type depends on the response type of the cell
                         */
                        {
                            // Response type codes map to slice types as follows: 0 to 7, 1 to 0, 2
                            // to 3, 3 to 2, 5 to 20, and anything else to -1. Only codes 1, 2 and
                            // 5 copy the cell value.
                            switch (cells[i][j].getResponseType())
                            {
                                case 0:
                                    types[i][j] = 7;
                                    break;

                                case 1:
                                    String val = cells[i][j].getCellVal();
                                    // The slice value must not be null here. The comparison
                                    // ignores case, so a value that differs only in case keeps the
                                    // slice's spelling.
                                    if (val != null && !vals[i][j].equalsIgnoreCase(val))
                                    {
                                        vals[i][j] = val;
                                    }
                                    types[i][j] = 0;
                                    break;

                                case 2:
                                    String dataVal = cells[i][j].getCellVal();

                                    /*
                                     * Set the cell value only if it differs
                                     */
                                    if (dataVal != null
                                            && !vals[i][j]
                                                    .equalsIgnoreCase(dataVal))
                                    {
                                        vals[i][j] = dataVal;
                                    }
                                    types[i][j] = 3;
                                    break;

                                case 3:
                                    types[i][j] = 2;
                                    break;
                                case 5:
                                    String comment = cells[i][j].getCellVal();
                                    /*
                                     * Set the cell value only if it differs
                                     */
                                    if (comment != null
                                            && !vals[i][j]
                                                    .equalsIgnoreCase(comment))
                                    {
                                        vals[i][j] = comment;
                                    }
                                    types[i][j] = 20;
                                    break;
                                default:
                                    types[i][j] = -1;
                                    break;
                            }
                        }

                        // This runs after the type step, so it parses the value as possibly
                        // replaced above. The value must be non-empty and end with ')', because
                        // the last character is dropped without a check. Every '(' is replaced, so
                        // Dim(a(b)) gives Dim,a,b).
                        if (cells[i][j].isFilter())
                        {
                            // e.g. Dim(a,b) -> Dim,a,b
                            String strPOV = vals[i][j].replace('(', ',');
                            strPOV = strPOV.substring(0, strPOV.length() - 1);

                            filt[i][j] = strPOV;
                        }
                        else
                        {
                            filt[i][j] = BLANK_STR;
                        }
                    }

                }

                ((Slice) slice).setTypes(types);
                ((Slice) slice).setFilterGrid(filt);
            }
        }
        // pageGrid receives the slices only after they have been updated in place above.
        pageGrid.setSlices(sliceGrid.getSlices());

        // Names of the usage type 3 dimensions, used below to skip them when they have no usage
        // yet.
        Dimension[] fftDimArr = sliceGrid
                .getDimensionsOfUsageType((short) 3);
        HashSet z3DimHashset = new HashSet();
        for (int idx = 0; idx < fftDimArr.length; idx++)
        {
            z3DimHashset.add(fftDimArr[idx].getName());
        }

        Vector dimsWithPOV = new Vector();
        int dimIdx;
        for (Iterator iterator = sliceGrid.getDims().iterator(); iterator
                .hasNext();)
        {
            Dimension dim = (Dimension) iterator.next();
            String dimName = dim.getName();
            dimIdx = 0;

            // A dimension with no entry in the POV index map takes its dimension number.
            if (sliceGrid.getPovIndexMap() != null
                    && sliceGrid.getPovIndexMap().get(dimName) != null)
            {
                dimIdx = ((Integer) sliceGrid.getPovIndexMap().get(dimName))
                        .intValue();
            }
            else
            {
                dimIdx = GridPrimitives.getDimNumber(dimName,
                        valGrid.getSessionId(), valGrid.getAliasTable());
            }
            // This local UsageType shadows the layout type field.
            UsageType type = valGrid.getDimUsageType(dimIdx);
            // A dimension with no usage yet gets its POV from its own usage value, and the usage
            // is then read again. Dimensions handled here are always shown.
            if (type == null)
            {
                /*
                 * Attribute dimensions and dimensions of usage type 3 are
                 * skipped
                 */
                if (valGrid.isAttribDim(dimName) || z3DimHashset.contains(dimName))
                {
                    continue;
                }
                String value = dim.getUsage().getValue();

                /*
                 * No usage yet: set the POV from the dimension's usage value
                 */
                valGrid.setPOVDim(dimIdx, value);
                type = valGrid.getDimUsageType(dimIdx);

                dim.setHiddenEx(false);
                dim.setUsage(type);
                dimsWithPOV.add(dim);
                continue;
            }
            else
            {
                // Usage type 0 hides the dimension. Other types leave the hidden flag as it was.
                if (type.getType() == 0)
                {
                    dim.setHiddenEx(true);
                }
            }
            dim.setUsage(type);
            dimsWithPOV.add(dim);
        }

        // Holds the dimensions in getDims order, minus the attribute and usage type 3 dimensions
        // skipped above.
        return (dimsWithPOV);
    }

}
