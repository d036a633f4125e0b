package com.calretro.rmisubstitute.param;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * This class is used to collect informations on the result of deleting or keeping data of a study.
 * <p>
 * It contains the following informations:
 * <ul>
 * <li> the process requested
 * <li> whether or not the delete operation to the database was successful
 * <li> whether or not related tasks were found
 * <li> related studies
 * </ul>
 *
 */
public class RmiEraseInfo  implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Fields are package-private, so other classes in this package can set them directly.
	 */
	String processMode;
	/**
	 * Kept as a String, not a boolean; its values are set by the caller.
	 */
	String dbDeleted;
	boolean tasksFound;
	/**
	 * Never null; getRelatedStudies returns this live set for callers to fill.
	 */
	Set<String> relatedStudies = new HashSet<String>();

	/**
	 * Get the process mode of the operation
	 * @return the process mode
	 */
	public String getProcessMode() {
		return processMode;
	}

	/**
	 * Set the process mode of this operation
	 * @param processMode
	 */
	public void setProcessMode(String processMode) {
		this.processMode = processMode;
	}
	/**
	 * Was the datatabase delete operation succesful?
	 * @return the success state of the database delete operation
	 */
	public String getDbDeleted() {
		return this.dbDeleted;
	}

	/**
	 * Set the success state of the database delete operation 
	 * @param dbDeleted the success state of the database delete operation
	 */
	public void setDbDeleted(String dbDeleted) {
		this.dbDeleted = dbDeleted;
	}
	/**
	 * Were there tasks related to the study to be deleted?
	 * @return <code>true</code> if some tasks have been found
	 */
	public boolean hasTasks() {
		return this.tasksFound;
	}
	/**
	 * Set whether there are tasks related to the study to delete.
	 * @param foundTasks <code>true</code> if some tasks have been found
	 */
	public void setTasks( boolean foundTasks) {
		tasksFound = foundTasks;
	}
	/**
	 * Related studies of the one specified.
	 * @return set of the IUIDs
	 */
	public Set<String> getRelatedStudies() { return relatedStudies; }

}
