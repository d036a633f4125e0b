/*
 * Shows the inherited link cell only for rows whose RSRC names an enterprise archive device ("@"
 * plus a device id) whose archive settings contain Archive=yes. Every other row gets a blank cell.
 */
package com.calretro.pacs.app.broker.table.internals.imtables;

import com.calretro.pacs.app.broker.table.internals.LinkAction;
import com.calretro.pacs.app.broker.table.internals.TableDescriptorImpl;
import com.calretro.pacs.common.interfaces.result.Result;

import mellevex.dotcom.DotcomConfig;
import mellevex.dotcom.DotcomDevice;
import mellevex.jsputil.JspSession;
import mellevex.util.IMProperties;

import java.io.IOException;

public class ArchiveObsoleteAction extends LinkAction {
	public ArchiveObsoleteAction(TableDescriptorImpl tableDescriptor, String field, String link, String text, String statusText) {
		super(tableDescriptor, field, link, text, statusText);
		m_bgColorClass = "BgShadow";
	}

	public String getContent(JspSession js, Result result, String cellID) throws IOException {
		if (m_field != null) {
			String rsrc = result.getValue(js.m_session, "RSRC");
			if (rsrc != null && rsrc.startsWith("@")) {
				// Drops the leading "@", so "@ARCH1" looks up device "ARCH1".
				String archDev = rsrc.substring(1);
				DotcomDevice dev = DotcomConfig.getConfig().getDevice(archDev);
				IMProperties prpArch = dev.getArchiveSettings();
				if ((prpArch != null) && ("yes".equals(prpArch.getProperty("Archive")))) {
					return super.getContent(js, result, cellID);
				}
			}
		}
		return "&nbsp;";
	}
}
