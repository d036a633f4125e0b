package com.calretro.pacs.modules.gwt.localize.shared;

/**
 * Localized message catalogue, including the case-related error and status
 * message lookups, such as batch report signing, burning, copying, deleting,
 * forwarding, merging and series deletion.
 */
public interface Messages extends com.google.gwt.i18n.client.Messages
{

  /**
   * Each singular message has a _PLURAL twin under its own key. The interface offers no
   * count-based selection, so the caller picks which one to show.
   */
  @DefaultMessage( "Cannot approve the following studies, because they are locked" )
  @Key("EXCEPTION_CASES_BATCHREPORTSIGN_NON_LOCKABLE_PLURAL")
  String EXCEPTION_CASES_BATCHREPORTSIGN_NON_LOCKABLE_PLURAL();

  @DefaultMessage( "Cannot approve the following study, because it doesn't contain a preliminary interpretation" )
  @Key("EXCEPTION_CASES_BATCHREPORTSIGN_NO_PRELIM_INTERP")
  String EXCEPTION_CASES_BATCHREPORTSIGN_NO_PRELIM_INTERP();

  @DefaultMessage( "Cannot approve the following studies, because they don't contain a preliminary interpretation" )
  @Key("EXCEPTION_CASES_BATCHREPORTSIGN_NO_PRELIM_INTERP_PLURAL")
  String EXCEPTION_CASES_BATCHREPORTSIGN_NO_PRELIM_INTERP_PLURAL();

  /**
   * Holds only a sentence fragment, so translations have to stay joinable with the text it is
   * shown beside.
   */
  @DefaultMessage( "or skip it" )
  @Key("EXCEPTION_CASES_BATCHREPORTSIGN_OR_SKIP")
  String EXCEPTION_CASES_BATCHREPORTSIGN_OR_SKIP();

  @DefaultMessage( "or skip them" )
  @Key("EXCEPTION_CASES_BATCHREPORTSIGN_OR_SKIP_PLURAL")
  String EXCEPTION_CASES_BATCHREPORTSIGN_OR_SKIP_PLURAL();

  @DefaultMessage( "Cannot approve the following study, because it is marked read-only" )
  @Key("EXCEPTION_CASES_BATCHREPORTSIGN_READ_ONLY")
  String EXCEPTION_CASES_BATCHREPORTSIGN_READ_ONLY();

  @DefaultMessage( "Cannot approve the following studies, because they are marked read-only" )
  @Key("EXCEPTION_CASES_BATCHREPORTSIGN_READ_ONLY_PLURAL")
  String EXCEPTION_CASES_BATCHREPORTSIGN_READ_ONLY_PLURAL();

  @DefaultMessage( "At least one study should be selected." )
  @Key("EXCEPTION_CASES_BATCHREPORTSIGN_SELECT_STUDY")
  String EXCEPTION_CASES_BATCHREPORTSIGN_SELECT_STUDY();

  @DefaultMessage( "CD Creation Error" )
  @Key("EXCEPTION_CASES_BURN_ERROR_TITLE")
  String EXCEPTION_CASES_BURN_ERROR_TITLE();

  @DefaultMessage( "There is no license for creating DICOM CD/DVD" )
  @Key("EXCEPTION_CASES_BURN_NO_LICENSE")
  String EXCEPTION_CASES_BURN_NO_LICENSE();

  @DefaultMessage( "You don't have permission to create DICOM CD/DVD" )
  @Key("EXCEPTION_CASES_BURN_NO_RIGHTS")
  String EXCEPTION_CASES_BURN_NO_RIGHTS();

  @DefaultMessage( "The study highlighted in red could not be exported" )
  @Key("EXCEPTION_CASES_BURN_UNFORWARDABLE")
  String EXCEPTION_CASES_BURN_UNFORWARDABLE();

  @DefaultMessage( "The studies highlighted in red could not be exported" )
  @Key("EXCEPTION_CASES_BURN_UNFORWARDABLE_PLURAL")
  String EXCEPTION_CASES_BURN_UNFORWARDABLE_PLURAL();

  /**
   * The text carries HTML tags, so it reads as intended only where it is rendered as HTML.
   * Anywhere else the tags show up literally.
   */
  @DefaultMessage( "Can't lock the study on the owner server.<P>Try later, please." )
  @Key("EXCEPTION_CASES_CANT_LOCK_STUDY")
  String EXCEPTION_CASES_CANT_LOCK_STUDY();

  /**
   * Ends mid-sentence, so the reason has to follow it, and translations must keep that word order
   * workable.
   */
  @DefaultMessage( "Can not split study because" )
  @Key("EXCEPTION_CASES_CANT_SPLIT_BECAUSE")
  String EXCEPTION_CASES_CANT_SPLIT_BECAUSE();

  @DefaultMessage( "Copy Error" )
  @Key("EXCEPTION_CASES_COPY_ERROR_TITLE")
  String EXCEPTION_CASES_COPY_ERROR_TITLE();

  @DefaultMessage( "You don't have permission to copy studies" )
  @Key("EXCEPTION_CASES_COPY_NO_RIGHTS")
  String EXCEPTION_CASES_COPY_NO_RIGHTS();

  @DefaultMessage( "Delete Error" )
  @Key("EXCEPTION_CASES_DELETE_ERROR_TITLE")
  String EXCEPTION_CASES_DELETE_ERROR_TITLE();

  @DefaultMessage( "You don't have permission to delete studies" )
  @Key("EXCEPTION_CASES_DELETE_NO_RIGHTS")
  String EXCEPTION_CASES_DELETE_NO_RIGHTS();

  @DefaultMessage( "The study highlighted in red could not be deleted" )
  @Key("EXCEPTION_CASES_DELETE_UNDELETABLE")
  String EXCEPTION_CASES_DELETE_UNDELETABLE();

  @DefaultMessage( "The studies highlighted in red could not be deleted" )
  @Key("EXCEPTION_CASES_DELETE_UNDELETABLE_PLURAL")
  String EXCEPTION_CASES_DELETE_UNDELETABLE_PLURAL();

  @DefaultMessage( "An error occurred while deleting the object" )
  @Key("EXCEPTION_CASES_DELOBJECT_AN_ERROR_OCURRED")
  String EXCEPTION_CASES_DELOBJECT_AN_ERROR_OCURRED();

  @DefaultMessage( "You have no rights to delete object" )
  @Key("EXCEPTION_CASES_DELOBJECT_NO_RIGHTS")
  String EXCEPTION_CASES_DELOBJECT_NO_RIGHTS();

  @DefaultMessage( "Object not found" )
  @Key("EXCEPTION_CASES_DELOBJECT_OBJ_NOT_FOUND")
  String EXCEPTION_CASES_DELOBJECT_OBJ_NOT_FOUND();

  @DefaultMessage( "Detaching shortcut completed" )
  @Key("EXCEPTION_CASES_DETACH_SHORTCUT_COMPLETED")
  String EXCEPTION_CASES_DETACH_SHORTCUT_COMPLETED();

  @DefaultMessage( "Detach completed" )
  @Key("EXCEPTION_CASES_DETACH_SHORTCUT_COMPLETED_TITLE")
  String EXCEPTION_CASES_DETACH_SHORTCUT_COMPLETED_TITLE();

  /**
   * The \n is a Java escape that puts a real line break into the string. Whether that break shows
   * depends on the widget displaying it.
   */
  @DefaultMessage( "Detaching a shortcut will create a full copy of the study allocating system resources.\nDo you want to proceed?" )
  @Key("EXCEPTION_CASES_DETACH_SHORTCUT_CONFIRM_MESSAGE")
  String EXCEPTION_CASES_DETACH_SHORTCUT_CONFIRM_MESSAGE();

  @DefaultMessage( "Detach Shortcut Error" )
  @Key("EXCEPTION_CASES_DETACH_SHORTCUT_ERROR_TITLE")
  String EXCEPTION_CASES_DETACH_SHORTCUT_ERROR_TITLE();

  @DefaultMessage( "An error occurred while detaching shortcut(s)" )
  @Key("EXCEPTION_CASES_DETACH_SHORTCUT_FAILED")
  String EXCEPTION_CASES_DETACH_SHORTCUT_FAILED();

  @DefaultMessage( "The entry highlighted in red is not shortcut" )
  @Key("EXCEPTION_CASES_DETACH_SHORTCUT_NOT_SHORTCUT")
  String EXCEPTION_CASES_DETACH_SHORTCUT_NOT_SHORTCUT();

  @DefaultMessage( "You don't have permission to detach shortcuts" )
  @Key("EXCEPTION_CASES_DETACH_SHORTCUT_NO_RIGHTS")
  String EXCEPTION_CASES_DETACH_SHORTCUT_NO_RIGHTS();

  @DefaultMessage( "No shortcuts selected for detach" )
  @Key("EXCEPTION_CASES_DETACH_SHORTCUT_NO_STUDIES")
  String EXCEPTION_CASES_DETACH_SHORTCUT_NO_STUDIES();

  /**
   * p0 fills {0} in the main sentence and p1 fills {1} inside the smaller font. Both go in with
   * HTML markup around them.
   */
  @DefaultMessage( "Can't edit study of {0}.<BR><font size=-1>({1})</font><p> Editing this study is disabled on this server." )
  @Key("EXCEPTION_CASES_EDIT_CANT_EDIT_STUDY_DISABLED")
  String EXCEPTION_CASES_EDIT_CANT_EDIT_STUDY_DISABLED( String p0, String p1 );

  @DefaultMessage( "Another order exists with the same patient name within 1 minute" )
  @Key("EXCEPTION_CASES_EDIT_DUPLICATE_ORDER")
  String EXCEPTION_CASES_EDIT_DUPLICATE_ORDER();

  @DefaultMessage( "Edit error" )
  @Key("EXCEPTION_CASES_EDIT_ERROR")
  String EXCEPTION_CASES_EDIT_ERROR();

  @DefaultMessage( "Status changed backwards" )
  @Key("EXCEPTION_CASES_EDIT_STATUS_BACKWARDS")
  String EXCEPTION_CASES_EDIT_STATUS_BACKWARDS();

  @DefaultMessage( "unknown operation" )
  @Key("EXCEPTION_CASES_FOLDEROP_UNKNOWN_OPER")
  String EXCEPTION_CASES_FOLDEROP_UNKNOWN_OPER();

  @DefaultMessage( "The folder is not empty. Do you really want to delete it?" )
  @Key("EXCEPTION_CASES_FOLDERS_NOT_EMPTY")
  String EXCEPTION_CASES_FOLDERS_NOT_EMPTY();

  /**
   * The count comes in as a String, so number formatting is left to the caller, and the
   * surrounding words are the same for every count.
   */
  @DefaultMessage( "The folder is not empty, it contains {0} studies. Do you really want to delete it?" )
  @Key("EXCEPTION_CASES_FOLDERS_NOT_EMPTY_NEW")
  String EXCEPTION_CASES_FOLDERS_NOT_EMPTY_NEW( String p0 );

  /**
   * p0 and p1 appear in that order in the English text, and a translation may reorder {0} and {1}
   * freely.
   */
  @DefaultMessage( "Sorry {0}, you don't have the the rights to access folders of {1}!" )
  @Key("EXCEPTION_CASES_FOLDERS_NO_RIGHTS")
  String EXCEPTION_CASES_FOLDERS_NO_RIGHTS( String p0, String p1 );

  @DefaultMessage( "You don't have permission to forward studies" )
  @Key("EXCEPTION_CASES_FORWARD_NO_RIGHTS")
  String EXCEPTION_CASES_FORWARD_NO_RIGHTS();

  @DefaultMessage( "Forward Error" )
  @Key("EXCEPTION_CASES_FORWARD_NO_RIGHTS_TITLE")
  String EXCEPTION_CASES_FORWARD_NO_RIGHTS_TITLE();

  @DefaultMessage( "No studies selected for forward operation" )
  @Key("EXCEPTION_CASES_FORWARD_NO_STUDIES")
  String EXCEPTION_CASES_FORWARD_NO_STUDIES();

  @DefaultMessage( "No target device has been selected" )
  @Key("EXCEPTION_CASES_FORWARD_NO_TARGET")
  String EXCEPTION_CASES_FORWARD_NO_TARGET();

  @DefaultMessage( "Forward Operation Error" )
  @Key("EXCEPTION_CASES_FORWARD_OP_ERROR_TITLE")
  String EXCEPTION_CASES_FORWARD_OP_ERROR_TITLE();

  @DefaultMessage( "The study highlighted in red could not be forwarded" )
  @Key("EXCEPTION_CASES_FORWARD_UNFORWARDABLE")
  String EXCEPTION_CASES_FORWARD_UNFORWARDABLE();

  @DefaultMessage( "The following studies can not be forwarded" )
  @Key("EXCEPTION_CASES_FORWARD_UNFORWARDABLE_PLURAL")
  String EXCEPTION_CASES_FORWARD_UNFORWARDABLE_PLURAL();

  /**
   * In this message format a pair of apostrophes quotes literal text. The quoted ^ is output as
   * plain text, and the quotes themselves are consumed.
   */
  @DefaultMessage( "{0} parts should not contain '^' character(s)." )
  @Key("EXCEPTION_CASES_INVALID_CHARACTERS")
  String EXCEPTION_CASES_INVALID_CHARACTERS( String p0 );

  @DefaultMessage( "Forwarding {0} to folder failed" )
  @Key("EXCEPTION_CASES_LINK_FOLDERCREATION_FAILED")
  String EXCEPTION_CASES_LINK_FOLDERCREATION_FAILED( String p0 );

  @DefaultMessage( "Lock unavailable" )
  @Key("EXCEPTION_CASES_LOCK_UNAVAILABLE")
  String EXCEPTION_CASES_LOCK_UNAVAILABLE();

  @DefaultMessage( "At least two studies should be selected" )
  @Key("EXCEPTION_CASES_MERGE_AT_LEAST_TWO")
  String EXCEPTION_CASES_MERGE_AT_LEAST_TWO();

  /**
   * This key's spelling is what locale property files match, so changing it drops any existing
   * translations for it. The same holds for every key below with an unusual spelling.
   */
  @DefaultMessage( "Merging error" )
  @Key("EXCEPTION_CASES_MERGE_MERGINT_ERROR")
  String EXCEPTION_CASES_MERGE_MERGINT_ERROR();

  @DefaultMessage( "Sorry {0}, you don't have the access rights to merge studies." )
  @Key("EXCEPTION_CASES_MERGE_NO_RIGHTS")
  String EXCEPTION_CASES_MERGE_NO_RIGHTS( String p0 );

  /**
   * The default text ends in a tab character, which becomes part of the returned message.
   */
  @DefaultMessage( "You have no right to merge these studies	" )
  @Key("EXCEPTION_CASES_MERGE_NO_RIGHT_THESE_STUDIES")
  String EXCEPTION_CASES_MERGE_NO_RIGHT_THESE_STUDIES();

  @DefaultMessage( "Selected studies can not be merged because the studies reside on different servers." )
  @Key("EXCEPTION_CASES_MERGE_STUDIES_DIFFERENTE_SERVERS")
  String EXCEPTION_CASES_MERGE_STUDIES_DIFFERENTE_SERVERS();

  /**
   * p0 is the field label inserted at the front of the sentence, so translations can move {0}
   * wherever their grammar needs it.
   */
  @DefaultMessage( "{0} should not be empty." )
  @Key("EXCEPTION_CASES_NOT_EMPTY")
  String EXCEPTION_CASES_NOT_EMPTY( String p0 );

  @DefaultMessage( "No such study" )
  @Key("EXCEPTION_CASES_NO_SUCH_STUDY")
  String EXCEPTION_CASES_NO_SUCH_STUDY();

  @DefaultMessage( "No such study series" )
  @Key("EXCEPTION_CASES_NO_SUCH_STUDY_SERIES")
  String EXCEPTION_CASES_NO_SUCH_STUDY_SERIES();

  @DefaultMessage( "You should specify at least two order groups to merge!" )
  @Key("EXCEPTION_CASES_ORDERS_MERGE")
  String EXCEPTION_CASES_ORDERS_MERGE();

  @DefaultMessage( "Merging order groups finished with error(s)" )
  @Key("EXCEPTION_CASES_ORDERS_MERGE_GROUP_ERROR")
  String EXCEPTION_CASES_ORDERS_MERGE_GROUP_ERROR();

  @DefaultMessage( "Merging order groups finished successfully" )
  @Key("EXCEPTION_CASES_ORDERS_MERGE_GROUP_SUCCESSFUL")
  String EXCEPTION_CASES_ORDERS_MERGE_GROUP_SUCCESSFUL();

  @DefaultMessage( "Merge error" )
  @Key("EXCEPTION_CASES_ORDERS_MERGE_TITLE")
  String EXCEPTION_CASES_ORDERS_MERGE_TITLE();

  @DefaultMessage( "Sorry {0} you don't have the rights to access this page" )
  @Key("EXCEPTION_CASES_ORDERS_NO_RIGHTS")
  String EXCEPTION_CASES_ORDERS_NO_RIGHTS( String p0 );

  @DefaultMessage( "Access Error" )
  @Key("EXCEPTION_CASES_ORDERS_NO_RIGHTS_TITLE")
  String EXCEPTION_CASES_ORDERS_NO_RIGHTS_TITLE();

  @DefaultMessage( "Splitting order group finished with error(s)" )
  @Key("EXCEPTION_CASES_ORDERS_SPLIT_GROUP_ERROR")
  String EXCEPTION_CASES_ORDERS_SPLIT_GROUP_ERROR();

  @DefaultMessage( "Splitting order group finished successfully" )
  @Key("EXCEPTION_CASES_ORDERS_SPLIT_GROUP_SUCCESSFUL")
  String EXCEPTION_CASES_ORDERS_SPLIT_GROUP_SUCCESSFUL();

  @DefaultMessage( "No prefetch license." )
  @Key("EXCEPTION_CASES_PREFETCH_LICENSE")
  String EXCEPTION_CASES_PREFETCH_LICENSE();

  @DefaultMessage( "An error occurred while reading report" )
  @Key("EXCEPTION_CASES_RV_READ_REPORT")
  String EXCEPTION_CASES_RV_READ_REPORT();

  @DefaultMessage( "Error reading report" )
  @Key("EXCEPTION_CASES_RV_READ_REPORT_TITLE")
  String EXCEPTION_CASES_RV_READ_REPORT_TITLE();

  @DefaultMessage( "Report Error" )
  @Key("EXCEPTION_CASES_RV_REPORT_ERROR")
  String EXCEPTION_CASES_RV_REPORT_ERROR();

  @DefaultMessage( "An error occurred while deleting series" )
  @Key("EXCEPTION_CASES_SERIESDELETE_ERROR_DELETE")
  String EXCEPTION_CASES_SERIESDELETE_ERROR_DELETE();

  /**
   * The <br /> tag splits the text into two lines only when it is rendered as HTML.
   */
  @DefaultMessage( "Attempting to delete the study's last objects.<br />Please delete the study instead." )
  @Key("EXCEPTION_CASES_SERIESDELETE_ERROR_DELETE_LAST_OBJECTS")
  String EXCEPTION_CASES_SERIESDELETE_ERROR_DELETE_LAST_OBJECTS();

  @DefaultMessage( "Sorry {0}, you don't have the access rights to delete series." )
  @Key("EXCEPTION_CASES_SERIESDELETE_NO_RIGHTS")
  String EXCEPTION_CASES_SERIESDELETE_NO_RIGHTS( String p0 );

  @DefaultMessage( "No such series" )
  @Key("EXCEPTION_CASES_SERIESDELETE_NO_SUCH_SERIES")
  String EXCEPTION_CASES_SERIESDELETE_NO_SUCH_SERIES();

  @DefaultMessage( "An SQL error occurred while deleting series" )
  @Key("EXCEPTION_CASES_SERIESDELETE_SQL_ERROR_DELETE")
  String EXCEPTION_CASES_SERIESDELETE_SQL_ERROR_DELETE();

  /**
   * The <BR> tag puts the outcome on its own line only when the text is rendered as HTML.
   */
  @DefaultMessage( "Study lock has been lost. <BR>Series has not been deleted." )
  @Key("EXCEPTION_CASES_SERIESDELETE_STUDY_LOCK_LOST")
  String EXCEPTION_CASES_SERIESDELETE_STUDY_LOCK_LOST();
}
