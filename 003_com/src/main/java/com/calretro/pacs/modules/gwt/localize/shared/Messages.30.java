package com.calretro.pacs.modules.gwt.localize.shared;

import com.google.gwt.i18n.client.LocalizableResource;

/**
 * Localized message lookups with their default English texts.
 */
public interface Messages extends com.google.gwt.i18n.client.Messages {
	/**
	 * The qualified LocalizableResource.Key here and the plain Key used below name the same
	 * annotation; the short form resolves because this interface inherits that nested type. Each
	 * key equals its method name. Translated property files are matched by key, not by method
	 * name, so renaming a key drops its existing translations.
	 */
	@DefaultMessage("Simultaneous media export processes")
	@LocalizableResource.Key("MELVILOR_DICOMSRV_SIMULTANEOUS_MEDIA_EXPORT")
	String MELVILOR_DICOMSRV_SIMULTANEOUS_MEDIA_EXPORT();

	@DefaultMessage("Site ID")
	@Key("MELVILOR_DICOMSRV_SITE_ID")
	String MELVILOR_DICOMSRV_SITE_ID();

	@DefaultMessage("Site ID in License")
	@Key("MELVILOR_DICOMSRV_SITE_ID_LICENSE")
	String MELVILOR_DICOMSRV_SITE_ID_LICENSE();

	@DefaultMessage("Site Settings")
	@Key("MELVILOR_DICOMSRV_SITE_SETTINGS")
	String MELVILOR_DICOMSRV_SITE_SETTINGS();

	@DefaultMessage("Full City Name - Name of the city/locality in which your organization is registered/located. "
			+ " Please spell out the name of the city/locality. Do not abbreviate.")
	@Key("MELVILOR_DICOMSRV_SSL_CITY")
	String MELVILOR_DICOMSRV_SSL_CITY();

	/**
	 * The escaped quotes are part of the displayed example. The two pieces join into a single
	 * constant, as an annotation value must be.
	 */
	@DefaultMessage("Common Name - Fully Qualified Domain Name. (e.g., \"www.domainnamegoeshere.com\")"
			+ ". Do not include the \"http://\" or \"https://\" prefixes in your common name. ")
	@Key("MELVILOR_DICOMSRV_SSL_COMMONNAME")
	String MELVILOR_DICOMSRV_SSL_COMMONNAME();

	@DefaultMessage("Company Name - Business name that owns this domain.")
	@Key("MELVILOR_DICOMSRV_SSL_COMPANY")
	String MELVILOR_DICOMSRV_SSL_COMPANY();

	@DefaultMessage("Country Abreviation - The two-letter International Organization for Standardization (ISO-) format country code for the country in which your organization is legally registered.")
	@Key("MELVILOR_DICOMSRV_SSL_COUNTRY")
	String MELVILOR_DICOMSRV_SSL_COUNTRY();

	/**
	 * Pairs with MELVILOR_DICOMSRV_SSL_COUNTRY, which states the same two-letter rule. If the
	 * accepted length changes, both texts need updating.
	 */
	@DefaultMessage("Country Abreviation must contain exactly 2 letters")
	@Key("MELVILOR_DICOMSRV_SSL_COUNTRY_TWO_LETTERS")
	String MELVILOR_DICOMSRV_SSL_COUNTRY_TWO_LETTERS();

	@DefaultMessage("Organization Unit - Department within organization. ie: Radiology")
	@Key("MELVILOR_DICOMSRV_SSL_ORGANIZATION")
	String MELVILOR_DICOMSRV_SSL_ORGANIZATION();

	@DefaultMessage("Restoring old certification.")
	@Key("MELVILOR_DICOMSRV_SSL_RESTORING")
	String MELVILOR_DICOMSRV_SSL_RESTORING();

	@DefaultMessage("Full State Name - Name of state, province, region, territory where your organization "
			+ "is located.  Please enter the full name. Do not abbreviate.")
	@Key("MELVILOR_DICOMSRV_SSL_STATE")
	String MELVILOR_DICOMSRV_SSL_STATE();

	@DefaultMessage("SSL Certificate has been successfully uploaded.")
	@Key("MELVILOR_DICOMSRV_SSL_UPLOADED")
	String MELVILOR_DICOMSRV_SSL_UPLOADED();

	/**
	 * Both pieces join into one sentence pair. The second piece starts without a leading space
	 * because the first ends with one.
	 */
	@DefaultMessage("WARNING: Restart of some system services will be necessary immediately after the upload. "
			+ "The system will be inaccessible for a few seconds while it restarts.")
	@Key("MELVILOR_DICOMSRV_SSL_UPLOAD_PREWARNING")
	String MELVILOR_DICOMSRV_SSL_UPLOAD_PREWARNING();

	@DefaultMessage("Default page")
	@Key("MELVILOR_DICOMSRV_STARTINGPAGE_DEFAULT")
	String MELVILOR_DICOMSRV_STARTINGPAGE_DEFAULT();

	@DefaultMessage("States")
	@Key("MELVILOR_DICOMSRV_STATES")
	String MELVILOR_DICOMSRV_STATES();

	@DefaultMessage("Custom")
	@Key("MELVILOR_DICOMSRV_STATES_CUSTOM")
	String MELVILOR_DICOMSRV_STATES_CUSTOM();

	@DefaultMessage("Default")
	@Key("MELVILOR_DICOMSRV_STATES_DEFAULT")
	String MELVILOR_DICOMSRV_STATES_DEFAULT();

	@DefaultMessage("The server ( in order to use modified States settings ) need to be restarted.")
	@Key("MELVILOR_DICOMSRV_STATES_SERVER_RESTART")
	String MELVILOR_DICOMSRV_STATES_SERVER_RESTART();

	@DefaultMessage("Study States")
	@Key("MELVILOR_DICOMSRV_STATES_STUDY")
	String MELVILOR_DICOMSRV_STATES_STUDY();

	@DefaultMessage("Storage AE title")
	@Key("MELVILOR_DICOMSRV_STORAGE_AE")
	String MELVILOR_DICOMSRV_STORAGE_AE();

	@DefaultMessage("Storescu flag")
	@Key("MELVILOR_DICOMSRV_STORESCU_FLAG")
	String MELVILOR_DICOMSRV_STORESCU_FLAG();

	@DefaultMessage("Study Operation")
	@Key("MELVILOR_DICOMSRV_STUDY_OPERATION_SETTINGS")
	String MELVILOR_DICOMSRV_STUDY_OPERATION_SETTINGS();

	@DefaultMessage("Suffix")
	@Key("MELVILOR_DICOMSRV_SUFFIX")
	String MELVILOR_DICOMSRV_SUFFIX();

	@DefaultMessage("Authentication agent")
	@Key("MELVILOR_DICOMSRV_SYSTEM_AUTH_TARGET")
	String MELVILOR_DICOMSRV_SYSTEM_AUTH_TARGET();

	@DefaultMessage("System")
	@Key("MELVILOR_DICOMSRV_SYSTEM_SETTINGS")
	String MELVILOR_DICOMSRV_SYSTEM_SETTINGS();

	@DefaultMessage("TCP port")
	@Key("MELVILOR_DICOMSRV_TCP_PORT")
	String MELVILOR_DICOMSRV_TCP_PORT();

	@DefaultMessage("Timeouts")
	@Key("MELVILOR_DICOMSRV_TIMER_SETTINGS")
	String MELVILOR_DICOMSRV_TIMER_SETTINGS();

	@DefaultMessage("Time format")
	@Key("MELVILOR_DICOMSRV_TIME_FORMAT")
	String MELVILOR_DICOMSRV_TIME_FORMAT();

	@DefaultMessage("Time interval format")
	@Key("MELVILOR_DICOMSRV_TIME_INTERVAL_FORMAT")
	String MELVILOR_DICOMSRV_TIME_INTERVAL_FORMAT();

	@DefaultMessage("Server Configuration")
	@Key("MELVILOR_DICOMSRV_TITLE")
	String MELVILOR_DICOMSRV_TITLE();

	@DefaultMessage("TLS port")
	@Key("MELVILOR_DICOMSRV_TLS_PORT")
	String MELVILOR_DICOMSRV_TLS_PORT();

	/**
	 * The minimum of 1 hour is stated only in the label; nothing in this interface enforces it.
	 */
	@DefaultMessage("Purge time of Transactions (hours, min. 1)")
	@Key("MELVILOR_DICOMSRV_TRANSACTION_PURGE")
	String MELVILOR_DICOMSRV_TRANSACTION_PURGE();

	@DefaultMessage("Prepare mode for local priors")
	@Key("MELVILOR_DICOMSRV_UNAGE_LOCAL_PRIORS")
	String MELVILOR_DICOMSRV_UNAGE_LOCAL_PRIORS();

	@DefaultMessage("Undownloaded media export files")
	@Key("MELVILOR_DICOMSRV_UNDOWNLOADED_MEDIA_EXPORT")
	String MELVILOR_DICOMSRV_UNDOWNLOADED_MEDIA_EXPORT();

	@DefaultMessage("Upload custom banner")
	@Key("MELVILOR_DICOMSRV_UPLOAD_BANNER")
	String MELVILOR_DICOMSRV_UPLOAD_BANNER();

	@DefaultMessage("Upload banner")
	@Key("MELVILOR_DICOMSRV_UPLOAD_BANNER_BUTTON")
	String MELVILOR_DICOMSRV_UPLOAD_BANNER_BUTTON();

	/**
	 * The listed extensions are what the user is told. Keep them in step with whichever check
	 * rejects the file, or the message will contradict the result.
	 */
	@DefaultMessage("Only *.gif, *.png or *.jpg files are allowed")
	@Key("MELVILOR_DICOMSRV_UPLOAD_BANNER_ERROR_FORMAT")
	String MELVILOR_DICOMSRV_UPLOAD_BANNER_ERROR_FORMAT();

	@DefaultMessage("Select a gif, png or jpg file")
	@Key("MELVILOR_DICOMSRV_UPLOAD_BANNER_SELECT")
	String MELVILOR_DICOMSRV_UPLOAD_BANNER_SELECT();

	@DefaultMessage("Upload Bundle")
	@Key("MELVILOR_DICOMSRV_UPLOAD_BUNDLE")
	String MELVILOR_DICOMSRV_UPLOAD_BUNDLE();

	@DefaultMessage("Upload custom logo")
	@Key("MELVILOR_DICOMSRV_UPLOAD_LOGO")
	String MELVILOR_DICOMSRV_UPLOAD_LOGO();

	@DefaultMessage("Upload logo")
	@Key("MELVILOR_DICOMSRV_UPLOAD_LOGO_BUTTON")
	String MELVILOR_DICOMSRV_UPLOAD_LOGO_BUTTON();

	@DefaultMessage("No file selected")
	@Key("MELVILOR_DICOMSRV_UPLOAD_NO_FILE")
	String MELVILOR_DICOMSRV_UPLOAD_NO_FILE();

	@DefaultMessage("Upload SSL Certification")
	@Key("MELVILOR_DICOMSRV_UPLOAD_SSL_CERT")
	String MELVILOR_DICOMSRV_UPLOAD_SSL_CERT();

	/**
	 * Same as the banner format message: the .pem rule stated here has to match the upload check.
	 */
	@DefaultMessage("Only *.pem files are allowed")
	@Key("MELVILOR_DICOMSRV_UPLOAD_SSL_ERROR_FORMAT")
	String MELVILOR_DICOMSRV_UPLOAD_SSL_ERROR_FORMAT();

	@DefaultMessage("Validating Private key failed.")
	@Key("MELVILOR_DICOMSRV_UPLOAD_SSL_PRIVKEY_CHECK_PROBLEM")
	String MELVILOR_DICOMSRV_UPLOAD_SSL_PRIVKEY_CHECK_PROBLEM();

	@DefaultMessage("Private key file does not exist.")
	@Key("MELVILOR_DICOMSRV_UPLOAD_SSL_PRIVKEY_PROBLEM")
	String MELVILOR_DICOMSRV_UPLOAD_SSL_PRIVKEY_PROBLEM();

	@DefaultMessage("Select the SSL Certification Bundle (ca-bundle.pem) ")
	@Key("MELVILOR_DICOMSRV_UPLOAD_SSL_SELECT")
	String MELVILOR_DICOMSRV_UPLOAD_SSL_SELECT();

	@DefaultMessage("Upper case")
	@Key("MELVILOR_DICOMSRV_UPPER_CASE")
	String MELVILOR_DICOMSRV_UPPER_CASE();

	@DefaultMessage("User Actions")
	@Key("MELVILOR_DICOMSRV_USER_ACTIONS")
	String MELVILOR_DICOMSRV_USER_ACTIONS();

	@DefaultMessage("User actions' names in HTTP outbound interface")
	@Key("MELVILOR_DICOMSRV_USER_ACTIONS_DETAILED")
	String MELVILOR_DICOMSRV_USER_ACTIONS_DETAILED();

	@DefaultMessage("Use PersonName filter")
	@Key("MELVILOR_DICOMSRV_USE_PERSON_NAME_FILTER")
	String MELVILOR_DICOMSRV_USE_PERSON_NAME_FILTER();

	@DefaultMessage("Default viewer version")
	@Key("MELVILOR_DICOMSRV_VIEWERVERSION_DEFAULT")
	String MELVILOR_DICOMSRV_VIEWERVERSION_DEFAULT();

	@DefaultMessage("Wait timeout")
	@Key("MELVILOR_DICOMSRV_WAIT_TIMEOUT")
	String MELVILOR_DICOMSRV_WAIT_TIMEOUT();

	/**
	 * <BR> splits the warning over two lines only when rendered as HTML. As plain text the tag
	 * appears literally.
	 */
	@DefaultMessage("Warning: restarting the server<BR>will cause current uploads to abort!")
	@Key("MELVILOR_DICOMSRV_WARNING_RESTART")
	String MELVILOR_DICOMSRV_WARNING_RESTART();

	@DefaultMessage("Web Viewer Acknowledgement Message")
	@Key("MELVILOR_DICOMSRV_WEBVIEWER_ACKNOWLEDGE_MESSAGE")
	String MELVILOR_DICOMSRV_WEBVIEWER_ACKNOWLEDGE_MESSAGE();

	@DefaultMessage("Web viewer type")
	@Key("MELVILOR_DICOMSRV_WEBVIEWER_TYPE")
	String MELVILOR_DICOMSRV_WEBVIEWER_TYPE();

	@DefaultMessage("Web Server")
	@Key("MELVILOR_DICOMSRV_WEB_SERVER_SETTINGS")
	String MELVILOR_DICOMSRV_WEB_SERVER_SETTINGS();

	@DefaultMessage("Categories")
	@Key("MELVILOR_DICOM_CATEGORIES")
	String MELVILOR_DICOM_CATEGORIES();

	@DefaultMessage("Category")
	@Key("MELVILOR_DICOM_CATEGORY")
	String MELVILOR_DICOM_CATEGORY();

	/**
	 * The arguments fill the placeholders by parameter position: {0} (restartTarget) goes inside
	 * the FontErrorLight span and {1} (details) after two line breaks. The span and <BR> tags only
	 * take effect when the string is rendered as HTML. A translation may move the placeholders but
	 * must keep the same numbers.
	 */
	@DefaultMessage("Configuration has changed.<BR>Restart<span class=FontErrorLight>{0}</span> now.<BR><BR>{1}")
	@Key("MELVILOR_DICOM_CONFIG_CHANGED_RESTART")
	String MELVILOR_DICOM_CONFIG_CHANGED_RESTART(String restartTarget, String details);

	@DefaultMessage("Confirm delete")
	@Key("MELVILOR_DICOM_CONFIRM_DELETE")
	String MELVILOR_DICOM_CONFIRM_DELETE();

	/**
	 * {0} receives the only argument. A translation that leaves out the placeholder shows the
	 * message without the name and raises no error.
	 */
	@DefaultMessage("Are you sure you want to delete category {0} ?")
	@Key("MELVILOR_DICOM_DELETE_CONFIRMATION")
	String MELVILOR_DICOM_DELETE_CONFIRMATION(String categoryName);

	@DefaultMessage("Are you sure you want to delete device {0}?")
	@Key("MELVILOR_DICOM_DELETE_DEVICE_MSG")
	String MELVILOR_DICOM_DELETE_DEVICE_MSG(String deviceName);

	@DefaultMessage("Are you sure you want to delete the QR filter for the device {0} ?")
	@Key("MELVILOR_DICOM_DELETE_QRFILTER_CONFIRMATION")
	String MELVILOR_DICOM_DELETE_QRFILTER_CONFIRMATION(String deviceName);

	@DefaultMessage("Some devices are assigned to this category. Remove these assignments before deleting the category {0}")
	@Key("MELVILOR_DICOM_DEVICES_ASSISGNED_CATEGORY")
	String MELVILOR_DICOM_DEVICES_ASSISGNED_CATEGORY(String categoryName);

	@DefaultMessage("Category Name")
	@Key("MELVILOR_DICOM_DEVICE_CATEGORY_NAME")
	String MELVILOR_DICOM_DEVICE_CATEGORY_NAME();

	@DefaultMessage("Parent Category")
	@Key("MELVILOR_DICOM_DEVICE_CATEGORY_PARENT")
	String MELVILOR_DICOM_DEVICE_CATEGORY_PARENT();

	@DefaultMessage("Connections")
	@Key("MELVILOR_DICOM_DEVICE_CATEGORY_RESNO")
	String MELVILOR_DICOM_DEVICE_CATEGORY_RESNO();

	/**
	 * The trailing <BR> makes text appended after this heading start on a new line when shown as
	 * HTML.
	 */
	@DefaultMessage("Warning: the following actions use this device as their only target, so deleting the device will also delete these actions:<BR>")
	@Key("MELVILOR_DICOM_DEVICE_DELETE_WARNING")
	String MELVILOR_DICOM_DEVICE_DELETE_WARNING();

	/**
	 * {0}, {1} and {2} take action, ownerName and listName in parameter order. Each entry ends in
	 * <BR> so several of them can be appended one per line.
	 */
	@DefaultMessage("{0} for {1}'s \"{2}\" list <BR>")
	@Key("MELVILOR_DICOM_DEVICE_DELETE_WARNING_LISTS")
	String MELVILOR_DICOM_DEVICE_DELETE_WARNING_LISTS(String action, String ownerName, String listName);

	@DefaultMessage("Dotcom Settings and Validation")
	@Key("MELVILOR_DICOM_DOTCOM_SECTION_NAME")
	String MELVILOR_DICOM_DOTCOM_SECTION_NAME();

	@DefaultMessage("Farm Servers and Validation")
	@Key("MELVILOR_DICOM_FARM_SECTION_NAME")
	String MELVILOR_DICOM_FARM_SECTION_NAME();

	@DefaultMessage("Check HL7 Config")
	@Key("MELVILOR_DICOM_HL7_CHECK_CONFIG")
	String MELVILOR_DICOM_HL7_CHECK_CONFIG();

	@DefaultMessage("HL7 Messages")
	@Key("MELVILOR_DICOM_HL7_MESSAGES")
	String MELVILOR_DICOM_HL7_MESSAGES();

	@DefaultMessage("ID")
	@Key("MELVILOR_DICOM_ID")
	String MELVILOR_DICOM_ID();

	@DefaultMessage("IP/Host")
	@Key("MELVILOR_DICOM_IP_HOST")
	String MELVILOR_DICOM_IP_HOST();

	/**
	 * The 5-day limit and the zero-or-negative rule exist only in this text. A messages interface
	 * validates nothing, so this wording must be kept in step with wherever the timeout is
	 * actually checked.
	 */
	@DefaultMessage("Maximum timeout is 5 days. If timeout is 0 or negative device will be enabled.")
	@Key("MELVILOR_DICOM_MAXIMUM_TIMEOUT_MSG")
	String MELVILOR_DICOM_MAXIMUM_TIMEOUT_MSG();

	@DefaultMessage("Max. Conn.")
	@Key("MELVILOR_DICOM_MAX_CONN")
	String MELVILOR_DICOM_MAX_CONN();

	@DefaultMessage("Order Flow")
	@Key("MELVILOR_DICOM_ORDER_FLOW")
	String MELVILOR_DICOM_ORDER_FLOW();
}
