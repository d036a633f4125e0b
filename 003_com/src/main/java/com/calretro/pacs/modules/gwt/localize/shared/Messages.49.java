package com.calretro.pacs.modules.gwt.localize.shared;

import com.google.gwt.i18n.client.LocalizableResource;

// Declares localized UI message lookups for the scanner applet, scheduler, SDR,
// secure connection, send-order and send-report, server info, server settings and state editor screens.
public interface Messages extends com.google.gwt.i18n.client.Messages {

	/**
	 * Key is the name looked up in each locale's translation file. DefaultMessage is returned when
	 * the active locale has no entry for that key. Editing a Key string leaves existing
	 * translations unreferenced. Renaming the method while keeping the Key keeps them.
	 */
	@com.google.gwt.i18n.client.Messages.DefaultMessage("Delete the selected image")
	@LocalizableResource.Key("SCANNER_APPLET_TOOLTIP_DELETE")
	String SCANNER_APPLET_TOOLTIP_DELETE();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Set document type sent to server to")
	@LocalizableResource.Key("SCANNER_APPLET_TOOLTIP_DOCUMENT_TYPE")
	String SCANNER_APPLET_TOOLTIP_DOCUMENT_TYPE();

	/**
	 * The letter in the key names the coordinate that is reversed. Flipping along the vertical
	 * axis mirrors left and right, so X values swap ends.
	 */
	@com.google.gwt.i18n.client.Messages.DefaultMessage("Flip image along vertical axis")
	@LocalizableResource.Key("SCANNER_APPLET_TOOLTIP_FLIPX")
	String SCANNER_APPLET_TOOLTIP_FLIPX();

	/**
	 * Flipping along the horizontal axis mirrors top and bottom, so Y values swap ends.
	 */
	@com.google.gwt.i18n.client.Messages.DefaultMessage("Flip image along horizontal axis")
	@LocalizableResource.Key("SCANNER_APPLET_TOOLTIP_FLIPY")
	String SCANNER_APPLET_TOOLTIP_FLIPY();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Don't show scanner's settings page")
	@LocalizableResource.Key("SCANNER_APPLET_TOOLTIP_HIDE")
	String SCANNER_APPLET_TOOLTIP_HIDE();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Grayscale invert image")
	@LocalizableResource.Key("SCANNER_APPLET_TOOLTIP_INVERT")
	String SCANNER_APPLET_TOOLTIP_INVERT();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Set image format sent to the server to JPG")
	@LocalizableResource.Key("SCANNER_APPLET_TOOLTIP_JPG")
	String SCANNER_APPLET_TOOLTIP_JPG();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Set image format sent to the server to PDF")
	@LocalizableResource.Key("SCANNER_APPLET_TOOLTIP_PDF")
	String SCANNER_APPLET_TOOLTIP_PDF();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Edit properties")
	@LocalizableResource.Key("SCANNER_APPLET_TOOLTIP_PROPERTY")
	String SCANNER_APPLET_TOOLTIP_PROPERTY();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Reset image to original")
	@LocalizableResource.Key("SCANNER_APPLET_TOOLTIP_RESET")
	String SCANNER_APPLET_TOOLTIP_RESET();

	/**
	 * The number in the key is a clockwise angle. 270 degrees clockwise lands where 90 degrees
	 * counter-clockwise does, which is why the text differs from the key.
	 */
	@com.google.gwt.i18n.client.Messages.DefaultMessage("Rotate image 90 degrees counter-clockwise")
	@LocalizableResource.Key("SCANNER_APPLET_TOOLTIP_ROTATE270")
	String SCANNER_APPLET_TOOLTIP_ROTATE270();

	/**
	 * The number in the key matches the text here: 90 degrees clockwise.
	 */
	@com.google.gwt.i18n.client.Messages.DefaultMessage("Rotate image 90 degrees clockwise")
	@LocalizableResource.Key("SCANNER_APPLET_TOOLTIP_ROTATE90")
	String SCANNER_APPLET_TOOLTIP_ROTATE90();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Submit images to server")
	@LocalizableResource.Key("SCANNER_APPLET_TOOLTIP_SAVE")
	String SCANNER_APPLET_TOOLTIP_SAVE();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Scan another image")
	@LocalizableResource.Key("SCANNER_APPLET_TOOLTIP_SCAN")
	String SCANNER_APPLET_TOOLTIP_SCAN();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Show scanner's settings page")
	@LocalizableResource.Key("SCANNER_APPLET_TOOLTIP_SHOW")
	String SCANNER_APPLET_TOOLTIP_SHOW();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Submit images to server and exit GUI")
	@LocalizableResource.Key("SCANNER_APPLET_TOOLTIP_SUBMIT")
	String SCANNER_APPLET_TOOLTIP_SUBMIT();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Restore cropped image")
	@LocalizableResource.Key("SCANNER_APPLET_TOOLTIP_UNCROP")
	String SCANNER_APPLET_TOOLTIP_UNCROP();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Select files")
	@LocalizableResource.Key("SCANNER_APPLET_TOOLTIP_UPLOAD")
	String SCANNER_APPLET_TOOLTIP_UPLOAD();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Uploading")
	@LocalizableResource.Key("SCANNER_APPLET_UPLOADING")
	String SCANNER_APPLET_UPLOADING();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Uploading file")
	@LocalizableResource.Key("SCANNER_APPLET_UPLOADING_FILE")
	String SCANNER_APPLET_UPLOADING_FILE();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Uploading page")
	@LocalizableResource.Key("SCANNER_APPLET_UPLOADING_PAGE")
	String SCANNER_APPLET_UPLOADING_PAGE();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Scan Document In JPG")
	@LocalizableResource.Key("SCAN_JPG_ALT_TEXT")
	String SCAN_JPG_ALT_TEXT();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Scan Document In PDF")
	@LocalizableResource.Key("SCAN_PDF_ALT_TEXT")
	String SCAN_PDF_ALT_TEXT();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Schedule Order")
	@LocalizableResource.Key("SCHEDULE_SCHEDULER_ORDER")
	String SCHEDULE_SCHEDULER_ORDER();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Select series")
	@LocalizableResource.Key("SDR_SELECT_SERIES")
	String SDR_SELECT_SERIES();
	
	@com.google.gwt.i18n.client.Messages.DefaultMessage("You are about to delete a Referring Physician")
	@LocalizableResource.Key("SCHEDULER_REFERRING_PHYSICIAN_DELETE_MSG")
	String SCHEDULER_REFERRING_PHYSICIAN_DELETE_MSG();

	/**
	 * The text holds an HTML entity, so it only shows a non-breaking space where the caller
	 * inserts it as HTML. As plain text the entity would appear literally. The same applies to the
	 * other labels that use the entity.
	 */
	@com.google.gwt.i18n.client.Messages.DefaultMessage("Referring&nbsp;Physicians")
	@LocalizableResource.Key("SCHEDULER_REFERRING_PHYSICIAN")
	String SCHEDULER_REFERRING_PHYSICIAN();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("You are about to delete a procedure")
	@LocalizableResource.Key("SCHEDULER_PROCEDURES_DELETE_MSG")
	String SCHEDULER_PROCEDURES_DELETE_MSG();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Procedures")
	@LocalizableResource.Key("SCHEDULER_PROCEDURES")
	String SCHEDULER_PROCEDURES();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("You are about to delete an order")
	@LocalizableResource.Key("SCHEDULER_ORDERS_DELETE_MSG")
	String SCHEDULER_ORDERS_DELETE_MSG();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("View Logs")
	@LocalizableResource.Key("SCHEDULER_ORDERS_VIEW_LOGS")
	String SCHEDULER_ORDERS_VIEW_LOGS();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("You are about to delete an Insurance Provider")
	@LocalizableResource.Key("SCHEDULER_INSURANCE_DELETE_MSG")
	String SCHEDULER_INSURANCE_DELETE_MSG();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Insurance&nbsp;Providers")
	@LocalizableResource.Key("SCHEDULER_INSURANCE")
	String SCHEDULER_INSURANCE();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("You are about to delete an ICD code")
	@LocalizableResource.Key("SCHEDULER_ICD9_DELETE_MSG")
	String SCHEDULER_ICD9_DELETE_MSG();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("ICD&nbsp;Codes")
	@LocalizableResource.Key("SCHEDULER_ICD9")
	String SCHEDULER_ICD9();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("You are about to delete a facility")
	@LocalizableResource.Key("SCHEDULER_FACILITIES_DELETE_MSG")
	String SCHEDULER_FACILITIES_DELETE_MSG();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Facilities")
	@LocalizableResource.Key("SCHEDULER_FACILITIES")
	String SCHEDULER_FACILITIES();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("You are about to delete a device")
	@LocalizableResource.Key("SCHEDULER_DEVICES_DELETE_MSG")
	String SCHEDULER_DEVICES_DELETE_MSG();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Uploading Attachments")
	@LocalizableResource.Key("SCHEDULER_BROWSEUPLOAD_UPLOADING_ATTACHMENTS")
	String SCHEDULER_BROWSEUPLOAD_UPLOADING_ATTACHMENTS();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Save as")
	@LocalizableResource.Key("SCHEDULER_BROWSEUPLOAD_SAVE_AS")
	String SCHEDULER_BROWSEUPLOAD_SAVE_AS();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Browse-Upload")
	@LocalizableResource.Key("SCHEDULER_BROWSEUPLOAD")
	String SCHEDULER_BROWSEUPLOAD();
	
	@com.google.gwt.i18n.client.Messages.DefaultMessage("You are about to delete an patient")
	@LocalizableResource.Key("SCHEDULER_PATIENTS_DELETE_MSG")
	String SCHEDULER_PATIENTS_DELETE_MSG();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Accounting Message")
	@LocalizableResource.Key("SENDSUMMARY_LAYOUTNAME")
	String SENDSUMMARY_LAYOUTNAME();

	/**
	 * {0} takes ownerName and {1} takes listName, matched by position in the parameter list, not
	 * by name. A translation may move the placeholders but must keep both indices. For example,
	 * ("admin", "Pending") yields "To see the Accounting Report for admin's Pending list, click
	 * this".
	 */
	@com.google.gwt.i18n.client.Messages.DefaultMessage("To see the Accounting Report for {0}'s {1} list, click this")
	@LocalizableResource.Key("SENDSUMMARY_MESS2")
	String SENDSUMMARY_MESS2(String ownerName, String listName);

	@com.google.gwt.i18n.client.Messages.DefaultMessage("This is an automated message from your ExampleVendor PACS server. If you did not initiate this request, please notify your system administrator. Do not reply to this email message.")
	@LocalizableResource.Key("SENDSUMMARY_MESS1")
	String SENDSUMMARY_MESS1();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Set maximum")
	@LocalizableResource.Key("SE_BUTTON_MAX_SETTER_CAPTION")
	String SE_BUTTON_MAX_SETTER_CAPTION();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Set minimum")
	@LocalizableResource.Key("SE_BUTTON_MIN_SETTER_CAPTION")
	String SE_BUTTON_MIN_SETTER_CAPTION();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Delete state")
	@LocalizableResource.Key("SE_CONTEXTITEM_DELETE_MODIFICATION")
	String SE_CONTEXTITEM_DELETE_MODIFICATION();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Edit state")
	@LocalizableResource.Key("SE_CONTEXTITEM_EDIT_MODIFICATION")
	String SE_CONTEXTITEM_EDIT_MODIFICATION();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Insert after state")
	@LocalizableResource.Key("SE_CONTEXTITEM_INSERT_AFTER_MODIFICATION")
	String SE_CONTEXTITEM_INSERT_AFTER_MODIFICATION();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Insert before state")
	@LocalizableResource.Key("SE_CONTEXTITEM_INSERT_BEFORE_MODIFICATION")
	String SE_CONTEXTITEM_INSERT_BEFORE_MODIFICATION();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("State with the same displayed state name already exists.")
	@LocalizableResource.Key("SE_CONTEXT_ERROR_CONTAINS")
	String SE_CONTEXT_ERROR_CONTAINS();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Delete is allowed until the left side have more states than the right side.")
	@LocalizableResource.Key("SE_CONTEXT_ERROR_DELETE")
	String SE_CONTEXT_ERROR_DELETE();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Insurance Providers Table")
	@LocalizableResource.Key("SCHEDULER_TABLES_INSURANCE")
	String SCHEDULER_TABLES_INSURANCE();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Referring Physicians Table")
	@LocalizableResource.Key("SCHEDULER_TABLES_PHYSICIANS")
	String SCHEDULER_TABLES_PHYSICIANS();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Procedures Table")
	@LocalizableResource.Key("SCHEDULER_TABLES_PROCEDURES")
	String SCHEDULER_TABLES_PROCEDURES();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Devices Table")
	@LocalizableResource.Key("SCHEDULER_TABLES_DEVICES")
	String SCHEDULER_TABLES_DEVICES();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Scheduler Other Tables")
	@LocalizableResource.Key("SCHEDULER_TABLES_HTMLPAGE_TITLE")
	String SCHEDULER_TABLES_HTMLPAGE_TITLE();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Facilities Table")
	@LocalizableResource.Key("SCHEDULER_TABLES_FACILITIES")
	String SCHEDULER_TABLES_FACILITIES();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("ICD Codes Table")
	@LocalizableResource.Key("SCHEDULER_TABLES_ICD9")
	String SCHEDULER_TABLES_ICD9();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("View/Edit")
	@LocalizableResource.Key("SCHEDULER_TABLES_VIEW_EDIT")
	String SCHEDULER_TABLES_VIEW_EDIT();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("View")
	@LocalizableResource.Key("SCHEDULER_TABLES_VIEW")
	String SCHEDULER_TABLES_VIEW();

	/**
	 * settingType is a String and is inserted as given.
	 */
	@com.google.gwt.i18n.client.Messages.DefaultMessage("Unknown setting type {0}")
	@LocalizableResource.Key("SERVERINFO_UNKNOWN_SETTING")
	String SERVERINFO_UNKNOWN_SETTING(String settingType);

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Running since")
	@LocalizableResource.Key("SERVERINFO_RUNNING_SINCE")
	String SERVERINFO_RUNNING_SINCE();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Upload license")
	@LocalizableResource.Key("SERVERINFO_UPLOAD_LICENSE")
	String SERVERINFO_UPLOAD_LICENSE();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Download extension license request")
	@LocalizableResource.Key("SERVERINFO_DOWNLOAD_LICENSE_EXT")
	String SERVERINFO_DOWNLOAD_LICENSE_EXT();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Download change license request")
	@LocalizableResource.Key("SERVERINFO_DOWNLOAD_LICENSE_CHANGE")
	String SERVERINFO_DOWNLOAD_LICENSE_CHANGE();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Download original license request")
	@LocalizableResource.Key("SERVERINFO_DOWNLOAD_LICENSE_ORIG")
	String SERVERINFO_DOWNLOAD_LICENSE_ORIG();

	/**
	 * Arguments fill {0}, {1} and {2} in parameter order. The bounds are passed as Strings, so no
	 * locale number formatting is applied; the caller decides how they look. For example, ("Port",
	 * "1", "65535") yields "Port should be an integer between 1 and 65535".
	 */
	@com.google.gwt.i18n.client.Messages.DefaultMessage("{0} should be an integer between {1} and {2}")
	@LocalizableResource.Key("SERVER_SETTINGS_NUMBER_MIN_MAX")
	String SERVER_SETTINGS_NUMBER_MIN_MAX(String settingName, String minValue, String maxValue);

	/**
	 * maxValue is the inclusive upper bound in the text. For example, ("Timeout", "300") yields
	 * "Timeout should be an integer lower than or equal to 300".
	 */
	@com.google.gwt.i18n.client.Messages.DefaultMessage("{0} should be an integer lower than or equal to {1}")
	@LocalizableResource.Key("SERVER_SETTINGS_NUMBER_MAX")
	String SERVER_SETTINGS_NUMBER_MAX(String settingName, String maxValue);

	/**
	 * minValue is the inclusive lower bound in the text. For example, ("Timeout", "0") yields
	 * "Timeout should be an integer greater than or equal to 0".
	 */
	@com.google.gwt.i18n.client.Messages.DefaultMessage("{0} should be an integer greater than or equal to {1}")
	@LocalizableResource.Key("SERVER_SETTINGS_NUMBER_MIN")
	String SERVER_SETTINGS_NUMBER_MIN(String settingName, String minValue);

	/**
	 * Only the setting name is inserted. Unlike the min/max variants, no bound is shown.
	 */
	@com.google.gwt.i18n.client.Messages.DefaultMessage("{0} should be an integer")
	@LocalizableResource.Key("SERVER_SETTINGS_INVALID_NUMBER")
	String SERVER_SETTINGS_INVALID_NUMBER(String settingName);

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Select values")
	@LocalizableResource.Key("SELECT_VALUES")
	String SELECT_VALUES();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Sending report to HL7 devices has been started")
	@LocalizableResource.Key("SEND_REPORT_STARTED")	
	String SEND_REPORT_STARTED();

	/**
	 * reportName fills {0} verbatim, with no formatting applied.
	 */
	@com.google.gwt.i18n.client.Messages.DefaultMessage("Sending report of {0} to RIS")
	@LocalizableResource.Key("SEND_REPORT_OF")
	String SEND_REPORT_OF(String reportName);

	@com.google.gwt.i18n.client.Messages.DefaultMessage("No HL7 device configured")
	@LocalizableResource.Key("SEND_REPORT_NOHL7")
	String SEND_REPORT_NOHL7();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Sending report to configured HL7 device(s).")
	@LocalizableResource.Key("SEND_REPORT_TO_CONFIGURED")
	String SEND_REPORT_TO_CONFIGURED();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Send report to RIS")
	@LocalizableResource.Key("SEND_REPORT_PAGE_TITLE")
	String SEND_REPORT_PAGE_TITLE();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("An error occurred while sending report")
	@LocalizableResource.Key("SEND_REPORT_ERROR_MSG")
	String SEND_REPORT_ERROR_MSG();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Error sending report")
	@LocalizableResource.Key("SEND_REPORT_ERROR_TITLE")
	String SEND_REPORT_ERROR_TITLE();

	/**
	 * The default text equals SEND_REPORT_PAGE_TITLE, but the keys are separate. A locale can
	 * therefore word the image alt text and the page title differently. Merging them would tie the
	 * two translations together.
	 */
	@com.google.gwt.i18n.client.Messages.DefaultMessage("Send report to RIS")
	@LocalizableResource.Key("SEND_REPORT_ALT_TEXT")
	String SEND_REPORT_ALT_TEXT();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Sending order update message to HL7 devices has been started")
	@LocalizableResource.Key("SEND_ORDER_STARTED")
	String SEND_ORDER_STARTED();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Send order update message to RIS")
	@LocalizableResource.Key("SEND_ORDER_PAGE_TITLE")
	String SEND_ORDER_PAGE_TITLE();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("An error occurred while sending order")
	@LocalizableResource.Key("SEND_ORDER_ERROR_MSG")
	String SEND_ORDER_ERROR_MSG();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Error sending order update")
	@LocalizableResource.Key("SEND_ORDER_ERROR_TITLE")
	String SEND_ORDER_ERROR_TITLE();

	/**
	 * The default text equals SEND_ORDER_PAGE_TITLE for the same reason: the alt text and the page
	 * title are translated independently.
	 */
	@com.google.gwt.i18n.client.Messages.DefaultMessage("Send order update message to RIS")
	@LocalizableResource.Key("SEND_ORDER_ALT_TEXT")
	String SEND_ORDER_ALT_TEXT();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Off")
	@LocalizableResource.Key("SECURE_CONNECTION_OFF")
	String SECURE_CONNECTION_OFF();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("On")
	@LocalizableResource.Key("SECURE_CONNECTION_ON")
	String SECURE_CONNECTION_ON();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Auto")
	@LocalizableResource.Key("SECURE_CONNECTION_AUTO")
	String SECURE_CONNECTION_AUTO();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Number of Objects")
	@LocalizableResource.Key("SDR_DATA_NOO")
	String SDR_DATA_NOO();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Number of Images")
	@LocalizableResource.Key("SDR_DATA_NOI")
	String SDR_DATA_NOI();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Series Number")
	@LocalizableResource.Key("SDR_DATA_ID")
	String SDR_DATA_ID();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Date")
	@LocalizableResource.Key("SDR_DATA_DATE")
	String SDR_DATA_DATE();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Modality")
	@LocalizableResource.Key("SDR_DATA_MODA")
	String SDR_DATA_MODA();
	/**
	 * Each accessor here has no parameters, so its text is returned as stored for the active
	 * locale.
	 */
	@com.google.gwt.i18n.client.Messages.DefaultMessage("Description")
	@LocalizableResource.Key("SDR_DATA_DESC")
	String SDR_DATA_DESC();

}
