package com.calretro.pacs.modules.gwt.localize.shared;

import com.google.gwt.i18n.client.LocalizableResource;

public interface Messages extends com.google.gwt.i18n.client.Messages
{

	/* DicomToolbox */

	@LocalizableResource.Key("EXCEPTION_DICOMTOOLBOX_MAX_CONNECTIONS_HTTP_EMPTY_INVALID")
	@DefaultMessage("HTTP Max.Connections should be empty or an integer.")
	public String EXCEPTION_DICOMTOOLBOX_MAX_CONNECTIONS_HTTP_EMPTY_INVALID();

	/**
	 * The HTTP message above and this one share the same wording apart from the prefix.
	 * Translations of the two should stay parallel.
	 */
	@LocalizableResource.Key("EXCEPTION_DICOMTOOLBOX_MAX_CONNECTIONS_REG_EMPTY_INVALID")
	@DefaultMessage("StorescpReg Max.Connections should be empty or an integer.")
	public String EXCEPTION_DICOMTOOLBOX_MAX_CONNECTIONS_REG_EMPTY_INVALID();

	@LocalizableResource.Key("EXCEPTION_DICOMTOOLBOX_MISSING_DEVICE_ID")
	@DefaultMessage("Missing device ID")
	public String EXCEPTION_DICOMTOOLBOX_MISSING_DEVICE_ID();

	/**
	 * The device ID is passed as a String and inserted unchanged at {0}.
	 */
	@LocalizableResource.Key("EXCEPTION_DICOMTOOLBOX_NO_DEVICE_ID_EXISTS")
	@DefaultMessage("No device with the ID {0} exists!")
	public String EXCEPTION_DICOMTOOLBOX_NO_DEVICE_ID_EXISTS(String deviceID);

	@LocalizableResource.Key("EXCEPTION_DICOMTOOLBOX_NO_DEVICE_SPECIFIED")
	@DefaultMessage("No device specified.")
	public String EXCEPTION_DICOMTOOLBOX_NO_DEVICE_SPECIFIED();

	/**
	 * {0} is the licence count and {1} the contact address. Both are passed as strings, so the
	 * caller formats the number. The <BR> splits the text into two lines when rendered as HTML.
	 */
	@LocalizableResource.Key("EXCEPTION_DICOMTOOLBOX_NO_LICENSE_EXCEEDED")
	@DefaultMessage("You have a license for only {0} devices on your system. <BR>Contact {1} to obtain more device licenses.")
	public String EXCEPTION_DICOMTOOLBOX_NO_LICENSE_EXCEEDED(String licenseCount, String email);

	/**
	 * This is the short, parameterless form of NO_LICENSE_EXCEEDED. Keeping it separate means it
	 * carries no HTML and no contact details.
	 */
	@LocalizableResource.Key("EXCEPTION_DICOMTOOLBOX_NO_LICENSE_EXCEEDED_LOG")
	@DefaultMessage("Number of device licenses exceeded")
	public String EXCEPTION_DICOMTOOLBOX_NO_LICENSE_EXCEEDED_LOG();

	@LocalizableResource.Key("EXCEPTION_DICOMTOOLBOX_PID_EMPTY")
	@DefaultMessage("The parameter p_id must not be empty!")
	public String EXCEPTION_DICOMTOOLBOX_PID_EMPTY();

	@LocalizableResource.Key("EXCEPTION_DICOMTOOLBOX_QR_LIMIT")
	@DefaultMessage("Query/Retrieve limit error")
	public String EXCEPTION_DICOMTOOLBOX_QR_LIMIT() ;

	@LocalizableResource.Key("EXCEPTION_DICOMTOOLBOX_RECEIVE_TIMEOUT")
	@DefaultMessage("Receive timeout error")
	public String EXCEPTION_DICOMTOOLBOX_RECEIVE_TIMEOUT() ;

	@LocalizableResource.Key("EXCEPTION_DICOMTOOLBOX_SEND_TIMEOUT")
	@DefaultMessage("Send timeout error")
	public String EXCEPTION_DICOMTOOLBOX_SEND_TIMEOUT() ;


	@LocalizableResource.Key("EXCEPTION_DICOMTOOLBOX_SOURCEDEVICE_TARGETDEVICE_NULL")
	@DefaultMessage("neither sourceDevice nor targetDevice can be null")
	public String EXCEPTION_DICOMTOOLBOX_SOURCEDEVICE_TARGETDEVICE_NULL() ;

	@LocalizableResource.Key("EXCEPTION_DICOMTOOLBOX_SPECIFY_PARAMETERS")
	@DefaultMessage("You must specify the p_id, p_host, p_protocol, p_port, p_type parameters")
	public String EXCEPTION_DICOMTOOLBOX_SPECIFY_PARAMETERS() ;

	@LocalizableResource.Key("EXCEPTION_DICOMTOOLBOX_SWITCHED_ON")
	@DefaultMessage("Switched on")
	public String EXCEPTION_DICOMTOOLBOX_SWITCHED_ON() ;

	/**
	 * The Java string ends in a newline, so the result can be joined directly with further lines.
	 * The VW_EXISTS_AETITLE message below also ends this way.
	 */
	@LocalizableResource.Key("EXCEPTION_DICOMTOOLBOX_UNABLE_RESOLVE_PARHOST")
	@DefaultMessage("Unable to resolve {0}.\n")
	public String EXCEPTION_DICOMTOOLBOX_UNABLE_RESOLVE_PARHOST(String p_host) ;

	@LocalizableResource.Key("EXCEPTION_DICOMTOOLBOX_UNHANDLED_TODO_CODE")
	@DefaultMessage("Unhandled todo code(s)")
	public String EXCEPTION_DICOMTOOLBOX_UNHANDLED_TODO_CODE();

	/**
	 * {0} receives the device type, which is inserted into the sentence as an adjective.
	 */
	@LocalizableResource.Key("EXCEPTION_DICOMTOOLBOX_UNIQUE_DEVICE")
	@DefaultMessage("There is already a {0} device configured.")
	public String EXCEPTION_DICOMTOOLBOX_UNIQUE_DEVICE(String device);

	@LocalizableResource.Key("EXCEPTION_DICOMTOOLBOX_UNKNOWN_HOST_ADDING")
	@DefaultMessage("Unknown host adding.")
	public String EXCEPTION_DICOMTOOLBOX_UNKNOWN_HOST_ADDING() ;

	@LocalizableResource.Key("EXCEPTION_DICOMTOOLBOX_UNKNOWN_SOURCE_OR_TARGET_DEVICE")
	@DefaultMessage("Unknown source or target device")
	public String EXCEPTION_DICOMTOOLBOX_UNKNOWN_SOURCE_OR_TARGET_DEVICE() ;

	/**
	 * {0} names the device kind and {1} the AE title. Both placeholders must remain in every
	 * translation, or the caller's values are dropped.
	 */
	@LocalizableResource.Key("EXCEPTION_DICOMTOOLBOX_VW_EXISTS_AETITLE")
	@DefaultMessage("A {0} ({1}) already exists with this AETitle!\n")
	public String EXCEPTION_DICOMTOOLBOX_VW_EXISTS_AETITLE(String device, String AETitle) ;

	@LocalizableResource.Key("EXCEPTION_DICOMTOOLBOX_WAIT_TIMEOUT")
	@DefaultMessage("Wait timeout error")
	public String EXCEPTION_DICOMTOOLBOX_WAIT_TIMEOUT() ;

	/* MelvilorDicom */

	@LocalizableResource.Key("EXCEPTION_ERROR_LDAP_ID_MISSING")
	@DefaultMessage("LDAP configuration ID {0} does not exist.")
	public String EXCEPTION_ERROR_LDAP_ID_MISSING(String sID);

	@LocalizableResource.Key("EXCEPTION_MELVILOR_DICOM_CANNOT_DELETE_LOCK_FILE")
	@DefaultMessage("Cannot delete lock file!")
	public String EXCEPTION_MELVILOR_DICOM_CANNOT_DELETE_LOCK_FILE();

	@LocalizableResource.Key("EXCEPTION_MELVILOR_DICOM_DEVICE_ADDING")
	@DefaultMessage("DICOM device adding Error")
	public String EXCEPTION_MELVILOR_DICOM_DEVICE_ADDING();

	@LocalizableResource.Key("EXCEPTION_MELVILOR_DICOM_DISABLE_ERROR")
	@DefaultMessage("Disable error")
	public String EXCEPTION_MELVILOR_DICOM_DISABLE_ERROR();

	@LocalizableResource.Key("EXCEPTION_MELVILOR_DICOM_DOTCOM_CONFIG_ERROR")
	@DefaultMessage("Dotcom Configuration Error")
	public String EXCEPTION_MELVILOR_DICOM_DOTCOM_CONFIG_ERROR();

	@LocalizableResource.Key("EXCEPTION_MELVILOR_DICOM_DOTCOM_CONFIG_MISSING_CORRUPTED")
	@DefaultMessage("Dotcom configuration file is missing or corrupted")
	public String EXCEPTION_MELVILOR_DICOM_DOTCOM_CONFIG_MISSING_CORRUPTED();

	@LocalizableResource.Key("EXCEPTION_MELVILOR_DICOM_HACKING_ERROR")
	@DefaultMessage("Hacking Error")
	public String EXCEPTION_MELVILOR_DICOM_HACKING_ERROR();

	@LocalizableResource.Key("EXCEPTION_MELVILOR_DICOM_HL7_CONFIG_CHECKING")
	@DefaultMessage("HL7 Config checking")
	public String EXCEPTION_MELVILOR_DICOM_HL7_CONFIG_CHECKING();

	@LocalizableResource.Key("EXCEPTION_MELVILOR_DICOM_HL7_CONSISTENT")
	@DefaultMessage("HL7 Config is consistent.")
	public String EXCEPTION_MELVILOR_DICOM_HL7_CONSISTENT();

	@LocalizableResource.Key("EXCEPTION_MELVILOR_DICOM_HL7_NOT_CONSISTENT")
	@DefaultMessage("HL7 Config is not consistent.")
	public String EXCEPTION_MELVILOR_DICOM_HL7_NOT_CONSISTENT();

	@LocalizableResource.Key("EXCEPTION_MELVILOR_DICOM_INVALID_TIMEOUT_VALUE")
	@DefaultMessage("Invalid timeout value specified")
	public String EXCEPTION_MELVILOR_DICOM_INVALID_TIMEOUT_VALUE();

	@LocalizableResource.Key("EXCEPTION_MELVILOR_DICOM_NO_RIGHTS_ADD_PARENT_CHILD_DEVICES")
	@DefaultMessage("You do not have the right to add parent/child devices")
	public String EXCEPTION_MELVILOR_DICOM_NO_RIGHTS_ADD_PARENT_CHILD_DEVICES();

	@LocalizableResource.Key("EXCEPTION_MELVILOR_DICOM_NO_RIGHTS_MODIFY_PARENT_CHILD_DEVICES")
	@DefaultMessage("You do not have the right to modify parent/child devices")
	public String EXCEPTION_MELVILOR_DICOM_NO_RIGHTS_MODIFY_PARENT_CHILD_DEVICES();

	@LocalizableResource.Key("EXCEPTION_MELVILOR_DICOM_NO_RIGHTS_OPERATION")
	@DefaultMessage("You do not have the right to perform this operation")
	public String EXCEPTION_MELVILOR_DICOM_NO_RIGHTS_OPERATION();

	@LocalizableResource.Key("EXCEPTION_MELVILOR_DICOM_NO_RIGHTS_REMOVE_PARENT_CHILD_DEVICES")
	@DefaultMessage("You do not have the right to remove parent/child devices")
	public String EXCEPTION_MELVILOR_DICOM_NO_RIGHTS_REMOVE_PARENT_CHILD_DEVICES();

	@LocalizableResource.Key("EXCEPTION_MELVILOR_DICOM_REMOVE_ERROR")
	@DefaultMessage("Remove error")
	public String EXCEPTION_MELVILOR_DICOM_REMOVE_ERROR();

	@LocalizableResource.Key("EXCEPTION_MELVILOR_DICOM_SERVER_RESTART")
	@DefaultMessage("Server restart Error")
	public String EXCEPTION_MELVILOR_DICOM_SERVER_RESTART();

	/**
	 * The escaped quotes put literal double quotes around {1}. {0} is left unquoted.
	 */
	@LocalizableResource.Key("EXCEPTION_FORWARDING_STUDY_FROM_OWNER")
	@DefaultMessage("Could not start forwarding study {0} from owner device (\"{1}\")")
	public String EXCEPTION_FORWARDING_STUDY_FROM_OWNER(String lUID, String ownerDeviceName);

	/**
	 * {0} is the destination identifier and {1} the device name. The argument order must follow
	 * these placeholders.
	 */
	@LocalizableResource.Key("EXCEPTION_FORWARD_STUDY")
	@DefaultMessage("Error when forward study to {0} [\"{1}\"]")
	public String EXCEPTION_FORWARD_STUDY(String destinationBID, String destinationDeviceName);

	@LocalizableResource.Key("EXCEPTION_GETTING_STUDY_FROM_ARCHIVE")
	@DefaultMessage("Error when getting study from archive [\"{0}\"]")
	public String EXCEPTION_GETTING_STUDY_FROM_ARCHIVE(String ownerDeviceName);

	/* MelvilorEcho */

	@LocalizableResource.Key("EXCEPTION_MELVILOR_ECHO_COULD_NOT_ECHO_DICOM")
	@DefaultMessage("Couldn't send ECHO to DICOM device")
	public String EXCEPTION_MELVILOR_ECHO_COULD_NOT_ECHO_DICOM();

	/**
	 * Each Couldn't entry has a _MSG partner with the longer wording. Changing the key of one
	 * without the other splits their translations.
	 */
	@LocalizableResource.Key("EXCEPTION_MELVILOR_ECHO_COULD_NOT_ECHO_DICOM_MSG")
	@DefaultMessage("An error occurred while sending ECHO to the DICOM device")
	public String EXCEPTION_MELVILOR_ECHO_COULD_NOT_ECHO_DICOM_MSG();

	@LocalizableResource.Key("EXCEPTION_MELVILOR_ECHO_COULD_NOT_PING_HL7")
	@DefaultMessage("Couldn't send PING to HL7 device")
	public String EXCEPTION_MELVILOR_ECHO_COULD_NOT_PING_HL7();

	@LocalizableResource.Key("EXCEPTION_MELVILOR_ECHO_COULD_NOT_PING_HL7_MSG")
	@DefaultMessage("An error occurred while sending PING to the HL7 device")
	public String EXCEPTION_MELVILOR_ECHO_COULD_NOT_PING_HL7_MSG();

	@LocalizableResource.Key("EXCEPTION_MELVILOR_ECHO_NO_SUCH_DICOM")
	@DefaultMessage("No such DICOM device")
	public String EXCEPTION_MELVILOR_ECHO_NO_SUCH_DICOM();

	/**
	 * {0} receives the device name the lookup failed on. It is shown inside square brackets.
	 */
	@LocalizableResource.Key("EXCEPTION_MELVILOR_ECHO_NO_SUCH_DICOM_MSG")
	@DefaultMessage("No such DICOM device in our DICOM device list [{0}]")
	public String EXCEPTION_MELVILOR_ECHO_NO_SUCH_DICOM_MSG(String deviceName);


	/* MelvilorUserslogged */

	@LocalizableResource.Key("EXCEPTION_MELVILOR_USERSLOGGED_ID_LOST")
	@DefaultMessage("User ID Lost")
	public String EXCEPTION_MELVILOR_USERSLOGGED_ID_LOST();

	/**
	 * {0} is wrapped in a span with the FontErrorLight class. The message only styles correctly
	 * where that CSS class is defined and the string is rendered as HTML.
	 */
	@LocalizableResource.Key("EXCEPTION_MELVILOR_USERSLOGGED_NOT_LOGGED")
	@DefaultMessage("<span class=FontErrorLight>{0}</span> user has not loged in since last update")
	public String EXCEPTION_MELVILOR_USERSLOGGED_NOT_LOGGED(String userName);

	/**
	 * The text carries HTML tags and is meant for a widget that renders HTML. Shown as plain text,
	 * the tags would appear literally. {0} is placed inside the font element, so the argument
	 * becomes part of that markup.
	 */
	@LocalizableResource.Key("EXCEPTION_MELVILOR_USERS_LIST_EXISTS")
	@DefaultMessage("The list named <FONT color='red'>{0}</font> already exists.<BR>Are you sure you want to overwrite it?<BR>")
	public String EXCEPTION_MELVILOR_USERS_LIST_EXISTS(String playlistID);

	@LocalizableResource.Key("EXCEPTION_ERROR_HTML_SYNTAX")
	@DefaultMessage("It is probably not a syntactically correct HTML code.<BR>Do you wish to go ahead?")
	public String EXCEPTION_ERROR_HTML_SYNTAX();
	/**
	 * This title belongs with EXCEPTION_ERROR_HTML_SYNTAX above, whose text ends in a yes/no
	 * question.
	 */
	@LocalizableResource.Key("EXCEPTION_ERROR_HTML_SYNTAX_TITLE")
	@DefaultMessage("Upload Warning")
	public String EXCEPTION_ERROR_HTML_SYNTAX_TITLE();

	@LocalizableResource.Key("EXCEPTION_ERROR_EXPRESSION_COLID")
	@DefaultMessage("Error was found in the expression of colid")
	public String EXCEPTION_ERROR_EXPRESSION_COLID();

	/**
	 * This and the PROBLEM entry below are sentence fragments without final punctuation. They read
	 * correctly only when the caller joins them with the expression or error text. Translations
	 * must keep them as leading fragments.
	 */
	@LocalizableResource.Key("EXCEPTION_ERROR_EXPRESSION_EXPRESSION")
	@DefaultMessage("Expression is")
	public String EXCEPTION_ERROR_EXPRESSION_EXPRESSION();

	@LocalizableResource.Key("EXCEPTION_ERROR_EXPRESSION_INSERT_VALID")
	@DefaultMessage("Please insert a valid expression")
	public String EXCEPTION_ERROR_EXPRESSION_INSERT_VALID();

	@LocalizableResource.Key("EXCEPTION_ERROR_EXPRESSION_PROBLEM")
	@DefaultMessage("The problem is")
	public String EXCEPTION_ERROR_EXPRESSION_PROBLEM();

	@LocalizableResource.Key("EXCEPTION_ERROR_EXPRESSION_REVERTING")
	@DefaultMessage("Reverting to the old version, please insert a valid expression")
	public String EXCEPTION_ERROR_EXPRESSION_REVERTING();

	@LocalizableResource.Key("EXCEPTION_ERROR_EXPRESSION_SQL_FAILED")
	@DefaultMessage("SQL command couldn't be executed")
	public String EXCEPTION_ERROR_EXPRESSION_SQL_FAILED();

	/**
	 * The figure 100 is fixed in the text, not a parameter. Any change to the field limit needs a
	 * matching change here and in every locale file.
	 */
	@LocalizableResource.Key("EXCEPTION_ERROR_TOO_MANY_CALCULATES_FIELDS")
	@DefaultMessage("More than 100 calculated fields for this layout, please delete a few")
	public String EXCEPTION_ERROR_TOO_MANY_CALCULATES_FIELDS();

	@LocalizableResource.Key("EXCEPTION_ERROR_LABEL_COLID")
	@DefaultMessage("Error was found in the label of colid")
	public String EXCEPTION_ERROR_LABEL_COLID();

	@LocalizableResource.Key("EXCEPTION_ERROR_LABEL_EMPTY")
	@DefaultMessage("The field label should not be empty")
	public String EXCEPTION_ERROR_LABEL_EMPTY();

	@LocalizableResource.Key("EXCEPTION_ERROR_LABEL_INSERT_VALID")
	@DefaultMessage("Please insert a valid label")
	public String EXCEPTION_ERROR_LABEL_INSERT_VALID();

	/**
	 * The text ends with a colon and two spaces and has no placeholder. Whatever the caller
	 * appends follows after that gap.
	 */
	@LocalizableResource.Key("EXCEPTION_ERROR_LABEL_INVALID_CHAR")
	@DefaultMessage("Invalid character in label. Invalid characters are:  ")
	public String EXCEPTION_ERROR_LABEL_INVALID_CHAR();

	@LocalizableResource.Key("EXCEPTION_ERROR_LABEL_REVERTING")
	@DefaultMessage("Reverting to the old version, please insert a valid label")
	public String EXCEPTION_ERROR_LABEL_REVERTING();

	@LocalizableResource.Key("EXCEPTION_ERROR_DATA_FROM_DB")
	@DefaultMessage("An error occurred while getting data from the database.")
	public String EXCEPTION_ERROR_DATA_FROM_DB();

	@LocalizableResource.Key("EXCEPTION_ERROR_DICOM_SERVER_CONFIG_ERROR")
	@DefaultMessage("Dicom server config Error")
	public String EXCEPTION_ERROR_DICOM_SERVER_CONFIG_ERROR();

	@LocalizableResource.Key("EXCEPTION_ERROR_PASSWORD_INCORRECT")
	@DefaultMessage("Incorrect password.")
	public String EXCEPTION_ERROR_PASSWORD_INCORRECT();

	@LocalizableResource.Key("EXCEPTION_ERROR_RIGHTS_OPERATION")
	@DefaultMessage("You don't have the rights to perform this operation.")
	public String EXCEPTION_ERROR_RIGHTS_OPERATION();

	@LocalizableResource.Key("EXCEPTION_ERROR_SAVING_DATA")
	@DefaultMessage("An error occurred while saving data")
	public String EXCEPTION_ERROR_SAVING_DATA();

	@LocalizableResource.Key("EXCEPTION_ERROR_TOO_MANY_LAYOUT_TYPES")
	@DefaultMessage("There are too many layout types, cannot RAD Encode")
	public String EXCEPTION_ERROR_TOO_MANY_LAYOUT_TYPES();

	@LocalizableResource.Key("EXCEPTION_ERROR_USER_FROM_DB")
	@DefaultMessage("A communication error occurred and the user could not be verified.")
	public String EXCEPTION_ERROR_USER_FROM_DB() ;

	@LocalizableResource.Key("EXCEPTION_ERROR_USER_ID_EXIST")
	@DefaultMessage("User ID does not exist.")
	public String EXCEPTION_ERROR_USER_ID_EXIST() ;

	@LocalizableResource.Key("EXCEPTION_ERROR_USER_IS_RESTRICTED")
	@DefaultMessage("User is restricted from this server.")
	public String EXCEPTION_ERROR_USER_IS_RESTRICTED();
}
