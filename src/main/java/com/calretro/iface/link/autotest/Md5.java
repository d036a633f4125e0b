/*
 * Admin-only test link that prints digests for every file of one study in the DICOM repository.
 * For each regular file whose name does not start with a dot, it runs `objdiff.sh` with `-m` and
 * an ignore-tags file and prints the command's output. The first failing run prints that run's
 * error output and stops the listing.
 */
package com.calretro.iface.link.autotest;

import com.calretro.pacs.modules.gwt.exception.usermanager.InsufficientRightsException;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;

import mellevex.imsession.IMEnvBase;
import mellevex.repohandler.Repository;
import mellevex.repohandler.StudyRepositoryWrapper;
import mellevex.util.Helper;
import mellevex.util.RunCommandResult;

import java.io.File;
import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Md5 extends AutoTestLink
{

	@Override
	protected void initAutotestLink(HttpServletRequest request, HttpServletResponse response) throws SessionException, IOException, InsufficientRightsException
	{
		super.initAutotestLink(request, response);
		// On top of the checks in the parent link, this test link is limited to sessions holding
		// the Admin right.
		if (!session.getRights().hasRight(PacsRight.Admin))
		{
			throw new InsufficientRightsException();
		}
	}

	/**
	 * main service method
	 */
	@Override
	public void process() throws Exception
	{
		String study = request.getParameter("cSTYUID");
		if (study == null)
		{
			out.println("ERROR: cSTYUID missing");
			return;
		}

		File studyDicomDir = new File(StudyRepositoryWrapper.getLocation(Repository.DICOM, study));
		String ignoreTagsFileName;

		// An ignoretags file under ARCHIVE_VAR takes precedence; otherwise the path under
		// ARCHIVE_HOME is used even if no file exists there.
		if (new File(IMEnvBase.getEnv("ARCHIVE_VAR") + "/ignoretags").exists())
		{
			ignoreTagsFileName = IMEnvBase.getEnv("ARCHIVE_VAR") + "/ignoretags";
		}
		else
		{
			ignoreTagsFileName = IMEnvBase.getEnv("ARCHIVE_HOME") + "/ignoretags";
		}

		// The array is built once; only slot 4, the file path, changes on each loop pass.
		String[] cmd = new String[5];
		String[] objectFiles = studyDicomDir.list();
		cmd[0] = IMEnvBase.getEnv("DICOM_HOME") + "/bin/objdiff.sh";
		cmd[1] = "-m";
		cmd[2] = "-i";
		cmd[3] = ignoreTagsFileName;
		for (int i = 0; i < objectFiles.length; i++)
		{
			if (objectFiles[i].startsWith("."))
			{
				continue;
			}
			File objFile = new File(studyDicomDir, objectFiles[i]);
			if (objFile.isFile())
			{
				cmd[4] = objFile.getAbsolutePath();
				RunCommandResult md5 = Helper.runCommandEx(cmd, null);
				// Output already printed for earlier files stays in the response, followed by the
				// error text.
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
