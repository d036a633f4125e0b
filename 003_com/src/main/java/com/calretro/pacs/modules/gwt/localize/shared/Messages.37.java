package com.calretro.pacs.modules.gwt.localize.shared;

import com.google.gwt.i18n.client.LocalizableResource;

/**
 * Localized UI message accessors, among them labels for server information, upload,
 * logged-in users, user management, exception dialogs and date filters.
 */
public interface Messages  extends com.google.gwt.i18n.client.Messages {

	/**
	 * Original key=MELVILOR_SRVINFO_VERSION_INFO
	 * Original base=Version Information
	 */

    @DefaultMessage("Version Information")
    @LocalizableResource.Key("MELVILOR_SRVINFO_VERSION_INFO")
    String MELVILOR_SRVINFO_VERSION_INFO();

	/**
	 * Original key=MELVILOR_SRVINFO_VERSION_INVALID_INSTALL
	 * Original base=Invalid installation.
	 */

    @DefaultMessage("Invalid installation.")
    @LocalizableResource.Key("MELVILOR_SRVINFO_VERSION_INVALID_INSTALL")
    String MELVILOR_SRVINFO_VERSION_INVALID_INSTALL();

	/**
	 * Original key=MELVILOR_SRVINFO_VERSION_INVALID_MYSQLDETECTION
	 * Original base=MySQL server detection was unsuccessful.
	 */

    @DefaultMessage("MySQL server detection was unsuccessful.")
    @LocalizableResource.Key("MELVILOR_SRVINFO_VERSION_INVALID_MYSQLDETECTION")
    String MELVILOR_SRVINFO_VERSION_INVALID_MYSQLDETECTION();

	/**
	 * Original key=MELVILOR_SRVINFO_VERSION_INVALID_MYSQL_MODE
	 * Original base=Invalid mode
	 */

    @DefaultMessage("Invalid mode")
    @LocalizableResource.Key("MELVILOR_SRVINFO_VERSION_INVALID_MYSQL_MODE")
    String MELVILOR_SRVINFO_VERSION_INVALID_MYSQL_MODE();

	/**
	 * Original key=MELVILOR_SRVINFO_VERSION_INVALID_MYSQL_VERSION
	 * Original base=Failed to determine the version.
	 */

    @DefaultMessage("Failed to determine the version.")
    @LocalizableResource.Key("MELVILOR_SRVINFO_VERSION_INVALID_MYSQL_VERSION")
    String MELVILOR_SRVINFO_VERSION_INVALID_MYSQL_VERSION();

	/**
	 * Original key=MELVILOR_SRVINFO_VERSION_INVALID_PACKAGES
	 * Original base=All four packages should be installed.
	 */

    @DefaultMessage("All four packages should be installed.")
    @LocalizableResource.Key("MELVILOR_SRVINFO_VERSION_INVALID_PACKAGES")
    String MELVILOR_SRVINFO_VERSION_INVALID_PACKAGES();

	/**
	 * Original key=MELVILOR_SRVINFO_VERSION_MEDLEY_PATCH
	 * Original base=Last installed medley patch is:
	 */

    @DefaultMessage("Last installed medley patch is:")
    @LocalizableResource.Key("MELVILOR_SRVINFO_VERSION_MEDLEY_PATCH")
    String MELVILOR_SRVINFO_VERSION_MEDLEY_PATCH();

	/**
	 * Original key=MELVILOR_SRVINFO_VERSION_NO_PATCH_INFO
	 * Original base=Can not get the information about patches.
	 */

    @DefaultMessage("Can not get the information about patches.")
    @LocalizableResource.Key("MELVILOR_SRVINFO_VERSION_NO_PATCH_INFO")
    String MELVILOR_SRVINFO_VERSION_NO_PATCH_INFO();

	/**
	 * Original key=MELVILOR_SRVINFO_VERSION_PAAS_PATCH
	 * Original base=Last installed Desktop Apps patch is:
	 */

    @DefaultMessage("Last installed Desktop Apps patch is:")
    @LocalizableResource.Key("MELVILOR_SRVINFO_VERSION_PAAS_PATCH")
    String MELVILOR_SRVINFO_VERSION_PAAS_PATCH();

	/**
	 * Original key=MELVILOR_SRVINFO_VERSION_PATCH
	 * Original base=Patch versions
	 */

    @DefaultMessage("Patch versions")
    @LocalizableResource.Key("MELVILOR_SRVINFO_VERSION_PATCH")
    String MELVILOR_SRVINFO_VERSION_PATCH();

	/**
	 * Original key=MELVILOR_SRVINFO_VERSION_PATCH_HISTORY
	 * Original base=Patch history
	 */

    @DefaultMessage("Patch history")
    @LocalizableResource.Key("MELVILOR_SRVINFO_VERSION_PATCH_HISTORY")
    String MELVILOR_SRVINFO_VERSION_PATCH_HISTORY();

	/**
	 * Original key=MELVILOR_SRVINFO_VERSION_PLATFORM_PATCH
	 * Original base=Last installed platform patch is:
	 */

    @DefaultMessage("Last installed platform patch is:")
    @LocalizableResource.Key("MELVILOR_SRVINFO_VERSION_PLATFORM_PATCH")
    String MELVILOR_SRVINFO_VERSION_PLATFORM_PATCH();

	/**
	 * Original key=MELVILOR_SRVINFO_VERSION_PLUGINS
	 * Original base=Plugins versions
	 */

    @DefaultMessage("Plugins versions")
    @LocalizableResource.Key("MELVILOR_SRVINFO_VERSION_PLUGINS")
    String MELVILOR_SRVINFO_VERSION_PLUGINS();

	/**
	 * Original key=MELVILOR_SRVINFO_VERSION_PLUGINS_PATCH
	 * Original base=Last installed plugins patch is:
	 */

    @DefaultMessage("Last installed plugins patch is:")
    @LocalizableResource.Key("MELVILOR_SRVINFO_VERSION_PLUGINS_PATCH")
    String MELVILOR_SRVINFO_VERSION_PLUGINS_PATCH();

	/**
	 * Original key=MELVILOR_SRVINFO_VERSION_PRODUCT_MARKINGS
	 * Original base=Product markings
	 */

    @DefaultMessage("Product markings")
    @LocalizableResource.Key("MELVILOR_SRVINFO_VERSION_PRODUCT_MARKINGS")
    String MELVILOR_SRVINFO_VERSION_PRODUCT_MARKINGS();

	/**
	 * Original key=MELVILOR_SRVINFO_VERSION_SERVER
	 * Original base=Server version
	 */

    @DefaultMessage("Server version")
    @LocalizableResource.Key("MELVILOR_SRVINFO_VERSION_SERVER")
    String MELVILOR_SRVINFO_VERSION_SERVER();

	/**
	 * Original key=MELVILOR_SRVINFO_VERSION_VIEWER_PATCH
	 * Original base=Last installed viewer patch is:
	 */

    @DefaultMessage("Last installed viewer patch is:")
    @LocalizableResource.Key("MELVILOR_SRVINFO_VERSION_VIEWER_PATCH")
    String MELVILOR_SRVINFO_VERSION_VIEWER_PATCH();

	/**
	 * Original key=MELVILOR_SRVINFO_VOLUME_INFO
	 * Original base=Volume Information
	 */

    @DefaultMessage("Volume Information")
    @LocalizableResource.Key("MELVILOR_SRVINFO_VOLUME_INFO")
    String MELVILOR_SRVINFO_VOLUME_INFO();

	/**
	 * Parameterized resource.
	 * Original key=MELVILOR_UPLOAD_AS_MAIN_DATA
	 * Original base=As {0}
	 */

    @DefaultMessage("As {0}")
    @LocalizableResource.Key("MELVILOR_UPLOAD_AS_MAIN_DATA")
    String MELVILOR_UPLOAD_AS_MAIN_DATA(String mainData);

	/**
	 * Parameterized resource.
	 * Original key=MELVILOR_UPLOAD_IMAGE_NO
	 * Original base=Image {0}
	 */

    @DefaultMessage("Image {0}")
    @LocalizableResource.Key("MELVILOR_UPLOAD_IMAGE_NO")
    String MELVILOR_UPLOAD_IMAGE_NO(String imageNumber);

	/**
	 * Parameterized resource.
	 * Original key=MELVILOR_UPLOAD_OTHER
	 * Original base=Upload other images for the {0} page
	 */

    @DefaultMessage("Upload other images for the {0} page")
    @LocalizableResource.Key("MELVILOR_UPLOAD_OTHER")
    String MELVILOR_UPLOAD_OTHER(String pageName);

	/**
	 * Original key=MELVILOR_UPLOAD_UPLOAD_NEW_HTML
	 * Original base=Upload new HTML file
	 */

    @DefaultMessage("Upload new HTML file")
    @LocalizableResource.Key("MELVILOR_UPLOAD_UPLOAD_NEW_HTML")
    String MELVILOR_UPLOAD_UPLOAD_NEW_HTML();

	/**
	 * Original key=MELVILOR_USERSLOGGED
	 * Original base=User's login info
	 */

    @DefaultMessage("User's login info")
    @LocalizableResource.Key("MELVILOR_USERSLOGGED")
    String MELVILOR_USERSLOGGED();

	/**
	 * Original key=MELVILOR_USERSLOGGED_IP
	 * Original base=IP address
	 */

    @DefaultMessage("IP address")
    @LocalizableResource.Key("MELVILOR_USERSLOGGED_IP")
    String MELVILOR_USERSLOGGED_IP();

	/**
	 * Original key=MELVILOR_USERSLOGGED_LAST_SEEN
	 * Original base=Last seen
	 */

    @DefaultMessage("Last seen")
    @LocalizableResource.Key("MELVILOR_USERSLOGGED_LAST_SEEN")
    String MELVILOR_USERSLOGGED_LAST_SEEN();

	/**
	 * Original key=MELVILOR_USERSLOGGED_LAST_SIGNED
	 * Original base=Last signed on
	 */

    @DefaultMessage("Last signed on")
    @LocalizableResource.Key("MELVILOR_USERSLOGGED_LAST_SIGNED")
    String MELVILOR_USERSLOGGED_LAST_SIGNED();

	/**
	 * Original key=MELVILOR_USERSLOGGED_LAST_SIGNEDOFF
	 * Original base=Last signed off
	 */

    @DefaultMessage("Last signed off")
    @LocalizableResource.Key("MELVILOR_USERSLOGGED_LAST_SIGNEDOFF")
    String MELVILOR_USERSLOGGED_LAST_SIGNEDOFF();

	/**
	 * Original key=MELVILOR_USERSLOGGED_LOGIN_INFORMATION
	 * Original base=User's Login Information
	 */

    @DefaultMessage("User's Login Information")
    @LocalizableResource.Key("MELVILOR_USERSLOGGED_LOGIN_INFORMATION")
    String MELVILOR_USERSLOGGED_LOGIN_INFORMATION();

	/**
	 * Original key=MELVILOR_USERSLOGGED_ONLINE_NOW
	 * Original base=Online now
	 */

    @DefaultMessage("Online now")
    @LocalizableResource.Key("MELVILOR_USERSLOGGED_ONLINE_NOW")
    String MELVILOR_USERSLOGGED_ONLINE_NOW();

	/**
	 * Original key=MELVILOR_USERSLOGGED_USER
	 * Original base=User
	 */

    @DefaultMessage("User")
    @LocalizableResource.Key("MELVILOR_USERSLOGGED_USER")
    String MELVILOR_USERSLOGGED_USER();

	/**
	 * Original key=MELVILOR_USERS_ALT_SELECT_TARGETS
	 * Original base=Select forward targets
	 */

    @DefaultMessage("Select forward targets")
    @LocalizableResource.Key("MELVILOR_USERS_ALT_SELECT_TARGETS")
    String MELVILOR_USERS_ALT_SELECT_TARGETS();

	/**
	 * Original key=MELVILOR_USERS_DELETE_DETAILS
	 * Original base=Delete $$USID$$
	 */

    @DefaultMessage("Delete $$USID$$")
    @LocalizableResource.Key("MELVILOR_USERS_DELETE_DETAILS")
    String MELVILOR_USERS_DELETE_DETAILS();

	/**
	 * Original key=MELVILOR_USERS_EDIT_DETAILS
	 * Original base=Edit $$USID$$
	 */

    @DefaultMessage("Edit $$USID$$")
    @LocalizableResource.Key("MELVILOR_USERS_EDIT_DETAILS")
    String MELVILOR_USERS_EDIT_DETAILS();

	/**
	 * Original key=MELVILOR_USERS_FORWARD_ALL
	 * Original base=All Devices
	 */

    @DefaultMessage("All Devices")
    @LocalizableResource.Key("MELVILOR_USERS_FORWARD_ALL")
    String MELVILOR_USERS_FORWARD_ALL();

	/**
	 * Original key=MELVILOR_USERS_FORWARD_DICOM
	 * Original base=Dicom Media
	 */

    @DefaultMessage("Dicom Media")
    @LocalizableResource.Key("MELVILOR_USERS_FORWARD_DICOM")
    String MELVILOR_USERS_FORWARD_DICOM();

	/**
	 * Original key=MELVILOR_USERS_FORWARD_FOLDER
	 * Original base=Folders
	 */

    @DefaultMessage("Folders")
    @LocalizableResource.Key("MELVILOR_USERS_FORWARD_FOLDER")
    String MELVILOR_USERS_FORWARD_FOLDER();

	/**
	 * Original key=MELVILOR_USERS_GROUPLIST
	 * Original base=Groups list
	 */

    @DefaultMessage("Groups list")
    @LocalizableResource.Key("MELVILOR_USERS_GROUPLIST")
    String MELVILOR_USERS_GROUPLIST();

	/**
	 * Original key=MELVILOR_USERS_HTMLPAGE_TITLE
	 * Original base=Users
	 */

    @DefaultMessage("Users")
    @LocalizableResource.Key("MELVILOR_USERS_HTMLPAGE_TITLE")
    String MELVILOR_USERS_HTMLPAGE_TITLE();

	/**
	 * Original key=MELVILOR_USERS_SEE_LOGIN_INFO
	 * Original base=See login information for $$USID$$
	 */

    @DefaultMessage("See login information for $$USID$$")
    @LocalizableResource.Key("MELVILOR_USERS_SEE_LOGIN_INFO")
    String MELVILOR_USERS_SEE_LOGIN_INFO();

	/**
	 * Original key=MELVILOR_USERS_TITLE_AVAILABLE_TARGETS
	 * Original base=Available forward targets
	 */

    @DefaultMessage("Available forward targets")
    @LocalizableResource.Key("MELVILOR_USERS_TITLE_AVAILABLE_TARGETS")
    String MELVILOR_USERS_TITLE_AVAILABLE_TARGETS();

	/**
	 * Original key=MELVILOR_USERS_TITLE_SELECTED_TARGETS
	 * Original base=Selected forward targets
	 */

    @DefaultMessage("Selected forward targets")
    @LocalizableResource.Key("MELVILOR_USERS_TITLE_SELECTED_TARGETS")
    String MELVILOR_USERS_TITLE_SELECTED_TARGETS();

	/**
	 * Original key=MELVILOR_USERS_UNLOCK_SELECTED_USERS
	 * Original base=Unlock selected users
	 */

    @DefaultMessage("Unlock selected users")
    @LocalizableResource.Key("MELVILOR_USERS_UNLOCK_SELECTED_USERS")
    String MELVILOR_USERS_UNLOCK_SELECTED_USERS();

	/**
	 * Original key=MELVILOR_USERS_USERSLIST
	 * Original base=Users list
	 */

    @DefaultMessage("Users list")
    @LocalizableResource.Key("MELVILOR_USERS_USERSLIST")
    String MELVILOR_USERS_USERSLIST();

	/**
	 * Original key=MELVILOR_USERS_VIEW_DETAILS
	 * Original base=View details of $$USID$$
	 */

    @DefaultMessage("View details of $$USID$$")
    @LocalizableResource.Key("MELVILOR_USERS_VIEW_DETAILS")
    String MELVILOR_USERS_VIEW_DETAILS();

	/**
	 * Original key=MELLEVEX_EXCEPTION_IMEXCEPTION_COPY_MSG
	 * Original base=Please, copy this message into a mail for Support.
	 */

    @DefaultMessage("Please, copy this message into a mail for Support.")
    @LocalizableResource.Key("MELLEVEX_EXCEPTION_IMEXCEPTION_COPY_MSG")
    String MELLEVEX_EXCEPTION_IMEXCEPTION_COPY_MSG();

	/**
	 * Original key=MELLEVEX_EXCEPTION_IMEXCEPTION_ERADS_PACS
	 * Original base=Examplecorp PACS Server Exception
	 */

    @DefaultMessage("Examplecorp PACS Server Exception")
    @LocalizableResource.Key("MELLEVEX_EXCEPTION_IMEXCEPTION_ERADS_PACS")
    String MELLEVEX_EXCEPTION_IMEXCEPTION_ERADS_PACS();

	/**
	 * Original key=MELLEVEX_EXCEPTION_IMEXCEPTION_MAIL_SUPPORT
	 * Original base=Mail for Support
	 */

    @DefaultMessage("Mail for Support")
    @LocalizableResource.Key("MELLEVEX_EXCEPTION_IMEXCEPTION_MAIL_SUPPORT")
    String MELLEVEX_EXCEPTION_IMEXCEPTION_MAIL_SUPPORT();

	/**
	 * Original key=MELLEVEX_IMFILTERDATE_AFTER
	 * Original base=After
	 */

    @DefaultMessage("After")
    @LocalizableResource.Key("MELLEVEX_IMFILTERDATE_AFTER")
    String MELLEVEX_IMFILTERDATE_AFTER();

	/**
	 * Original key=MELLEVEX_IMFILTERDATE_APR
	 * Original base=Apr
	 */

    @DefaultMessage("Apr")
    @LocalizableResource.Key("MELLEVEX_IMFILTERDATE_APR")
    String MELLEVEX_IMFILTERDATE_APR();

	/**
	 * Original key=MELLEVEX_IMFILTERDATE_AUG
	 * Original base=Aug
	 */

    @DefaultMessage("Aug")
    @LocalizableResource.Key("MELLEVEX_IMFILTERDATE_AUG")
    String MELLEVEX_IMFILTERDATE_AUG();

	/**
	 * Original key=MELLEVEX_IMFILTERDATE_BEFORE
	 * Original base=Before
	 */

    @DefaultMessage("Before")
    @LocalizableResource.Key("MELLEVEX_IMFILTERDATE_BEFORE")
    String MELLEVEX_IMFILTERDATE_BEFORE();

	/**
	 * Original key=MELLEVEX_IMFILTERDATE_BEYOND
	 * Original base=Beyond
	 */

    @DefaultMessage("Beyond")
    @LocalizableResource.Key("MELLEVEX_IMFILTERDATE_BEYOND")
    String MELLEVEX_IMFILTERDATE_BEYOND();

	/**
	 * Original key=MELLEVEX_IMFILTERDATE_CM
	 * Original base=Calendar months
	 */

    @DefaultMessage("Calendar months")
    @LocalizableResource.Key("MELLEVEX_IMFILTERDATE_CM")
    String MELLEVEX_IMFILTERDATE_CM();

	/**
	 * Original key=MELLEVEX_IMFILTERDATE_CQ
	 * Original base=Calendar quarters
	 */

    @DefaultMessage("Calendar quarters")
    @LocalizableResource.Key("MELLEVEX_IMFILTERDATE_CQ")
    String MELLEVEX_IMFILTERDATE_CQ();

	/**
	 * Original key=MELLEVEX_IMFILTERDATE_CUSTOMDATE
	 * Original base=Custom date
	 */

    @DefaultMessage("Custom date")
    @LocalizableResource.Key("MELLEVEX_IMFILTERDATE_CUSTOMDATE")
    String MELLEVEX_IMFILTERDATE_CUSTOMDATE();

	/**
	 * Original key=MELLEVEX_IMFILTERDATE_CW
	 * Original base=Calendar weeks
	 */

    @DefaultMessage("Calendar weeks")
    @LocalizableResource.Key("MELLEVEX_IMFILTERDATE_CW")
    String MELLEVEX_IMFILTERDATE_CW();

	/**
	 * Original key=MELLEVEX_IMFILTERDATE_CY
	 * Original base=Calendar years
	 */

    @DefaultMessage("Calendar years")
    @LocalizableResource.Key("MELLEVEX_IMFILTERDATE_CY")
    String MELLEVEX_IMFILTERDATE_CY();

	/**
	 * Original key=MELLEVEX_IMFILTERDATE_DAYS
	 * Original base=Days
	 */

    @DefaultMessage("Days")
    @LocalizableResource.Key("MELLEVEX_IMFILTERDATE_DAYS")
    String MELLEVEX_IMFILTERDATE_DAYS();

	/**
	 * Original key=MELLEVEX_IMFILTERDATE_DAY_OF_WEEK
	 * Original base=Day of week
	 */

    @DefaultMessage("Day of week")
    @LocalizableResource.Key("MELLEVEX_IMFILTERDATE_DAY_OF_WEEK")
    String MELLEVEX_IMFILTERDATE_DAY_OF_WEEK();

	/**
	 * Original key=MELLEVEX_IMFILTERDATE_DEC
	 * Original base=Dec
	 */

    @DefaultMessage("Dec")
    @LocalizableResource.Key("MELLEVEX_IMFILTERDATE_DEC")
    String MELLEVEX_IMFILTERDATE_DEC();

	/**
	 * Original key=MELLEVEX_IMFILTERDATE_END_TIME
	 * Original base=End time (hh:mm) 
	 */

    @DefaultMessage("End time (hh:mm) ")
    @LocalizableResource.Key("MELLEVEX_IMFILTERDATE_END_TIME")
    String MELLEVEX_IMFILTERDATE_END_TIME();

	/**
	 * Original key=MELLEVEX_IMFILTERDATE_ENTER_TIME_24H_FORMAT
	 * Original base=Enter time using 24 hour format
	 */

    @DefaultMessage("Enter time using 24 hour format")
    @LocalizableResource.Key("MELLEVEX_IMFILTERDATE_ENTER_TIME_24H_FORMAT")
    String MELLEVEX_IMFILTERDATE_ENTER_TIME_24H_FORMAT();

	/**
	 * Original key=MELLEVEX_IMFILTERDATE_FEB
	 * Original base=Feb
	 */

    @DefaultMessage("Feb")
    @LocalizableResource.Key("MELLEVEX_IMFILTERDATE_FEB")
    String MELLEVEX_IMFILTERDATE_FEB();

	/**
	 * Original key=MELLEVEX_IMFILTERDATE_FRIDAY
	 * Original base=Friday
	 */

    @DefaultMessage("Friday")
    @LocalizableResource.Key("MELLEVEX_IMFILTERDATE_FRIDAY")
    String MELLEVEX_IMFILTERDATE_FRIDAY();

	/**
	 * Original key=MELLEVEX_IMFILTERDATE_FRIDAY_SHORT
	 * Original base=Fr
	 */

    @DefaultMessage("Fr")
    @LocalizableResource.Key("MELLEVEX_IMFILTERDATE_FRIDAY_SHORT")
    String MELLEVEX_IMFILTERDATE_FRIDAY_SHORT();

	/**
	 * Original key=MELLEVEX_IMFILTERDATE_HOURS
	 * Original base=hours
	 */

    @DefaultMessage("hours")
    @LocalizableResource.Key("MELLEVEX_IMFILTERDATE_HOURS")
    String MELLEVEX_IMFILTERDATE_HOURS();

	/**
	 * Original key=MELLEVEX_IMFILTERDATE_IN_THE_FUTURE
	 * Original base=In the future
	 */

    @DefaultMessage("In the future")
    @LocalizableResource.Key("MELLEVEX_IMFILTERDATE_IN_THE_FUTURE")
    String MELLEVEX_IMFILTERDATE_IN_THE_FUTURE();

	/**
	 * Original key=MELLEVEX_IMFILTERDATE_IS_BETWEEN
	 * Original base=is between
	 */

    @DefaultMessage("is between")
    @LocalizableResource.Key("MELLEVEX_IMFILTERDATE_IS_BETWEEN")
    String MELLEVEX_IMFILTERDATE_IS_BETWEEN();

	/**
	 * Original key=MELLEVEX_IMFILTERDATE_IS_NOT_BETWEEN
	 * Original base=is not between
	 */

    @DefaultMessage("is not between")
    @LocalizableResource.Key("MELLEVEX_IMFILTERDATE_IS_NOT_BETWEEN")
    String MELLEVEX_IMFILTERDATE_IS_NOT_BETWEEN();

	/**
	 * Original key=MELLEVEX_IMFILTERDATE_JAN
	 * Original base=Jan
	 */

    @DefaultMessage("Jan")
    @LocalizableResource.Key("MELLEVEX_IMFILTERDATE_JAN")
    String MELLEVEX_IMFILTERDATE_JAN();

	/**
	 * Original key=MELLEVEX_IMFILTERDATE_JUL
	 * Original base=Jul
	 */

    @DefaultMessage("Jul")
    @LocalizableResource.Key("MELLEVEX_IMFILTERDATE_JUL")
    String MELLEVEX_IMFILTERDATE_JUL();

	/**
	 * Original key=MELLEVEX_IMFILTERDATE_JUN
	 * Original base=Jun
	 */

    @DefaultMessage("Jun")
    @LocalizableResource.Key("MELLEVEX_IMFILTERDATE_JUN")
    String MELLEVEX_IMFILTERDATE_JUN();

	/**
	 * Original key=MELLEVEX_IMFILTERDATE_LAST24HOURS
	 * Original base=Last 24 hours
	 */

    @DefaultMessage("Last 24 hours")
    @LocalizableResource.Key("MELLEVEX_IMFILTERDATE_LAST24HOURS")
    String MELLEVEX_IMFILTERDATE_LAST24HOURS();

	/**
	 * Original key=MELLEVEX_IMFILTERDATE_LAST30DAYS
	 * Original base=Last 30 days
	 */

    @DefaultMessage("Last 30 days")
    @LocalizableResource.Key("MELLEVEX_IMFILTERDATE_LAST30DAYS")
    String MELLEVEX_IMFILTERDATE_LAST30DAYS();

	/**
	 * Original key=MELLEVEX_IMFILTERDATE_LAST365DAYS
	 * Original base=Last 365 days
	 */

    @DefaultMessage("Last 365 days")
    @LocalizableResource.Key("MELLEVEX_IMFILTERDATE_LAST365DAYS")
    String MELLEVEX_IMFILTERDATE_LAST365DAYS();

	/**
	 * Original key=MELLEVEX_IMFILTERDATE_LAST7DAYS
	 * Original base=Last 7 days
	 */

    @DefaultMessage("Last 7 days")
    @LocalizableResource.Key("MELLEVEX_IMFILTERDATE_LAST7DAYS")
    String MELLEVEX_IMFILTERDATE_LAST7DAYS();

	/**
	 * Original key=MELLEVEX_IMFILTERDATE_LAST90DAYS
	 * Original base=Last 90 days
	 */

    @DefaultMessage("Last 90 days")
    @LocalizableResource.Key("MELLEVEX_IMFILTERDATE_LAST90DAYS")
    String MELLEVEX_IMFILTERDATE_LAST90DAYS();

	/**
	 * Original key=MELLEVEX_IMFILTERDATE_LASTMONTH
	 * Original base=Last month
	 */

    @DefaultMessage("Last month")
    @LocalizableResource.Key("MELLEVEX_IMFILTERDATE_LASTMONTH")
    String MELLEVEX_IMFILTERDATE_LASTMONTH();

	/**
	 * Original key=MELLEVEX_IMFILTERDATE_LASTQUARTER
	 * Original base=Last quarter
	 */

    @DefaultMessage("Last quarter")
    @LocalizableResource.Key("MELLEVEX_IMFILTERDATE_LASTQUARTER")
    String MELLEVEX_IMFILTERDATE_LASTQUARTER();

	/**
	 * Original key=MELLEVEX_IMFILTERDATE_LASTWEEK
	 * Original base=Last week
	 */

    @DefaultMessage("Last week")
    @LocalizableResource.Key("MELLEVEX_IMFILTERDATE_LASTWEEK")
    String MELLEVEX_IMFILTERDATE_LASTWEEK();

	/**
	 * Original key=MELLEVEX_IMFILTERDATE_LASTYEAR
	 * Original base=Last year
	 */

    @DefaultMessage("Last year")
    @LocalizableResource.Key("MELLEVEX_IMFILTERDATE_LASTYEAR")
    String MELLEVEX_IMFILTERDATE_LASTYEAR();

	/**
	 * Original key=MELLEVEX_IMFILTERDATE_MAR
	 * Original base=Mar
	 */

    @DefaultMessage("Mar")
    @LocalizableResource.Key("MELLEVEX_IMFILTERDATE_MAR")
    String MELLEVEX_IMFILTERDATE_MAR();

	/**
	 * Original key=MELLEVEX_IMFILTERDATE_MAY
	 * Original base=May
	 */

    @DefaultMessage("May")
    @LocalizableResource.Key("MELLEVEX_IMFILTERDATE_MAY")
    String MELLEVEX_IMFILTERDATE_MAY();

	/**
	 * Original key=MELLEVEX_IMFILTERDATE_MINUTES
	 * Original base=minutes
	 */

    @DefaultMessage("minutes")
    @LocalizableResource.Key("MELLEVEX_IMFILTERDATE_MINUTES")
    String MELLEVEX_IMFILTERDATE_MINUTES();

	/**
	 * Original key=MELLEVEX_IMFILTERDATE_MONDAY
	 * Original base=Monday
	 */

    @DefaultMessage("Monday")
    @LocalizableResource.Key("MELLEVEX_IMFILTERDATE_MONDAY")
    String MELLEVEX_IMFILTERDATE_MONDAY();

	/**
	 * Original key=MELLEVEX_IMFILTERDATE_MONDAY_SHORT
	 * Original base=Mo
	 */

    @DefaultMessage("Mo")
    @LocalizableResource.Key("MELLEVEX_IMFILTERDATE_MONDAY_SHORT")
    String MELLEVEX_IMFILTERDATE_MONDAY_SHORT();

	/**
	 * Original key=MELLEVEX_IMFILTERDATE_MONTHS
	 * Original base=months
	 */

    @DefaultMessage("months")
    @LocalizableResource.Key("MELLEVEX_IMFILTERDATE_MONTHS")
    String MELLEVEX_IMFILTERDATE_MONTHS();

	/**
	 * Original key=MELLEVEX_IMFILTERDATE_NEWER_YOUNGER_THAN
	 * Original base=newer/younger than
	 */

    @DefaultMessage("newer/younger than")
    @LocalizableResource.Key("MELLEVEX_IMFILTERDATE_NEWER_YOUNGER_THAN")
    String MELLEVEX_IMFILTERDATE_NEWER_YOUNGER_THAN();

	/**
	 * Original key=MELLEVEX_IMFILTERDATE_NEXT24HOURS
	 * Original base=Next 24 hours
	 */

    @DefaultMessage("Next 24 hours")
    @LocalizableResource.Key("MELLEVEX_IMFILTERDATE_NEXT24HOURS")
    String MELLEVEX_IMFILTERDATE_NEXT24HOURS();

}
