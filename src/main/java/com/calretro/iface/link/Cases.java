/*
 * Redirects a link request to the worklist page. Each request parameter named Filter<colid>
 * becomes a "||colid=value" clause for every value it carries. The clauses follow a single
 * "||FILTERS" marker, and the whole string is appended to the host from RequestInfo plus the
 * worklist path.
 */
package com.calretro.iface.link;

import com.calretro.pacs.common.libs.RequestInfo;

import mellevex.util.Helper;

import java.io.IOException;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Cases extends EPWLink
{
	private static final Logger logger = LogManager.getLogger("com.calretro.epws.linkCases");

	static String worklistPath = "/Evo/#list:worklist";

	@Override
	public void process() throws IOException
	{
		logger.debug("Cases process()");

		@SuppressWarnings("rawtypes") Map params = request.getParameterMap();

		StringBuilder redirectParams = new StringBuilder(1024);
		StringBuilder filterParams = new StringBuilder(1024);

		for (Object o : params.keySet())
		{
			String name = (String)o;
			if (name.startsWith("Filter"))
			{
				// Six characters is the length of "Filter", so e.g. FilterSTATUS=READ contributes
				// "||STATUS=" followed by the value passed through Helper.URLEncodeUTF8.
				String colid = name.substring(6);

				for (String value : (String[])params.get(name))
					filterParams.append("||").append(colid).append("=").append(Helper.URLEncodeUTF8(value.replaceAll("\\|", "\\|$")));
			}
		}

		// With no filter parameters nothing is appended, and the redirect goes to the bare
		// worklist path.
		if (filterParams.length() > 0)
			redirectParams.append("||FILTERS").append(filterParams);


		RequestInfo rinfo = new RequestInfo(request);
		String httpXHost = rinfo.getHttpxHost();

		String redirectURL = httpXHost + worklistPath + redirectParams;

		logger.debug("Cases redirect to '" + redirectURL + "'");

		response.sendRedirect(redirectURL);
	}
}
