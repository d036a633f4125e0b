/*
 * Streams the WAV dictation attached to a report. initLink adds a Report-right check on top of the
 * base login, so callers without that right get 403 from the servlet. process resolves the report
 * and its study from the report table and redirects when the study is hosted elsewhere. It then
 * reads the dictation UID through a report-part data source, waits up to 30 seconds while
 * ReportToolbox sees a newer report, parses the report, and streams the WAV file from the study's
 * cache repository. study and reportUid are filled by findIdentifiers and used by the steps after
 * it, so it must run first.
 */
package com.calretro.iface.link;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.common.interfaces.result.SQLResult;
import com.calretro.pacs.common.interfaces.table.IMFieldManager;
import com.calretro.pacs.common.interfaces.table.TableDescriptor;
import com.calretro.pacs.common.interfaces.table.TableParams;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.modules.gwt.exception.usermanager.InsufficientRightsException;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;

import mellevex.exception.IMException;
import mellevex.filters.IMFilterStringPart;
import mellevex.http.Range;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.RedirectToolbox;
import mellevex.jsputil.ReportToolbox;
import mellevex.layout.datasource.EntryLayoutFactory;
import mellevex.layout.datasource.LDSRecord;
import mellevex.layout.datasource.ReportPartDcmDataSource;
import mellevex.layout.datasource.SrLDSEntry;
import mellevex.repohandler.Repository;
import mellevex.repohandler.StudyRepositoryWrapper;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/** getDictation entry point implementation.
 * 
 */
public class GetDictation extends EPWLink {

	//--- Static declarations
	private static final Logger logger = LogManager.getLogger("com.calretro.epws.linkDictation");

	//--- Instance fields
	String study = null;
	/**
	 * Read from the IDCT column of the report record; an empty value means the report has no
	 * dictation.
	 */
	String dictationUid = null;
	String reportUid = null;

	/** Protect from external instantiation.
	 */
	GetDictation() {
	}

	/** Inits GetDictation object.
	 */
	@Override
	protected void initLink(HttpServletRequest request,
			HttpServletResponse response) throws SessionException, InsufficientRightsException {
		// session is set only by the base initLink, so the rights check has to follow it.
		super.initLink(request, response);
		if (!session.getRights().hasRight(PacsRight.Report)) {
			throw new InsufficientRightsException();
		}
	}

	/** Searches for the study identifier.
	 * @return true if the identifier was found, false otherwise (and the error message is printed).
	 * @throws IMException
	 * @throws IOException
	 */
	boolean findIdentifiers() throws IMException, IOException {
		// Report is required. Study is optional, and when given it adds an SSUI filter, so a
		// report belonging to another study is not found.
		String srUid = request.getParameter("Report");
		study = request.getParameter("Study");
		if ( srUid == null) {
			printError(HttpServletResponse.SC_BAD_REQUEST, "Missing report identifier parameter");
			return false;
		}

		// get table descriptor and field manager
		TableBrokerFacade tb = (TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);
		IMFieldManager fm = tb.getIMFieldManager(
				IMEnvBase.getEnv("FIELDSTBL"),
				IMEnvBase.getEnv("TYPESTBL"),
				IMEnvBase.getEnv("REPORTTBL"));
		TableDescriptor tdesc = tb.getTableDescriptor();
		TableParams tparams = tb.getTableParams();

		// select columns
		tparams.setDefaultFields(new String[]{"SSUI", "SRSP"});

		// set filters
		Properties filters = new Properties();
		filters.setProperty("SPUI", IMFilterStringPart.mkExactMatchingFilter(srUid, false));
		if (study != null) { // When study identifier is provided => check if the proper report found
			filters.setProperty("SSUI", IMFilterStringPart.mkExactMatchingFilter(study, false));
		}
		tparams.setFilters(filters);

		// set sorting
		tparams.setDefaultSort(new String[] { "a_SRSP"});

		// do query
		tparams.setDefaultPageSize(-1); // get all records
		tdesc.setTableParams(tparams);
		tdesc.setFieldManager(fm);
		SQLResult result = tb.getSQLResult(tdesc);

		// get studies
		while (result.next(session)) {
			// Both values are set after the first row, so any second row fails with 400 whether or
			// not Study was passed. For example, Report=r1 matching two rows stops on the second
			// pass.
			if (study != null && reportUid != null) {
				printError(HttpServletResponse.SC_BAD_REQUEST, "Ambiguous report identifiers; multiple matching reports were found");
				return false;
			}
			study = result.getValue(session, "SSUI");
			reportUid = result.getValue(session, "SRSP");
		}

		// No matching row leaves reportUid null and gives 404.
		if (study == null || reportUid == null) {
			printError(HttpServletResponse.SC_NOT_FOUND, "The requested report was not found");
			return false;			
		}

		return true;
	}

	/**
	 * Retrieves the dictation of a report and sends it out in wav format.
	 * @see com.calretro.iface.link.EPWLink#process()
	 */
	@Override
	public void process() throws Exception {

		logger.debug("Processing dictation request");

		// find the study and report identifiers
		if (!findIdentifiers()) {
			return;
		}

		// check if wrong host
		String redirHost = RedirectToolbox.getRedirectForStudy(session, study);
		logger.debug("redirhost:" + redirHost);
		if (redirHost != null) {
			String redirURL = redirHost + "/epws/getDictation.epw?"
					+ RedirectToolbox.getRedirectParams(session, request);
			response.sendRedirect(redirURL);
			return;
		}

		// read data source
		ReportPartDcmDataSource dataSource = (ReportPartDcmDataSource)EntryLayoutFactory.getDefaultEntryLDS("reportPartDcm");
		SrLDSEntry entry = new SrLDSEntry(session, dataSource);
		dataSource.setEntry(entry);
		LDSRecord reportRecord = entry.addRecord(dataSource.getMainTable(), null);
		logger.debug("Init report record: " + reportUid);
		List<String> reportRowId = new LinkedList<String>();
		reportRowId.add(reportUid);
		reportRecord.initFromExisting(reportRowId);
		// getCurrentValue falls back to the empty string passed in, which the check below treats
		// as no dictation.
		dictationUid = reportRecord.getCurrentValue("IDCT", "");

		logger.debug("Dictation UID: " + dictationUid );

		if ("".equals(dictationUid)) {
			printError(HttpServletResponse.SC_NOT_FOUND, "Dictation of the requested report was not found");
			return;
		}

		// wait while a newer report exists
		Properties prpTimes = null;
		// Polls every 50 ms while a newer report is seen, adding 50 to nElapsed each time, so it
		// stops after at most 600 polls, about 30000 ms.
		int nWaitTime = 30000;
		int nElapsed = 0;
		while (ReportToolbox.hasNewerReport(session, prpTimes, study)
				&& (nElapsed < nWaitTime)) {
			Thread.sleep(50L);
			nElapsed += 50;
		}

		// Checked again after the loop, so a wait that ran out yields 408 instead of sending an
		// outdated dictation.
		if (ReportToolbox.hasNewerReport(session, prpTimes, study) == true) {
			printError(HttpServletResponse.SC_REQUEST_TIMEOUT, "The report is not up to date, was modified.");
			return;
		}

		// parsing the report
		Properties results = new Properties();
		Vector<Properties> interpretations = new Vector<Properties>();
		Vector<Properties> externals = new Vector<Properties>();
		// Any non-zero return from parseReport aborts with 500 before the file is looked up.
		int res = ReportToolbox.parseReport(session, study, false, results, interpretations, 
				externals);
		if (res != 0) {
			printError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Could not read report.");
			return;
		}

		// get the wave file

		String dictationFileName = StudyRepositoryWrapper.getLocation(Repository.CACHE, study)
				+ "/" + dictationUid + ".wav";

		// The path is the study's cache location, then "/", then the dictation UID with ".wav";
		// for example, UID d1 gives <cache>/d1.wav. A missing file gives 404.
		File dictationFile = new File(dictationFileName);

		if (!dictationFile.exists()) {
			printError(HttpServletResponse.SC_NOT_FOUND, "Dictation file does not exist.");
			return;
		}

		// Set before Range writes any part of the file; Range decides what to send from both the
		// request and the response.
		response.setContentType("audio/x-wav");
		Range range = new Range(request, response);
		range.sendRequestedRange(dictationFileName);
	}
}
