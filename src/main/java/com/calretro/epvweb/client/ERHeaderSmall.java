/*
 * Renders a compact header for one of several numbered panes. Each id gets the index i appended,
 * so divid "Header" with i 2 wraps "Header2", "PatientInfo2", "ProcedureInfo2" and "btnReport2".
 * It shows the same study and series text as the full header but with fixed English labels, and
 * its only control toggles the report.
 */
package com.calretro.epvweb.client;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Element;
import com.google.gwt.user.client.ui.HTML;

public class ERHeaderSmall extends HTML 
{
	EPVWebViewer parentApp;

	HTML demographics;
	HTML information;
	HTML btnReport;

	Element element;

	String patient;
	String studytime;
	String studydesc;
	String patientdob;
	String patientage;
	String patientsex;
	String accn;
	int numseries;
	int m_seriesNumber;

	String modality;
	String seriesdesc;
	int currentseries;
	int numimages;

	public ERHeaderSmall(String divid, EPVWebViewer app, int i) 
	{
		super(DOM.getElementById(divid+i));
		
		parentApp = app;

		demographics = HTML.wrap(DOM.getElementById("PatientInfo"+i));
		information = HTML.wrap(DOM.getElementById("ProcedureInfo"+i));
		btnReport = HTML.wrap(DOM.getElementById("btnReport"+i));

		btnReport.addClickHandler(new ClickHandler(){
			@Override
			public void onClick(ClickEvent event) {
				parentApp.ToggleReport();
			}
			
		});
	}
	
	/**
	 * Stores the study fields and redraws both panels; the image view later reuses studytime and
	 * numseries from here.
	 */
	public void SetStudyViewData(int serNum, String _patient, String _time, int num, String _desc, String _dob, String _accn, String _age, String _sex)
	{
		m_seriesNumber = serNum;
		patient = _patient;
		studytime = _time;
		numseries = num;
		studydesc = _desc;
		
		patientdob = _dob;
		patientage = _age;
		patientsex = _sex;
		accn = _accn;
		
		UpdateStudyView();
	}

	// escapes study data before it goes into HTML
	private static String esc(String s)
	{
		// A null field becomes the text "null" instead of throwing.
		return SafeHtmlUtils.htmlEscape(String.valueOf(s));
	}

	public void UpdateStudyView()
	{		
		demographics.setHTML(
				"<b>" + esc(patient) + "</b>" + "<br>" +
				esc(patientdob) + " " + esc(patientage) + " " + esc(patientsex) + "<br>" + esc(accn));
				
	    information.setHTML(
					"<b>" + esc(studydesc) + "</b>" + "<br>" +
					esc(studytime) + "<br>" +
					Integer.toString(numseries) + " Series");
	}
	public void SetImageViewData(int serNum, String _mod, String _desc, int _current, int _images)
	{
		m_seriesNumber = serNum;
		modality = _mod;
		seriesdesc = _desc;
		currentseries = _current;
		numimages = _images;
		
		UpdateImageView();
	}
	public void UpdateImageView()
	{
	    // Shows the zero-based series index plus one against numseries from the study data, and
	    // adds "s" only above one image, so current 0, 4 series and 1 image give "Series 1/4 (1
	    // Image)". The stored series number isn't displayed here.
	    information.setHTML(
	    		"<b>" + esc(studytime) + "</b>" + "<br>" +
	    		"Series " + Integer.toString(currentseries+1) + "/" + Integer.toString(numseries) + " (" + Integer.toString(numimages) + " Image" + ((numimages>1)?"s":"") +")"+ "<br>" +
	    		"<b>"+esc(modality)+"</b>" + " " + esc(seriesdesc));
	}

}
