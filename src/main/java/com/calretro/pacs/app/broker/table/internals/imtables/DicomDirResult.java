/*
 * Builds a text-file result from a DICOMDIR path by running the dd2txtrec.sh script, writing its
 * output to a temporary content file and declaring the fields that file holds, with SYUI as the
 * row id.
 */
package com.calretro.pacs.app.broker.table.internals.imtables;

import com.calretro.pacs.common.interfaces.table.TableDescriptor;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;

public class DicomDirResult extends TextFileResult {

	String m_dicom_dir;
	public DicomDirResult(TableDescriptor tableDescriptor, String dicomDir) {
		super(tableDescriptor);
		m_dicom_dir = dicomDir;
		objectInit();
	}
	
	@Override
	protected boolean createTextFile(Session session) {
		if(null==m_dicom_dir) {
			DEBUG("DICOMDIR has not mounted or invalid path.");
			return false;
		}
		// The script runs with an environment that holds only HOME.
		String[] env = new String[1];
		env[0] = "HOME=" + IMEnvBase.getEnv("HOME");
		String[] cmd = new String[2];
		cmd[0] = IMEnvBase.getEnv("CD_HOME") + "/dd2txtrec.sh";
		cmd[1] = m_dicom_dir;
		String procOut = null;
		try {
			procOut = Helper.runCommand(cmd, env);
		} catch (Throwable t) {
			DEBUG(t.getMessage());
			return false;
		}
		String outText = "";
		String[] procs = procOut.split("\n");
		// Each output line gets an & prefix and the final newline is removed, e.g. output "a\nb"
		// becomes "& a\n& b"; empty output leaves "& ".
		for(String proc : procs) {
			outText += ("& " + proc + "\n");
		}
		outText = outText.substring(0,outText.length()-1);
		// The name includes m_resultID, so each result writes its own file under TMP.
		String contentFileName = IMEnvBase.getEnv("TMP") + "/txt." + m_resultID + ".content";
		Helper.writeTextFile(contentFileName, outText);
		m_metaData.setFields(new String[] {
			"MIIM", "SYDT", "PNAM", "PAID", "ACCN", "MODY", "DSCR", "NSER", "NOBJ","SYUI"
		});
		writeContentMeta();
		return true;
	}

	@Override
	public String[] getIDFields() {
		return new String[] { "SYUI" };
	}
}
