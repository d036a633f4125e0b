/*
 * Renders the archive-status cell of a study row as HTML. It first checks whether the study table
 * holds the study with Dcstudy_D 'no' and an empty FOLDER; if so, the cell is blank. Otherwise the
 * study's StoreState decides between a "retrieving" icon and a "retrieve" icon linked to the
 * configured link. The icon is emitted as a getImage script call, wrapped in an anchor when a link
 * exists.
 */
package com.calretro.pacs.app.broker.table.internals.imtables;

import com.calretro.pacs.app.broker.table.internals.LinkAction;
import com.calretro.pacs.app.broker.table.internals.TableDescriptorImpl;
import com.calretro.pacs.common.interfaces.result.Result;
import com.calretro.pacs.store.EPDBConnector;

import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.JspSession;
import mellevex.util.StoreState;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class ArchiveAction extends LinkAction {
	public ArchiveAction(TableDescriptorImpl tableDescriptor, String field, String link) {
		super(tableDescriptor, field, link, null, null);
		m_bgColorClass = "BgShadow";
	}

	public String getContent(JspSession js, Result result, String cellID) throws IOException {
		String content = "";
		String lnk = "";
		String st = "";
		String alt = "";
		if (m_field != null) {
			try {
				String study = result.getValue(js.m_session, m_field, "");
				ResultSet rs;
				PreparedStatement stmt = EPDBConnector.tl_instance().getDB().prepareStatement(
						"select STYIUID from " + IMEnvBase.getEnv("STUDYTBL") + " where STYIUID=? AND Dcstudy_D='no' AND FOLDER=''");
				stmt.setString(1, study);
				if (
					(rs = stmt.executeQuery())
					.next()
				) {
					// A matching local row means nothing needs retrieving, so a blank cell is
					// returned at once.
					st = "here";
					return "&nbsp;";
				} else {
					StoreState storestate = new StoreState(study);
					storestate.load();
					// When the attribute is missing it reads as "None", which takes the plain
					// retrieve branch.
					if ("Staged".equals(storestate.getAttribute("StageState", "None"))) {
						st = "get.d";
						alt = "Study is retrieving";
						if (js.m_session.getRights().hasAdminRight()) {
							// Only admins get a link here; convertText fills $$RSRC$$ and $$SYUI$$
							// from the row, so other users see the icon without an anchor.
							lnk = convertText(js.m_session, "JavaScript:forceRetrieve('$$RSRC$$', '$$SYUI$$');", result, 0);
						}
					} else {
						st = "get";
						alt = "Retrieve study";
						lnk = convertText(js.m_session, m_link, result, 0);
					}

				}
			} catch (Throwable t) {};
		}

		if (! "".equals(lnk)) content += "<a href=\"" + lnk + "\">";
		content += "<script language=\"JavaScript\">getImage('" + st + ".gif', 16, 20, ' alt=\"" + alt + "\"');</script>";
		if (! "".equals(lnk)) content += "</A>";
		
		if ("".equals(content)) {
			content = "&nbsp;";
		}
		return content;
	}
}
