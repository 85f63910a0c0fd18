/*
 * Stores Smart View cube view XML and the data sources XML as UTF-8 files under the directory
 * named by the ESS_ES_HOME system property. Cube view folders are built from the data source's
 * type, server, application and cube below /data/cubeviews/, and each path is made canonical and
 * checked to stay inside its base before any file is touched. Writes and deletes hold a lock file
 * through SvUtil, while reads wait for that lock and read again until the file's modification time
 * is the same before and after. When ESS_ES_HOME is unset, writes, deletes and renames do nothing,
 * reads return an empty string and listing returns null.
 */
package com.ralnetia.smartview.util;

import com.ralnetia.api.base.EssException;
import com.ralnetia.smartview.SmartViewException;
import com.ralnetia.smartview.provider.SVSession;
import com.ralnetia.smartview.xml.vo.DataSource;
import com.ralnetia.smartview.xml.vo.DataSourceCV;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

public class SvDataSourcesFile implements ISvDataSources
{
	/**
	 * Bundle and message keys for the info-level log entries written when a file write fails or a
	 * file is read again.
	 */
	private static final String RESOURCE_BASE = "com.ralnetia.smartview.resources.svMessages";
	private static final String DATASOURCE_WRITEFILE_ERROR_KEY = "DATASOURCE_WRITEFILE_ERROR";
	private static final String DATASOURCE_REREAD_FILE_KEY = "DATASOURCE_REREAD_FILE";
	private static final String DATASOURCE_REREAD_MODIFIED_KEY = "DATASOURCE_REREAD_MODIFIED";
	/**
	 * Base name of the file written by updateDataSources, which ends up as bin/datasources.xml
	 * under ESS_ES_HOME.
	 */
	private static String DATASOURCES = "datasources";
	private static String DATASOURCES_TAG = "dataSources";
	private static String charSet = "UTF-8";

	/****** ISvDataSource Overrides + ******/

	public String updateDataSources(String sessionid, String input)
	{
		// Any failure is logged and swallowed, and the caller always gets back its own input
		// unchanged.
		try
		{
			String xml = extractXml(DATASOURCES_TAG, input);
			writeToFileStream(sessionid, DATASOURCES + ".xml", xml);
		}
		catch (Exception e)
		{
			EssLogger.writeException(e);
		}
		return input;
	}

	/**
	 * Taken relative to ESS_ES_HOME, not to the file system root.
	 */
	private static String CV_DATA_HOME = "/data/cubeviews/";
	private static String CUBEVIEW = "CubeView";
	private static String EMPTY_CUBEVIEW = "<CubeView/>";

	public String getCubeView(DataSourceCV ds) throws Exception
	{
		DataSource datasource = ds.getDataSource();

		String cvName = ds.getName();
		// A blank name returns the empty cube view before the data source is checked, and a
		// session whose data source value is 6 is set to 1 first.
		if (cvName.trim().length() == 0)
		{
			SVSession svSession = SVSession.borrowSession(ds.getSessionId());
			if (svSession.getDataSource() == 6)
			{
				svSession.setDataSource(1);
				return EMPTY_CUBEVIEW;
			}
			return EMPTY_CUBEVIEW;
		}

		if (datasource == null) throw new SmartViewException(10011,
				10011, MessageBundle
						.getMessage("COMMON_PROVIDER_CV_NULL_DATASOURCE"),MessageBundle
						.getMessage("COMMON_PROVIDER_CV_NULL_DATASOURCE"));

		String folder = getCubeViewFolder(datasource);
		String response = readFromFileStream(ds.getSessionId(), folder, ds.getName() + ".xml");
		return response;
	}

	public void updateCubeView(DataSourceCV ds, String input) throws Exception
	{
		DataSource datasource = ds.getDataSource();
		boolean isExclusive = false;
		boolean isRename = false;
		// Any mode other than "1" or "2" creates or overwrites the file.
		String mode = ds.getCreateCV().toString();
		// "1" = create exclusively, "2" = rename
		if (mode.equals("1"))
			isExclusive = true;
		else if (mode.equals("2")) isRename = true;
		if (datasource == null) throw new SmartViewException(10011,
				10011, MessageBundle
						.getMessage("COMMON_PROVIDER_CV_NULL_DATASOURCE"),MessageBundle
						.getMessage("COMMON_PROVIDER_CV_NULL_DATASOURCE"));

		String folder = getCubeViewFolder(datasource);
		// The extracted XML is used only by the write branch, because a rename keeps the existing
		// file contents.
		input = extractXml(CUBEVIEW, input);
		if (isRename)
		{
			this.renameCubeView(ds.getSessionId(), folder, ds.getName() + ".xml", ds.getNewName() + ".xml");
		}
		else
		{
			// With isExclusive set, an existing file makes the write fail with SmartViewException
			// 10008, wrapped in an EssException.
			writeToFileStream(ds.getSessionId(), folder, ds.getName() + ".xml", input, isExclusive);
		}
	}

	public void deleteCubeView(DataSourceCV ds) throws Exception
	{
		DataSource datasource = ds.getDataSource();
		if (datasource == null) throw new SmartViewException(10011,
				10011, MessageBundle
						.getMessage("COMMON_PROVIDER_CV_NULL_DATASOURCE"),MessageBundle
						.getMessage("COMMON_PROVIDER_CV_NULL_DATASOURCE"));

		String folder = getCubeViewFolder(datasource);
		// A missing folder or file is only logged, so deleting a cube view that is already gone
		// does not fail.
		deleteFileStream(ds.getSessionId(), folder, ds.getName() + ".xml");
	}

	public String[] listCubeViews(DataSourceCV ds) throws Exception
	{
		DataSource datasource = ds.getDataSource();
		if (datasource == null) throw new SmartViewException(10011,
				10011, MessageBundle
						.getMessage("COMMON_PROVIDER_CV_NULL_DATASOURCE"),MessageBundle
						.getMessage("COMMON_PROVIDER_CV_NULL_DATASOURCE"));

		String folder = getCubeViewFolder(datasource);
		// Names come back without their extension, or as null when ESS_ES_HOME is unset.
		String datasources[] = listFilesInFolder(folder);
		return datasources;
	}
	/***** ISvDataSource Overrides - ******/

	/***** Implementation ******/
	private static String extractXml(String typeName, String text)
	{
		// The opening pattern has no '>', so it also matches tags with attributes. For example,
		// "x<CubeView a='1'>..</CubeView>y" gives "<CubeView a='1'>..</CubeView>". A self-closing
		// "<CubeView/>" has no end tag and is returned unchanged.
		StringBuffer typename = new StringBuffer();
		typename.append("<");
		typename.append(typeName);

		StringBuffer eTypename = new StringBuffer();
		eTypename.append("</");
		eTypename.append(typeName);
		eTypename.append(">");

		// Empty text, or text missing either tag, is returned as it is.
		if (text.length() < 1) return text;
		String s = "";
		int x = text.indexOf(typename.toString());
		if (x == -1) return text;
		int y = text.lastIndexOf(eTypename.toString());
		if (y == -1) return text;
		// The end index adds the closing tag's length, so the result keeps the last closing tag.
		return text.substring(x, (y + eTypename.length()));
	}

	/**
	 * Delegates to SvDataSources, which holds the cluster list.
	 */
	public String[] listDataSources() throws EssException
	{
		String dataSources[] = SvDataSources.listRalnetiaClusters();
		return dataSources;
	}

	private static String SEP = "/";

	/**
	 * Builds "type/server/app/cube/". Type "T", server "host:1423", app "A" and cube "C" give
	 * "T/host;1423/A/C/". Type, server and app are trimmed, but the cube name is not.
	 */
	private static String getFolderStructure(DataSource ds)
	{
		String cube = SEP + ds.getCube();
		String result = "";
		String host = ds.getSrv().trim();
		host = replaceString(host, ':', ';');
		result = ds.getType().trim() + SEP + host + SEP + ds.getApp().trim() + cube + SEP;
		result = result.trim();
		return result;
	}

	/**
	 * The returned folder is relative to ESS_ES_HOME and starts with "/data/cubeviews/". An
	 * IOException is thrown if data source fields such as ".." would lead outside it, but this
	 * check runs only when ESS_ES_HOME is set.
	 */
	private static String getCubeViewFolder(DataSource ds) throws java.io.IOException
	{
		String folder = CV_DATA_HOME + getFolderStructure(ds);
		String ralnetia_dir = System.getProperty("ESS_ES_HOME");
		if (ralnetia_dir != null) checkPath(ralnetia_dir + CV_DATA_HOME, ralnetia_dir + folder);
		return folder;
	}

	/**
	 * Canonical paths resolve ".." and symbolic links. A trailing separator is added to the prefix
	 * so that "/a/bc" is not taken as inside "/a/b", and a path equal to the base is allowed.
	 */
	private static void checkPath(String base, String path) throws java.io.IOException
	{
		String b = new java.io.File(base).getCanonicalPath();
		String p = new java.io.File(path).getCanonicalPath();
		String prefix = b.endsWith(java.io.File.separator) ? b : b + java.io.File.separator;
		if (!p.equals(b) && !p.startsWith(prefix))
			throw new java.io.IOException("Path is outside of " + base + ": " + path);
	}

	/**
	 * Given an XML document, write it to a name based on the type of object in
	 * question
	 *
	 */
	public void writeToFileStream(String sessionId, String fileName, String output) throws Exception
	{
		// Writes non-exclusively to the bin folder under ESS_ES_HOME.
		writeToFileStream(sessionId, "/bin/", fileName, output, false);
		return;
	}

	/**
	 * Every failure, including the exclusive-create SmartViewException, reaches the caller wrapped
	 * in an EssException.
	 */
	public void writeToFileStream(String sessionId, String folder, String fileName, String output, boolean isExclusive) throws Exception
	{
		try
		{
			String ralnetia_dir = System.getProperty("ESS_ES_HOME");
			if (ralnetia_dir != null)
			{
				String pathname = ralnetia_dir + folder + fileName;
				// Two checks: the folder must stay under ESS_ES_HOME, and the file must stay under
				// that folder.
				checkPath(ralnetia_dir, ralnetia_dir + folder);
				checkPath(ralnetia_dir + folder, pathname);

				java.io.File diroutput = new java.io.File(ralnetia_dir + SEP + folder);
				boolean result = true;
				if (!diroutput.exists())
				{
					result = diroutput.mkdirs();
					EssLogger.logDebug("[SessionId " + sessionId + "]Making Directory " + ralnetia_dir + SEP
							+ folder + ", - success = " + result);
				}
				// If the directories cannot be created, nothing is written and only a debug
				// message records it, without an exception.
				if (result)
				{
					java.io.File fileOutput = new java.io.File(pathname);
					boolean isNewFile = false;
					if (!fileOutput.exists())
					{
						// The createNewFile result only chooses between "creating" and "updating"
						// in the log.
						isNewFile = fileOutput.createNewFile();
					}
					else
					{
						if (isExclusive) throw new SmartViewException(10008,
								10008, MessageBundle
										.getMessage("COMMON_PROVIDER_CV_EXISTS"),MessageBundle
										.getMessage("COMMON_PROVIDER_CV_EXISTS"));
					}
					// The lock is taken before the stream opens, because opening a
					// FileOutputStream truncates the file, and readers wait on this lock.
					java.io.File lockFile = SvUtil.createReadWriteLock(fileOutput.getCanonicalPath());
					try
					{
						BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileOutput), charSet));
						// println adds a line separator after the XML.
						PrintWriter pw = new PrintWriter(bw, true);
						pw.println(output);
						EssLogger.logDebug("[SessionId " + sessionId + "]Writing to dataSources.xml ...");
						EssLogger.logDebug(output);
						pw.close();
						// PrintWriter hides IOExceptions, so checkError after close is the only
						// way a failed write shows up here.
						if (pw.checkError()) throw new java.io.IOException("Error writing " + pathname);
						bw.close();
						SvUtil.releaseLock(lockFile, false);
					}
					catch (java.io.IOException exc)
					{
						EssLogger.logInfo(RESOURCE_BASE, DATASOURCE_WRITEFILE_ERROR_KEY, new Object[]{sessionId, fileName}, "");
						// The failure path releases the lock with true, the success path with
						// false.
						SvUtil.releaseLock(lockFile, true);
						throw exc;
					}

					EssLogger.logDebug("[SessionId " + sessionId + "]Success " + (isNewFile ? "creating " : "updating ")
							+ fileName);
				}
				else
				{
					EssLogger.logDebug("[SessionId " + sessionId + "]Failed creating " + fileName);
				}
			}
		}
		catch (Exception exc)
		{
			throw new EssException(exc);
		}
	}

	/**
	 * Read a cube view file from the given folder below ESS_ES_HOME,
	 * rereading it if it was modified during the read
	 *
	 * @throws EssException
	 * @return the file contents
	 */
	public String readFromFileStream(String sessionId, String folder, String fileName) throws EssException
	{
		String ralnetia_dir;
		java.io.BufferedReader reader = null;
		StringBuffer buffer = new StringBuffer();

		try
		{
			ralnetia_dir = System.getProperty("ESS_ES_HOME");
			if (ralnetia_dir != null)
			{
				String fileNameToRead = ralnetia_dir + folder + fileName;
				String cvdir = ralnetia_dir + folder;
				checkPath(ralnetia_dir, cvdir);
				checkPath(cvdir, fileNameToRead);
				java.io.File diroutput = new java.io.File(cvdir);
				if (!diroutput.exists())
				{
					EssLogger.logDebug("[SessionId " + sessionId + "]Existing Directory Structure containing CubeView not found"
							+ cvdir);
					throw new SmartViewException(10009,
							10009, MessageBundle
									.getMessage("COMMON_PROVIDER_CV_DATASOURCE_FOLDER_NOT_EXISTING"),MessageBundle
									.getMessage("COMMON_PROVIDER_CV_DATASOURCE_FOLDER_NOT_EXISTING") + cvdir);
				}

				// Loops until the modification time is unchanged across a full read, so a write
				// that lands mid-read causes another pass.
				java.io.File cvFile = new java.io.File(fileNameToRead);
				long modEnding;
				long modBegining;
				do
				{
					// Existence is checked on every pass, so a file deleted between passes fails
					// with 10010.
					if (!cvFile.exists())
					{
						EssLogger.logDebug("[SessionId " + sessionId + "]CubeView not found" + fileNameToRead);
						throw new SmartViewException(10010,
								10010, MessageBundle
										.getMessage("COMMON_PROVIDER_CV_NOT_EXISTING"),MessageBundle
										.getMessage("COMMON_PROVIDER_CV_NOT_EXISTING") + fileNameToRead);
					}

					java.io.File lockFile = new java.io.File(fileNameToRead + ".lck");
					// Waits until any writer's ".lck" file next to the cube view is released
					// before reading.
					SvUtil.waitUntilCurrLockRelease(lockFile);

					modBegining = cvFile.lastModified();

					// Clears the buffer so that a reread replaces the earlier contents instead of
					// adding to them.
					buffer.setLength(0);
					reader = new BufferedReader(new InputStreamReader(new FileInputStream(
							cvFile), charSet));
					String thisLine = null;
					while ((thisLine = reader.readLine()) != null)
					{
						// readLine drops line terminators, so lines are joined with no separator.
						// For example, "<a>\n<b/>\n</a>" becomes "<a><b/></a>".
						buffer.append(thisLine);
					}
					reader.close();

					modEnding = cvFile.lastModified();
					if (modBegining != modEnding)
					{
						EssLogger.logInfo(RESOURCE_BASE, DATASOURCE_REREAD_MODIFIED_KEY, new Object[]{sessionId, fileNameToRead}, "");
					}
				}
				while (modBegining != modEnding);

				EssLogger.logDebug("[SessionId " + sessionId + "]Success getting CV file, " + fileNameToRead);
			}
		}
		catch (Exception exc)
		{
			throw new EssException(exc);
		}
		return buffer.toString();
	}

	/**
	 * Delete a cube view file from the given folder below ESS_ES_HOME
	 *
	 * @throws Exception
	 */
	public void deleteFileStream(String sessionId, String folder, String fileName) throws Exception
	{
		String ralnetia_dir;

		try
		{
			ralnetia_dir = System.getProperty("ESS_ES_HOME");
			if (ralnetia_dir != null)
			{
				String fileNameToDelete = ralnetia_dir + folder + fileName;
				String cvdir = ralnetia_dir + folder;
				checkPath(ralnetia_dir, cvdir);
				checkPath(cvdir, fileNameToDelete);
				java.io.File diroutput = new java.io.File(cvdir);
				if (!diroutput.exists())
				{
					EssLogger.logDebug("[SessionId " + sessionId + "]Existing Directory Structure containing CubeView not found: "
							+ cvdir);
				}
				else
				{
					java.io.File cvFile = new java.io.File(fileNameToDelete);
					if (cvFile.exists())
					{
						// The lock is held across both delete attempts and released afterwards
						// whatever the outcome.
						java.io.File lockFile = SvUtil.createReadWriteLock(cvFile.getCanonicalPath());
						if (cvFile.delete())
						{
							EssLogger.logDebug("[SessionId " + sessionId + "]Success deleting CV " + fileNameToDelete);
						}
						else
						{
							// A failed delete is retried once, and a second failure is only
							// logged.
							if (cvFile.delete())
							{
								EssLogger.logDebug("[SessionId " + sessionId + "]Success deleting CV "
										+ fileNameToDelete);
							}
							else
							{
								EssLogger.logDebug("[SessionId " + sessionId + "]Could not delete CV "
										+ fileNameToDelete);
							}
						}
						SvUtil.releaseLock(lockFile, false);
					}
					else
					{
						EssLogger.logDebug("[SessionId " + sessionId
								+ "]CubeView not found (Must have been deleted already): " + fileNameToDelete);
					}
				}
			}
		}
		catch (Exception exc)
		{
			throw new EssException(exc);
		}
	}

	/**
	 * Reads "resource.extension" from the bin folder under ESS_ES_HOME, and returns an empty
	 * string if the property is unset or the file does not exist. Errors are logged and rethrown
	 * without wrapping.
	 */
	public String getFileStream(String resource, String extension) throws Exception
	{
		String ralnetia_dir;
		java.io.BufferedReader reader = null;

		String fileName = (resource + "." + extension);
		StringBuffer buffer = new StringBuffer();

		try
		{
			ralnetia_dir = System.getProperty("ESS_ES_HOME");
			if (ralnetia_dir != null)
			{
				String fileNameToRead = ralnetia_dir + ("/bin/") + fileName;
				// Only the file is checked against the bin folder, since the bin folder itself is
				// a fixed path under ESS_ES_HOME.
				checkPath(ralnetia_dir + ("/bin/"), fileNameToRead);
				java.io.File file = new java.io.File(fileNameToRead);
				if (file.exists())
				{
					long modEnding;
					long modBegining;
					do
					{
						java.io.File lockFile = new java.io.File(fileNameToRead + ".lck");
						SvUtil.waitUntilCurrLockRelease(lockFile);

						modBegining = file.lastModified();

						buffer.setLength(0);
						reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), charSet));

						String thisLine = null;
						while ((thisLine = reader.readLine()) != null)
						{
							buffer.append(thisLine);
						}
						reader.close();

						modEnding = file.lastModified();
						if (modBegining != modEnding)
						{
							EssLogger.logInfo(RESOURCE_BASE, DATASOURCE_REREAD_FILE_KEY, new Object[]{fileNameToRead}, "");
						}
					}
					while (modBegining != modEnding);
					EssLogger.logDebug("Successfully Read " + fileNameToRead);
				}
			}
		}
		catch (Exception e)
		{
			EssLogger.writeException(e);
			throw e;
		}
		finally
		{
			// Closes the reader again if an exception cut a pass short. Closing an already closed
			// reader has no effect.
			if (reader != null)
			{
				try
				{
					reader.close();
				}
				catch (java.io.IOException e)
				{
					// ignored
				}
			}
		}

		return buffer.toString();
	}

	/**
	 * Synchronized on this instance. It returns null when ESS_ES_HOME is unset and an empty array
	 * when the folder is missing.
	 */
	public synchronized String[] listFilesInFolder(String folder) throws Exception
	{
		String ralnetia_dir;
		String[] files = null;

		try
		{
			ralnetia_dir = System.getProperty("ESS_ES_HOME");
			if (ralnetia_dir == null) return files;

			String cvdir = ralnetia_dir + folder;
			checkPath(ralnetia_dir, cvdir);
			java.io.File diroutput = new java.io.File(cvdir);
			if (!diroutput.exists())
			{
				EssLogger.logDebug("Existing Directory Structure for CubeView not found" + cvdir);
				return new String[0];
			}

			files = diroutput.list();
			// strip the file extension
			for (int i = 0; i < files.length; i++)
			{
				// Only the text after the last dot is removed. For example, "Q1.v2.xml" becomes
				// "Q1.v2", and names without a dot stay the same.
				int ind = files[i].lastIndexOf('.');
				if (ind != -1) files[i] = files[i].substring(0, ind);
			}
		}
		catch (Exception exc)
		{
			throw new EssException(exc);
		}
		return files;
	}

	private static String replaceString(String original, char pattern, char replace)
	{
		return original.replace(pattern, replace);
	}

	/**
	 * Synchronized on this instance, but it takes no lock file, unlike the write and delete
	 * methods.
	 */
	private synchronized void renameCubeView(String sessionId, String folder, String oldName, String newName) throws Exception
	{
		java.io.File oldFile = null;
		java.io.File newFile = null;

		try
		{
			String ralnetia_dir = System.getProperty("ESS_ES_HOME");
			if (ralnetia_dir != null)
			{
				String oldPath = ralnetia_dir + folder + oldName;
				String newPath = ralnetia_dir + folder + newName;
				checkPath(ralnetia_dir, ralnetia_dir + folder);
				checkPath(ralnetia_dir + folder, oldPath);
				checkPath(ralnetia_dir + folder, newPath);
				oldFile = new java.io.File(oldPath);
				newFile = new java.io.File(newPath);

				// An existing target is checked before a missing source, so when both apply the
				// error is 10008.
				if (newFile.exists()) throw new SmartViewException(10008,
						10008, MessageBundle
								.getMessage("COMMON_PROVIDER_CV_EXISTS")
								+ '-' + newName,MessageBundle.getMessage("COMMON_PROVIDER_CV_EXISTS")
								+ '-' + newName);
				if (!oldFile.exists()) throw new SmartViewException(10010,
						10010, MessageBundle
								.getMessage("COMMON_PROVIDER_CV_NOT_EXISTING")
								+ '-' + oldPath,MessageBundle.getMessage("COMMON_PROVIDER_CV_NOT_EXISTING")
								+ '-' + oldPath);

				// A false result from renameTo is only logged and not raised as an error.
				boolean ret = oldFile.renameTo(newFile);
				EssLogger.logDebug("[SessionId " + sessionId + "], returns-" + ret + ", renaming " + oldName + " to " + newName);
			}
		}
		catch (Exception exc)
		{
			throw new EssException(exc);
		}
	}

	public synchronized String[] extractRalnetiaServers(String inputXml, String serverName) throws Exception
	{
		return SvDataSources.extractServers(inputXml, serverName);
	}

}
