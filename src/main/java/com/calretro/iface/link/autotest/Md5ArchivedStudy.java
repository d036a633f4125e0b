/*
 * Looks up the study named by cSTYIUID in the table named by ARCHIVETBL to find its archive
 * directory. It then runs objdiff.sh on every entry of ARCHIVE_DIR/<ARCHDIR>/<study>, in
 * case-insensitive name order, and copies each output to the response. When cFilesNameOnly is
 * present, only the entry names are printed. Problems are written as "ERROR:" lines, and the first
 * script failure writes its error text and stops. Admin rights are required.
 */
package com.calretro.iface.link.autotest;

import com.calretro.pacs.modules.gwt.exception.usermanager.InsufficientRightsException;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;

import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;
import mellevex.util.RunCommandResult;

import java.io.File;
import java.io.IOException;
import java.sql.ResultSet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 
 * Returns the md5 of the dicom headers of the archived study specified by 'cSTYIUID' parameter
 * 
 */

public class Md5ArchivedStudy extends AutoTestLink
{
	
	protected void initAutotestLink(HttpServletRequest request, HttpServletResponse response) throws SessionException, IOException, InsufficientRightsException
	{
		super.initAutotestLink(request, response);
		if (!session.getRights().hasRight(PacsRight.Admin)) throw new InsufficientRightsException();
	}
	
	
	public void process() throws Exception
	{
		String study = request.getParameter("cSTYIUID");
		if (study == null)
		{
			out.println("ERROR: studyIUID missing");
			return;
		}
		String dirPath = null;
		// The table name is joined into the SQL text, while the study UID is bound as a parameter.
		// Try-with-resources closes both the statement and the result set. Any Throwable, SQL
		// errors included, is reported with its message.
		try (SmartPreparedStatement sps = EPDBConnector.getCachedSpsWithParams("SELECT ARCHDIR FROM " + mellevex.imsession.IMEnvBase.getEnv("ARCHIVETBL") + " WHERE STYIUID=?", new Object[] { study });
				ResultSet rs = sps.executeQuery(); )
		{
			// Only the first matching row is read.
			if (!rs.next())
			{
				out.println("ERROR: study could not be found in the archive");
				return;
			}
			// For example, ARCHIVE_DIR "/arch", ARCHDIR "d1" and study "1.2.3" give
			// "/arch/d1/1.2.3".
			dirPath = mellevex.imsession.IMEnvBase.getEnv("ARCHIVE_DIR") + "/" + rs.getString("ARCHDIR") + "/" + study;
		}
		catch (Throwable t)
		{
			out.println("ERROR: Exception caught: " + t.getMessage());
			return;
		}
		File dir = new File(dirPath);
		if (!dir.exists())
		{
			out.println("ERROR: " + dirPath + " directory does not exist");
			return;
		}
		String[] objects = dir.list();
		if (objects == null || objects.length == 0)
		{
			out.println("ERROR: " + dirPath + " directory is empty");
			return;
		}
		// Sorting gives the same output order on every call, whatever order the file system lists
		// the entries in.
		Helper.sortCaseInSensitive(objects);
		String ignoreTagsFileName = (new File(mellevex.imsession.IMEnvBase.getEnv("ARCHIVE_VAR") + "/ignoretags")).exists() ? mellevex.imsession.IMEnvBase.getEnv("ARCHIVE_VAR") + "/ignoretags" : mellevex.imsession.IMEnvBase.getEnv("ARCHIVE_HOME") + "/ignoretags";
		String[] script = new String[] {
				mellevex.imsession.IMEnvBase.getEnv("DICOM_HOME") + "/bin/objdiff.sh",
				"-m",
				"-i",
				ignoreTagsFileName,
				""
		};
		for (String obj : objects)
		{
			// Unlike Md5, hidden entries and directories are not skipped; every listed name is
			// printed or passed to the script. Presence of cFilesNameOnly is enough, whatever its
			// value.
			if (request.getParameter("cFilesNameOnly") != null)
				out.println(obj);
			else
			{
				script[4] = dirPath + "/" + obj;
				RunCommandResult md5 = Helper.runCommandEx(script, null);
				if (md5.getExitCode() != 0)
				{
					out.println(md5.getError());
					return;
				}
				out.print(md5.getOutput());
			}
		}
	}
}
