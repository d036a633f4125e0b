/*
 * Finds one study from the Study, Accno and Patient request parameters and redirects the browser
 * to it. process reads the parameters, runs a StudyFinder search and branches on the number of
 * matches. No match gives a 404 error. One match redirects to the tech view path with the study
 * identifier appended after a colon. Several matches redirect to the worklist with the given
 * criteria as filters when MultipleMatch selects list mode, and otherwise give a 400 error.
 * request, response, session and printError come from EPWLink.
 */
package com.calretro.iface.link;

import com.calretro.pacs.modules.gwt.helper.ArgumentTokenizer;

import mellevex.exception.IMIfaceException;
import mellevex.exception.IMMultipleMatchException;
import mellevex.jsputil.StudyFinder;

import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TechView extends EPWLink 
{
	private static final Logger logger = LogManager.getLogger("com.calretro.epws.link.TechView");

	static String techViewPath = "/Evo/#techview"; 
	static String worklistPath = "/Evo/#list:worklist"; 

	public void process() throws Exception 
	{
		logger.debug("Process");

		String study = request.getParameter("Study");
		String accno = request.getParameter("Accno");
		String patient = request.getParameter("Patient");
		MultipleMode mode = MultipleMode.fromString(request.getParameter("MultipleMatch"));		

		try
		{
			StudyFinder sf = new StudyFinder(session, true, false, accno, study, patient, false);
			Vector<String> studySet = sf.collectStudyList(session, false, true);
			if (studySet.isEmpty())
			{
				printError(404, "Study not found");
			}
			else if (studySet.size() > 1)
			{
				if (mode == MultipleMode.LIST)
				{
					// Only the criteria that were supplied become filters, e.g. Accno=A1 and
					// Patient=P7 give FILTERS, ACCN=A1, PAID=P7, which
					// ArgumentTokenizer.getNavString combines with the worklist path.
					List<String> pageParams = new LinkedList<String>();
					pageParams.add("FILTERS");
					if (accno != null)
						pageParams.add("ACCN=" + accno);
					if (patient != null)
						pageParams.add("PAID=" + patient);
					if (study != null)
						pageParams.add("SYUI=" + study);
					String redirPage = ArgumentTokenizer.getNavString (worklistPath, pageParams.toArray(new String[pageParams.size()]));
					logger.debug ("Redirect to '" + redirPage + "'");
					response.sendRedirect(redirPage);
				}
				else
				{
					printError(400, "Ambiguous parameters: multiple matching studies were found");
				}
			}
			else
			{
				// A single match with identifier 1.2.3 gives the target /Evo/#techview:1.2.3.
				String redirPage = techViewPath + ":" + studySet.firstElement();
				logger.debug ("Redirect to '" + redirPage + "'");
				response.sendRedirect(redirPage);
			}
		}
		catch (IMMultipleMatchException mmex)
		{
			String errMsg = mmex.getMessage() == null ? "Ambiguous parameters: multiple matching studies were found"
					: mmex.getMessage();
			printError(400,errMsg); // bad request
		}
		catch (IMIfaceException ex)
		{
			if (ex.getMessage() != null)
				printError(ex.getMessage());
			else
				throw new RuntimeException();
		}
	}
}
