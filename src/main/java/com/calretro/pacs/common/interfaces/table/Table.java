/*
 * Renders a result table in several forms. HTML pieces (whole table, top area, page navigation and
 * scripts) go through a JspSession. Tab- and comma-separated exports and a print-friendly page go
 * through a PrintWriter. It also gives a single-row StudyRecordRow and paged content as in-memory
 * lists of rows. Each text format has its own header-row and content methods, written to the same
 * writer.
 */
package com.calretro.pacs.common.interfaces.table;

import com.calretro.pacs.modules.gwt.descriptors.widgetdata.techview.StudyRecordRow;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.exception.IMException;
import mellevex.jsputil.JspSession;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

public interface Table {
    /**
     * SAFETY_LIMIT (50) is above WATCH_LIMIT (30); both are compile-time constants inlined into
     * callers, so a change needs those callers recompiled.
     */
    public static final int SAFETY_LIMIT = 50;
    public static final int WATCH_LIMIT = 30;

    public boolean handleExport(Session s) throws IOException;

	public void createPrintFriendly(Session s) throws IOException;

	public void printOneRowTable(Session s) throws IOException;

	public StudyRecordRow getOneRowTable(Session s) throws IOException;

	public void printTableWithoutPageNavigation(JspSession jspSession) throws IOException;

	/**
	 * Adds a title and a popup flag to the one-argument form.
	 */
	public void printTableWithoutPageNavigation(JspSession jspSession, String title, boolean popup) throws IOException;

	public void printPageNavigation(JspSession jspSession) throws IOException;

	public void printExtraPart(Session session, String prefix) throws IOException ;

	public void print(JspSession jspSession) throws IOException;
	
	public void printTableTop(JspSession jspSession)throws IOException, IMException;

	public void printScript(TableParams paramFactory, Session s) throws IOException ;
	
	public void printScript(TableParams paramFactory, JspSession jspSession, String[] extraFields) throws IOException ;

	public void printTabSepHeaderRow(PrintWriter writer) throws IOException;

	public void printCommaSepHeaderRow(PrintWriter writer) throws IOException;

	public void createPrintFriendlyHeaderRow(PrintWriter writer) throws IOException;
	
	public void printTabSepFieldsRow(PrintWriter writer) throws IOException;
	public String getTabSepFieldsRow();                                            // this method returns the FieldsLine of a tab separated file

	public void printTabSepPageContent(PrintWriter writer, boolean printFooter) throws IOException;

	/**
	 * Adds an extraPart flag; printExtraPart writes that part on its own, given a prefix.
	 */
	public void printTabSepPageContent(PrintWriter writer, boolean printFooter, boolean extraPart) throws IOException;

    /**
     * Returns content from a row offset as one URL-encoded String instead of writing it.
     */
    public String getURLEncodedPageContent(Session s, int offset );

    public void printCommaSepPageContent(PrintWriter writer, boolean printFooter) throws IOException;

	public void createPrintFriendlyPageContent(PrintWriter writer) throws IOException;

	/**
	 * Unlike the other tab-separated writers, it returns a boolean.
	 */
	public boolean printTabSepTableContent(Session s, PrintWriter writer) throws IOException;

    public int getResultCountAll(Session s);

    public List<List<String>> getTabSepTableContent(Session s, int step, int offset) throws IOException;   // get a list of Rows, rows are  a list themselves, containing all data

    public List<String> getCompleteFieldList() throws IOException;


}
