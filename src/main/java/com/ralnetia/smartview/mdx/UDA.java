/*
 * Holds a String array that starts as the shared MemberInfos.EMPTY array rather than null.
 */
package com.ralnetia.smartview.mdx;

public class UDA {
	private String udas[] = MemberInfos.EMPTY;

	public String[] getUdas() {
		return udas;
	}

	public void setUdas(String[] udas) {
		this.udas = udas;
	}
}
