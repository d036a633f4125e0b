/*
 * Toggles the System.DB entry in VAR/conf/resources.cfg for admins, accepting only
 * cResource=System.DB and cOp ON or OFF. A missing file is first created with the entry commented
 * out. Every line is then read, the matching line rewritten and the whole text written back. Any
 * exception yields one fixed error message.
 */
package com.calretro.iface.link.autotest;

import com.calretro.pacs.modules.gwt.exception.usermanager.InsufficientRightsException;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;

import mellevex.imsession.IMEnvBase;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class TaskdResource extends AutoTestLink {

	@Override
	protected void initAutotestLink(HttpServletRequest request, HttpServletResponse response)
			throws SessionException, IOException, InsufficientRightsException {
		super.initAutotestLink(request, response);
		if (!session.getRights().hasRight(PacsRight.Admin)) {
			throw new InsufficientRightsException();
		}
	}
	
	public void process() throws Exception {
		final String parCop = request.getParameter("cOp");
		final String parResource = request.getParameter("cResource");
		if (!"System.DB".equals(parResource)) {
			printError("Unsupported resource");
			return;
		}
		if (!"ON".equals(parCop) && !"OFF".equals(parCop)) {
			printError("Unsupported operation");
			return;
		}
		try {
			File resourceFile = new File(IMEnvBase.getEnv("VAR") + "/conf/resources.cfg");
			if (!resourceFile.exists()) {
				FileWriter writer = new FileWriter(IMEnvBase.getEnv("VAR") + "/conf/resources.cfg");
				writer.write("# uncomment to stop registering objects\n# to pick up settings requires taskd restart\n#System.DB=\"0\"");
				writer.close();
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(resourceFile)));
			String line = "";
			String text = "";
			while((line = reader.readLine()) != null) {
				// Pattern.matches needs the whole line to match, so only a line that is exactly
				// the entry, with no trailing text, is rewritten: OFF removes the leading # and ON
				// adds it.
				if (Pattern.matches("^#System.DB=\"0\"", line)
						&& parCop.equals("OFF")) {
					line = line.replaceAll("#System.DB=\"0\"", "System.DB=\"0\"");
				} else if (Pattern.matches("^System.DB=\"0\"", line)
						&& parCop.equals("ON")) {
					line = line.replaceAll("System.DB=\"0\"", "#System.DB=\"0\"");
				}
				text += line + "\r\n";
			}
			reader.close();
			// Lines are rejoined with \r\n and the final two characters dropped, so no trailing
			// line break is written; an empty file makes this substring throw, which the catch
			// reports.
			text = text.substring(0, text.length() - 2);
			FileWriter writer = new FileWriter(IMEnvBase.getEnv("VAR") + "/conf/resources.cfg");
			writer.write(text);			
			writer.close();
			printOK();
		} catch(Exception ex) {
			printError("taskd resource could not be set");
		}
		
	}
}
