package com.calretro.pacs.modules.gwt.localize.shared;

import com.google.gwt.i18n.client.LocalizableResource;

/**
 * Localized UI messages. The accessors declared here return the text for
 * one button each.
 */
public interface Messages extends com.google.gwt.i18n.client.Messages {

  /**
   * Lookup in the locale property files uses the string in the Key annotation, not the method
   * name. Renaming an accessor alone keeps existing translations. Changing a Key string leaves
   * every translation under the old key unused, and the DefaultMessage text is shown instead. Keep
   * each Key unique within this interface.
   */
  @DefaultMessage("Exit")
  @LocalizableResource.Key("BUTTON_EXIT")
  String BUTTON_EXIT();

  @DefaultMessage("Remove")
  @LocalizableResource.Key("BUTTON_REMOVE")
  String BUTTON_REMOVE();

  @DefaultMessage("Edit")
  @LocalizableResource.Key("BUTTON_EDIT")
  String BUTTON_EDIT();
  
  @DefaultMessage("Edit Report")
  @LocalizableResource.Key("BUTTON_EDIT_REPORT")
  String BUTTON_EDIT_REPORT();

  @DefaultMessage("Details")
  @LocalizableResource.Key("BUTTON_DETAILS")
  String BUTTON_DETAILS();
  
  @DefaultMessage("Delete")
  @LocalizableResource.Key("BUTTON_DELETE")
  String BUTTON_DELETE();
  
  @DefaultMessage("More")
  @LocalizableResource.Key("BUTTON_MORE")
  String BUTTON_MORE();
  
  @DefaultMessage("More Fields...")
  @LocalizableResource.Key("BUTTON_MORE_FIELDS")
  String BUTTON_MORE_FIELDS();
  
  @DefaultMessage("Recover")
  @LocalizableResource.Key("BUTTON_RECOVER")
  String BUTTON_RECOVER();
  
  @DefaultMessage("Recollect")
  @LocalizableResource.Key("BUTTON_RECOLLECT")
  String BUTTON_RECOLLECT();
  
  @DefaultMessage("Finish")
  @LocalizableResource.Key("BUTTON_FINISH")
  String BUTTON_FINISH();

  @DefaultMessage("Edit Fields")
  @LocalizableResource.Key("BUTTON_EDIT_FIELDS")
  String BUTTON_EDIT_FIELDS();

  /**
   * GWT Messages parses default texts with MessageFormat-style rules. A single quote must be
   * written as two quotes, and a brace starts an argument placeholder. None of these accessors
   * take arguments, so literal braces in a new default would break code generation.
   */
  @DefaultMessage("Save")
  @LocalizableResource.Key("BUTTON_SAVE")
  String BUTTON_SAVE();
  
  /**
   * The ampersand is plain text in the returned String, and nothing here escapes it. Any escaping
   * needed for HTML is up to the widget that displays the string.
   */
  @DefaultMessage("Save & Prev")
  @LocalizableResource.Key("BUTTON_SAVE_PREV")
  String BUTTON_SAVE_PREV();
  
  @DefaultMessage("Previous")
  @LocalizableResource.Key("BUTTON_PREVIOUS")
  String BUTTON_PREVIOUS();
  
  /**
   * Keys ending in _TITLE hold a longer phrase next to a shorter label key, for example "Previous"
   * here and "Go to previous" above. Edit them as a pair so the two texts keep describing the same
   * action.
   */
  @DefaultMessage("Go to previous")
  @LocalizableResource.Key("BUTTON_PREVIOUS_TITLE")
  String BUTTON_PREVIOUS_TITLE();
  
  @DefaultMessage("Save & Next")
  @LocalizableResource.Key("BUTTON_SAVE_NEXT")
  String BUTTON_SAVE_NEXT();
  
  @DefaultMessage("Save and Edit Next")
  @LocalizableResource.Key("BUTTON_SAVE_NEXT_TITLE")
  String BUTTON_SAVE_NEXT_TITLE();
  
  @DefaultMessage("Save & New")
  @LocalizableResource.Key("BUTTON_SAVE_NEW")
  String BUTTON_SAVE_NEW();
  
  @DefaultMessage("Save All")
  @LocalizableResource.Key("BUTTON_SAVE_ALL")
  String BUTTON_SAVE_ALL();
  
  @DefaultMessage("Save As...")
  @LocalizableResource.Key("BUTTON_SAVE_AS")
  String BUTTON_SAVE_AS();

  @DefaultMessage("Next")
  @LocalizableResource.Key("BUTTON_NEXT")
  String BUTTON_NEXT();
  
  @DefaultMessage("Go to next")
  @LocalizableResource.Key("BUTTON_NEXT_TITLE")
  String BUTTON_NEXT_TITLE();

  @DefaultMessage("Save & Clone")
  @LocalizableResource.Key("BUTTON_SAVE_CLONE")
  String BUTTON_SAVE_CLONE();
  
  @DefaultMessage("Save & Schedule")
  @LocalizableResource.Key("BUTTON_SAVE_SCHEDULE")
  String BUTTON_SAVE_SCHEDULE();
  
  @DefaultMessage("Save & Upload")
  @LocalizableResource.Key("BUTTON_SAVE_UPLOAD")
  String BUTTON_SAVE_UPLOAD();

  @DefaultMessage("Save & Order")
  @LocalizableResource.Key("BUTTON_SAVE_ORDER")
  String BUTTON_SAVE_ORDER();
  
  @DefaultMessage("Save and create order")
  @LocalizableResource.Key("BUTTON_SAVE_ORDER_TITLE")
  String BUTTON_SAVE_ORDER_TITLE();

  @DefaultMessage("Save & Restart")
  @LocalizableResource.Key("BUTTON_SAVE_RESTART")
  String BUTTON_SAVE_RESTART();
  
  @DefaultMessage("Save & Scan")
  @LocalizableResource.Key("BUTTON_SAVE_SCAN")
  String BUTTON_SAVE_SCAN();
  
  @DefaultMessage("Confirm")
  @LocalizableResource.Key("BUTTON_CONFIRM")
  String BUTTON_CONFIRM();
  
  @DefaultMessage("Go")
  @LocalizableResource.Key("BUTTON_GO")
  String BUTTON_GO();
  
  /**
   * BAPPROVAL is the key's own spelling. Keep it exactly as written, because locale files must use
   * the identical key.
   */
  @DefaultMessage("Finish batch approval")
  @LocalizableResource.Key("BUTTON_FINISH_BAPPROVAL_TITLE")
  String BUTTON_FINISH_BAPPROVAL_TITLE();
  
  @DefaultMessage("Copy")
  @LocalizableResource.Key("BUTTON_COPY")
  String BUTTON_COPY();
  
  @DefaultMessage("Recover inconsistencies")
  @LocalizableResource.Key("BUTTON_RECOVER_TITLE")
  String BUTTON_RECOVER_TITLE();
  
  @DefaultMessage("Proceed anyway")
  @LocalizableResource.Key("BUTTON_PROCEED_TITLE")
  String BUTTON_PROCEED_TITLE();
  
  @DefaultMessage("Erase Medium")
  @LocalizableResource.Key("BUTTON_ERASE_MEDIUM")
  String BUTTON_ERASE_MEDIUM();
  
  @DefaultMessage("Proceed")
  @LocalizableResource.Key("BUTTON_PROCEED")
  String BUTTON_PROCEED();
  
  @DefaultMessage("Import")
  @LocalizableResource.Key("BUTTON_IMPORT")
  String BUTTON_IMPORT();
  
  @DefaultMessage("Export to CD")
  @LocalizableResource.Key("BUTTON_EXPORT_TO_CD")
  String BUTTON_EXPORT_TO_CD();

  @DefaultMessage("Export")
  @LocalizableResource.Key("BUTTON_EXPORT")
  String BUTTON_EXPORT();
  
  @DefaultMessage("Export Raw")
  @LocalizableResource.Key("BUTTON_EXPORT_RAW")
  String BUTTON_EXPORT_RAW();
  
  @DefaultMessage("Get ISO File")
  @LocalizableResource.Key("BUTTON_GET_ISO_FILE")
  String BUTTON_GET_ISO_FILE();
  
  @DefaultMessage("Refresh")
  @LocalizableResource.Key("BUTTON_REFRESH")
  String BUTTON_REFRESH();
  
  @DefaultMessage("Collapse all")
  @LocalizableResource.Key("BUTTON_COLLAPSE_ALL")
  String BUTTON_COLLAPSE_ALL();
  
  @DefaultMessage("Expand all")
  @LocalizableResource.Key("BUTTON_EXPAND_ALL")
  String BUTTON_EXPAND_ALL();
    
  @DefaultMessage("Done")
  @LocalizableResource.Key("BUTTON_DONE")
  String BUTTON_DONE();
    
  @DefaultMessage("Move")
  @LocalizableResource.Key("BUTTON_MOVE")
  String BUTTON_MOVE();

  @DefaultMessage("Merge")
  @LocalizableResource.Key("BUTTON_MERGE")
  String BUTTON_MERGE();

  @DefaultMessage("Replace")
  @LocalizableResource.Key("BUTTON_REPLACE")
  String BUTTON_REPLACE();

  @DefaultMessage("Decline")
  @LocalizableResource.Key("BUTTON_DECLINE")
  String BUTTON_DECLINE();

  @DefaultMessage("Dictate")
  @LocalizableResource.Key("BUTTON_DICTATE")
  String BUTTON_DICTATE();
  
  @DefaultMessage("Dictate Report")
  @LocalizableResource.Key("BUTTON_DICTATE_TITLE")
  String BUTTON_DICTATE_TITLE();
  
  @DefaultMessage("Dictate Report Disabled")
  @LocalizableResource.Key("BUTTON_DICTATE_DISABLED_TITLE")
  String BUTTON_DICTATE_DISABLED_TITLE();
  
  @DefaultMessage("Edit Report Disabled")
  @LocalizableResource.Key("BUTTON_EDIT_REPORT_DISABLED_TITLE")
  String BUTTON_EDIT_REPORT_DISABLED_TITLE();
  
  @DefaultMessage("Redictate")
  @LocalizableResource.Key("BUTTON_REDICTATE")
  String BUTTON_REDICTATE();
  
  @DefaultMessage("Fax")
  @LocalizableResource.Key("BUTTON_FAX")
  String BUTTON_FAX();
  
  @DefaultMessage("Fax Report")
  @LocalizableResource.Key("BUTTON_FAX_TITLE")
  String BUTTON_FAX_TITLE();
  
  @DefaultMessage("Fax Report Disabled")
  @LocalizableResource.Key("BUTTON_FAX_DISABLED_TITLE")
  String BUTTON_FAX_DISABLED_TITLE();

  @DefaultMessage("Filters")
  @LocalizableResource.Key("BUTTON_FILTERS")
  String BUTTON_FILTERS();
  
  @DefaultMessage("Edit Filters")
  @LocalizableResource.Key("BUTTON_EDIT_FILTERS")
  String BUTTON_EDIT_FILTERS();
  
  @DefaultMessage("Copy user data")
  @LocalizableResource.Key("BUTTON_COPY_USER_TITLE")
  String BUTTON_COPY_USER_TITLE();

  @DefaultMessage("Filter is Attached!")
  @LocalizableResource.Key("BUTTON_FILTER_ATTACHED")
  String BUTTON_FILTER_ATTACHED();
  
  @DefaultMessage("Reset")
  @LocalizableResource.Key("BUTTON_RESET")
  String BUTTON_RESET();
  
  @DefaultMessage("Reset form")
  @LocalizableResource.Key("BUTTON_RESET_FORM")
  String BUTTON_RESET_FORM();
  
  @DefaultMessage("View Study Details")
  @LocalizableResource.Key("BUTTON_DETAILS_TITLE")
  String BUTTON_DETAILS_TITLE();
  
  /**
   * The default matches BUTTON_EDIT_REPORT, yet the two keys are looked up independently. Changing
   * one default does not change the other.
   */
  @DefaultMessage("Edit Report")
  @LocalizableResource.Key("BUTTON_EDIT_TITLE")
  String BUTTON_EDIT_TITLE();
  
  @DefaultMessage("Close")
  @LocalizableResource.Key("BUTTON_CLOSE")
  String BUTTON_CLOSE();
  
  @DefaultMessage("Edit Study Disabled")
  @LocalizableResource.Key("BUTTON_EDIT_STUDY_DISABLED_TITLE")
  String BUTTON_EDIT_STUDY_DISABLED_TITLE();
  
  @DefaultMessage("Edit Study")
  @LocalizableResource.Key("BUTTON_EDIT_STUDY")
  String BUTTON_EDIT_STUDY();
  
  @DefaultMessage("Open")
  @LocalizableResource.Key("BUTTON_OPEN")
  String BUTTON_OPEN();
  
  @DefaultMessage("Open Study Disabled")
  @LocalizableResource.Key("BUTTON_OPEN_DISABLED")
  String BUTTON_OPEN_DISABLED();
  
  @DefaultMessage("Open Study")
  @LocalizableResource.Key("BUTTON_OPEN_TITLE")
  String BUTTON_OPEN_TITLE();
  
  /**
   * This default repeats the text of BUTTON_DELETE, but it is a separate key, so each locale may
   * word it differently. Merging the two accessors would take that freedom away from translators.
   */
  @DefaultMessage("Delete")
  @LocalizableResource.Key("BUTTON_DELETE_TITLE")
  String BUTTON_DELETE_TITLE();
  
  @DefaultMessage("Restore")
  @LocalizableResource.Key("BUTTON_RESTORE")
  String BUTTON_RESTORE();
  
  /**
   * The escape is resolved by the Java compiler before GWT reads the annotation, so the symbol is
   * part of the default text and the source file stays ASCII. Translations have to supply the
   * symbol themselves if they want it, because a locale entry replaces the whole string.
   */
  @DefaultMessage("\u25c0 Previous Study")
  @LocalizableResource.Key("BUTTON_PREVIOUS_STUDY")
  String BUTTON_PREVIOUS_STUDY();
  
  /**
   * Same escape rule as the previous study label. Keep both symbols consistent so the pair still
   * reads as a matching set in every locale.
   */
  @DefaultMessage("\u25b6 Next Study")
  @LocalizableResource.Key("BUTTON_NEXT_STUDY")
  String BUTTON_NEXT_STUDY();
  
  @DefaultMessage("Forward")
  @LocalizableResource.Key("BUTTON_FORWARD")
  String BUTTON_FORWARD();
  
  @DefaultMessage("See Progress")
  @LocalizableResource.Key("BUTTON_PROGRESS")
  String BUTTON_PROGRESS();
  
  @DefaultMessage("See the Progress of the Forward(s)")
  @LocalizableResource.Key("BUTTON_PROGRESS_TITLE")
  String BUTTON_PROGRESS_TITLE();
  
  @DefaultMessage("Configure")
  @LocalizableResource.Key("BUTTON_CONFIGURE")
  String BUTTON_CONFIGURE();
  
  @DefaultMessage("Preview")
  @LocalizableResource.Key("BUTTON_PREVIEW")
  String BUTTON_PREVIEW();
  
  @DefaultMessage("Preview objects to be purged")
  @LocalizableResource.Key("BUTTON_PREVIEW_DCDELETE_TITLE")
  String BUTTON_PREVIEW_DCDELETE_TITLE();
  
  @DefaultMessage("Retry")
  @LocalizableResource.Key("BUTTON_RETRY")
  String BUTTON_RETRY();
  
  @DefaultMessage("Clear cache")
  @LocalizableResource.Key("BUTTON_CLEAR_CACHE")
  String BUTTON_CLEAR_CACHE();
  
  @DefaultMessage("Ping")
  @LocalizableResource.Key("BUTTON_PING")
  String BUTTON_PING();
  
  @DefaultMessage("Ping Device")
  @LocalizableResource.Key("BUTTON_PING_TITLE")
  String BUTTON_PING_TITLE();
  
  @DefaultMessage("Restart")
  @LocalizableResource.Key("BUTTON_RESTART")
  String BUTTON_RESTART();
  
  @DefaultMessage("Continue select user data to copy")
  @LocalizableResource.Key("BUTTON_CONTINUE_COPY_TITLE")
  String BUTTON_CONTINUE_COPY_TITLE();
  
  @DefaultMessage("Go on with latest edit session")
  @LocalizableResource.Key("BUTTON_CONTINUE_LATEST_EDIT_TITLE")
  String BUTTON_CONTINUE_LATEST_EDIT_TITLE();
  
  @DefaultMessage("Continue")
  @LocalizableResource.Key("BUTTON_CONTINUE")
  String BUTTON_CONTINUE();

  @DefaultMessage("Delete Filter")
  @LocalizableResource.Key("BUTTON_DELETE_FILTER")
  String BUTTON_DELETE_FILTER();

  @DefaultMessage("Listen Dictation")
  @LocalizableResource.Key("BUTTON_LISTEN_DICTATION")
  String BUTTON_LISTEN_DICTATION();

  @DefaultMessage("Download")
  @LocalizableResource.Key("BUTTON_DOWNLOAD")
  String BUTTON_DOWNLOAD();

  @DefaultMessage("OK")
  @LocalizableResource.Key("BUTTON_OK")
  String BUTTON_OK();

  @DefaultMessage("Help")
  @LocalizableResource.Key("BUTTON_HELP")
  String BUTTON_HELP();

  @DefaultMessage("Show Syntax")
  @LocalizableResource.Key("BUTTON_HELP_SHOW_SYNTAX")
  String BUTTON_HELP_SHOW_SYNTAX();

  @DefaultMessage("New Report")
  @LocalizableResource.Key("BUTTON_NEW_REPORT")
  String BUTTON_NEW_REPORT();
  
  @DefaultMessage("Create and edit new XML")
  @LocalizableResource.Key("BUTTON_NEW_REPORT_TITLE")
  String BUTTON_NEW_REPORT_TITLE();

  @DefaultMessage("Clear")
  @LocalizableResource.Key("BUTTON_CLEAR")
  String BUTTON_CLEAR();

  @DefaultMessage("Delete saved list")
  @LocalizableResource.Key("BUTTON_DELETE_SAVED_LIST")
  String BUTTON_DELETE_SAVED_LIST();

  @DefaultMessage("Format")
  @LocalizableResource.Key("BUTTON_FORMAT")
  String BUTTON_FORMAT();

  @DefaultMessage("Hide")
  @LocalizableResource.Key("BUTTON_HIDE")
  String BUTTON_HIDE();

  @DefaultMessage("Hide previewed html")
  @LocalizableResource.Key("BUTTON_HIDE_PREVIEWED_HTML")
  String BUTTON_HIDE_PREVIEWED_HTML();

  @DefaultMessage("Print Friendly")
  @LocalizableResource.Key("BUTTON_PRINT_FRIENDLY")
  String BUTTON_PRINT_FRIENDLY();

  @DefaultMessage("Move study to the selected target HUB")
  @LocalizableResource.Key("BUTTON_MOVE_STUDY_HUB")
  String BUTTON_MOVE_STUDY_HUB();

  @DefaultMessage("")
  @LocalizableResource.Key("BUTTON_NULL")
  String BUTTON_NULL();

  @DefaultMessage("Delete Device")
  @LocalizableResource.Key("BUTTON_DELETE_DEVICE_TITLE")
  String BUTTON_DELETE_DEVICE_TITLE();

  @DefaultMessage("Delete object")
  @LocalizableResource.Key("BUTTON_DELETE_OBJECT_TITLE")
  String BUTTON_DELETE_OBJECT_TITLE();

  @DefaultMessage("Rename")
  @LocalizableResource.Key("BUTTON_RENAME")
  String BUTTON_RENAME();

  @DefaultMessage("Restart HL7")
  @LocalizableResource.Key("BUTTON_RESTART_HL7_TITLE")
  String BUTTON_RESTART_HL7_TITLE();
  
  @DefaultMessage("Color Legend")
  @LocalizableResource.Key("BUTTON_COLOR_LEGEND")
  String BUTTON_COLOR_LEGEND();
  
  @DefaultMessage("Delete report")
  @LocalizableResource.Key("BUTTON_DELETE_REPORTS_TITLE")
  String BUTTON_DELETE_REPORTS_TITLE();
  
}
