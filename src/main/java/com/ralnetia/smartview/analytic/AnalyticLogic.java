/*
 * Answers the client's grid requests (default grid, refresh, zoom in and out, pivot, grid-to-POV,
 * POV-to-grid), formula value lookups and dimension member queries against an `IApsDataSource`.
 * Most grid methods follow one path: take the request's grid, let the cube view's preferences
 * override the grid's own, seed a new output grid with the input's cube, dimensions, preferences
 * and perspective info, hand it to an `AnalyticRefresh`, `AnalyticZoom` or `AnalyticPivot` helper
 * that fills it in, then run `AnalyticUtil.validateGrid` with the session ID. The three
 * pivot-style operations also make every dimension visible when the data source has page
 * dimensions. `getDimensionsInfo` fetches member properties and passes them to
 * `populateMemberInfos`, which turns them into the parallel arrays of a `MemberInfos`.
 */
package com.ralnetia.smartview.analytic;

import com.ralnetia.api.base.EssException;
import com.ralnetia.api.metadata.EssMemberProperties;
import com.ralnetia.smartview.SmartViewException;
import com.ralnetia.smartview.admin.IApsDataSource;
import com.ralnetia.smartview.grid.Dimension;
import com.ralnetia.smartview.grid.Grid;
import com.ralnetia.smartview.grid.GridFormulas;
import com.ralnetia.smartview.grid.GridLogic;
import com.ralnetia.smartview.mdx.Attribute;
import com.ralnetia.smartview.mdx.MemberInfos;
import com.ralnetia.smartview.mdx.UDA;
import com.ralnetia.smartview.query.CubeViewProcessor;
import com.ralnetia.smartview.xml.vo.DefaultGrid;
import com.ralnetia.smartview.xml.vo.FormulaIn;
import com.ralnetia.smartview.xml.vo.FormulaOut;
import com.ralnetia.smartview.xml.vo.GridToPOV;
import com.ralnetia.smartview.xml.vo.GridToPOVOut;
import com.ralnetia.smartview.xml.vo.POVToGrid;
import com.ralnetia.smartview.xml.vo.PivotGrid;
import com.ralnetia.smartview.xml.vo.Query;
import com.ralnetia.smartview.xml.vo.QueryDescriptor;
import com.ralnetia.smartview.xml.vo.RefreshGrid;
import com.ralnetia.smartview.xml.vo.ZoomGrid;

public class AnalyticLogic {

    /**
     * Flag values written into each attribute's varying list: `VARYING` when the count query finds
     * members for that attribute, `NONVARYING` otherwise.
     */
    private static final String VARYING = "1";
    private static final String NONVARYING = "0";

    /**
     * Static, unlike the other operations; it skips the preference and output-grid setup and only
     * validates what `AnalyticRefresh` builds against the request's session.
     */
    public static Grid getDefaultGrid(IApsDataSource apsDataSource, DefaultGrid defaultGrid) throws SmartViewException {

        Grid grid = AnalyticRefresh.getDefaultGrid(apsDataSource, defaultGrid);
        AnalyticUtil.validateGrid(grid, defaultGrid.getSessionID());

        return grid;
    }


    /**
     * Rebuilds the grid through `AnalyticRefresh`; the returned grid is a new object, and the
     * request's grid only supplies its context.
     */
    public Grid refreshGrid(IApsDataSource apsDataSource, RefreshGrid refreshGrid) throws SmartViewException {

        Grid outgrid = new Grid();

        Grid ingrid = refreshGrid.getGrid();
        // When the request carries a cube view, its preferences replace the grid's own before
        // anything is copied to the output grid.
        QueryDescriptor cubeView = refreshGrid.getCubeView();
        if(cubeView!=null)
            ingrid.setPreferences(cubeView.getPreferences());
        
        ingrid.setPreferences(ingrid.getPreferences());

        // The output grid starts with the input's cube, dimensions, preferences and perspective
        // settings, so the helper works in the same context and only has to fill in the result.
        outgrid.setCube(ingrid.getCube());
        outgrid.setDims(ingrid.getDims());
        outgrid.setPreferences(ingrid.getPreferences());
        outgrid.setPerspectiveType(ingrid.getPerspectiveType());
        outgrid.setVaPerspectiveList(ingrid.getVaPerspectiveList());

        AnalyticRefresh.refreshGrid(apsDataSource, refreshGrid.getSessionID(), refreshGrid, outgrid);

        // Validation runs only after the helper has filled `outgrid`, so it sees the finished
        // result.
        AnalyticUtil.validateGrid(outgrid, refreshGrid.getSessionID());

        return outgrid;
    }


    /**
     * Same setup as `refreshGrid`, with one extra step on the input dimensions before
     * `AnalyticZoom.zoomIn` expands the members at the ordinals in `getOrds()`.
     */
    public Grid zoomInGrid(IApsDataSource apsDataSource, ZoomGrid zoomGrid) throws SmartViewException {

        Grid outgrid = new Grid();

        Grid ingrid = zoomGrid.getGrid();
        QueryDescriptor cubeView = zoomGrid.getCubeView();
        if(cubeView!=null)
            ingrid.setPreferences(cubeView.getPreferences());
        
        ingrid.setPreferences(ingrid.getPreferences());

        outgrid.setCube(ingrid.getCube());
        outgrid.setDims(ingrid.getDims());
        outgrid.setPreferences(ingrid.getPreferences());
        outgrid.setPerspectiveType(ingrid.getPerspectiveType());
        outgrid.setVaPerspectiveList(ingrid.getVaPerspectiveList());

        // Dimensions of usage type 0 whose hidden flag is "1" are unhidden on the input grid
        // before zooming; other dimensions keep their hidden state.
        Dimension[] pageDims = ingrid.getDimensionsOfUsageType((short) 0);
        for (int i = 0; i < pageDims.length; i++) {
            if (pageDims[i].getHidden().equals("1"))
                pageDims[i].setHiddenEx(false);
        }

        AnalyticZoom.zoomIn(apsDataSource, zoomGrid.getSessionID(), zoomGrid, zoomGrid.getOrds(), outgrid);

        AnalyticUtil.validateGrid(outgrid, zoomGrid.getSessionID());

        return outgrid;
    }


    /**
     * Mirrors `zoomInGrid` but calls `AnalyticZoom.zoomOut` and leaves hidden dimensions as they
     * are.
     */
    public Grid zoomOutGrid(IApsDataSource apsDataSource, ZoomGrid zoomGrid) throws SmartViewException {

        Grid outgrid = new Grid();

        Grid ingrid = zoomGrid.getGrid();
        QueryDescriptor cubeView = zoomGrid.getCubeView();
        if(cubeView!=null)
            ingrid.setPreferences(cubeView.getPreferences());
        
        ingrid.setPreferences(ingrid.getPreferences());

        outgrid.setCube(ingrid.getCube());
        outgrid.setDims(ingrid.getDims());
        outgrid.setPreferences(ingrid.getPreferences());
        outgrid.setPerspectiveType(ingrid.getPerspectiveType());
        outgrid.setVaPerspectiveList(ingrid.getVaPerspectiveList());

        AnalyticZoom.zoomOut(apsDataSource, zoomGrid.getSessionID(), zoomGrid, zoomGrid.getOrds(), outgrid);

        AnalyticUtil.validateGrid(outgrid, zoomGrid.getSessionID());

        return outgrid;
    }


    /**
     * Moves the grid dimension at `getOrdinal()` to the point of view. The result is a
     * `GridToPOVOut` whose grid `AnalyticPivot` creates, rather than a grid seeded here.
     */
    public GridToPOVOut GridToPOV(IApsDataSource apsDataSource, GridToPOV gridToPOV) throws SmartViewException {


        GridToPOVOut gridToPOVOut = new GridToPOVOut();

        Grid ingrid = gridToPOV.getGrid();
        QueryDescriptor cubeView = gridToPOV.getCubeView();
        // Here the cube view's preferences go onto the request object, and the next line copies
        // the request's preferences into the grid, so the grid ends up with the request-level
        // preferences either way.
        if(cubeView!=null)
            gridToPOV.setPreferences(cubeView.getPreferences());
        
        ingrid.setPreferences(gridToPOV.getPreferences());

        AnalyticPivot.GridToPOV(apsDataSource, gridToPOV.getSessionID(), gridToPOV.getOrdinal(), gridToPOV, gridToPOVOut);
        // Perspective info is copied only after the helper call, onto the grid the helper placed
        // in `gridToPOVOut`.
        gridToPOVOut.getGrid().setPerspectiveType(ingrid.getPerspectiveType());
        gridToPOVOut.getGrid().setVaPerspectiveList(ingrid.getVaPerspectiveList());

        GridLogic gridLogic = new GridLogic();

        Grid outgrid = gridToPOVOut.getGrid();

        // When the data source reports page dimensions, every dimension of the result is made
        // visible; otherwise visibility is left as the helper set it.
        if (apsDataSource.hasPageDimensions())
            gridLogic.showAllDimensions(outgrid.getDims());

        AnalyticUtil.validateGrid(outgrid, gridToPOV.getSessionID());

        return gridToPOVOut;
    }


    /**
     * Rearranges layers via `AnalyticPivot.pivotGrid`, using the request's orientation, start
     * layers and end layer; preferences flow from the request into the grid, as in `GridToPOV`.
     */
    public Grid pivotGrid(IApsDataSource apsDataSource, PivotGrid pivotGrid) throws SmartViewException {

        Grid outgrid = new Grid();

        Grid ingrid = pivotGrid.getGrid();
        QueryDescriptor cubeView = pivotGrid.getCubeView();
        if(cubeView!=null)
            pivotGrid.setPreferences(cubeView.getPreferences());
        
        ingrid.setPreferences(pivotGrid.getPreferences());

        outgrid.setCube(ingrid.getCube());
        outgrid.setDims(ingrid.getDims());
        outgrid.setPreferences(ingrid.getPreferences());
        outgrid.setPerspectiveType(ingrid.getPerspectiveType());
        outgrid.setVaPerspectiveList(ingrid.getVaPerspectiveList());

        AnalyticPivot.pivotGrid(apsDataSource, pivotGrid.getSessionID(), pivotGrid.getOrientation(), pivotGrid.getStartLayers(), pivotGrid.getEndLayer(), pivotGrid, outgrid);

        GridLogic gridLogic = new GridLogic();

        // Same visibility rule as in `GridToPOV`: with page dimensions present, all output
        // dimensions are shown.
        if (apsDataSource.hasPageDimensions())
            gridLogic.showAllDimensions(outgrid.getDims());

        AnalyticUtil.validateGrid(outgrid, pivotGrid.getSessionID());

        return outgrid;
    }


    /**
     * Moves dimension `getDim()` from the point of view into the grid at the given layer and
     * orientation, limited to `getMbrs()` members, and follows the same preference, seeding and
     * visibility steps as `pivotGrid`.
     */
    public Grid POVToGrid(IApsDataSource apsDataSource, POVToGrid povToGrid) throws SmartViewException {

        Grid outgrid = new Grid();


        Grid ingrid = povToGrid.getGrid();
        QueryDescriptor cubeView = povToGrid.getCubeView();
        if(cubeView!=null)
            povToGrid.setPreferences(cubeView.getPreferences());
        
        ingrid.setPreferences(povToGrid.getPreferences());

        outgrid.setCube(ingrid.getCube());
        outgrid.setDims(ingrid.getDims());
        outgrid.setPreferences(ingrid.getPreferences());
        outgrid.setPerspectiveType(ingrid.getPerspectiveType());
        outgrid.setVaPerspectiveList(ingrid.getVaPerspectiveList());

        AnalyticPivot.POVToGrid(apsDataSource, povToGrid.getSessionID(), povToGrid.getLayer(), povToGrid.getDim(), povToGrid.getOrientation(), povToGrid.getMbrs(), povToGrid, outgrid);

        GridLogic gridLogic = new GridLogic();

        if (apsDataSource.hasPageDimensions())
            gridLogic.showAllDimensions(outgrid.getDims());

        AnalyticUtil.validateGrid(outgrid, povToGrid.getSessionID());

        return outgrid;
    }


    /**
     * Resolves formula data points: blank cells in the request are first filled from the POV, so
     * the lookup gets a full member set for each cell.
     */
    public FormulaOut getValue(IApsDataSource apsDataSource, FormulaIn formulaIn) throws SmartViewException {

        FormulaOut formulaOut = new FormulaOut();

        try {
            GridFormulas.fillBlankCellsWithPOVs(formulaIn);
            AnalyticDataPoint.GetValue(apsDataSource, formulaIn, formulaOut);
        } catch (EssException ex) {
            // `EssException` from either step reaches the caller as a `SmartViewException`.
            throw new SmartViewException(ex);
        }

        return formulaOut;
    }


    public MemberInfos getDimensionsInfo(IApsDataSource apsDataSource, Query query) throws SmartViewException {

        MemberInfos memberInfos = new MemberInfos();
        String memberAlias = null;

        try {
            EssMemberProperties memberProperties[];
            // With no dimensions given, the top-level dimension list is returned; otherwise the
            // members named in `getDims()` are queried, both with the request's alias setting.
            if (query.getDims() == null)
                memberProperties = apsDataSource.listDimensions(query.getSessionID(), query.getAlias());
            else
                memberProperties = apsDataSource.queryMembers(query.getSessionID(), query.getDims(), query.getAlias());

            
            if(query.getCubeView()!=null)
            {
                // A cube view replaces the fetched property array with the one `CubeViewProcessor`
                // derives from it.
                memberProperties = new CubeViewProcessor(apsDataSource, query.getSessionID(), query.getCubeView()).getDimPropertiesFor(memberProperties);
            }
            
            // A null property array leaves `memberInfos` empty instead of failing.
            if (null != memberProperties) {
            	populateMemberInfos(query, apsDataSource, memberProperties, memberInfos, true);
            }

            return memberInfos;
        } catch (EssException ex) {
            throw new SmartViewException(ex);
        } catch (SmartViewException e) {
            throw e;
        } catch (Exception ex) {
            // Any other exception becomes a `SmartViewException` with code 0, carrying its message
            // and localized message.
            throw new SmartViewException(0, ex.getMessage(), ex.getLocalizedMessage());
        }

    }


    /**
     * Fills eleven parallel arrays, all sized to `memberProperties.length`, so index i in every
     * array describes `memberProperties[i]`; they are set on `memberInfos` only after the loop.
     */
    private void populateMemberInfos(Query query, IApsDataSource apsDataSource, EssMemberProperties[] memberProperties, MemberInfos memberInfos, boolean useAlias) throws Exception {

        String memberAlias = null;
        short[]category = new short[memberProperties.length];
        long[]childCount = new long[memberProperties.length];
        String[]dimName = new String[memberProperties.length];
        short[]hierType = new short[memberProperties.length];
        short[]level = new short[memberProperties.length];
        String[]name = new String[memberProperties.length];
        UDA[]udaList = new UDA[memberProperties.length];
        boolean[]isUnique = new boolean[memberProperties.length];
        short[]share = new short[memberProperties.length];
        short[]consolidation = new short[memberProperties.length];
        Attribute[]attributes = new Attribute[memberProperties.length];

        Attribute attr = null;
        // Attribute lookups happen only when the query's options contain "ATTRIBUTES". Without it,
        // each member still gets an empty `Attribute` rather than null.
        boolean showAttributes = query.getOptions().contains("ATTRIBUTES");
        for (int i = 0; i < memberProperties.length; i++) {
            EssMemberProperties memberProperty = memberProperties[i];
 
            attr = new Attribute();
            if(showAttributes)
            {
	            // Each row of `attrInfo` describes one associated attribute: column 0 is its name,
	            // 1 its dimension, 2 its type and 3 its value.
	            String[][] attrInfo = apsDataSource.getAssociatedAttributesInfo(query.getSessionID(), memberProperty.szUniqueName, query.getAlias());
	            if(attrInfo != null){
	            	String[] attrInfoDimension = new String[attrInfo.length];
	            	String[] attrInfoName = new String[attrInfo.length];
	            	String[] attrInfoType = new String[attrInfo.length];
	            	String[] attrInfoValue = new String[attrInfo.length];
	            	String[] attrInfoVaryingAttr = new String[attrInfo.length];
	
	            	for(int j=0; j<attrInfo.length; j++)
	            	{
	            		attrInfoName[j] = attrInfo[j][0];
	            		attrInfoDimension[j] = attrInfo[j][1];
	            		attrInfoType[j] = attrInfo[j][2];
	            		attrInfoValue[j] = attrInfo[j][3];
	            		// an attribute is varying when the count query (type 17) returns any members
	            		int count = apsDataSource.queryMembersForCountOnly(query.getSessionID(), attrInfo[j][0], 17, "", "", "");
	            		attrInfoVaryingAttr[j] = ((count > 0) ?  VARYING : NONVARYING);	            		
	            	}
	            	
	            	attr.setName(attrInfoName);
	            	attr.setAttribDim(attrInfoDimension);
	            	attr.setType(attrInfoType);
	            	attr.setVal(attrInfoValue);
	            	attr.setVaryingAttr(attrInfoVaryingAttr);	            	
	            	
	            	attrInfoName= null;
	            	attrInfoDimension= null;
	            	attrInfoType= null;
	            	attrInfoValue= null;
	            	attrInfoVaryingAttr = null;
	            	
	            }
            }
            
            category[i] = memberProperty.usCategory;
            childCount[i] = memberProperty.ulChildCount;
            dimName[i] = memberProperty.szDimName;
            hierType[i] = memberProperty.ucHierarchyType;
            level[i] = memberProperty.usLevel;
            memberAlias = memberProperty.defaultAlias;
            // The default alias is used only when `useAlias` is set and the alias is non-empty;
            // for example, an alias of "" or null falls back to `szUniqueName`.
            name[i] = useAlias && memberAlias != null && memberAlias.length() > 0 ? memberAlias : memberProperty.szUniqueName;
            UDA uda = new UDA();
            uda.setUdas(memberProperty.udas);
            udaList[i] = uda;
            // `isUnique` is the inverse of the property's non-unique flag.
            isUnique[i] = !memberProperty.fNonUniqueName;
            share[i] = memberProperty.usShare;
            consolidation[i] = memberProperty.usConsolidation;
            // `attr` is created fresh for each member, so no two entries share an `Attribute`.
            attributes[i] = attr;
        }

        // Arrays are published together once all members are processed, which keeps their lengths
        // and indexes aligned.
        memberInfos.setAttribList(attributes);
        memberInfos.setCategory(category);
        memberInfos.setChildCount(childCount);
        memberInfos.setDimension(dimName);
        memberInfos.setHierarchyType(hierType);
        memberInfos.setLevel(level);
        memberInfos.setName(name);
        memberInfos.setUdaList(udaList);
        memberInfos.setUnique(isUnique);
        memberInfos.setShare(share);
        memberInfos.setConsolidation(consolidation);

    }

}
