package com.calretro.pacs.modules.gwt.localize.shared;

import com.google.gwt.i18n.client.LocalizableResource;

/**
 * Localized message lookups, here for the DICOM toolbox, layout XML toolbox and splitter messages.
 */
public interface Messages extends com.google.gwt.i18n.client.Messages {

@DefaultMessage("Preceding Global DICOM mapping")
@LocalizableResource.Key("JSPUTIL_DICOMTOOLBOX_PRECEDING_GLOBAL_DICOM_MAPPING")
String JSPUTIL_DICOMTOOLBOX_PRECEDING_GLOBAL_DICOM_MAPPING();

@DefaultMessage("Preceding Outbound Global Data Coercion Rules")
@LocalizableResource.Key("JSPUTIL_DICOMTOOLBOX_PRECEDING_OUT_GLOBAL_DATA_COERCION_RULES")
String JSPUTIL_DICOMTOOLBOX_PRECEDING_OUT_GLOBAL_DATA_COERCION_RULES();

@DefaultMessage("Propagate")
@LocalizableResource.Key("JSPUTIL_DICOMTOOLBOX_PROPAGATE")
String JSPUTIL_DICOMTOOLBOX_PROPAGATE();

@DefaultMessage("Propagate Permanent Delete Requests")
@LocalizableResource.Key("JSPUTIL_DICOMTOOLBOX_PROPAGATE_PERMANENT_DELETE")
String JSPUTIL_DICOMTOOLBOX_PROPAGATE_PERMANENT_DELETE();

@DefaultMessage("Backup Only")
@LocalizableResource.Key("JSPUTIL_DICOMTOOLBOX_PROPAGATE_PERMANENT_DELETE_BACKUP_ONLY")
String JSPUTIL_DICOMTOOLBOX_PROPAGATE_PERMANENT_DELETE_BACKUP_ONLY();

@DefaultMessage("PROPERTY")
@LocalizableResource.Key("JSPUTIL_DICOMTOOLBOX_PROPERTY")
String JSPUTIL_DICOMTOOLBOX_PROPERTY();

@DefaultMessage("Query/Retrieve limit")
@LocalizableResource.Key("JSPUTIL_DICOMTOOLBOX_QUERY_RETRIEVE_LIMIT")
String JSPUTIL_DICOMTOOLBOX_QUERY_RETRIEVE_LIMIT();

@DefaultMessage("Receive timeout")
@LocalizableResource.Key("JSPUTIL_DICOMTOOLBOX_RECEIVE_TIMEOUT")
String JSPUTIL_DICOMTOOLBOX_RECEIVE_TIMEOUT();

/**
 * The key omits a word that the default text contains. Translators see the key, so the full
 * wording comes only from this default.
 */
@DefaultMessage("Recollect Dotcom Info")
@LocalizableResource.Key("JSPUTIL_DICOMTOOLBOX_RECOLLECT_INFO")
String JSPUTIL_DICOMTOOLBOX_RECOLLECT_INFO();

@DefaultMessage("Reconfigure order workflow")
@LocalizableResource.Key("JSPUTIL_DICOMTOOLBOX_RECONFIGURE_ORDER_WORKFLOW")
String JSPUTIL_DICOMTOOLBOX_RECONFIGURE_ORDER_WORKFLOW();

@DefaultMessage("Reconfigure report workflow")
@LocalizableResource.Key("JSPUTIL_DICOMTOOLBOX_RECONFIGURE_REPORT_WORKFLOW")
String JSPUTIL_DICOMTOOLBOX_RECONFIGURE_REPORT_WORKFLOW();

@DefaultMessage("Redirection settings")
@LocalizableResource.Key("JSPUTIL_DICOMTOOLBOX_REDIRECTION_SETTINGS")
String JSPUTIL_DICOMTOOLBOX_REDIRECTION_SETTINGS();

@DefaultMessage("URL to be used in redirection")
@LocalizableResource.Key("JSPUTIL_DICOMTOOLBOX_REDIRECTION_URL")
String JSPUTIL_DICOMTOOLBOX_REDIRECTION_URL();

@DefaultMessage("Remove private tags")
@LocalizableResource.Key("JSPUTIL_DICOMTOOLBOX_REMOVE_PRIVATE_TAGS")
String JSPUTIL_DICOMTOOLBOX_REMOVE_PRIVATE_TAGS();

@DefaultMessage("Restart HL7")
@LocalizableResource.Key("JSPUTIL_DICOMTOOLBOX_RESTART_HL7")
String JSPUTIL_DICOMTOOLBOX_RESTART_HL7();

@DefaultMessage("Restart Replicator Service")
@LocalizableResource.Key("JSPUTIL_DICOMTOOLBOX_RESTART_REPLICATOR")
String JSPUTIL_DICOMTOOLBOX_RESTART_REPLICATOR();

@DefaultMessage("Restart Dicom Server")
@LocalizableResource.Key("JSPUTIL_DICOMTOOLBOX_RESTART_SERVER")
String JSPUTIL_DICOMTOOLBOX_RESTART_SERVER();

@DefaultMessage("Restart Task Manager")
@LocalizableResource.Key("JSPUTIL_DICOMTOOLBOX_RESTART_TASK_MANAGER")
String JSPUTIL_DICOMTOOLBOX_RESTART_TASK_MANAGER();

@DefaultMessage("Sending updates")
@LocalizableResource.Key("JSPUTIL_DICOMTOOLBOX_SENDING_UPDATES")
String JSPUTIL_DICOMTOOLBOX_SENDING_UPDATES();

@DefaultMessage("Send timeout")
@LocalizableResource.Key("JSPUTIL_DICOMTOOLBOX_SEND_TIMEOUT")
String JSPUTIL_DICOMTOOLBOX_SEND_TIMEOUT();

@DefaultMessage("Storescu flag")
@LocalizableResource.Key("JSPUTIL_DICOMTOOLBOX_STORESCU_FLAG")
String JSPUTIL_DICOMTOOLBOX_STORESCU_FLAG();

@DefaultMessage("Supported Storage SOP Classes")
@LocalizableResource.Key("JSPUTIL_DICOMTOOLBOX_SUPPORTED_STORAGE_SOP_CLASSES")
String JSPUTIL_DICOMTOOLBOX_SUPPORTED_STORAGE_SOP_CLASSES();

@DefaultMessage("SYSTEM SETTINGS")
@LocalizableResource.Key("JSPUTIL_DICOMTOOLBOX_SYSTEM_SETTINGS")
String JSPUTIL_DICOMTOOLBOX_SYSTEM_SETTINGS();

@DefaultMessage("Time Zone")
@LocalizableResource.Key("JSPUTIL_DICOMTOOLBOX_TIME_ZONE")
String JSPUTIL_DICOMTOOLBOX_TIME_ZONE();

@DefaultMessage("Trailing Inbound Global Data Coercion Rules")
@LocalizableResource.Key("JSPUTIL_DICOMTOOLBOX_TRAILING_GLOBAL_DATA_COERCION_RULES")
String JSPUTIL_DICOMTOOLBOX_TRAILING_GLOBAL_DATA_COERCION_RULES();

@DefaultMessage("Trailing Global DICOM mapping")
@LocalizableResource.Key("JSPUTIL_DICOMTOOLBOX_TRAILING_GLOBAL_DICOM_MAPPING")
String JSPUTIL_DICOMTOOLBOX_TRAILING_GLOBAL_DICOM_MAPPING();

@DefaultMessage("Trailing Outbound Global Data Coercion Rules")
@LocalizableResource.Key("JSPUTIL_DICOMTOOLBOX_TRAILING_OUT_GLOBAL_DATA_COERCION_RULES")
String JSPUTIL_DICOMTOOLBOX_TRAILING_OUT_GLOBAL_DATA_COERCION_RULES();

@DefaultMessage("Trailing Viewer Global Data Coercion Rules")
@LocalizableResource.Key("JSPUTIL_DICOMTOOLBOX_TRAILING_VIEWER_GLOBAL_DATA_COERCION_RULES")
String JSPUTIL_DICOMTOOLBOX_TRAILING_VIEWER_GLOBAL_DATA_COERCION_RULES();

@DefaultMessage("Trailing Viewer Global DICOM mapping")
@LocalizableResource.Key("JSPUTIL_DICOMTOOLBOX_TRAILING_VIEWER_GLOBAL_DICOM_MAPPING")
String JSPUTIL_DICOMTOOLBOX_TRAILING_VIEWER_GLOBAL_DICOM_MAPPING();

@DefaultMessage("Transfer syntax")
@LocalizableResource.Key("JSPUTIL_DICOMTOOLBOX_TRANSFER_SYNTAX")
String JSPUTIL_DICOMTOOLBOX_TRANSFER_SYNTAX();

/**
 * These transfer-syntax labels form one option set. The key suffix, not the displayed text,
 * identifies each option, so translated labels may differ freely.
 */
@DefaultMessage("Default")
@LocalizableResource.Key("JSPUTIL_DICOMTOOLBOX_TRANSFER_SYNTAX_DEFAULT")
String JSPUTIL_DICOMTOOLBOX_TRANSFER_SYNTAX_DEFAULT();

@DefaultMessage("Only Big Endian Explicit VR")
@LocalizableResource.Key("JSPUTIL_DICOMTOOLBOX_TRANSFER_SYNTAX_O_BE_E_VR")
String JSPUTIL_DICOMTOOLBOX_TRANSFER_SYNTAX_O_BE_E_VR();

@DefaultMessage("Only Little Endian Explicit VR")
@LocalizableResource.Key("JSPUTIL_DICOMTOOLBOX_TRANSFER_SYNTAX_O_LE_E_VR")
String JSPUTIL_DICOMTOOLBOX_TRANSFER_SYNTAX_O_LE_E_VR();

@DefaultMessage("Only Little Endian Implicit VR")
@LocalizableResource.Key("JSPUTIL_DICOMTOOLBOX_TRANSFER_SYNTAX_O_LE_I_VR")
String JSPUTIL_DICOMTOOLBOX_TRANSFER_SYNTAX_O_LE_I_VR();

@DefaultMessage("Prefer Big Endian Explicit VR")
@LocalizableResource.Key("JSPUTIL_DICOMTOOLBOX_TRANSFER_SYNTAX_P_BE_E_VR")
String JSPUTIL_DICOMTOOLBOX_TRANSFER_SYNTAX_P_BE_E_VR();

@DefaultMessage("Prefer Little Endian Explicit VR")
@LocalizableResource.Key("JSPUTIL_DICOMTOOLBOX_TRANSFER_SYNTAX_P_LE_E_VR")
String JSPUTIL_DICOMTOOLBOX_TRANSFER_SYNTAX_P_LE_E_VR();

@DefaultMessage("Prefer Little Endian Implicit VR")
@LocalizableResource.Key("JSPUTIL_DICOMTOOLBOX_TRANSFER_SYNTAX_P_LE_I_VR")
String JSPUTIL_DICOMTOOLBOX_TRANSFER_SYNTAX_P_LE_I_VR();

@DefaultMessage("SCU Defined")
@LocalizableResource.Key("JSPUTIL_DICOMTOOLBOX_TRANSFER_SYNTAX_SCU_DEFINED")
String JSPUTIL_DICOMTOOLBOX_TRANSFER_SYNTAX_SCU_DEFINED();

@DefaultMessage("Trigger outbound HL7 report messages")
@LocalizableResource.Key("JSPUTIL_DICOMTOOLBOX_TRIGGER_HL7_REPORT")
String JSPUTIL_DICOMTOOLBOX_TRIGGER_HL7_REPORT();

/**
 * This text takes no arguments and is returned exactly as written.
 */
@DefaultMessage("To modify the content of this file use the WEB GUI")
@LocalizableResource.Key("JSPUTIL_DICOMTOOLBOX_USE_WEB_GUI")
String JSPUTIL_DICOMTOOLBOX_USE_WEB_GUI();

@DefaultMessage("Preceding Viewer Global Data Coercion Rules")
@LocalizableResource.Key("JSPUTIL_DICOMTOOLBOX_VIEWER_GLOBAL_DATA_COERCION_RULES")
String JSPUTIL_DICOMTOOLBOX_VIEWER_GLOBAL_DATA_COERCION_RULES();

@DefaultMessage("Preceding Viewer Global DICOM mapping")
@LocalizableResource.Key("JSPUTIL_DICOMTOOLBOX_VIEWER_GLOBAL_DICOM_MAPPING")
String JSPUTIL_DICOMTOOLBOX_VIEWER_GLOBAL_DICOM_MAPPING();

@DefaultMessage("Wait timeout")
@LocalizableResource.Key("JSPUTIL_DICOMTOOLBOX_WAIT_TIMEOUT")
String JSPUTIL_DICOMTOOLBOX_WAIT_TIMEOUT();

@DefaultMessage("Built in")
@LocalizableResource.Key("JSPUTIL_LAYOUTXMLTOOLBOX_BUILTIN")
String JSPUTIL_LAYOUTXMLTOOLBOX_BUILTIN();

@DefaultMessage("Built in default")
@LocalizableResource.Key("JSPUTIL_LAYOUTXMLTOOLBOX_BUILTIN_DEFAULT")
String JSPUTIL_LAYOUTXMLTOOLBOX_BUILTIN_DEFAULT();

@DefaultMessage("Compiled validators")
@LocalizableResource.Key("JSPUTIL_LAYOUTXMLTOOLBOX_COMPILED_VALIDATORS")
String JSPUTIL_LAYOUTXMLTOOLBOX_COMPILED_VALIDATORS();

@DefaultMessage("Group default")
@LocalizableResource.Key("JSPUTIL_LAYOUTXMLTOOLBOX_GROUP_DEFAULT")
String JSPUTIL_LAYOUTXMLTOOLBOX_GROUP_DEFAULT();

@DefaultMessage("non-compiled validators")
@LocalizableResource.Key("JSPUTIL_LAYOUTXMLTOOLBOX_NON_COMPILED_VALIDATORS")
String JSPUTIL_LAYOUTXMLTOOLBOX_NON_COMPILED_VALIDATORS();

@DefaultMessage("system's built in default")
@LocalizableResource.Key("JSPUTIL_LAYOUTXMLTOOLBOX_SYSTEM_BUILT_DEFAULT")
String JSPUTIL_LAYOUTXMLTOOLBOX_SYSTEM_BUILT_DEFAULT();

@DefaultMessage("System default")
@LocalizableResource.Key("JSPUTIL_LAYOUTXMLTOOLBOX_SYSTEM_DEFAULT")
String JSPUTIL_LAYOUTXMLTOOLBOX_SYSTEM_DEFAULT();

@DefaultMessage("3rd party structured report file")
@LocalizableResource.Key("JSPUTIL_SPLITTER_3RD_PARTY_STRUCTURED_REPORT_FILE")
String JSPUTIL_SPLITTER_3RD_PARTY_STRUCTURED_REPORT_FILE();

/**
 * The trailing newline is part of the returned text. Translations should keep it, so this message
 * and its sibling splitter checks break lines the same way in every locale.
 */
@DefaultMessage("Accession number should not be empty\n")
@LocalizableResource.Key("JSPUTIL_SPLITTER_ACCNO_SHOULD_NOT_BE_EMPTY")
String JSPUTIL_SPLITTER_ACCNO_SHOULD_NOT_BE_EMPTY();

/**
 * Ends in a newline like the other splitter validation messages. Translations should keep that
 * newline.
 */
@DefaultMessage("At least two new study should be created\n")
@LocalizableResource.Key("JSPUTIL_SPLITTER_AT_LEAST_TWO_STUDIES_CREATED")
String JSPUTIL_SPLITTER_AT_LEAST_TWO_STUDIES_CREATED();

@DefaultMessage("Click on \'Split\' to start splitting the study.")
@LocalizableResource.Key("JSPUTIL_SPLITTER_CLICK_ON_SPLIT")
String JSPUTIL_SPLITTER_CLICK_ON_SPLIT();

/**
 * The placeholders are filled by argument position, so {0} through {4} follow the parameter order,
 * not the names. Reordering the parameters changes the output in every locale. copyReports is a
 * String, so the caller decides how a yes/no value is worded.
 */
@DefaultMessage("Copy {0} from {1} to {2} into study with Accession Number {3} Copy Reports: {4}")
@LocalizableResource.Key("JSPUTIL_SPLITTER_COPY_FROM_TO")
String JSPUTIL_SPLITTER_COPY_FROM_TO(String object, String source, String target, String accessionNumber, String copyReports);

@DefaultMessage("Delete unassigned reports")
@LocalizableResource.Key("JSPUTIL_SPLITTER_DELETE_UNASSIGNED_REPORTS")
String JSPUTIL_SPLITTER_DELETE_UNASSIGNED_REPORTS();

@DefaultMessage("Dictation file")
@LocalizableResource.Key("JSPUTIL_SPLITTER_DICTATION_FILE")
String JSPUTIL_SPLITTER_DICTATION_FILE();

/**
 * Ends in a newline like the other splitter validation messages. Translations should keep that
 * newline.
 */
@DefaultMessage("Some objects belong to more than one study or study component\n")
@LocalizableResource.Key("JSPUTIL_SPLITTER_ERROR_OBJECT_BELONG_MORE_THAN_ONE")
String JSPUTIL_SPLITTER_ERROR_OBJECT_BELONG_MORE_THAN_ONE();

@DefaultMessage("info file")
@LocalizableResource.Key("JSPUTIL_SPLITTER_INFO_FILE")
String JSPUTIL_SPLITTER_INFO_FILE();

/**
 * The 16-character limit and the disallowed characters appear only in this text. Whatever check
 * raises this message must enforce the same rules, or users will be shown limits that do not
 * apply.
 */
@DefaultMessage("Accession Number ( {0} ) is not valid. Maximum length: 16 characters. Not allowed characters: accented characters, backslash, control characters.")
@LocalizableResource.Key("JSPUTIL_SPLITTER_INPUT_ERROR_ACCNO")
String JSPUTIL_SPLITTER_INPUT_ERROR_ACCNO(String accessionNumber);

/**
 * from and to are Strings, so they are inserted exactly as passed. No locale number formatting is
 * applied. For example, from=10, to=5 reads "(from=10, to=5)".
 */
@DefaultMessage("Interval values are not valid (from={0}, to={1}).")
@LocalizableResource.Key("JSPUTIL_SPLITTER_INPUT_ERROR_INTERVAL")
String JSPUTIL_SPLITTER_INPUT_ERROR_INTERVAL(String from, String to);

@DefaultMessage("No UID found.")
@LocalizableResource.Key("JSPUTIL_SPLITTER_INPUT_ERROR_NO_UID")
String JSPUTIL_SPLITTER_INPUT_ERROR_NO_UID();

/**
 * The singular and plural forms are separate keys with no count argument, so the caller chooses
 * between them. Languages with more than two plural forms get only these two.
 */
@DefaultMessage("Non image object")
@LocalizableResource.Key("JSPUTIL_SPLITTER_NON_IMAGE_OBJECT")
String JSPUTIL_SPLITTER_NON_IMAGE_OBJECT();

@DefaultMessage("Non image objects")
@LocalizableResource.Key("JSPUTIL_SPLITTER_NON_IMAGE_OBJECT_PLURAL")
String JSPUTIL_SPLITTER_NON_IMAGE_OBJECT_PLURAL();

/**
 * Ends in a newline like the other splitter validation messages. Translations should keep that
 * newline.
 */
@DefaultMessage("Reports are not assigned to any new studies\n")
@LocalizableResource.Key("JSPUTIL_SPLITTER_REPORTS_NOT_ASSIGNED")
String JSPUTIL_SPLITTER_REPORTS_NOT_ASSIGNED();

@DefaultMessage("Report objects")
@LocalizableResource.Key("JSPUTIL_SPLITTER_REPORT_OBJECTS")
String JSPUTIL_SPLITTER_REPORT_OBJECTS();

@DefaultMessage("structured report file")
@LocalizableResource.Key("JSPUTIL_SPLITTER_STRUCTURED_REPORT_FILE")
String JSPUTIL_SPLITTER_STRUCTURED_REPORT_FILE();

@DefaultMessage("study info file")
@LocalizableResource.Key("JSPUTIL_SPLITTER_STUDY_INFO_FILE")
String JSPUTIL_SPLITTER_STUDY_INFO_FILE();

@DefaultMessage("The study will be split into the following studies")
@LocalizableResource.Key("JSPUTIL_SPLITTER_STUDY_WILL_BE_SPLIT")
String JSPUTIL_SPLITTER_STUDY_WILL_BE_SPLIT();

@DefaultMessage("To activate Split function, assign all image and report objects to a new study")
@LocalizableResource.Key("JSPUTIL_SPLITTER_TO_ACTIVATE_SPLIT")
String JSPUTIL_SPLITTER_TO_ACTIVATE_SPLIT();

}
