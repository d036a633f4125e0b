package com.calretro.pacs.modules.gwt.localize.shared;

public interface Messages extends com.google.gwt.i18n.client.Messages {

	@DefaultMessage("The selected studies reside at multiple HUBs.")
	@Key("CASES_FORWARD_MULTIHUB_SELECTED")
	String CASES_FORWARD_MULTIHUB_SELECTED();

	/**
	 * The trailing space is part of the returned text. Removing it joins this text directly to
	 * whatever follows it.
	 */
	@DefaultMessage("Forwarding the following objects (File names): ")
	@Key("CASES_FORWARD_OBJECTS")
	String CASES_FORWARD_OBJECTS();

	/**
	 * {0} is replaced by source.
	 */
	@DefaultMessage("Create DICOM conformant ISO file from {0}")
	@Key("CASES_FORWARD_PAGE_BURN")
	String CASES_FORWARD_PAGE_BURN(String source);

	/**
	 * The trailing space is kept in the returned text.
	 */
	@DefaultMessage("Study to be partially forwarded ")
	@Key("CASES_FORWARD_PARTIAL")
	String CASES_FORWARD_PARTIAL();

	@DefaultMessage("Partially inaccessible studies")
	@Key("CASES_FORWARD_RESIDES_MULTIPLE_MOUNTS")
	String CASES_FORWARD_RESIDES_MULTIPLE_MOUNTS();

	@DefaultMessage("Target(s) of the forwarding operation")
	@Key("CASES_FORWARD_SELECT_TARGET")
	String CASES_FORWARD_SELECT_TARGET();

	/**
	 * Ends in a space, like the other "following ..." prefixes.
	 */
	@DefaultMessage("Forwarding the following series (Series IDs): ")
	@Key("CASES_FORWARD_SERIES")
	String CASES_FORWARD_SERIES();

	/**
	 * Given ("study X", "node A"), this returns "Forwarding study X to node A has been started".
	 */
	@DefaultMessage("Forwarding {0} to {1} has been started")
	@Key("CASES_FORWARD_STARTED_MSG")
	String CASES_FORWARD_STARTED_MSG(String what, String target);

	@DefaultMessage("Forward started")
	@Key("CASES_FORWARD_STARTED_TITLE")
	String CASES_FORWARD_STARTED_TITLE();

	@DefaultMessage("Total number of objects to be forwarded:")
	@Key("CASES_FORWARD_TOTAL_NUMBER_OF_OBJECTS")
	String CASES_FORWARD_TOTAL_NUMBER_OF_OBJECTS();

	@DefaultMessage("Total size")
	@Key("CASES_FORWARD_TOTAL_SIZE")
	String CASES_FORWARD_TOTAL_SIZE();

	@DefaultMessage("to be copied to folder")
	@Key("CASES_FORWARD_TO_BE_COPIED_TO_FOLDER")
	String CASES_FORWARD_TO_BE_COPIED_TO_FOLDER();

	/**
	 * The singular and plural keys share the same English default. A translation may give them
	 * different wording, so keep both keys.
	 */
	@DefaultMessage("to be copied to folder")
	@Key("CASES_FORWARD_TO_BE_COPIED_TO_FOLDER_PLURAL")
	String CASES_FORWARD_TO_BE_COPIED_TO_FOLDER_PLURAL();

	@DefaultMessage("to be created to folder")
	@Key("CASES_FORWARD_TO_BE_CREATED_TO_FOLDER")
	String CASES_FORWARD_TO_BE_CREATED_TO_FOLDER();

	/**
	 * Same default text as the singular key. Translations may differ between the two.
	 */
	@DefaultMessage("to be created to folder")
	@Key("CASES_FORWARD_TO_BE_CREATED_TO_FOLDER_PLURAL")
	String CASES_FORWARD_TO_BE_CREATED_TO_FOLDER_PLURAL();

	@DefaultMessage("to be forwarded")
	@Key("CASES_FORWARD_TO_BE_FWD")
	String CASES_FORWARD_TO_BE_FWD();

	/**
	 * Same default text as the singular key. Translations may differ between the two.
	 */
	@DefaultMessage("to be forwarded")
	@Key("CASES_FORWARD_TO_BE_FWD_PLURAL")
	String CASES_FORWARD_TO_BE_FWD_PLURAL();

	@DefaultMessage("Incorrect Browser")
	@Key("CASES_INCORRECTBROWSER")
	String CASES_INCORRECTBROWSER();

	@DefaultMessage("Scanning requires a browser that supports Active X")
	@Key("CASES_INCORRECTBROWSER_ACTIVEX_SUPPORT")
	String CASES_INCORRECTBROWSER_ACTIVEX_SUPPORT();

	@DefaultMessage("Clear Cache")
	@Key("CASES_INDEX_CLEAR_CACHE")
	String CASES_INDEX_CLEAR_CACHE();

	@DefaultMessage("Full")
	@Key("CASES_INDEX_FULL")
	String CASES_INDEX_FULL();

	@DefaultMessage("Case List")
	@Key("CASES_INDEX_HTMLPAGE_TITLE")
	String CASES_INDEX_HTMLPAGE_TITLE();

	/**
	 * {0} is replaced by hubName, for example "hub1" gives "The HUB serving the images (hub1) is
	 * not accessible".
	 */
	@DefaultMessage("The HUB serving the images ({0}) is not accessible")
	@Key("CASES_INDEX_HUB_INACCESSIBLE")
	String CASES_INDEX_HUB_INACCESSIBLE(String hubName);

	@DefaultMessage("Non image series/objects")
	@Key("CASES_INDEX_NON_IMAGE")
	String CASES_INDEX_NON_IMAGE();

	@DefaultMessage("Warning: this study is now out of your context.")
	@Key("CASES_INDEX_OUT_OF_CONTEXT")
	String CASES_INDEX_OUT_OF_CONTEXT();

	@DefaultMessage("Expired")
	@Key("CASES_INDEX_PRIORITY_EXPIRED")
	String CASES_INDEX_PRIORITY_EXPIRED();

	@DefaultMessage("High Priority")
	@Key("CASES_INDEX_PRIORITY_HIGH_PRIORITY")
	String CASES_INDEX_PRIORITY_HIGH_PRIORITY();

	@DefaultMessage("High Priority Expired")
	@Key("CASES_INDEX_PRIORITY_HIGH_PRIORITY_EXPIRED")
	String CASES_INDEX_PRIORITY_HIGH_PRIORITY_EXPIRED();

	@DefaultMessage("High Priority Report")
	@Key("CASES_INDEX_PRIORITY_HIGH_PRIORITY_REPORT")
	String CASES_INDEX_PRIORITY_HIGH_PRIORITY_REPORT();

	@DefaultMessage("High Priority Shortcut")
	@Key("CASES_INDEX_PRIORITY_HIGH_PRIORITY_SHORTCUT")
	String CASES_INDEX_PRIORITY_HIGH_PRIORITY_SHORTCUT();

	@DefaultMessage("Low Priority")
	@Key("CASES_INDEX_PRIORITY_LOW_PRIORITY")
	String CASES_INDEX_PRIORITY_LOW_PRIORITY();

	@DefaultMessage("Low Priority Expired")
	@Key("CASES_INDEX_PRIORITY_LOW_PRIORITY_EXPIRED")
	String CASES_INDEX_PRIORITY_LOW_PRIORITY_EXPIRED();

	@DefaultMessage("Low Priority Report")
	@Key("CASES_INDEX_PRIORITY_LOW_PRIORITY_REPORT")
	String CASES_INDEX_PRIORITY_LOW_PRIORITY_REPORT();

	@DefaultMessage("Low Priority Shortcut")
	@Key("CASES_INDEX_PRIORITY_LOW_PRIORITY_SHORTCUT")
	String CASES_INDEX_PRIORITY_LOW_PRIORITY_SHORTCUT();

	@DefaultMessage("Normal")
	@Key("CASES_INDEX_PRIORITY_NORMAL")
	String CASES_INDEX_PRIORITY_NORMAL();

	@DefaultMessage("Report Alert")
	@Key("CASES_INDEX_PRIORITY_REPORT_ALERT")
	String CASES_INDEX_PRIORITY_REPORT_ALERT();

	@DefaultMessage("Shortcut")
	@Key("CASES_INDEX_PRIORITY_SHORTCUT")
	String CASES_INDEX_PRIORITY_SHORTCUT();

	/**
	 * Methods are ordered by key name, so SORTED_THREE comes before SORTED_TWO. The number shown
	 * is in the text, not in the position.
	 */
	@DefaultMessage("Sorted 1")
	@Key("CASES_INDEX_PRIORITY_SORTED_ONE")
	String CASES_INDEX_PRIORITY_SORTED_ONE();

	@DefaultMessage("Sorted 3")
	@Key("CASES_INDEX_PRIORITY_SORTED_THREE")
	String CASES_INDEX_PRIORITY_SORTED_THREE();

	@DefaultMessage("Sorted 2")
	@Key("CASES_INDEX_PRIORITY_SORTED_TWO")
	String CASES_INDEX_PRIORITY_SORTED_TWO();

	@DefaultMessage("Reindex")
	@Key("CASES_INDEX_REINDEX")
	String CASES_INDEX_REINDEX();

	@DefaultMessage("Reprocess")
	@Key("CASES_INDEX_REPROCESS")
	String CASES_INDEX_REPROCESS();

	@DefaultMessage("Shortcut Objects")
	@Key("CASES_INDEX_SHORTCUT_OBJECTS")
	String CASES_INDEX_SHORTCUT_OBJECTS();

	@DefaultMessage("List Operation")
	@Key("CASES_LISTOP")
	String CASES_LISTOP();

	@DefaultMessage("Configured actions")
	@Key("CASES_LISTOP_ACTIONS_ACTIONS")
	String CASES_LISTOP_ACTIONS_ACTIONS();

	/**
	 * Ends in a space, which is kept in the returned text.
	 */
	@DefaultMessage("All applicable actions: ")
	@Key("CASES_LISTOP_ACTIONS_ALL_APPLICABLE")
	String CASES_LISTOP_ACTIONS_ALL_APPLICABLE();

	/**
	 * {0} is replaced by listName at the end of the sentence, with no closing punctuation added.
	 */
	@DefaultMessage("The following actions exist for this list {0}")
	@Key("CASES_LISTOP_ACTIONS_FOR_THIS_LIST")
	String CASES_LISTOP_ACTIONS_FOR_THIS_LIST(String listName);

	@DefaultMessage("List name")
	@Key("CASES_LISTOP_ACTIONS_LIST")
	String CASES_LISTOP_ACTIONS_LIST();

	@DefaultMessage("Server id")
	@Key("CASES_LISTOP_ACTIONS_SERVER")
	String CASES_LISTOP_ACTIONS_SERVER();

	/**
	 * The runs of spaces around "List name:" are part of the returned text and are kept as
	 * written.
	 */
	@DefaultMessage("Server id: {0}   List name:  {1}")
	@Key("CASES_LISTOP_ACTIONS_SERVER_LIST")
	String CASES_LISTOP_ACTIONS_SERVER_LIST(String serverId, String listName);

	@DefaultMessage("There are unreachable devices. This request will be applied to all applicable actions as indicated below when the device becomes accessible.")
	@Key("CASES_LISTOP_ACTIONS_UNREACHABLE_DEVICE_CAPTION")
	String CASES_LISTOP_ACTIONS_UNREACHABLE_DEVICE_CAPTION();

	/**
	 * Ends in a space, which is kept in the returned text.
	 */
	@DefaultMessage("Unreachable device ids: ")
	@Key("CASES_LISTOP_ACTIONS_UNREACHABLE_DEVICE_IDS")
	String CASES_LISTOP_ACTIONS_UNREACHABLE_DEVICE_IDS();

	@DefaultMessage("Apply to current content?")
	@Key("CASES_LISTOP_APPLY_TO_CURRENT_CONTENT")
	String CASES_LISTOP_APPLY_TO_CURRENT_CONTENT();

	@DefaultMessage("You are about to delete the following")
	@Key("CASES_LISTOP_BATCH_DELETE_MSG")
	String CASES_LISTOP_BATCH_DELETE_MSG();

	@DefaultMessage("Delete queued content?")
	@Key("CASES_LISTOP_DELETE_QUEUED_CONTENT")
	String CASES_LISTOP_DELETE_QUEUED_CONTENT();

	@DefaultMessage("Deleting a list disables any action associated with the list")
	@Key("CASES_LISTOP_DELLIST_ACTION_MSG")
	String CASES_LISTOP_DELLIST_ACTION_MSG();

	@DefaultMessage("Deleting a user disables any action associated with his lists")
	@Key("CASES_LISTOP_DELUSER_ACTION_MSG")
	String CASES_LISTOP_DELUSER_ACTION_MSG();

	@DefaultMessage("Enabling the action will permanently delete the matching objects from the entire system")
	@Key("CASES_LISTOP_ENABLING_THIS_ACTION_PERMANENTLY_DELETE_OBJECTS_FROM_ENTIRE_SYSTEM")
	String CASES_LISTOP_ENABLING_THIS_ACTION_PERMANENTLY_DELETE_OBJECTS_FROM_ENTIRE_SYSTEM();

	@DefaultMessage("Enabling the action will permanently delete the matching objects from the server")
	@Key("CASES_LISTOP_ENABLING_THIS_ACTION_PERMANENTLY_DELETE_OBJECTS_FROM_SERVER")
	String CASES_LISTOP_ENABLING_THIS_ACTION_PERMANENTLY_DELETE_OBJECTS_FROM_SERVER();

	@DefaultMessage("Enabling the action will permanently delete the matching studies from the entire system")
	@Key("CASES_LISTOP_ENABLING_THIS_ACTION_PERMANENTLY_DELETE_STUDIES_FROM_ENTIRE_SYSTEM")
	String CASES_LISTOP_ENABLING_THIS_ACTION_PERMANENTLY_DELETE_STUDIES_FROM_ENTIRE_SYSTEM();

	@DefaultMessage("Enabling the action will permanently delete the matching studies from the server")
	@Key("CASES_LISTOP_ENABLING_THIS_ACTION_PERMANENTLY_DELETE_STUDIES_FROM_SERVER")
	String CASES_LISTOP_ENABLING_THIS_ACTION_PERMANENTLY_DELETE_STUDIES_FROM_SERVER();

	/**
	 * Ends with "! " including the space. The space is returned with the rest of the text.
	 */
	@DefaultMessage("Overwriting a list updates any actions associated with the list! ")
	@Key("CASES_LISTOP_OVEWRITING_MSG")
	String CASES_LISTOP_OVEWRITING_MSG();

	/**
	 * The arguments fill {0} to {3} in order, so ("delete", "list", "srv1", "mine") gives "You are
	 * about to <B>delete</B> list srv1:mine". The result is a plain String, so the bold tag only
	 * works where the caller renders it as HTML.
	 */
	@DefaultMessage("You are about to <B>{0}</B> {1} {2}:{3}")
	@Key("CASES_LISTOP_YOU_ARE_ABOUT_TO_OPER_LIST")
	String CASES_LISTOP_YOU_ARE_ABOUT_TO_OPER_LIST(String operation, String objectType, String server, String listName);

	@DefaultMessage("Lists")
	@Key("CASES_LISTS")
	String CASES_LISTS();

	@DefaultMessage("Delete selected lists")
	@Key("CASES_LISTS_DELETE_SELECTED_LISTS")
	String CASES_LISTS_DELETE_SELECTED_LISTS();

	@DefaultMessage("List Saving")
	@Key("CASES_LISTS_LISTSAVING")
	String CASES_LISTS_LISTSAVING();

	@DefaultMessage("Merge selected lists")
	@Key("CASES_LISTS_MERGE_SELECTED_LISTS")
	String CASES_LISTS_MERGE_SELECTED_LISTS();

	/**
	 * In message patterns a single quote starts a quoted run. The two quotes around red pair up
	 * and close before {0}, so the list name is still substituted. The font and br tags only take
	 * effect when the text is rendered as HTML.
	 */
	@DefaultMessage("The list named <FONT color='red'>{0}</font> already exists.<br>Are you sure you want to overwrite it?")
	@Key("CASES_LISTS_OVEWRITE_MESSAGE")
	String CASES_LISTS_OVEWRITE_MESSAGE(String listName);

	@DefaultMessage("Rename List")
	@Key("CASES_LISTS_RENAMELIST")
	String CASES_LISTS_RENAMELIST();

	@DefaultMessage("Click on merge to start merging studies.")
	@Key("CASES_MERGE_CLICK_ON_MERGE")
	String CASES_MERGE_CLICK_ON_MERGE();

	@DefaultMessage("The requested studies/orders cannot be merged")
	@Key("CASES_MERGE_HTTPAPI_CANNOT_MERGE")
	String CASES_MERGE_HTTPAPI_CANNOT_MERGE();

	/**
	 * The <BR> is markup inside the returned String, not a line break in plain text.
	 */
	@DefaultMessage("If checked, reports from other studies are attached as addendums to the Primary Study's report.<BR>If cleared, reports from other studies are purged.")
	@Key("CASES_MERGE_IF_CHECKED_IF_CLEARED")
	String CASES_MERGE_IF_CHECKED_IF_CLEARED();

	@DefaultMessage("Keep all reports.")
	@Key("CASES_MERGE_KEEP_ALL_REPORTS")
	String CASES_MERGE_KEEP_ALL_REPORTS();

	@DefaultMessage("Merge started")
	@Key("CASES_MERGE_MERGE_STARTED")
	String CASES_MERGE_MERGE_STARTED();

	@DefaultMessage("Merge Studies")
	@Key("CASES_MERGE_MERGE_STUDIES")
	String CASES_MERGE_MERGE_STUDIES();

	@DefaultMessage("Merging studies has been started")
	@Key("CASES_MERGE_MERGIN_HAS_STARTED")
	String CASES_MERGE_MERGIN_HAS_STARTED();

	@DefaultMessage("Only studies can be merged.")
	@Key("CASES_MERGE_ONLY_STUDIES_CAN_MERGE")
	String CASES_MERGE_ONLY_STUDIES_CAN_MERGE();

	@DefaultMessage("The patient and study information in the Primary Study gets copied to the other studies.")
	@Key("CASES_MERGE_PATIENT_AND_STUDY_COPIED")
	String CASES_MERGE_PATIENT_AND_STUDY_COPIED();

	@DefaultMessage("Purge reports from other studies.")
	@Key("CASES_MERGE_PURGE_REPORTS")
	String CASES_MERGE_PURGE_REPORTS();

	@DefaultMessage("Reports from other studies are attached as addendums to the Primary Study's report.")
	@Key("CASES_MERGE_REPORTS_ATTACHED_ADDENDUMS")
	String CASES_MERGE_REPORTS_ATTACHED_ADDENDUMS();

	@DefaultMessage("One of the selected studies can not be merged.<BR>For more information on the problem move the mouse over the red indicator light of the affected study")
	@Key("CASES_MERGE_STUDY_CANT_MERGE")
	String CASES_MERGE_STUDY_CANT_MERGE();

	@DefaultMessage("Some of the selected studies can not be merged.<BR>For more information on the problem move the mouse over the red indicator light of the affected studies")
	@Key("CASES_MERGE_STUDY_CANT_MERGE_PLURAL")
	String CASES_MERGE_STUDY_CANT_MERGE_PLURAL();
}
