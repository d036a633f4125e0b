/*
 * Runs a partial integrity check on the study named by cStudy and reports OK or FAIL together with
 * the collected debug text. Each error found is also written to the checkintegrity error log.
 * ErrorList and StudyIntegrity share one StringWriter, so the check output and the printed errors
 * reach the response together.
 */
package com.calretro.iface.link.autotest;

import mellevex.checkintegrity.ErrorList;
import mellevex.checkintegrity.IntegrityError;
import mellevex.checkintegrity.StudyIntegrity;
import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;

import java.io.File;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Iterator;

public class CheckIntegrity extends AutoTestLink 
{
	public void process() throws Exception
	{
		String study = request.getParameter("cStudy");

		Writer debugOut = new StringWriter();
		File configFile = new File(IMEnvBase.getEnv("CHECKINTEGRITY_VAR") + "/autotest.conf");
		// autotest.conf under CHECKINTEGRITY_VAR is passed only if it exists; otherwise ErrorList
		// gets null.
		String fname = configFile.exists() ? configFile.getAbsolutePath() : null;
		ErrorList errors = new ErrorList (debugOut, fname, null, true);

		StudyIntegrity integrityChecker = new StudyIntegrity (study, errors, debugOut, null, 0, "partial");
		try
		{
			integrityChecker.check ();
		}
		catch (Exception ex)
		{
			// A thrown check prints only FAIL, without debug text or a #USERID line.
			out.println("#RESULT: FAIL");
			return;
		}

		int numError = errors.size();
		if (numError == 0)
		{
			out.println("#RESULT: OK");
			out.println (debugOut.toString ());
			return;
		}

		out.println("#RESULT: FAIL");
		errors.print (debugOut);
		out.println (debugOut.toString ());

		Iterator<IntegrityError> i = errors.iterator ();
		while (i.hasNext ())
			Helper.ERRORLOG("checkintegrity", study + ": " + i.next ().toString ());
	}
}
