package com.ralnetia.smartview.mdx;

/**
 * A member property of a dimension: its position id, name and data type name.
 */
public class Property {
	private short id;
	private String name;
	private String type;

	public Property(short id, String name, String type) {
		this.id = id;
		this.name = name;
		this.type = type;
	}

	public short getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}
}
