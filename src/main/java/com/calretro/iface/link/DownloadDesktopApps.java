/*
 * Streams a desktop-application installer, chosen by the Installer parameter, from the download
 * folder under DOCUMENT_ROOT. It answers 400 when the parameter is absent and 404 when the
 * resolved file lies outside that folder or does not exist. Range performs the transfer, and any
 * failure there becomes a 500 response.
 */
package com.calretro.iface.link;

import mellevex.http.Range;
import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;

import java.io.File;
import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

public class DownloadDesktopApps extends EPWLink {

	@Override
	public void process() throws Exception {
		String installer = request.getParameter("Installer");
		if (installer == null) {
			printError(400, "Missing parameter: Installer");
			return;
		}

		// The parameter becomes the file extension in lower case, e.g. Installer=MSI selects the
		// file ending ".msi".
		String fileName = "eRADDesktopApps." + installer.toLowerCase();
		String downloadPath = IMEnvBase.getEnv("DOCUMENT_ROOT") + "/download/";
		String fullPath = downloadPath + fileName;

		// check that the installer lies in the download folder and exists
		if (!isInsideFolder(new File(downloadPath), new File(fullPath)) || !new File(fullPath).exists()) {
			printError(404, "The requested installer was not found.");
			return;
		}

		response.setContentType("application/x-msdownload");
		response.addHeader("Content-Disposition", "attachment; filename=\"" + fileName + "\"");

		Range range = new Range(request, response);
		try {
			range.sendRequestedRange(fullPath);
			Helper.INFOLOG("DesktopApps installer was downloaded: " + fileName);
		} catch (Throwable th) {
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}

	private static boolean isInsideFolder(File folder, File file) throws IOException {
		// Canonical paths resolve ".." segments, so a name that climbs out of the folder fails the
		// prefix test. The appended separator stops a sibling folder such as download2 from
		// matching by prefix.
		String base = folder.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(base);
	}
}
