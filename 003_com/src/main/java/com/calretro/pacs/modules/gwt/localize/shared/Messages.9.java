package com.calretro.pacs.modules.gwt.localize.shared;

/**
 * Localized message interface. These accessors cover case, report, series, split
 * and study-info display strings, some of which take parameters that are filled
 * into the message text.
 */
public interface Messages extends com.google.gwt.i18n.client.Messages {

	/**
	 * Both arguments are inserted as-is, with no HTML escaping, because the method returns a
	 * String. {1} lands inside an href attribute, so callers must pass text that is already valid
	 * there. The text is markup, so it has to be rendered as HTML or the tags show up literally.
	 */
	@DefaultMessage("You can group orders on the {0} page, or<BR>you can group the selected orders by clicking <A href=\"{1}\" onMouseOver=\"window.status='Group the selected orders'; return true\">here</A>.<BR>")
	@Key("CASES_MERGE_YOU_CAN_GROUP_ORDERS_MSG")
	String CASES_MERGE_YOU_CAN_GROUP_ORDERS_MSG(String order_route, String order_groups);
	
	/**
	 * Both arguments are display names for pages and are inserted unescaped. Unlike the
	 * neighbouring messages, this one has no link.
	 */
	@DefaultMessage("You can group orders on the {0} page, or<BR>you can match a study to an order on the {1} page.<BR>")
	@Key("CASES_MERGE_YOU_CAN_GROUP_ORDERS_OR_STUDY_AND_ORDER_MSG")
	String CASES_MERGE_YOU_CAN_GROUP_ORDERS_OR_STUDY_AND_ORDER_MSG(String order_route, String study_route);
	
	/**
	 * Same pattern as the grouping link message. {0} is plain text, while {1} becomes the href of
	 * the "here" link and is inserted without escaping. The <BR> and <A> tags only work when the
	 * result is set as HTML.
	 */
	@DefaultMessage("You can match a study to an order on the {0} page, or<BR>you can match the selected study and order by clicking <A href=\"{1}\" onMouseOver=\"window.status='Match the selected study and order'; return true\">here</A>.<BR>")
	@Key("CASES_MERGE_YOU_CAN_MATCH_STUDY_AND_ORDER_MSG")
	String CASES_MERGE_YOU_CAN_MATCH_STUDY_AND_ORDER_MSG(String study_route, String studyorder_match);
	
	@DefaultMessage("Order group splitting")
	@Key("CASES_ORDERGROUPSLIT")
	String CASES_ORDERGROUPSLIT();
	
	@DefaultMessage("Order grouping")
	@Key("CASES_ORDERS_ORDER_GROUPING")
	String CASES_ORDERS_ORDER_GROUPING();
	
	@DefaultMessage("Preview html")
	@Key("CASES_PREVIEW_HTML")
	String CASES_PREVIEW_HTML();
	
	@DefaultMessage("IMPRESSION")
	@Key("CASES_REPTEMP_IMPRESSION")
	String CASES_REPTEMP_IMPRESSION();
	
	@DefaultMessage("Normal")
	@Key("CASES_REPTEMP_NORMAL")
	String CASES_REPTEMP_NORMAL();
	
	@DefaultMessage("Note")
	@Key("CASES_REPTEMP_NOTE")
	String CASES_REPTEMP_NOTE();
	
	@DefaultMessage("OBSERVATION")
	@Key("CASES_REPTEMP_OBSERVATION")
	String CASES_REPTEMP_OBSERVATION();

	@DefaultMessage("Overwrite")
	@Key("CASES_REPTEMP_OVERWRITE")
	String CASES_REPTEMP_OVERWRITE();
	
	@DefaultMessage("REPORT TEMPLATE")
	@Key("CASES_REPTEMP_REPORT_TEMPLATE")
	String CASES_REPTEMP_REPORT_TEMPLATE();
	
	/**
	 * This contains a <BR> line break, so the text must go into an HTML-rendering widget. The same
	 * applies to the other messages here that carry tags.
	 */
	@DefaultMessage("Copies of this report exist on other servers. The state reported on the<BR>local worklist and report will change after all copies have been updated.")
	@Key("CASES_RV_COPIES_EXIST_MSG")
	String CASES_RV_COPIES_EXIST_MSG();
	
	@DefaultMessage("Please paste content here:")
	@Key("CASES_RV_COPY_FROM_WORD_MSG")
	String CASES_RV_COPY_FROM_WORD_MSG();
	
	@DefaultMessage("Data Missing")
	@Key("CASES_RV_DATA_MISSING")
	String CASES_RV_DATA_MISSING();
	
	@DefaultMessage("network communication problem")
	@Key("CASES_RV_NETWORK_COMM_PROB")
	String CASES_RV_NETWORK_COMM_PROB();
	
	@DefaultMessage("Open Radar CTRM panel")
	@Key("CASES_RV_OPEN_RADAR")
	String CASES_RV_OPEN_RADAR();
	
	@DefaultMessage("Sending report failed: popupXmlHttp is null. Your browser might not be supported.")
	@Key("CASES_RV_POPUPXMLHTTP_NULL_ALERT")
	String CASES_RV_POPUPXMLHTTP_NULL_ALERT();
	
	@DefaultMessage("Report")
	@Key("CASES_RV_REPORT")
	String CASES_RV_REPORT();
	
	@DefaultMessage("Report - Missing Data")
	@Key("CASES_RV_REPORT_MISSING_DATA")
	String CASES_RV_REPORT_MISSING_DATA();
	
	@DefaultMessage("The report has been modified. Save changes?")
	@Key("CASES_RV_SAVE_CHANGES_MSG")
	String CASES_RV_SAVE_CHANGES_MSG();
	
	@DefaultMessage("Save your work?")
	@Key("CASES_RV_SAVE_WORK_MSG")
	String CASES_RV_SAVE_WORK_MSG();
	
	@DefaultMessage("Sending report failed")
	@Key("CASES_RV_SEND_REPORT_FAIL_ALERT")
	String CASES_RV_SEND_REPORT_FAIL_ALERT();
	
	@DefaultMessage("Delete Series")
	@Key("CASES_SERIESDELETE_DELETE_SERIES")
	String CASES_SERIESDELETE_DELETE_SERIES();

	/**
	 * The patient name is substituted unescaped in place of {0}. This also holds for the other
	 * "...of {0}" messages.
	 */
	@DefaultMessage("Delete series of {0}")
	@Key("CASES_SERIESDELETE_DELETE_SERIES_OF")
	String CASES_SERIESDELETE_DELETE_SERIES_OF(String patient_name);

	@DefaultMessage("Series Deleted")
	@Key("CASES_SERIESDELETE_SERIES_DELETED")
	String CASES_SERIESDELETE_SERIES_DELETED();

	@DefaultMessage("The series has been deleted")
	@Key("CASES_SERIESDELETE_SERIES_DELETED_MSG")
	String CASES_SERIESDELETE_SERIES_DELETED_MSG();

	@DefaultMessage("Edit series of {0}")
	@Key("CASES_SERIESEDIT_EDIT_SERIES_OF")
	String CASES_SERIESEDIT_EDIT_SERIES_OF(String patient_name);
	
	@DefaultMessage("The study/series hasn't changed")
	@Key("CASES_SERIESEDIT_STUDY_SERIES_HASNT_CHANGED")
	String CASES_SERIESEDIT_STUDY_SERIES_HASNT_CHANGED();
	
	/**
	 * There are two arguments, {0} for the study and {1} for the series, and both are inserted
	 * inside HTML markup without escaping.
	 */
	@DefaultMessage("You have modified the series :<P>{0}</h2><H3>{1}</h3>")
	@Key("CASES_SERIESEDIT_YOU_MODIFIED_MSG")
	String CASES_SERIESEDIT_YOU_MODIFIED_MSG(String studyDesc, String SeriesDesc);
	
	@DefaultMessage("Split Error")
	@Key("CASES_SPLIT_ERROR")
	String CASES_SPLIT_ERROR();
	
	@DefaultMessage("Split failed. After clear you can start over your split.")
	@Key("CASES_SPLIT_EXCEPTION_OCCURS")
	String CASES_SPLIT_EXCEPTION_OCCURS();
	
	@DefaultMessage("Split started")
	@Key("CASES_SPLIT_STARTED")
	String CASES_SPLIT_STARTED();
	
	@DefaultMessage("Split study")
	@Key("CASES_SPLIT_STUDY")
	String CASES_SPLIT_STUDY();
	
	@DefaultMessage("Split study of {0}")
	@Key("CASES_SPLIT_STUDY_OF_PNAME")
	String CASES_SPLIT_STUDY_OF_PNAME(String patient_name);
	
	@DefaultMessage("Splitting study of {0} has been started")
	@Key("CASES_SPLIT_STUDY_OF_PNAME_STARTED")
	String CASES_SPLIT_STUDY_OF_PNAME_STARTED(String patient_name);
	
	@DefaultMessage("Checking detected errors, no errors will be recovered")
	@Key("CASES_STUDYINFOBODY_CHECK_ERRORS_NO_RECOVER")
	String CASES_STUDYINFOBODY_CHECK_ERRORS_NO_RECOVER();
	
	@DefaultMessage("Config Setting")
	@Key("CASES_STUDYINFOBODY_CONFIG_SETTINGS")
	String CASES_STUDYINFOBODY_CONFIG_SETTINGS();
	
	@DefaultMessage("Detected Errors")
	@Key("CASES_STUDYINFOBODY_DETECTED_ERRORS")
	String CASES_STUDYINFOBODY_DETECTED_ERRORS();
	
	@DefaultMessage("Detected inconsistencies")
	@Key("CASES_STUDYINFOBODY_DETECTED_INCONSISTENCIES")
	String CASES_STUDYINFOBODY_DETECTED_INCONSISTENCIES();
	
	/**
	 * This is one message split into two lines by <BR>. The "checkintegrity" in the text is
	 * literal and is not a placeholder.
	 */
	@DefaultMessage("Some inconsistencies have been recovered, these may resolve other inconsistencies as well.<BR>You may want to run checkintegrity in check mode to see if the reported inconsistencies are still valid.")
	@Key("CASES_STUDYINFOBODY_DORECOVER_AND_ANYERRORECOREVERED")
	String CASES_STUDYINFOBODY_DORECOVER_AND_ANYERRORECOREVERED();
	
	@DefaultMessage("storestate.rec file could not be loaded for this study")
	@Key("CASES_STUDYINFOBODY_FILE_NOT_LOADED_FOR_STUDY")
	String CASES_STUDYINFOBODY_FILE_NOT_LOADED_FOR_STUDY();
	
	@DefaultMessage("Detected inconsistencies were successfully recovered")
	@Key("CASES_STUDYINFOBODY_INCONSISTENCIES_RECOVERED")
	String CASES_STUDYINFOBODY_INCONSISTENCIES_RECOVERED();

	@DefaultMessage("Inconsistency Name")
	@Key("CASES_STUDYINFOBODY_INCONSISTENCY_NAME")
	String CASES_STUDYINFOBODY_INCONSISTENCY_NAME();

	@DefaultMessage("Integrity Check")
	@Key("CASES_STUDYINFOBODY_INTEGRITY_CHECK")
	String CASES_STUDYINFOBODY_INTEGRITY_CHECK();
	
	@DefaultMessage("Non object file references")
	@Key("CASES_STUDYINFOBODY_NON_OBJ_FILE_REF")
	String CASES_STUDYINFOBODY_NON_OBJ_FILE_REF();
	
	@DefaultMessage("No inconsistency was detected")
	@Key("CASES_STUDYINFOBODY_NO_INCONSISTENCY")
	String CASES_STUDYINFOBODY_NO_INCONSISTENCY();
	
	@DefaultMessage("Has no non object file references")
	@Key("CASES_STUDYINFOBODY_NO_NON_OBJ_FILE_REF")
	String CASES_STUDYINFOBODY_NO_NON_OBJ_FILE_REF();
	
	@DefaultMessage("Has no object file references")
	@Key("CASES_STUDYINFOBODY_NO_OBJ_FILE_REF")
	String CASES_STUDYINFOBODY_NO_OBJ_FILE_REF();
	
	@DefaultMessage("No STUDYDB reference on this study")
	@Key("CASES_STUDYINFOBODY_NO_STUDYDB")
	String CASES_STUDYINFOBODY_NO_STUDYDB();
	
	@DefaultMessage("No STUDYDB reference counter for this study")
	@Key("CASES_STUDYINFOBODY_NO_STUDYDB_COUNTER")
	String CASES_STUDYINFOBODY_NO_STUDYDB_COUNTER();
	
	@DefaultMessage("There is no study table entry for this study")
	@Key("CASES_STUDYINFOBODY_NO_STUDY_TABLE_ENTRY")
	String CASES_STUDYINFOBODY_NO_STUDY_TABLE_ENTRY();
	
	@DefaultMessage("# Errors")
	@Key("CASES_STUDYINFOBODY_NUMBER_ERRORS")
	String CASES_STUDYINFOBODY_NUMBER_ERRORS();
	
	@DefaultMessage("OBJECTFILE references")
	@Key("CASES_STUDYINFOBODY_OBJECTFILE_REF")
	String CASES_STUDYINFOBODY_OBJECTFILE_REF();
	
	@DefaultMessage("Object file references")
	@Key("CASES_STUDYINFOBODY_OBJ_FILE_REF")
	String CASES_STUDYINFOBODY_OBJ_FILE_REF();

	@DefaultMessage("Object file reference counter is empty")
	@Key("CASES_STUDYINFOBODY_OBJ_FILE_REF_COUNTER_EMPTY")
	String CASES_STUDYINFOBODY_OBJ_FILE_REF_COUNTER_EMPTY();
	
	@DefaultMessage("ignore")
	@Key("CASES_STUDYINFOBODY_OPTION_IGNORE")
	String CASES_STUDYINFOBODY_OPTION_IGNORE();
	
	@DefaultMessage("Recovery Method")
	@Key("CASES_STUDYINFOBODY_RECOVERY_METHOD")
	String CASES_STUDYINFOBODY_RECOVERY_METHOD();
	
	/**
	 * This is the singular form, and 247 is the plural one. Nothing here chooses between them, so
	 * the caller picks the form from the count. Both numbers arrive as Strings, so any digit
	 * formatting is the caller's job. For example, with 1 and 3 this reads "There is 1 reference
	 * counter with 3 different reference(s)".
	 */
	@DefaultMessage("There is {0} reference counter with {1} different reference(s)")
	@Key("CASES_STUDYINFOBODY_REF_COUNTER_WITH_DIFF_REF")
	String CASES_STUDYINFOBODY_REF_COUNTER_WITH_DIFF_REF(String count, String different_refs_count);
	
	@DefaultMessage("There are {0} reference counters with {1} different reference(s)")
	@Key("CASES_STUDYINFOBODY_REF_COUNTER_WITH_DIFF_REF_PLURAL")
	String CASES_STUDYINFOBODY_REF_COUNTER_WITH_DIFF_REF_PLURAL(String count, String different_refs_count);
	
	/**
	 * The trailing tab is part of the message text. Translations need to keep it if the layout
	 * depends on it.
	 */
	@DefaultMessage("Select value for setting\t")
	@Key("CASES_STUDYINFOBODY_SELECT_VALUE_SETTING")
	String CASES_STUDYINFOBODY_SELECT_VALUE_SETTING();
	
	@DefaultMessage("Show/Hide details")
	@Key("CASES_STUDYINFOBODY_SHOW_HIDE_DETAILS")
	String CASES_STUDYINFOBODY_SHOW_HIDE_DETAILS();
	
	@DefaultMessage("Some inconsistencies could not be recovered")
	@Key("CASES_STUDYINFOBODY_SOME_INCONSISTENCIES_NOT_RECOVERED")
	String CASES_STUDYINFOBODY_SOME_INCONSISTENCIES_NOT_RECOVERED();
	
	@DefaultMessage("Store State")
	@Key("CASES_STUDYINFOBODY_STORE_STATE")
	String CASES_STUDYINFOBODY_STORE_STATE();

	@DefaultMessage("STUDYDB references")
	@Key("CASES_STUDYINFOBODY_STUDYDB_REF")
	String CASES_STUDYINFOBODY_STUDYDB_REF();
	
	@DefaultMessage("STUDYDIR references")
	@Key("CASES_STUDYINFOBODY_STUDYDIR_REF")
	String CASES_STUDYINFOBODY_STUDYDIR_REF();
	
	@DefaultMessage("No STUDYDIR reference counter for this study")
	@Key("CASES_STUDYINFOBODY_STUDYDIR_REF_COUNTER")
	String CASES_STUDYINFOBODY_STUDYDIR_REF_COUNTER();

	@DefaultMessage("Study Directories")
	@Key("CASES_STUDYINFOBODY_STUDY_DIRECTORIES")
	String CASES_STUDYINFOBODY_STUDY_DIRECTORIES();
	
	@DefaultMessage("Study Table")
	@Key("CASES_STUDYINFOBODY_STUDY_TABLE")
	String CASES_STUDYINFOBODY_STUDY_TABLE();

	/**
	 * This is the singular form; the key ending in _PLURAL at 291 is the plural one. The caller
	 * chooses which one to call and passes the count already formatted as a String.
	 */
	@DefaultMessage("There is {0} object file reference")
	@Key("CASES_STUDYINFOBODY_THERE_IS_OBJ_FILE_REF")
	String CASES_STUDYINFOBODY_THERE_IS_OBJ_FILE_REF(String obj_file_ref_count);
	
	@DefaultMessage("There are {0} object file references")
	@Key("CASES_STUDYINFOBODY_THERE_IS_OBJ_FILE_REF_PLURAL")
	String CASES_STUDYINFOBODY_THERE_IS_OBJ_FILE_REF_PLURAL(String obj_file_ref_count);
	
	@DefaultMessage("Try to recover detected errors")
	@Key("CASES_STUDYINFOBODY_TRY_TO_RECOVER_ERRORS")
	String CASES_STUDYINFOBODY_TRY_TO_RECOVER_ERRORS();
	
	@DefaultMessage("Unhandled inconsistency")
	@Key("CASES_STUDYINFOBODY_UNHANDLED_INCONSISTENCY")
	String CASES_STUDYINFOBODY_UNHANDLED_INCONSISTENCY();
	
	@DefaultMessage("View output")
	@Key("CASES_STUDYINFOBODY_VIEW_OUTPUT")
	String CASES_STUDYINFOBODY_VIEW_OUTPUT();
	
	@DefaultMessage("Integrity")
	@Key("CASES_STUDYINFOMENU_INTEGRITY")
	String CASES_STUDYINFOMENU_INTEGRITY();
	
	@DefaultMessage("References")
	@Key("CASES_STUDYINFOMENU_REFERENCES")
	String CASES_STUDYINFOMENU_REFERENCES();
	
	@DefaultMessage("Study Info")
	@Key("CASES_STUDYINFOMENU_STUDY_INFO")
	String CASES_STUDYINFOMENU_STUDY_INFO();
	
	@DefaultMessage("Please enter an explanation for<br>the unfinalizing of the interpretation.")
	@Key("CASES_UNFINAL_EXPLANATION_UNFINALIZING")
	String CASES_UNFINAL_EXPLANATION_UNFINALIZING();
	
	@DefaultMessage("Unfinal interpretation")
	@Key("CASES_UNFINAL_INTERPRETATION")
	String CASES_UNFINAL_INTERPRETATION();
	
	@DefaultMessage("Unfinal failed")
	@Key("CASES_UNFINAL_RESULT_FAILED")
	String CASES_UNFINAL_RESULT_FAILED();
	
	@DefaultMessage("Unfinal succeeded")
	@Key("CASES_UNFINAL_RESULT_SUCCEEDED")
	String CASES_UNFINAL_RESULT_SUCCEEDED();
	
	@DefaultMessage("No object filter set")
	@Key("CASES_VIEWOBJS_NO_OBJ_FILTER_SET")
	String CASES_VIEWOBJS_NO_OBJ_FILTER_SET();

}
