package com.calretro.pacs.modules.gwt.localize.shared;

public interface Messages extends com.google.gwt.i18n.client.Messages
{
	// MelviLor
	@Key("EXCEPTION_MELVILOR_USERS_LIST_ILLEGAL_CHARS")
	@DefaultMessage("The list named {0} has illegal character(s).<BR>Please, remove them.")
	public String EXCEPTION_MELVILOR_USERS_LIST_ILLEGAL_CHARS(String arg0);

	/**
	 * <P> is HTML, so the text reads correctly only where it is rendered as HTML.
	 */
	@Key("EXCEPTION_MELLEVEX_JSPUTIL_REPORTTOOLBOX_CANT_LOCK_MSG")
	@DefaultMessage("Can't lock the study on the owner server.<P> Try later please.")
	public String EXCEPTION_MELLEVEX_JSPUTIL_REPORTTOOLBOX_CANT_LOCK_MSG();

	@Key("EXCEPTION_MELLEVEX_JSPUTIL_REPORTTOOLBOX_MODIFIED_MSG")
	@DefaultMessage("The report has been modified on the owner server, and hasn't arrived yet.<P>Try later, please.")
	public String EXCEPTION_MELLEVEX_JSPUTIL_REPORTTOOLBOX_MODIFIED_MSG();

	/**
	 * The trailing tab is part of the returned string. Translations that drop it change the
	 * output.
	 */
	@Key("EXCEPTION_MELLEVEX_JSPUTIL_REPORTTOOLBOX_SAVE_DATA")
	@DefaultMessage("An error occurred while saving report.\t")
	public String EXCEPTION_MELLEVEX_JSPUTIL_REPORTTOOLBOX_SAVE_DATA();

	@Key("EXCEPTION_JSPUTIL_SPLITTER_STUDY_EXCEPTION")
	@DefaultMessage("Split Study Exception")
	public String EXCEPTION_JSPUTIL_SPLITTER_STUDY_EXCEPTION();

	@Key("EXCEPTION_JSPUTIL_SPLITTER_STUDY_IO_EXCEPTION")
	@DefaultMessage("Split Study IO Exception")
	public String EXCEPTION_JSPUTIL_SPLITTER_STUDY_IO_EXCEPTION();

	@Key("EXCEPTION_JSPUTIL_SPLITTER_STUDY_NOT_LOCKED")
	@DefaultMessage("The study could not be locked")
	public String EXCEPTION_JSPUTIL_SPLITTER_STUDY_NOT_LOCKED();

	@Key("EXCEPTION_JSPUTIL_SPLITTER_STUDY_SQL_EXCEPTION")
	@DefaultMessage("Split Study SQL Exception")
	public String EXCEPTION_JSPUTIL_SPLITTER_STUDY_SQL_EXCEPTION();

	/**
	 * The escaped quotes put the plugin name {0} in double quotes in the output.
	 */
	@Key("EXCEPTION_LICENSE_EXCEEDED")
	@DefaultMessage("License for plugin \"{0}\" exceeded!")
	public String EXCEPTION_LICENSE_EXCEEDED(String arg0);

	@Key("EXCEPTION_LICENSE_EXCEEDED_TITLE")
	@DefaultMessage("License exceeded")
	public String EXCEPTION_LICENSE_EXCEEDED_TITLE();

	/**
	 * Both values are Strings, so no number formatting is applied. A count of 1000 appears exactly
	 * as the caller formatted it.
	 */
	@Key("EXCEPTION_LICENSE_LIMIT")
	@DefaultMessage("This system is licensed to permit only {0} users to use the {1} plugin!")
	public String EXCEPTION_LICENSE_LIMIT(String arg0, String arg1);

	@Key("EXCEPTION_LISTOP_ADMIN_RIGHTS_NEEDED")
	@DefaultMessage("Admin rights needed")
	public String EXCEPTION_LISTOP_ADMIN_RIGHTS_NEEDED();

	@Key("EXCEPTION_LISTOP_COMPOUND_DIFFERENT_USERS")
	@DefaultMessage("You can't compound lists from different users!")
	public String EXCEPTION_LISTOP_COMPOUND_DIFFERENT_USERS();

	@Key("EXCEPTION_LISTOP_COMPOUND_HIDDEN_NONHIDDEN")
	@DefaultMessage("You can't compound hidden lists with non-hidden ones!")
	public String EXCEPTION_LISTOP_COMPOUND_HIDDEN_NONHIDDEN();

	/**
	 * This is the singular form of a pair. The caller chooses between it and the _PLURAL method by
	 * count, because the message itself does no plural selection.
	 */
	@Key("EXCEPTION_LISTOP_LIST_REFERENCED_COMPOUND")
	@DefaultMessage("The following list is referenced by at least one compound list, so it can not be deleted!")
	public String EXCEPTION_LISTOP_LIST_REFERENCED_COMPOUND();

	@Key("EXCEPTION_LISTOP_LIST_REFERENCED_COMPOUND_PLURAL")
	@DefaultMessage("The following lists are referenced by at least one compound list, so they can not be deleted!")
	public String EXCEPTION_LISTOP_LIST_REFERENCED_COMPOUND_PLURAL();

	@Key("EXCEPTION_LISTOP_NONCOMPOUND_BUILD_COMPOUND")
	@DefaultMessage("You may use non-compound lists only to build compound lists!")
	public String EXCEPTION_LISTOP_NONCOMPOUND_BUILD_COMPOUND();

	@Key("EXCEPTION_LISTOP_NOT_SELECTED_LISTS")
	@DefaultMessage("You have not selected any lists!")
	public String EXCEPTION_LISTOP_NOT_SELECTED_LISTS();

	/**
	 * This is the singular form of a pair. The caller chooses it or the _PLURAL variant by how
	 * many lists were refused.
	 */
	@Key("EXCEPTION_LISTOP_YOU_HAVE_INSUFFICIENTE_RIGHTS_TO_DELETE")
	@DefaultMessage("You have insufficient rights, so the following list cannot be deleted!")
	public String EXCEPTION_LISTOP_YOU_HAVE_INSUFFICIENTE_RIGHTS_TO_DELETE();

	@Key("EXCEPTION_LISTOP_YOU_HAVE_INSUFFICIENTE_RIGHTS_TO_DELETE_PLURAL")
	@DefaultMessage("You have insufficient rights, so the following lists cannot be deleted!")
	public String EXCEPTION_LISTOP_YOU_HAVE_INSUFFICIENTE_RIGHTS_TO_DELETE_PLURAL();

	@Key("EXCEPTION_LISTOP_YOU_HAVE_NO_RIGHTS_TO_CREATE_LIST")
	@DefaultMessage("You have no right to create this list")
	public String EXCEPTION_LISTOP_YOU_HAVE_NO_RIGHTS_TO_CREATE_LIST();

	@Key("EXCEPTION_LISTOP_YOU_HAVE_NO_RIGHTS_TO_DELETE_LIST")
	@DefaultMessage("You have no rights to delete this list")
	public String EXCEPTION_LISTOP_YOU_HAVE_NO_RIGHTS_TO_DELETE_LIST();

	/**
	 * {0} is a verb spliced into the sentence; passing "delete" yields "You have no rights to
	 * delete lists!"
	 */
	@Key("EXCEPTION_LISTOP_YOU_HAVE_NO_RIGHTS_TO_OPER_LISTS")
	@DefaultMessage("You have no rights to {0} lists!")
	public String EXCEPTION_LISTOP_YOU_HAVE_NO_RIGHTS_TO_OPER_LISTS(String arg0);

	@Key("EXCEPTION_LISTS_ADMIN_RIGHT")
	@DefaultMessage("You don't have Admin right for saving hidden lists.")
	public String EXCEPTION_LISTS_ADMIN_RIGHT();

	/**
	 * {0} is a verb spliced into the sentence; passing "save" yields "You are about to save an
	 * archive filter." The text holds raw HTML tags, so it reads correctly only where it is
	 * rendered as HTML.
	 */
	@Key("EXCEPTION_LISTS_ARCHIVE")
	@DefaultMessage("Warning: Incorrect usage of this feature can result in permanent data loss.</b></font><br>You are about to {0} an archive filter. The server will archive only the studies<br> matching the filter criteria. Studies not matching this criteria will be permanently deleted.<br>Continue?")
	public String EXCEPTION_LISTS_ARCHIVE(String arg0);

	@Key("EXCEPTION_LISTS_COMPOUND_HIDDEN_LISTS")
	@DefaultMessage("You can not compound hidden lists into a non-hidden list and vice versa!")
	public String EXCEPTION_LISTS_COMPOUND_HIDDEN_LISTS();

	@Key("EXCEPTION_LISTS_COMPOUND_SELF_REFERRING")
	@DefaultMessage("Can't create compound list referring to itself.")
	public String EXCEPTION_LISTS_COMPOUND_SELF_REFERRING();

	/**
	 * {0} is the copy target, inserted as given.
	 */
	@Key("EXCEPTION_LISTS_COULD_NOT_COPY_LIST")
	@DefaultMessage("Could not copy list to {0}")
	public String EXCEPTION_LISTS_COULD_NOT_COPY_LIST(String arg0);

	@Key("EXCEPTION_LISTS_EMPTY")
	@DefaultMessage("The list name should not be empty.")
	public String EXCEPTION_LISTS_EMPTY();

	@Key("EXCEPTION_LISTS_EMPTY_TITLE")
	@DefaultMessage("Userlist Filter Saving")
	public String EXCEPTION_LISTS_EMPTY_TITLE();

	/**
	 * {0} is the list name, inserted as given. <BR> makes this text meant for HTML display.
	 */
	@Key("EXCEPTION_LISTS_ILLEGAL_CHAR")
	@DefaultMessage("The list named {0} contains illegal character(s).<BR>Please, remove them.")
	public String EXCEPTION_LISTS_ILLEGAL_CHAR(String arg0);

	@Key("EXCEPTION_LISTS_LISTS_RIGHT")
	@DefaultMessage("You don't have the rights to manage")
	public String EXCEPTION_LISTS_LISTS_RIGHT();

	@Key("EXCEPTION_LISTS_NON_DELETABLE_EXISTS")
	@DefaultMessage("A non-deletable list with this name already exists!")
	public String EXCEPTION_LISTS_NON_DELETABLE_EXISTS();

	/**
	 * The escaped quotes put ".access" in double quotes in the output.
	 */
	@Key("EXCEPTION_LISTS_RESTRICTIVE_NAME")
	@DefaultMessage("In the case of a restrictive list the name (\".access\") must not be changed.")
	public String EXCEPTION_LISTS_RESTRICTIVE_NAME();

	@Key("EXCEPTION_LISTS_SUPPORT_RIGHT")
	@DefaultMessage("You don't have Support right for saving archive filter list.")
	public String EXCEPTION_LISTS_SUPPORT_RIGHT();

	@Key("EXCEPTION_LISTS_UNDEFINED_TYPE")
	@DefaultMessage("list saving with undefined list type")
	public String EXCEPTION_LISTS_UNDEFINED_TYPE();

	@Key("EXCEPTION_LIST_ENABLE_ACTION_FILE")
	@DefaultMessage("The list file could not be read.")
	public String EXCEPTION_LIST_ENABLE_ACTION_FILE();

	@Key("EXCEPTION_LIST_ENABLE_ACTION_GENERIC")
	@DefaultMessage("An error occurred while configuring {0} action<br/>for {1}'s {2} list.")
	public String EXCEPTION_LIST_ENABLE_ACTION_GENERIC(String arg0, String arg1,
			String arg2);

	@Key("EXCEPTION_LIST_UPDATE_ACTIONS")
	@DefaultMessage("The action(s) configured for the list could not be updated.<br/><br/>Overwriting {0}'s {1} list failed.")
	public String EXCEPTION_LIST_UPDATE_ACTIONS(String arg0, String arg1);

	@Key("EXCEPTION_MESSAGES_ARE_YOU_SURE")
	@DefaultMessage("Are you sure?")
	public String EXCEPTION_MESSAGES_ARE_YOU_SURE();

	/**
	 * {0} is the message inserted between <br> tags, so this text is meant for HTML display.
	 */
	@Key("EXCEPTION_MESSAGES_DELETE_MESSAGE")
	@DefaultMessage("You are about to delete a message:<br>{0}<br> Are you sure?")
	public String EXCEPTION_MESSAGES_DELETE_MESSAGE(String arg0);

	/**
	 * The trailing tab after {0} is part of the returned string, so with "A" the result is
	 * "Message A" followed by a tab.
	 */
	@Key("EXCEPTION_MESSAGES_DELETE_MESSAGE_TITLE")
	@DefaultMessage("Message {0}\t")
	public String EXCEPTION_MESSAGES_DELETE_MESSAGE_TITLE(String arg0);

	@Key("EXCEPTION_MESSAGES_ILLEGAL_CHAR")
	@DefaultMessage("The message name contains an illegal character.")
	public String EXCEPTION_MESSAGES_ILLEGAL_CHAR();

	@Key("EXCEPTION_MESSAGES_ILLEGAL_CHAR_TITLE")
	@DefaultMessage("Message save error")
	public String EXCEPTION_MESSAGES_ILLEGAL_CHAR_TITLE();

	@Key("EXCEPTION_MESSAGES_NAME_ALREADY_EXISTS")
	@DefaultMessage("A message with this name already exists.<br>Do you want to overwrite it?")
	public String EXCEPTION_MESSAGES_NAME_ALREADY_EXISTS();

	@Key("EXCEPTION_MESSAGES_NEW_LIST_NAME")
	@DefaultMessage("New list name")
	public String EXCEPTION_MESSAGES_NEW_LIST_NAME();

	/**
	 * {0} is wrapped in bold italic tags, so this text is meant for HTML display.
	 */
	@Key("EXCEPTION_MESSAGES_RENAME_MESSAGE")
	@DefaultMessage("You are about to <B>rename</B> the message <b><i>{0}</i></b>")
	public String EXCEPTION_MESSAGES_RENAME_MESSAGE(String arg0);

	@Key("EXCEPTION_MESSAGES_RIGHT_CREATE_ALTER")
	@DefaultMessage("You do not have the right to create/alter system messages.")
	public String EXCEPTION_MESSAGES_RIGHT_CREATE_ALTER();

	@Key("EXCEPTION_NON_DOTCOM_DEVICE_AS_CHILD")
	@DefaultMessage("Non dotcom device set as Child")
	public String EXCEPTION_NON_DOTCOM_DEVICE_AS_CHILD();

	@Key("EXCEPTION_NON_DOTCOM_DEVICE_AS_PARENT")
	@DefaultMessage("Non dotcom device set as Parent")
	public String EXCEPTION_NON_DOTCOM_DEVICE_AS_PARENT();

	@Key("EXCEPTION_PARENT_DEVICE_NOT_FOUND")
	@DefaultMessage("Parent device not found")
	public String EXCEPTION_PARENT_DEVICE_NOT_FOUND();

	@Key("EXCEPTION_PLUGIN_NO_USER")
	@DefaultMessage("No user specified for operation!")
	public String EXCEPTION_PLUGIN_NO_USER();

	@Key("EXCEPTION_PLUGIN_PLV_FILE")
	@DefaultMessage("The plv file is missing.")
	public String EXCEPTION_PLUGIN_PLV_FILE();

	@Key("EXCEPTION_PLUGIN_PLV_FILE_NO_VERSION")
	@DefaultMessage("No version found in plv file.")
	public String EXCEPTION_PLUGIN_PLV_FILE_NO_VERSION();

	/**
	 * {0} is the plugin name, inserted as given.
	 */
	@Key("EXCEPTION_PLUGIN_PLX_FILE")
	@DefaultMessage("The plx file for plugin {0} is missing.")
	public String EXCEPTION_PLUGIN_PLX_FILE(String arg0);

	@Key("EXCEPTION_PLUGIN_PVX_FILE")
	@DefaultMessage("The pvx file is missing.")
	public String EXCEPTION_PLUGIN_PVX_FILE();

	@Key("EXCEPTION_PRIOR_INDEX_COLLECTING_PRIOR_STUDIES")
	@DefaultMessage("An error occurred while collecting prior studies")
	public String EXCEPTION_PRIOR_INDEX_COLLECTING_PRIOR_STUDIES();

	@Key("EXCEPTION_PRIOR_INDEX_ORIGINAL_STUDY_DELETED_MERGED_SPLIT")
	@DefaultMessage("Original study may be deleted/merged/split")
	public String EXCEPTION_PRIOR_INDEX_ORIGINAL_STUDY_DELETED_MERGED_SPLIT();

	@Key("EXCEPTION_PRIOR_INDEX_PROCESS_EXCEPTION")
	@DefaultMessage("Process Exception")
	public String EXCEPTION_PRIOR_INDEX_PROCESS_EXCEPTION();

	/**
	 * {0} is the limit in seconds and {1} is the query text, both inserted verbatim. The <BR> tag
	 * makes this text meant for an HTML-rendered dialog.
	 */
	@Key("EXCEPTION_QUERY_TOO_SLOW")
	@DefaultMessage("This query is too slow, above the limits, which is {0} seconds, so it's not executed. Please use stricter filters and indexed fields. <BR>The query is: {1}.")
	public String EXCEPTION_QUERY_TOO_SLOW(String arg0, String arg1);

	/**
	 * {0} is inserted inside literal brackets and double quotes, e.g. ["abc"].
	 */
	@Key("EXCEPTION_REINDEX_OBJECTS")
	@DefaultMessage("Error when reindexing existing objects [\"{0}\"]")
	public String EXCEPTION_REINDEX_OBJECTS(String arg0);

	/**
	 * {0} is the repository name placed before the word "repository".
	 */
	@Key("EXCEPTION_REPOSITORY_CONFLICT")
	@DefaultMessage("The study is partially inaccessible in the {0} repository")
	public String EXCEPTION_REPOSITORY_CONFLICT(String arg0);

	@Key("EXCEPTION_SCHEDULER_BROWSEUPLOAD_ATTACHMENT_FILENAME")
	@DefaultMessage("Attachment with this filename already exists!")
	public String EXCEPTION_SCHEDULER_BROWSEUPLOAD_ATTACHMENT_FILENAME();

	@Key("EXCEPTION_SCHEDULER_BROWSEUPLOAD_ATTACHMENT_NO_FILENAME")
	@DefaultMessage("Attachment NOT Uploaded, no file name was given!")
	public String EXCEPTION_SCHEDULER_BROWSEUPLOAD_ATTACHMENT_NO_FILENAME();

	@Key("EXCEPTION_SCHEDULER_BROWSEUPLOAD_FILENAME_ALERT")
	@DefaultMessage("Please give a filename!")
	public String EXCEPTION_SCHEDULER_BROWSEUPLOAD_FILENAME_ALERT();

	@Key("EXCEPTION_SCHEDULER_BROWSEUPLOAD_SAVE_AS_ALERT")
	@DefaultMessage("'Save as' field should contain only filename without path!")
	public String EXCEPTION_SCHEDULER_BROWSEUPLOAD_SAVE_AS_ALERT();

	@Key("EXCEPTION_SCHEDULER_BROWSEUPLOAD_SELECT_FILE_ALERT")
	@DefaultMessage("Please select a file!")
	public String EXCEPTION_SCHEDULER_BROWSEUPLOAD_SELECT_FILE_ALERT();

	@Key("EXCEPTION_SCHEDULER_ORDERS_NO_RIGHTS")
	@DefaultMessage("Sorry {0}, you don't have the the rights to access the scheduling module.")
	public String EXCEPTION_SCHEDULER_ORDERS_NO_RIGHTS(String arg0);

	@Key("EXCEPTION_SQL_ERROR_GETDEVICE")
	@DefaultMessage("Database error during getting devices!")
	public String EXCEPTION_SQL_ERROR_GETDEVICE();

	@Key("EXCEPTION_SQL_ERROR_GETLOG")
	@DefaultMessage("Database error during getting logs!")
	public String EXCEPTION_SQL_ERROR_GETLOG();

	/**
	 * {0} is inserted inside literal parentheses and double quotes.
	 */
	@Key("EXCEPTION_SQL_ERROR_INFO_DEVICE_TABLE")
	@DefaultMessage("An SQL error occurred while getting device information from devices table (\"{0}\")")
	public String EXCEPTION_SQL_ERROR_INFO_DEVICE_TABLE(String arg0);

	@Key("EXCEPTION_SQL_ERROR_LDAPCONFIG")
	@DefaultMessage("Database error during managing LDAP configurations!")
	public String EXCEPTION_SQL_ERROR_LDAPCONFIG();
}
