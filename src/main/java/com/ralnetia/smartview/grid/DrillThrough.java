/*
 * Declares no fields or methods, so instances hold no state.
 */
package com.ralnetia.smartview.grid;

public class DrillThrough {
}
