/*
 * Describes a filter by a name, an argument table and compose and decompose strings. addArg grows
 * the table one row at a time, and clone1 makes a copy whose outer args array is new.
 */
package com.ralnetia.smartview.xml.vo;

public class Filter {

    String name;

    /**
     * Rows are three-column arrays; setArgs stores the caller's array as it is, with no check on
     * row length.
     */
    String[][] args;

    String compose;

    String decompose;

    public Filter()
    {
    }

    public Filter(String name, String[][] args, String compose, String decompose)
    {
        setName(name);
        setArgs(args);
        this.compose = compose;
        this.decompose = decompose;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String[][] getArgs()
    {
        return args;
    }

    public void setArgs(String[][] args)
    {
        this.args = args;
    }

    /**
     * Builds a new array one row longer instead of resizing the old one, and installs it through
     * setArgs. Example: with two rows present, len is 2 and the new row is {"2", arg, ""}; with
     * args null, the single row is {"0", arg, ""}. The position comes from the row count, so it
     * matches the row index only when every row was added this way.
     */
    public void addArg(String arg)
    {
        String[][] newArgs = null;
        String incASL = "";

        // each row holds the position, the argument and an empty third column
        if (args == null)
        {
            newArgs = new String[1][3];
            newArgs[0][0] = "0";
            newArgs[0][1] = arg;
            newArgs[0][2] = incASL;
        }
        else
        {
            int len = args.length;
            newArgs = new String[len + 1][3];
            // Copies row references, not row contents, so the old and new tables share their
            // existing rows.
            System.arraycopy(args, 0, newArgs, 0, len);
            newArgs[len][0] = String.valueOf(len);
            newArgs[len][1] = arg;
            newArgs[len][2] = incASL;
        }

        setArgs(newArgs);
    }

    public String getCompose()
    {
        return compose;
    }

    public void setCompose(String compose)
    {
        this.compose = compose;
    }

    public String getDecompose()
    {
        return decompose;
    }

    public void setDecompose(String decompose)
    {
        this.decompose = decompose;
    }

    public Object clone1() {
        Filter f = new Filter();
        f.setName(name);
        // args.clone() copies only the outer array, so the rows are shared with the original; null
        // args stays null in the copy.
        if(args != null){
            f.setArgs(((String[][]) args.clone()));
        }
        f.setCompose(compose);
        f.setDecompose(decompose);
        return f;
    }
}
