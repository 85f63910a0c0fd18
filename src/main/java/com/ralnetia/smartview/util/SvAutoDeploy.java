/*
 * Reads the version file through SvUtil and pulls single values out of its text by tag with
 * SvUtil.parseXmlString: the major and minor internal version, the external version and the
 * install file name. main prints all four.
 */
package com.ralnetia.smartview.util;

import com.ralnetia.smartview.SmartViewException;

public class SvAutoDeploy
{
  public static String readVersionFile()
    throws SmartViewException
  {
    return SvUtil.readVersionFile();
  }

  public static String getInternalVersionMajor(String version)
  {
    return SvUtil.parseXmlString(version, "<major>", "</major>");
  }

  public static String getInternalVersionMinor(String version)
  {
    return SvUtil.parseXmlString(version, "<minor>", "</minor>");
  }

  public static String getExternalVersion(String version)
  {
    return SvUtil.parseXmlString(version, "<externalVersion>", "</externalVersion>");
  }

  public static String getInstallFile(String version)
  {
    return SvUtil.parseXmlString(version, "<installFile>", "</installFile>");
  }

  public static void main(String[] args)
    throws Exception
  {
    // Each of these lines reads the version file again, so main reads it four times; a read
    // failure ends main with SmartViewException.
    System.out.println("getInternalVersionMajor:" + getInternalVersionMajor(readVersionFile()));
    System.out.println("getInternalVersionMinor:" + getInternalVersionMinor(readVersionFile()));
    System.out.println("getExternalVersion:" + getExternalVersion(readVersionFile()));
    System.out.println("getInstallFile:" + getInstallFile(readVersionFile()));
  }
}
