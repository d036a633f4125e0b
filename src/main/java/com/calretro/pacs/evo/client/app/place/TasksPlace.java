/*
 * Navigation place for the task list, open only to users holding Admin or Support rights. A place
 * targets either a study uid, where empty means all tasks, or an explicit list of job IDs. Only
 * the study string travels through the URL token, so a place built from job IDs comes back from a
 * URL as a place with an empty study.
 */
package com.calretro.pacs.evo.client.app.place;

import com.calretro.pacs.modules.gwt.debug.client.Debug;
import com.calretro.pacs.modules.gwt.session.right.EffectiveRight;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.google.gwt.place.shared.PlaceTokenizer;
import com.google.gwt.place.shared.Prefix;

import java.util.List;
import java.util.function.Predicate;

public class TasksPlace extends EvoPlace {
    private static final String prefix = "tasks";

    /**
     * Starts as an empty string, so a place built from job IDs still has a non-null study.
     */
    private String study = ""; // Leave blank to search all tasks, or set to an order uid, set m_jobIDs for custom lists of tasks
    private List<String> m_jobIDs = null;

    public TasksPlace() {
        this("");
    }

    public TasksPlace(String study) {
        setStudy(study);
    }

    public TasksPlace(List<String> jobIDs) {
        setJobIDs(jobIDs);
        
        for(String id : jobIDs) {
        	Debug.console("jdoe: task place jobids:"+id);
        }
    }
    
    @Override
    public Predicate<EffectiveRight> getRequiredRights() {
        // Passes when the user has at least one of the two rights.
        return ur -> ur.hasAnyOf(new PacsRight[]{PacsRight.Admin, PacsRight.Support});
    }

    public String getStudy() {
        return study;
    }

    public void setStudy(String study) {
        this.study = study;
    }


    public List<String> getJobIDs() {
		return m_jobIDs;
	}

	public void setJobIDs(List<String> jobIDs) {
		this.m_jobIDs = jobIDs;
	}
	
	@Prefix(value = prefix)
    public static class Tokenizer implements PlaceTokenizer<TasksPlace> {

        public String getToken(TasksPlace place) {
            return place.getStudy();
        }

        public TasksPlace getPlace(String token) {
            return new TasksPlace(token);
        }
    }

    /**
     * Returns the 'Prefix' value, i.e. the prefix used in the URL
     */
    @Override
    public String getPrefix() {
        return TasksPlace.prefix;
    }

    @Override
    public boolean equals(Object obj) {
        if( (obj == null) || !(obj instanceof TasksPlace)) {
            return false;
        }

        // A non-null study decides equality on its own. Job lists are compared only when study is
        // null, and two places with null in both fields are equal.
        if (study != null)
        	return study.equals(((TasksPlace)obj).study);
       
        if(m_jobIDs != null)
        	return m_jobIDs.equals(((TasksPlace) obj).m_jobIDs);
        
        return ((TasksPlace)obj).study == null && ((TasksPlace)obj).m_jobIDs == null;
        
    }
}
