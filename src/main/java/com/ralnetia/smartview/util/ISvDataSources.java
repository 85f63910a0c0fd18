/*
 * Operations for saving and reading the data source list and cube view XML, with each cube view
 * located by a DataSourceCV. It also covers reading a named file, listing stored file names under
 * a path, and extracting server entries from data source XML. SvDataSources implements it, and its
 * getInstance hands out an SvDataSourcesFile as this type.
 */
package com.ralnetia.smartview.util;

import com.ralnetia.api.base.EssException;
import com.ralnetia.smartview.xml.vo.DataSourceCV;

public interface ISvDataSources
{
  public abstract String updateDataSources(String paramString1, String paramString2);

  public abstract String getCubeView(DataSourceCV paramDataSourceCV)
    throws Exception;

  public abstract void updateCubeView(DataSourceCV paramDataSourceCV, String paramString)
    throws Exception;

  public abstract void deleteCubeView(DataSourceCV paramDataSourceCV)
    throws Exception;

  public abstract String[] listCubeViews(DataSourceCV paramDataSourceCV)
    throws Exception;

  public abstract String[] listDataSources()
    throws EssException;

  public abstract String getFileStream(String paramString1, String paramString2)
    throws Exception;

  public abstract String[] listFilesInFolder(String paramString)
    throws Exception;

  public abstract String[] extractRalnetiaServers(String paramString1, String paramString2)
    throws Exception;
}
