package com.calretro.pacs.modules.gwt.localize.shared;

public interface Messages extends com.google.gwt.i18n.client.Messages  {

	/* MELVILOR */
	@DefaultMessage("MultiHub Cleanup")
	@Key("MELVILOR_DICOMSRV_MULTIHUB_SETTINGS")
	String MELVILOR_DICOMSRV_MULTIHUB_SETTINGS();
	@DefaultMessage("Dotcom servers and archives")
	@Key("MELVILOR_DICOMSRV_MULTIHUB_DELETE_OBSOLETE")
	String MELVILOR_DICOMSRV_MULTIHUB_DELETE_OBSOLETE();
	@DefaultMessage("Propagating delete from source hub to")
	@Key("MELVILOR_DICOMSRV_MULTIHUB_DELETE_MODE")
	String MELVILOR_DICOMSRV_MULTIHUB_DELETE_MODE();
	@DefaultMessage("Dotcom servers")
	@Key("MELVILOR_DICOMSRV_MULTIHUB_DELETE_DELETE")
	String MELVILOR_DICOMSRV_MULTIHUB_DELETE_DELETE();
	/**
	 * {0} is replaced by the first method argument, chosen by position rather than by parameter
	 * name. Translations must keep the placeholder, or the inherited parent value disappears from
	 * the label.
	 */
	@DefaultMessage("Use parent setting: {0}")
	@Key("MELVILOR_DICOMSRV_MULTIHUB_DELETE_INHERIT")
	String MELVILOR_DICOMSRV_MULTIHUB_DELETE_INHERIT(String parentSetting);
	@DefaultMessage("Start cleaning up current multi-hub studies")
	@Key("MELVILOR_DICOMSRV_MULTIHUB_START_NOW")
	String MELVILOR_DICOMSRV_MULTIHUB_START_NOW();
	@DefaultMessage("Multilevel authentication setting has changed. Some users will not be able to log in.")
	@Key("MELVILOR_DICOMSRV_MULTILEVEL_AUTH_CHANGED_MSG")
	String MELVILOR_DICOMSRV_MULTILEVEL_AUTH_CHANGED_MSG();
	@DefaultMessage("Normality Settings")
	@Key("MELVILOR_DICOMSRV_NORMALITY_SETTINGS")
	String MELVILOR_DICOMSRV_NORMALITY_SETTINGS();
	/**
	 * This text carries HTML markup, so it only displays correctly where it is rendered as HTML.
	 * The note "0 for unlimited" describes how a stored value of 0 is read. If that meaning
	 * changes, every translation of this label must change with it.
	 */
	@DefaultMessage("Max. failures before locking the user:<I>(0 for unlimited)</I>")
	@Key("MELVILOR_DICOMSRV_NUMBER_OF_FAILED_LOGINS")
	String MELVILOR_DICOMSRV_NUMBER_OF_FAILED_LOGINS();
	@DefaultMessage("Full list")
	@Key("MELVILOR_DICOMSRV_NUMBER_OF_OPTIONS_FULL_LIST")
	String MELVILOR_DICOMSRV_NUMBER_OF_OPTIONS_FULL_LIST();
	@DefaultMessage("no list")
	@Key("MELVILOR_DICOMSRV_NUMBER_OF_OPTIONS_NO_LIST")
	String MELVILOR_DICOMSRV_NUMBER_OF_OPTIONS_NO_LIST();
	@DefaultMessage("Limit of options in Select box <FONT size=-1><I>(0=no list, -1=Full list)</I></FONT>:")
	@Key("MELVILOR_DICOMSRV_NUMBER_OF_OPTIONS_SELECT")
	String MELVILOR_DICOMSRV_NUMBER_OF_OPTIONS_SELECT();
	@DefaultMessage("Numeric")
	@Key("MELVILOR_DICOMSRV_NUMERIC")
	String MELVILOR_DICOMSRV_NUMERIC();
	/**
	 * The HIGH, MED and NOLIMIT explanations describe three different acceptance levels. Each one
	 * is worded to stand alone, so only one of them is expected to appear at a time.
	 */
	@DefaultMessage("Only green passwords are accepted.")
	@Key("MELVILOR_DICOMSRV_PASSWORDEXPL_HIGH")
	String MELVILOR_DICOMSRV_PASSWORDEXPL_HIGH();
	@DefaultMessage("Only green or yellow passwords are accepted.")
	@Key("MELVILOR_DICOMSRV_PASSWORDEXPL_MED")
	String MELVILOR_DICOMSRV_PASSWORDEXPL_MED();
	/**
	 * minimumLength is a String, so the caller formats the number before passing it. For example,
	 * passing "8" yields "Length must be at least 8 characters."
	 */
	@DefaultMessage("Length must be at least {0} characters.")
	@Key("MELVILOR_DICOMSRV_PASSWORDEXPL_MINIMUM")
	String MELVILOR_DICOMSRV_PASSWORDEXPL_MINIMUM(String minimumLength);
	@DefaultMessage("Any password is accepted.")
	@Key("MELVILOR_DICOMSRV_PASSWORDEXPL_NOLIMIT")
	String MELVILOR_DICOMSRV_PASSWORDEXPL_NOLIMIT();
	@DefaultMessage("Must contain at least one lower case character.")
	@Key("MELVILOR_DICOMSRV_PASSWORDEXPL_USELOWER")
	String MELVILOR_DICOMSRV_PASSWORDEXPL_USELOWER();
	@DefaultMessage("Must contain at least one numeric character.")
	@Key("MELVILOR_DICOMSRV_PASSWORDEXPL_USENUMERIC")
	String MELVILOR_DICOMSRV_PASSWORDEXPL_USENUMERIC();
	@DefaultMessage("Must contain at least one upper case character.")
	@Key("MELVILOR_DICOMSRV_PASSWORDEXPL_USEUPPER")
	String MELVILOR_DICOMSRV_PASSWORDEXPL_USEUPPER();
	@DefaultMessage("PDF")
	@Key("MELVILOR_DICOMSRV_PDF")
	String MELVILOR_DICOMSRV_PDF();
	@DefaultMessage("Permit same contacts for different user accounts")
	@Key("MELVILOR_DICOMSRV_PERMIT_DUP_CONTACTS")
	String MELVILOR_DICOMSRV_PERMIT_DUP_CONTACTS();
	@DefaultMessage("Download duplicate contacts CSV file")
	@Key("MELVILOR_DICOMSRV_PERMIT_DUP_CONTACTS_CSVBUTTON")
	String MELVILOR_DICOMSRV_PERMIT_DUP_CONTACTS_CSVBUTTON();
	/**
	 * This is the variant of the WARNING2 text that also names multifactor authentication codes.
	 * The two keys carry different content and must not be merged.
	 */
	@DefaultMessage("Multifactor authentication code and password reset message will be sent to a contact used by multiple users.")
	@Key("MELVILOR_DICOMSRV_PERMIT_DUP_CONTACTS_MFA_WARNING2")
	String MELVILOR_DICOMSRV_PERMIT_DUP_CONTACTS_MFA_WARNING2();
	@DefaultMessage("Permitting different users to use the same email address or phone number is a security risk.")
	@Key("MELVILOR_DICOMSRV_PERMIT_DUP_CONTACTS_WARNING1")
	String MELVILOR_DICOMSRV_PERMIT_DUP_CONTACTS_WARNING1();
	@DefaultMessage("Password reset message will be sent to a contact used by multiple users.")
	@Key("MELVILOR_DICOMSRV_PERMIT_DUP_CONTACTS_WARNING2")
	String MELVILOR_DICOMSRV_PERMIT_DUP_CONTACTS_WARNING2();
	@DefaultMessage("Person Name Settings")
	@Key("MELVILOR_DICOMSRV_PERSONAL_NAME_SETTINGS")
	String MELVILOR_DICOMSRV_PERSONAL_NAME_SETTINGS();
	@DefaultMessage("No configurable plugin found")
	@Key("MELVILOR_DICOMSRV_PLUGINS_CONFIGURABLE_NOT_FOUND")
	String MELVILOR_DICOMSRV_PLUGINS_CONFIGURABLE_NOT_FOUND();
	@DefaultMessage("Plugins Configuration")
	@Key("MELVILOR_DICOMSRV_PLUGINS_CONFIGURATION")
	String MELVILOR_DICOMSRV_PLUGINS_CONFIGURATION();
	@DefaultMessage("no plugins found")
	@Key("MELVILOR_DICOMSRV_PLUGINS_CONFIGURATION_NOT_FOUND")
	String MELVILOR_DICOMSRV_PLUGINS_CONFIGURATION_NOT_FOUND();
	@DefaultMessage("User")
	@Key("MELVILOR_DICOMSRV_PLUGINS_USER")
	String MELVILOR_DICOMSRV_PLUGINS_USER();
	@DefaultMessage("Practices")
	@Key("MELVILOR_DICOMSRV_PRACTICE")
	String MELVILOR_DICOMSRV_PRACTICE();
	@DefaultMessage("Preferred transfer syntax")
	@Key("MELVILOR_DICOMSRV_PREFERRED_TRANSFER_SYNTAX")
	String MELVILOR_DICOMSRV_PREFERRED_TRANSFER_SYNTAX();
	@DefaultMessage("Prefix")
	@Key("MELVILOR_DICOMSRV_PREFIX")
	String MELVILOR_DICOMSRV_PREFIX();
	@DefaultMessage("Fallback to PACS")
	@Key("MELVILOR_DICOMSRV_PRIORS_RELEVANCY_FALLBACK")
	String MELVILOR_DICOMSRV_PRIORS_RELEVANCY_FALLBACK();
	@DefaultMessage("Provider")
	@Key("MELVILOR_DICOMSRV_PRIORS_RELEVANCY_PROVIDER")
	String MELVILOR_DICOMSRV_PRIORS_RELEVANCY_PROVIDER();
	@DefaultMessage("Prior/Relevancy Rules")
	@Key("MELVILOR_DICOMSRV_PRIORS_RELEVANCY_RULES")
	String MELVILOR_DICOMSRV_PRIORS_RELEVANCY_RULES();
	@DefaultMessage("Priors")
	@Key("MELVILOR_DICOMSRV_PRIORS_SETTINGS")
	String MELVILOR_DICOMSRV_PRIORS_SETTINGS();
	@DefaultMessage("Product type")
	@Key("MELVILOR_DICOMSRV_PRODUCT_TYPE")
	String MELVILOR_DICOMSRV_PRODUCT_TYPE();
	@DefaultMessage("Media export default profile user")
	@Key("MELVILOR_DICOMSRV_PROFILE_USER")
	String MELVILOR_DICOMSRV_PROFILE_USER();
	@DefaultMessage("Self")
	@Key("MELVILOR_DICOMSRV_PROFILE_USER_SELF")
	String MELVILOR_DICOMSRV_PROFILE_USER_SELF();
	@DefaultMessage("Prompt")
	@Key("MELVILOR_DICOMSRV_PROMPT")
	String MELVILOR_DICOMSRV_PROMPT();
	/**
	 * The trailing space is part of the default text and appears wherever the label is shown.
	 */
	@DefaultMessage("Purge batch size ")
	@Key("MELVILOR_DICOMSRV_PURGE_BATCH_SIZE")
	String MELVILOR_DICOMSRV_PURGE_BATCH_SIZE();
	@DefaultMessage("Purge final/preliminary studies after")
	@Key("MELVILOR_DICOMSRV_PURGE_FINAL_PRELIM_STUDIES")
	String MELVILOR_DICOMSRV_PURGE_FINAL_PRELIM_STUDIES();
	@DefaultMessage("Purge orders after")
	@Key("MELVILOR_DICOMSRV_PURGE_ORDERS")
	String MELVILOR_DICOMSRV_PURGE_ORDERS();
	@DefaultMessage("Purge regular studies after")
	@Key("MELVILOR_DICOMSRV_PURGE_REGULAR_STUDIES")
	String MELVILOR_DICOMSRV_PURGE_REGULAR_STUDIES();
	@DefaultMessage("Query/Retrieve limit")
	@Key("MELVILOR_DICOMSRV_QUERY_RETRIEVE_LIMIT")
	String MELVILOR_DICOMSRV_QUERY_RETRIEVE_LIMIT();
	/**
	 * The key name and the default text differ. Lookups always go by the key, never by the
	 * displayed wording.
	 */
	@DefaultMessage("CTRM Settings")
	@Key("MELVILOR_DICOMSRV_RADAR_SETTINGS")
	String MELVILOR_DICOMSRV_RADAR_SETTINGS();
	@DefaultMessage("Receive timeout")
	@Key("MELVILOR_DICOMSRV_RECEIVE_TIMEOUT")
	String MELVILOR_DICOMSRV_RECEIVE_TIMEOUT();
	@DefaultMessage("Regular Tasks")
	@Key("MELVILOR_DICOMSRV_REGULAR_TASKS")
	String MELVILOR_DICOMSRV_REGULAR_TASKS();
	@DefaultMessage("Remove custom banner")
	@Key("MELVILOR_DICOMSRV_REMOVE_BANNER")
	String MELVILOR_DICOMSRV_REMOVE_BANNER();
	@DefaultMessage("Remove banner")
	@Key("MELVILOR_DICOMSRV_REMOVE_BANNER_BUTTON")
	String MELVILOR_DICOMSRV_REMOVE_BANNER_BUTTON();
	@DefaultMessage("Remove custom logo")
	@Key("MELVILOR_DICOMSRV_REMOVE_LOGO")
	String MELVILOR_DICOMSRV_REMOVE_LOGO();
	@DefaultMessage("Remove logo")
	@Key("MELVILOR_DICOMSRV_REMOVE_LOGO_BUTTON")
	String MELVILOR_DICOMSRV_REMOVE_LOGO_BUTTON();
	@DefaultMessage("Remove private tags")
	@Key("MELVILOR_DICOMSRV_REMOVE_PRIVATE_TAGS")
	String MELVILOR_DICOMSRV_REMOVE_PRIVATE_TAGS();
	@DefaultMessage("Default Report Editor")
	@Key("MELVILOR_DICOMSRV_REPORT_EDITOR")
	String MELVILOR_DICOMSRV_REPORT_EDITOR();
	@DefaultMessage("Report")
	@Key("MELVILOR_DICOMSRV_REPORT_SETTINGS")
	String MELVILOR_DICOMSRV_REPORT_SETTINGS();
	@DefaultMessage("Customize layout XML files")
	@Key("MELVILOR_DICOMSRV_REPORT_XML")
	String MELVILOR_DICOMSRV_REPORT_XML();
	@DefaultMessage("Required characters")
	@Key("MELVILOR_DICOMSRV_REQUIRED_CHARACTERS")
	String MELVILOR_DICOMSRV_REQUIRED_CHARACTERS();
	@DefaultMessage("Safety free limit")
	@Key("MELVILOR_DICOMSRV_SAFETY_FREE_LIMIT")
	String MELVILOR_DICOMSRV_SAFETY_FREE_LIMIT();
	@DefaultMessage("Scanning Demographics Data")
	@Key("MELVILOR_DICOMSRV_SCAN_DEMOGRAPHICS")
	String MELVILOR_DICOMSRV_SCAN_DEMOGRAPHICS();
	/**
	 * The <br> splits the label over two lines when rendered as HTML. "Colid[,Label]" shows the
	 * expected entry shape: a column id, optionally followed by a comma and a display label.
	 * Translations should keep that syntax unchanged.
	 */
	@DefaultMessage("Order data <br>Format: Colid[,Label]")
	@Key("MELVILOR_DICOMSRV_SCAN_DEMOGRAPHICS_ORDER")
	String MELVILOR_DICOMSRV_SCAN_DEMOGRAPHICS_ORDER();
	/**
	 * The _LOG variants omit the HTML and the format hint. This keeps them as plain text, unlike
	 * the labels shown on the settings page.
	 */
	@DefaultMessage("Order data")
	@Key("MELVILOR_DICOMSRV_SCAN_DEMOGRAPHICS_ORDER_LOG")
	String MELVILOR_DICOMSRV_SCAN_DEMOGRAPHICS_ORDER_LOG();
	@DefaultMessage("Patient data <br>Format: Colid[,Label]")
	@Key("MELVILOR_DICOMSRV_SCAN_DEMOGRAPHICS_PATIENT")
	String MELVILOR_DICOMSRV_SCAN_DEMOGRAPHICS_PATIENT();
	@DefaultMessage("Patient data")
	@Key("MELVILOR_DICOMSRV_SCAN_DEMOGRAPHICS_PATIENT_LOG")
	String MELVILOR_DICOMSRV_SCAN_DEMOGRAPHICS_PATIENT_LOG();
	@DefaultMessage("Study data <br>Format: Colid[,Label]")
	@Key("MELVILOR_DICOMSRV_SCAN_DEMOGRAPHICS_STUDY")
	String MELVILOR_DICOMSRV_SCAN_DEMOGRAPHICS_STUDY();
	@DefaultMessage("Study data")
	@Key("MELVILOR_DICOMSRV_SCAN_DEMOGRAPHICS_STUDY_LOG")
	String MELVILOR_DICOMSRV_SCAN_DEMOGRAPHICS_STUDY_LOG();
	/**
	 * The range 0-100 appears only in the label text. Nothing in this interface enforces it.
	 */
	@DefaultMessage("JPEG compression quality factor (0-100)")
	@Key("MELVILOR_DICOMSRV_SCAN_JPGCOMPRESION")
	String MELVILOR_DICOMSRV_SCAN_JPGCOMPRESION();
	@DefaultMessage("Scanning")
	@Key("MELVILOR_DICOMSRV_SCAN_SETTINGS")
	String MELVILOR_DICOMSRV_SCAN_SETTINGS();
	@DefaultMessage("Scanner settings page")
	@Key("MELVILOR_DICOMSRV_SCAN_SETTINGSPAGE")
	String MELVILOR_DICOMSRV_SCAN_SETTINGSPAGE();
	@DefaultMessage("Image format")
	@Key("MELVILOR_DICOMSRV_SCAN_TARGETTYPE")
	String MELVILOR_DICOMSRV_SCAN_TARGETTYPE();
	@DefaultMessage("Secure connection")
	@Key("MELVILOR_DICOMSRV_SECURE_CONNECTION")
	String MELVILOR_DICOMSRV_SECURE_CONNECTION();
	@DefaultMessage("Security Settings")
	@Key("MELVILOR_DICOMSRV_SECURITY_SETTINGS")
	String MELVILOR_DICOMSRV_SECURITY_SETTINGS();
	@DefaultMessage("Sending updates")
	@Key("MELVILOR_DICOMSRV_SENDING_UPDATES")
	String MELVILOR_DICOMSRV_SENDING_UPDATES();
	@DefaultMessage("Send timeout")
	@Key("MELVILOR_DICOMSRV_SEND_TIMEOUT")
	String MELVILOR_DICOMSRV_SEND_TIMEOUT();
	@DefaultMessage("Contact Us Page")
	@Key("MELVILOR_DICOMSRV_SET_CONTACT")
	String MELVILOR_DICOMSRV_SET_CONTACT();
	@DefaultMessage("Directions Page")
	@Key("MELVILOR_DICOMSRV_SET_DIRECTIONS")
	String MELVILOR_DICOMSRV_SET_DIRECTIONS();
	@DefaultMessage("Show normality status")
	@Key("MELVILOR_DICOMSRV_SHOW_NORMALITY_STATUS")
	String MELVILOR_DICOMSRV_SHOW_NORMALITY_STATUS();

}
