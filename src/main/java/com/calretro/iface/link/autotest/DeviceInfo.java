/*
 * Reports which DICOM services a device offers, for automated tests, and needs the Admin right.
 * process rejects any p_op value, requires p_id and checks that the id exists in the table named
 * by TARGETTBL. It then marks every DicomService code false and sets to true the codes listed for
 * the device in the table named by DEVSERVTBL. It prints one #SERVICE line per code, followed by
 * #USERID and OK.
 */
package com.calretro.iface.link.autotest;

import com.calretro.pacs.modules.gwt.descriptors.devices.DicomService;
import com.calretro.pacs.modules.gwt.exception.usermanager.InsufficientRightsException;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;
import com.calretro.pacs.store.SpsTools;

import mellevex.imsession.IMEnvBase;

import java.io.IOException;
import java.sql.ResultSet;
import java.util.Enumeration;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DeviceInfo extends AutoTestLink {

	protected void initAutotestLink(HttpServletRequest request, HttpServletResponse response)
			throws SessionException, IOException, InsufficientRightsException
	{
		super.initAutotestLink(request, response);

		if (!session.getRights().hasRight(PacsRight.Admin))
			throw new InsufficientRightsException();
	}

	public void process() throws Exception
	{
		String parId = request.getParameter("p_id");
		String parOp = request.getParameter("p_op");
		if (parOp != null)
		{
			printError("'" + parOp + "' is not supported in v8. To be redesigned");
			return;
		}

		if (parId == null)
		{
			printError("Missing parameter: p_id");
			return;
		}

		String trgTbl = IMEnvBase.getEnv("TARGETTBL");
		String servTbl = IMEnvBase.getEnv("DEVSERVTBL");

		Properties serviceDict = new Properties();
		// Prefilling with false makes services the device lacks appear in the output; a code read
		// from the table that has no DicomService entry is added as an extra true line.
		for (DicomService service : DicomService.values())
		    serviceDict.setProperty(service.getServiceCode(), "false");

		if (SpsTools.isResultEmpty("SELECT ID FROM " + trgTbl + " WHERE ID=?", new Object[] { parId }))
		{
			printError("No such device: " + parId);
			return;
		}

	    // The table name comes from the environment and is concatenated into the SQL, while the
	    // device id is bound as a parameter.
	    try (SmartPreparedStatement sps = EPDBConnector.getCachedSpsWithParams(
	                	"SELECT SERVICE FROM " +  servTbl + " WHERE DEVICE=?", 
	    	    		new Object[] { parId }))
	    {
		    try (ResultSet rs = sps.executeQuery())
		    {
		        while (rs.next())
		            serviceDict.setProperty (rs.getString("SERVICE"), "true");
		    }
	    }

		// Properties keeps no order, so the #SERVICE lines, e.g. #SERVICE code true, can come out
		// in any order.
		Enumeration<?> e = serviceDict.propertyNames();
		while (e.hasMoreElements())
		{
			String key = (String) e.nextElement();
			String value = serviceDict.getProperty(key);
			out.println("#SERVICE " + key + " " + value);
		}

		out.println("#USERID: " + user);
		out.println("#RESULT: OK");
	}
}
