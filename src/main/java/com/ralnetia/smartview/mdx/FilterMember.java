package com.ralnetia.smartview.mdx;

/**
 * A header member name with its filter, which may be null.
 */
public class FilterMember {
	private String name;
	private String filter;

	public FilterMember(String name, String filter) {
		this.name = name;
		this.filter = filter;
	}

	public String getName() {
		return name;
	}

	public String getFilter() {
		return filter;
	}
}
