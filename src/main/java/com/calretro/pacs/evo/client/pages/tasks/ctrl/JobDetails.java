/*
 * Builds the expanded detail view for one JobLine: an 11-row label/value grid of job fields, plus
 * a nested JobTable when the job has sub-jobs. Set-valued fields are joined with backslashes by
 * cumulate. doUpdate refreshes the rows filled by updateWidgetValues and passes new sub-job info
 * to the nested table. ID, name and creation time are set once, in the constructor.
 */
package com.calretro.pacs.evo.client.pages.tasks.ctrl;

import com.calretro.pacs.modules.gwt.descriptors.taskd.Job;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.Label;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

public class JobDetails extends FlowPanel
{
	JobTable table; 
	Grid details;
	FlowPanel base;
	JobLine parentLine;

	/**
	 * Joins the elements with a backslash by prefixing each one and then dropping the first
	 * character, e.g. {"A","B"} gives "\A\B" and then "A\B". An empty set gives "". Elements are
	 * converted by string concatenation, so a null element appears as "null".
	 */
	private String cumulate(Set<?> data) {
		StringBuffer res = new StringBuffer();
		Iterator<?> iter = data.iterator();
		
		while (iter.hasNext()) {
			String d = "" + iter.next();
			res.append("\\").append(d);
		}
		
		String r2 = res.toString();
		
		if (r2.length() > 0) r2 = r2.substring(1);		
		
		return r2;
	}
	
	public JobDetails(final JobLine parent)
	{
		final Job job = parent.getJob();
    
		parentLine = parent;
		
		details = new Grid(11,2);
		base = new FlowPanel();

		details.setWidget(0, 0, new Label("ID:"));								details.setWidget(0, 1, new Label(job.getJobId()));
		// An empty job name is shown as "-".
		details.setWidget(1, 0, new Label("Name:"));							details.setWidget(1, 1, new Label(job.getJobName().isEmpty() ? "-" : job.getJobName()));
		// Rows 2 and 4–10 get their values from updateWidgetValues, so doUpdate can refresh them
		// later.
		details.setWidget(2, 0, new Label("Study UID:"));
		details.setWidget(3, 0, new Label("Created:"));						details.setWidget(3, 1, new Label(job.getJobCreationTime().toString()));
		details.setWidget(4, 0, new Label("Last updated:"));
		details.setWidget(5, 0, new Label("Command:"));
		details.setWidget(6, 0, new Label("Relative priority:"));
		details.setWidget(7, 0, new Label("Peer:"));
		details.setWidget(8, 0, new Label("Patient Name:"));
		details.setWidget(9, 0, new Label("Patient ID:"));
		details.setWidget(10, 0, new Label("Accession No.:"));
    
		updateWidgetValues(job);
    
    setStyleName("Details");
    base.setStyleName("InnerContent");
    details.setStyleName("InfoTable");
		
		base.add(details);
		
		// The sub-job table is built only when sub-job info exists and its count is above zero.
		if (job.getSubJobInfo() != null && job.getSubJobInfo().getCount() > 0) 
		{
			Label subLabel = new Label("Sub-jobs:");
			subLabel.setStyleName("SubJobsHeader");
			base.add(subLabel);
			
			// The nested table gets the parent line's table and server id, but no ticker or owning
			// view, and it is filled with an empty filter list.
			table = new JobTable(null, parentLine.m_parentTable,null, parent.getServerID());
			table.setJobs(job.getSubJobInfo(), job, new ArrayList<>());
			base.add(table);
		}
		
		add(base);
	}
	
	private void updateWidgetValues(Job job) {
		details.setWidget(2, 1, new Label(cumulate(job.getStudyUids())));
		details.setWidget(4, 1, new Label(job.getLastUpdateTime().toString()));
		details.setWidget(5, 1, new Label(cumulate(job.getScriptNames())));
		details.setWidget(6, 1, new Label(cumulate(job.getRelPriorities())));
		details.setWidget(7, 1, new Label(job.getPeer()));
		details.setWidget(8, 1, new Label(cumulate(job.getPatientNames())));
		details.setWidget(9, 1, new Label(cumulate(job.getPatientIDs())));
		details.setWidget(10, 1, new Label(cumulate(job.getAccNos())));
	}

	public void doUpdate(final Job job) {
		updateWidgetValues(job);
		// table is null when the job had no sub-jobs at construction, so sub-jobs that appear
		// later are not shown by this instance.
		if (table != null) table.doUpdate(job.getSubJobInfo(), job);
	}
}
