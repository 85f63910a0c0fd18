/*
 * Contract of an MDX-backed provider. It covers dimension and member lookups, layer names, raw MDX
 * execution and generation info. It also builds grids from query descriptors, previews reports,
 * validates free-form grids, fills a grid from a data set and renders a descriptor as MDX text.
 */
package com.ralnetia.smartview.mdx;

import com.ralnetia.api.dataquery.IEssMdDataSet;
import com.ralnetia.smartview.SmartViewException;
import com.ralnetia.smartview.grid.Grid;
import com.ralnetia.smartview.provider.IProvider;
import com.ralnetia.smartview.xml.vo.FreeFormGridOut;
import com.ralnetia.smartview.xml.vo.MDXQuery;
import com.ralnetia.smartview.xml.vo.MemberQuery;
import com.ralnetia.smartview.xml.vo.Query;
import com.ralnetia.smartview.xml.vo.QueryDescriptor;
import com.ralnetia.smartview.xml.vo.RefreshGrid;

public interface MDXProvider {

	public MemberInfos doGetDimensionsInfo(Query q)
			throws SmartViewException;

	public MemberInfos doQueryMembers(MemberQuery ei)
			throws SmartViewException;

	public LayerInfo[]  doGetLayerNames(String szServerName,
			String[] dimList, String[] memList, String szAliasName)
			throws SmartViewException;

	public IEssMdDataSet doExecuteMDXQuery(MDXQuery ei)
			throws SmartViewException;

	public int[] doQueryGenerationInfo(String sessionID, String dimension,
			int levelNumber) throws SmartViewException ;

	public Grid executeQuery(QueryDescriptor ei)
			throws SmartViewException;

	public Grid previewReport(QueryDescriptor qd)
			throws SmartViewException;

	public FreeFormGridOut validateQuery(RefreshGrid rg)
			throws SmartViewException;

	/**
	 * Fills ffgrid from an executed data set, using the row and column filter members to label the
	 * expanded positions.
	 */
	public void populateGrid(IProvider provider, String sessionID,
			IEssMdDataSet dataSet, FilterMember[] rowFilters,
			FilterMember[] colFilters, Grid ffgrid) throws SmartViewException;

	public String getMDXQuery(QueryDescriptor mdxQuery, String sessionID)
			throws SmartViewException;

}
