/*
 * Moves a study's ownership and data from its current hub to another hub, for admins only. process
 * validates cStudy and cTarget and collects the study's device list through a StudyComparator. It
 * refuses unless exactly one device holds the study, the target differs from it, is a configured
 * hub of this node and does not mark the study obsolete. It then unlocks, system-locks, pulls the
 * data into a temporary tar.gz, sets the target as owner, pushes the data, obsoletes the study
 * elsewhere and unlocks again. Each failing step prints an error and returns, so later steps do
 * not run.
 */
package com.calretro.iface.link.autotest;

import com.calretro.pacs.modules.gwt.exception.usermanager.InsufficientRightsException;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;

import mellevex.dotcom.DotcomConfig;
import mellevex.dotcom.multihub.CorrectionTool;
import mellevex.dotcom.multihub.StudyComparator;
import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;
import mellevex.util.MessageBox;
import mellevex.util.MultipartRequest;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MoveStudy extends AutoTestLink {
	
	@Override
	protected void initAutotestLink(HttpServletRequest request, HttpServletResponse response)
			throws SessionException, IOException, InsufficientRightsException {
		super.initAutotestLink(request, response);
		if (!session.getRights().hasRight(PacsRight.Admin)) {
			throw new InsufficientRightsException();
		}
			
	}
	
	public void process() throws Exception {
		final String parStudy = request.getParameter("cStudy");
		final String parTarget = request.getParameter("cTarget");
		String parSession = request.getParameter("cSession");
		// Hubs configured for this node, used later to accept or reject cTarget.
		final List<String> hubs = DotcomConfig.getConfig().getHubs(DotcomConfig.selfId(), DotcomConfig.selfId());
		// STUDY
		if (parStudy == null || "".equals(parStudy)) {
			printError("Missing parameter: cStudy");
			return;
		}
		// TARGET
		if (parTarget == null || "".equals(parTarget)) {
			printError("Missing parameter: cTarget");
			return;
		}
		boolean isNewSession = false;
		// Without cSession a new id of the form millis.counter is made; collectStudyData then gets
		// false as its second argument, and true when the caller supplied a session.
		if (parSession == null) {
			parSession = System.currentTimeMillis() + "." + Helper.getCounter();
			isNewSession = true;
		}
		StudyComparator sc = new StudyComparator(parSession, parStudy);
		// COLLECT STUDY DATA
		try {
			if (!sc.collectStudyData(session, !isNewSession)) {
				printError("Study might be changed on the HUB server.");
				return;
			}
		} catch (Exception e) {
			printError("Error collecting study data from HUB servers.");
			return;
		}
		String[] devices = sc.getDevices(session);
		if (devices == null || devices.length < 1) {
			printError("Study data could not be collected from the owner HUB server.");
			return;
		}
		// After these checks devices holds exactly one entry, which the next check also requires
		// to differ from parTarget.
		if (devices.length > 1) {
			printError("Needs to run multiple HUB cleanup tool");
			return;
		}
	
		// CHK SAME TARGET AS CURRENT STUDY'S
		if (parTarget.equals(devices[0])) {
			printError("Target is the same device that the study already resides");
			return;
		}
		// CHK TARGET IS-A HUB OF CURRENT
		if (!hubs.contains(parTarget)) {
			printError("Target is not a hub of " + DotcomConfig.selfId());
			return;
		}
		// CHK STUDY IS NOT OBSOLETE AT TARGET
		if ((parTarget != null)
				&& StudyComparator.rmiIsStudyObsoleteAt(null, parStudy,
						parTarget)) {
			printError("The study cannot be moved to " + parTarget + ". The study is obsolete at that HUB.");
			return;
		}
		// UNLOCK
		if (!sc.lock("Unlock", session.getSessionId(), false, session,
				new Vector<Properties>())) {
			printError("Error at Unlocking study");
			return;
		}
		// SYSTEM LOCK
		MessageBox mbBreak = CorrectionTool.systemLock(sc, session);
		// A non-null MessageBox from systemLock leads to an unlock with the third argument true
		// instead of an error.
		if (mbBreak != null) {
			if (!sc.lock("Unlock", session.getSessionId(), true, session,
					new Vector<Properties>())) {
				printError("Error at System Unlock Study");
				return;
			}
		}
		// Parameters for the target hub: cStudy, cSession, optional cUser, then one numbered
		// cHubN/cFileN pair per non-empty data file, and finally cNumFiles with the pair count.
		MultipartRequest mpr = new MultipartRequest();
		mpr.addParam("cStudy", parStudy, 0);
		mpr.addParam("cSession", parSession, 0);
		if (user != null)
			mpr.addParam("cUser", user, 0);
		int numTarFiles = 0;
		for (int i = 0; i < devices.length; i++) {
			if (parTarget.equals(devices[i]))
				continue;
			// Data from each device is written to TMP/multihub.<session>.<device>.tar.gz.
			File dataFile = new File(IMEnvBase.getEnv("TMP") + "/multihub."
					+ parSession + "." + devices[i] + ".tar.gz");
			// TAKE DATA FROM EACH HUB
			MessageBox mb = CorrectionTool.getObjectsFrom(dataFile, parStudy,
					parSession, devices[i], true, true, null, user, parTarget);
			if (mb != null) {
				printError("Error at Multipart Request to be sent to the HUB the study will remain on");
				return;
			}
			// SKIP EMPTY DATA FILES
			if (dataFile.length() == 0)
				continue;
			// cFile entries pass 1 as the third argument where plain values pass 0; numTarFiles
			// numbers the pairs from 0, so a skipped empty file leaves no gap.
			mpr.addParam("cHub" + numTarFiles, devices[i],
					0);
			mpr.addParam("cFile" + numTarFiles, dataFile.getAbsolutePath(),
					1);
			numTarFiles++;
		}
		mpr.addParam("cNumFiles", "" + numTarFiles, 0);
		mpr.addParam("cDelReport", "false", 0);
		mpr.addParam("cMove", "true", 0);
		// Ownership moves to the target before the data is pushed to it and before the study is
		// marked obsolete on the other hubs.
		MessageBox mbSetOwner = CorrectionTool.setOwnerTo(session, parTarget, parStudy);
		if (mbSetOwner != null) {
			printError("Error at Setting target device to be the owner");
			return;
		}
		// PUT DATA TO THE TARGET HUB
		MessageBox mbPutObjectsTo = CorrectionTool.putObjectsTo(session, parTarget, mpr);
		if (mbPutObjectsTo != null) {
			printError("Error at Putting object data to the HUB");
			return;
		}
		MessageBox mbObsoleteStudy = CorrectionTool.obsoleteStudy(session, parStudy, parSession, null, user, parTarget);
		if (mbObsoleteStudy != null) {
			printError("Error setting study obsolete in other HUBs");
			return;
		}
		// Here only a thrown exception is treated as failure.
		try {
			sc.lock("Unlock", session.getSessionId(), true, session,
					new Vector<Properties>());
		} catch (Exception e) {
			printError("Error at unlocking Study");
			return;
		}
		printOK();
	}
}
