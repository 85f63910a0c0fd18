/*
 * Grid logic variant whose validation step uses the MDX-specific primitives.
 */
package com.ralnetia.smartview.mdx;

import com.ralnetia.smartview.grid.GridLogic;
import com.ralnetia.smartview.grid.Validation;

public class MDXLogic
extends GridLogic {

    protected Validation getValidation() {
        return new MDXPrimitives();
    }
}
