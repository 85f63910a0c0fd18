/*
 * Adds nothing to Suppression; both constructors simply delegate to it.
 */
package com.ralnetia.smartview.grid;

public class ColSuppression extends Suppression {

	public ColSuppression() {
		super();
	}

	public ColSuppression(Suppression suppression) {
		super(suppression);
	}

}
