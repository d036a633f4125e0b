/*
 * Sends a user who holds the Correction right to the expired-corrections list. initLink enforces
 * the right after the base setup. process then collects Filter-prefixed request parameters as
 * "colid=value" arguments behind a leading "FILTERS" entry, and ArgumentTokenizer builds the
 * navigation string from them.
 */
package com.calretro.iface.link;

import com.calretro.pacs.modules.gwt.exception.usermanager.InsufficientRightsException;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.modules.gwt.helper.ArgumentTokenizer;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Corrections extends EPWLink
{
	static String correctionsPath = "/Evo/#list:corrections_expired";
	private static final Logger logger = LogManager.getLogger("com.calretro.epws.link.Corrections");

	@Override
	protected void initLink(HttpServletRequest request, HttpServletResponse response)
			throws SessionException, InsufficientRightsException
	{
		// The rights check reads session only after the base initialization has run. Without the
		// Correction right the link throws InsufficientRightsException, so process is never
		// reached.
		super.initLink(request, response);

		if (!session.getRights().hasRight(PacsRight.Correction))
			throw new InsufficientRightsException();
	}

	@Override
	public void process() throws IOException
	{
		List<String> pageParams = new LinkedList<String>();

		pageParams.add("FILTERS");

		@SuppressWarnings("rawtypes") Map params = request.getParameterMap();

		for (Object o : params.keySet())
		{
			String name = (String)o;
			if (!name.startsWith("Filter"))
				continue;

			// FilterSTATUS=A&FilterSTATUS=B yields two entries, STATUS=A and STATUS=B. Values are
			// added unencoded here, unlike in Cases.
			String colid = name.substring(6);

			for (String value : (String[])params.get(name))
				pageParams.add(colid + "=" + value);
		}

		String redirPage = ArgumentTokenizer.getNavString(correctionsPath, pageParams.toArray(new String[0]));

		logger.debug("Redirect to '" + redirPage + "'");

		response.sendRedirect(redirPage);
	}
}
