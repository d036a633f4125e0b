/*
 * Lists query/retrieve archive results as tab-separated text for automated tests, and needs the
 * Archive right, like the local listing. Unlike that listing, it takes its default fields and
 * sorts from TableParamsImpl for the /qr/index.jsp page and the session. It also registers qrHost,
 * mvHost and cInfModel as extra parameters and runs the field manager in QR_ARCHIVES mode. After
 * the table it reports OK and a #COMPLETED line.
 */
package com.calretro.iface.link.autotest;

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

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ArchiveListExternal extends AutoTestLink
{
	protected void initAutotestLink(HttpServletRequest request, HttpServletResponse response)
	    throws SessionException, IOException, InsufficientRightsException
	{
		super.initAutotestLink(request, response);
		if (!session.getRights().hasRight(PacsRight.Archive))
			throw new InsufficientRightsException();
	}

	public void process() throws Exception
	{
		String thisPage = "/qr/index.jsp";
		String[] defaultFields = TableParamsImpl.getDefaultFields(thisPage, session);
		String[] sort = TableParamsImpl.getDefaultSorts(thisPage);
		String[] extraParams = { "qrHost", "mvHost", "cInfModel" };

		TableDescriptorImpl tdesc = new TableDescriptorImpl(thisPage);
		TablePropertiesImpl tprop = new TablePropertiesImpl();
		TableParamsImpl tparams = new TableParamsImpl(getParams());

		tparams.setDefaultFields(defaultFields);
		tparams.setDefaultSort(sort);
		tparams.setDefaultPage(1);
		tparams.setDefaultPageSize(20);
		tparams.setExtraParams(extraParams);

		tdesc.setTableParams(tparams);
		tdesc.setTableProperties(tprop);
		tdesc.setSortDepth(3);

		tdesc.setFieldManager(new ArchivesFieldManagerImpl(ArchivesFieldManager.MODE.QR_ARCHIVES,
				ArchivesFieldManager.ISSUER.LOCAL));

		// The result holds the descriptor and the descriptor holds the result; the table is built
		// from the descriptor only after both are linked.
		ArchivesResultImpl result = new ArchivesResultImpl(session, tdesc, null);
		tdesc.setResult(result);
		
		TableImpl table = new TableImpl(tdesc);
		table.printTabSepTableContent(session, out);

		out.println("#USERID: " + user);
		out.println("#RESULT: OK");
		// Writes result.isComplete() and result.getLimit() separated by a space, e.g. #COMPLETED:
		// false 500.
		out.println("#COMPLETED: " + result.isComplete() + " " + result.getLimit());
	}
}
