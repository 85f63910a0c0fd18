/*
 * Holds one dimension's name with its level names and generation names as two separate arrays,
 * each null until its setter runs and kept exactly as passed.
 */
package com.ralnetia.smartview.mdx;

/**
 * Level and generation names of one dimension.
 */
public class LayerInfo {
	private String dim;
	private String levels[];
	private String gens[];

	public LayerInfo() {
	}

	public String getDim() {
		return dim;
	}

	public void setDim(String dim) {
		this.dim = dim;
	}

	public String[] getLevels() {
		return levels;
	}

	public void setLevels(String[] levels) {
		this.levels = levels;
	}

	public String[] getGens() {
		return gens;
	}

	public void setGens(String[] gens) {
		this.gens = gens;
	}
}
