/*
 * Handles device and DICOM service administration from a multipart request, with p_op choosing the
 * operation. The operations are: change the printer configuration, delete a device, add or edit a
 * device, set promiscuous mode and the MWL day range, or restart the dicom component. HL7-related
 * operations are rejected with an error. Add and edit return a bit mask from the toolbox, and when
 * it carries STORESCPRESTART the system configuration is saved and dicom is stopped and started. A
 * p_op that reaches no branch ends with an "Unrecognized operation" error. Admin is required, and
 * deleting parent or child devices also needs Support.
 */
package com.calretro.iface.link.autotest;

import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceType;
import com.calretro.pacs.modules.gwt.exception.usermanager.InsufficientRightsException;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;

import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.DicomToolbox;
import mellevex.util.DeviceConfig;
import mellevex.util.Helper;
import mellevex.util.IMProperties;
import mellevex.util.MultipartRequest;
import mellevex.util.SystemConfig;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Implements DeviceOper operation. It normally adds or deletes a device using DicomToolbox.
 * 
 *
 */

public class DeviceOper extends AutoTestLink
{

	protected void initAutotestLink(HttpServletRequest request, HttpServletResponse response) throws SessionException, IOException, InsufficientRightsException
	{
		super.initAutotestLink(request, response);
		if (!session.getRights().hasRight(PacsRight.Admin)) throw new InsufficientRightsException();
	}

	@Override
	public void process() throws Exception
	{
		// All parameters below are read through this multipart wrapper, which is given the TMP
		// environment directory.
		MultipartRequest mp = new MultipartRequest(request, mellevex.imsession.IMEnvBase.getEnv("TMP"));
		String parId = mp.getParameter("p_id");
		String parType = mp.getParameter("p_type");
		String parOp = mp.getParameter("p_op");
		String parPsc = mp.getParameter("p_psc");
		boolean pbscpCfg = false;

		// The device type is taken from 'p_type'; otherwise it is obtained
		// from the already existing device, defaulting to DICOM.
		DeviceType devType = DeviceType.getByCodeStr(parType);
		if (devType == null)
		{
			if (parId != null)
			{
				devType = DicomToolbox.getType(parId);
			}
			if (devType == null)
				devType = DeviceType.DICOM;
		}

		// The restriction is only checked when deleting PARENT or CHILD devices; no other
		// operation looks at it.
		boolean isRestricted = !session.getRights().hasRight(PacsRight.Support);
		if (parOp == null)
		{
			printError("No device operation was provided");
			return;
		}
		else if ("HL7msg".equals(parOp) || "wfRep".equals(parOp) || "wfOrd".equals(parOp) || "msgFlow".equals(parOp) || "HL7cfgCheck".equals(parOp))
		{
			printError("HL7 is not supported in v8. To be redesigned");
			return;
		}
		else if ("restart".equals(parOp) && "hl7".equals(mp.getParameter("p_restart")))
		{
			printError("HL7 is not supported in v8. To be redesigned");
			return;
		}
		else if (parOp.equals("Change"))
		{
			// 'Change' only rewrites the printer configuration from pr_cfg, and ignores the device
			// id and type.
			DicomToolbox.setDicomPrinterCfg(mp.getParameter("pr_cfg"));
			printOK();
			return;
		}
		else if (parOp.startsWith("Delete"))
		{
			if ((devType == DeviceType.PARENT || devType == DeviceType.CHILD) && isRestricted)
			{
				printError("Has no Support right for this operation.");
				return;
			}
			DicomToolbox.removeDevice(parId);
			printOK();
			return;
		}
		else if ("addDevice".equals(parOp) || "editDevice".equals(parOp))
		{
			int todo = 0;
			if ("addDevice".equals(parOp))
				todo = DicomToolbox.addDeviceIface(session, mp);
			if ("editDevice".equals(parOp))
				todo = DicomToolbox.editDeviceIface(session, mp);
			if (todo == DicomToolbox.NOTHING)
			{
				printOK();
				return;
			}
			// We need to check what we do now.  Some dicom changes are more complicated, so
			// schedule some dicom functions
			if ((todo & DicomToolbox.STORESCPRESTART) != 0)
				pbscpCfg = true;
		}

		// Code from here runs for every operation that has not returned yet: add or edit with
		// follow-up work, dcmServ, restart, and unrecognised values. PEER, PORT and AE_TITLE are
		// removed from the in-memory MWL properties before any rewrite. FROM_DAYS and TO_DAYS
		// default to "-1" and "1" when absent.
		SystemConfig cfg = new SystemConfig();
		boolean isPsc = (cfg.getPromiscuousMode() == DeviceConfig.DcBool.TRUE);
		IMProperties mwlCf = new IMProperties();
		mwlCf.recRead(IMEnvBase.getEnv("DICOM_VAR") + "/mwl.cfg");
		mwlCf.remove("PEER");
		mwlCf.remove("PORT");
		mwlCf.remove("AE_TITLE");
		String mwlFrom = mwlCf.getProperty("FROM_DAYS", "-1");
		String mwlTo = mwlCf.getProperty("TO_DAYS", "1");

		// Promiscuous mode
		if ("dcmServ".equals(parOp))
		{
			// Any p_psc value other than "true", including a missing one, turns promiscuous mode
			// off. The MWL day range is stored exactly as given in p_MWLfrom and p_MWLto.
			isPsc = "true".equals(parPsc);
			cfg.setPromiscuousMode(isPsc ? DeviceConfig.DcBool.TRUE : DeviceConfig.DcBool.FALSE);
			pbscpCfg = true;
			mwlFrom = mp.getParameter("p_MWLfrom");
			mwlTo = mp.getParameter("p_MWLto");
			mwlCf.setProperty("FROM_DAYS", mwlFrom);
			mwlCf.setProperty("TO_DAYS", mwlTo);
			mwlCf.recWrite(IMEnvBase.getEnv("DICOM_VAR") + "/mwl.cfg");
			printOK();
			return;
		}

		// This path runs for add or edit with STORESCPRESTART, or for 'restart' with a p_restart
		// value. A 'restart' without p_restart falls through to the unrecognised-operation error.
		if (pbscpCfg || ("restart".equals(parOp) && mp.getParameter("p_restart") != null))
		{
			// start/stop (any module)
			List<String> comps = new LinkedList<String>();

			if ("restart".equals(parOp))
			{
				String component = mp.getParameter("p_restart");
				// This is disabled
				if (!"dicom".equals(component))
				{
					printError("Restarting component '" + component + "' is disabled");
					return;
				}
				comps.add(component);
			}

			if (pbscpCfg)
			{
				// The system configuration is saved before the loop stops and starts dicom.
				cfg.save();
				if (!comps.contains("dicom"))
					comps.add("dicom");
			}

			String[] compRestart = comps.toArray(new String[0]);

			if (null != compRestart && 0 < compRestart.length)
			{
				String home = mellevex.imsession.IMEnvBase.getEnv("HOME");
				String[] env = new String[] { "HOME=" + home };
				String[] cmd = new String[2];
				// Each component's ctrl script is run with only HOME in its environment: first
				// stop, then a two-second pause, then start. The script path is printed to the
				// response just before start.
				for (int i = 0; i < compRestart.length; i++)
				{
					cmd[0] = home + "/component/" + compRestart[i] + "/ctrl";
					cmd[1] = "stop";
					Helper.runCommand(cmd, env);
					// give the component time to stop before starting it again
					Thread.sleep(2000);
					cmd[1] = "start";
					out.println(home + "/component/" + compRestart[i] + "/ctrl");
					Helper.runCommand(cmd, env);
				}
			}
			printOK();
			return;
		}

		// operation not recognized
		printError("Unrecognized operation: " + parOp);
		return;
	}
}
