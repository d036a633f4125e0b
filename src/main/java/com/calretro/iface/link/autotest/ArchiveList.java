/*
 * Produces a tab-separated listing of the local archive for automated tests, and needs the Archive
 * right. process builds a table descriptor for the archive page with default fields, sort, page 1
 * and page size 20, which the request parameters from getParams can override. It prints the table,
 * then a #USERID line and a #RESULT line. The result is OK unless the cFields parameter names
 * columns that the field manager does not know; in that case it is PARTIAL, followed by an
 * #INVALIDFIELDS line.
 */
package com.calretro.iface.link.autotest;

import com.calretro.pacs.app.broker.table.internals.ColumnImpl;
import com.calretro.pacs.app.broker.table.internals.DataCell;
import com.calretro.pacs.app.broker.table.internals.DataHeader;
import com.calretro.pacs.app.broker.table.internals.TableDescriptorImpl;
import com.calretro.pacs.app.broker.table.internals.TableImpl;
import com.calretro.pacs.app.broker.table.internals.TableParamsImpl;
import com.calretro.pacs.app.broker.table.internals.TablePropertiesImpl;
import com.calretro.pacs.app.broker.table.internals.imtables.ArchivesFieldManagerImpl;
import com.calretro.pacs.app.broker.table.internals.imtables.ArchivesResultImpl;
import com.calretro.pacs.common.interfaces.table.ArchivesFieldManager;
import com.calretro.pacs.modules.gwt.exception.usermanager.InsufficientRightsException;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;

import mellevex.http.tabs.TabBean;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ArchiveList extends AutoTestLink {

	/**
	 * The base setup runs first because it sets session, which the rights check reads; a missing
	 * right becomes InsufficientRightsException, which AutoTestServlet answers with the
	 * registration error.
	 */
	protected void initAutotestLink(HttpServletRequest request, HttpServletResponse response)
		throws SessionException, IOException, InsufficientRightsException
	{
		super.initAutotestLink(request, response);

		if (!session.getRights().hasRight(PacsRight.Archive))
			throw new InsufficientRightsException();
	}


	public void process() throws Exception
	{
		// Without an archive the request ends here with a FAILED block and no table.
		if (!TabBean.hasArchive()) {
			out.println("#USERID: " + user);
			out.println("#RESULT: FAILED");
			out.println("#ERROR: No archive found.");
			return;
		}

		String thisPage = "/archive/index.jsp";
		String[] fields = new String[] {
			"DATE","PANM","STAT","MODY","PAID","ACCN",
			"RSRC"
		};

		String[] sort = new String[] {
			"a_PANM"
		};

		TableDescriptorImpl tdesc = new TableDescriptorImpl(thisPage);
		TablePropertiesImpl tprop = new TablePropertiesImpl();
		TableParamsImpl tparams = new TableParamsImpl(getParams());

		tparams.setDefaultFields(fields);
		tparams.setDefaultSort(sort);
		tparams.setDefaultPage(1);
		tparams.setDefaultPageSize(20);

		tdesc.setTableParams(tparams);
		tdesc.setTableProperties(tprop);

		ArchivesFieldManagerImpl fm = new ArchivesFieldManagerImpl(ArchivesFieldManager.MODE.EP_ARCHIVES,
			                           ArchivesFieldManager.ISSUER.LOCAL);
		tdesc.setFieldManager(fm);

		tdesc.setSortDepth(3);
		// Adds a SYUI column as an extra column under the key _FIRST, on top of the chosen fields.
		tdesc.addExtraColumn("_FIRST", new ColumnImpl(new DataHeader("SYUI"), new DataCell("SYUI"), "SYUI"));

		ArchivesResultImpl result = new ArchivesResultImpl(session, tdesc, null);
		tdesc.setResult(result);
		TableImpl table = new TableImpl(tdesc);

		table.printTabSepTableContent(session, out);
		out.println("#USERID: " + user);
		boolean partial = false;

		String requestFields = request.getParameter("cFields");
		if (requestFields != null)
		{
			for (String colid : requestFields.split("\n"))
			{
				// cFields is split on newlines, and each id without a header name is written after
				// a single #RESULT: PARTIAL line and an #INVALIDFIELDS: prefix, each id ending
				// with a tab; e.g. PANM and XYZ with XYZ unknown give #INVALIDFIELDS:XYZ followed
				// by a tab.
				if (fm.getHeaderName(colid) == null)
				{
					if (!partial)
					{
						partial = true;
						out.println("#RESULT: PARTIAL");
						out.print("#INVALIDFIELDS:");
					}

					out.print(colid + "\t");
				}
			}
		}

		// Ends the open INVALIDFIELDS line; otherwise no field was invalid, which includes the
		// case where cFields is absent.
		if (partial)
			out.println();
		else
			out.println("#RESULT: OK");
	}
}
