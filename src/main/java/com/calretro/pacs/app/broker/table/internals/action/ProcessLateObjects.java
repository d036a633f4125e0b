package com.calretro.pacs.app.broker.table.internals.action;

import com.calretro.pacs.common.interfaces.action.DcAction;

import mellevex.util.IMProperties;

/**
 * Interface that can be implemented by dc processes with the scope to
 * be called for each action property file on an action list to
 * process late objects independently from the workflow run of the dc process.
 */
public interface ProcessLateObjects
{
	/**
	 * Explicitly add this FILEPREFIX for naming the property files.
	 */
	public final static String FILEPREFIX = "processlateobjects-";
	/**
	 * Explicitly add this FILEACTIONADD for naming the action health property files.
	 */
	public final static String FILEACTIONADD = "action-";
	/**
	 * The property file extension has to be .prp.
	 */
	public final static String FILEEXT = "prp";
	/**
	 *	Action Type.
	 */
	public final static String PROP_ACTIONTYPE = "action-type";
	/**
	 *	List Owner.
	 */
	public final static String PROP_USERNAME   = "user-name";
	/**
	 *	List Name.
	 */
	public final static String PROP_LISTNAME   = "list-name";

	/**
	 * The implementation usually instantiates a new IMProperties object
	 * delivering the process specific properties that need to be saved.
	 * @return The properties for the process specific properties that need to be saved.
	 */
	public IMProperties getPropsToSave();

	/**
	 * Processes the given action.
	 * This method is called if {@link #initPostProcess(IMProperties)} has returned
	 * {@link DcAction.InitStatus#OK}.
	 * @param actionType The action type that needs to be processed.
	 * @param userName The UserName belonging to the to-be-processed action.
	 * @param listName The ListName belonging to the to-be-processed action.
	 * @return <code>true</code> if another transaction needs to be processed after this one,
	 * <code>false</code> if no additional transaction can be found.
	 */
	public boolean process(String actionType, String userName, String listName);

	/**
	 * Builds the process on invocation.
	 * One may return {@link DcAction.InitStatus#SKIP} if the job is already completed and we do not
	 * want to process or check for the next transaction to be processed.
	 * @param props The properties that had been saved by a previous run of this process.
	 * @return Whether the init candidate is OK, needs to be skipped or a failure occured.
	 */
	public DcAction.InitStatus initPostProcess(IMProperties props);
}
