/*
 * Lists the files in a study's DICOM repository directory and runs the external objdiff.sh script
 * on each regular, non-hidden file. Each script output is copied to the response, in
 * directory-listing order. The ignore-tags file comes from ARCHIVE_VAR when it exists there, and
 * from ARCHIVE_HOME otherwise. The first run with a non-zero exit code writes its error text and
 * ends the response, so any output already written stays in place. Only Admin callers get past
 * initialisation.
 */
package com.calretro.iface.link.autotest;

import com.calretro.pacs.modules.gwt.exception.usermanager.InsufficientRightsException;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;

import mellevex.imsession.IMEnvBase;
import mellevex.repohandler.Repository;
import mellevex.repohandler.RepositoryHandler;
import mellevex.util.Helper;
import mellevex.util.RunCommandResult;

import java.io.File;
import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 
 * Returns the md5 of the dicom headers of the study specified by 'cSTYUID' parameter
 * 
 */


public class Md5 extends AutoTestLink
{
	
	/**
	 * The base initialisation runs before the rights check, which reads the inherited session.
	 */
	protected void initAutotestLink(HttpServletRequest request, HttpServletResponse response) throws SessionException, IOException, InsufficientRightsException
	{
		super.initAutotestLink(request, response);
		if (!session.getRights().hasRight(PacsRight.Admin)) throw new InsufficientRightsException();
	}
	
	
	
	public void process() throws Exception
	{
		String study = request.getParameter("cSTYUID");
		if (study == null)
		{
			out.println("ERROR: cSTYUID missing");
			return;
		}
		File studyDicomDir = new File(RepositoryHandler.getLocation(Repository.DICOM, study));
		String ignoreTagsFileName = (new File(mellevex.imsession.IMEnvBase.getEnv("ARCHIVE_VAR") + "/ignoretags")).exists() ? mellevex.imsession.IMEnvBase.getEnv("ARCHIVE_VAR") + "/ignoretags" : mellevex.imsession.IMEnvBase.getEnv("ARCHIVE_HOME") + "/ignoretags";
		// File.list returns null when the path is not a directory or cannot be read, and that case
		// is reported as a missing directory.
		String[] objectFiles = studyDicomDir.list();
		if (objectFiles == null)
		{
			out.println("ERROR: " + studyDicomDir.getPath() + " directory does not exist");
			return;
		}
		// The argument array is built once, and only the last slot changes for each file, giving
		// objdiff.sh -m -i <ignoretags file> <absolute object path>.
		String[] cmd = new String[5];
		cmd[0] = mellevex.imsession.IMEnvBase.getEnv("DICOM_HOME") + "/bin/objdiff.sh";
		cmd[1] = "-m";
		cmd[2] = "-i";
		cmd[3] = ignoreTagsFileName;
		for (int i = 0; i < objectFiles.length; i++)
		{
			if (objectFiles[i].startsWith(".")) continue; // skip hidden files
			File objFile = new File(studyDicomDir, objectFiles[i]);
			if (objFile.isFile())
			{
				cmd[4] = objFile.getAbsolutePath();
				RunCommandResult md5 = Helper.runCommandEx(cmd, null);
				if (md5.getExitCode() != 0)
				{
					out.print(md5.getError());
					return;
				}
				out.print(md5.getOutput());
			}
		}
	}
}
