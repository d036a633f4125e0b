package com.calretro.pacs.modules.gwt.localize.shared;

import com.google.gwt.i18n.client.LocalizableResource;

/**
 * Localizable message accessors, each bound to a localization key.
 */
public interface Messages extends com.google.gwt.i18n.client.Messages {

	/**
	 * Each method returns the text stored under its Key for the current locale and falls back to
	 * the DefaultMessage when that locale has none. The key string, not the method name, ties a
	 * method to its translations. Renaming a method keeps them, but editing a key makes every
	 * locale show the default.
	 */
	@com.google.gwt.i18n.client.Messages.DefaultMessage("Build versions")
	@LocalizableResource.Key("MELVILOR_SRVINFO_VERSION_BUILD")
	String MELVILOR_SRVINFO_VERSION_BUILD();
    
	@com.google.gwt.i18n.client.Messages.DefaultMessage("Component versions")
	@LocalizableResource.Key("MELVILOR_SRVINFO_VERSION_COMPONENTS")
    String MELVILOR_SRVINFO_VERSION_COMPONENTS();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Desktop apps component versions")
	@LocalizableResource.Key("MELVILOR_SRVINFO_VERSION_DAPPS_COMPONENTS")
    String MELVILOR_SRVINFO_VERSION_DAPPS_COMPONENTS();
	
	/**
	 * This text ends with a colon and holds no placeholder, so the patch name is not part of this
	 * message.
	 */
	@com.google.gwt.i18n.client.Messages.DefaultMessage("Last installed asroot patch is:")
	@LocalizableResource.Key("MELVILOR_SRVINFO_VERSION_ASROOT_PATCH")
   String MELVILOR_SRVINFO_VERSION_ASROOT_PATCH();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("version")
	@LocalizableResource.Key("MELVILOR_SRVINFO_VERSION")
    String MELVILOR_SRVINFO_VERSION();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Plugins Information")
	@LocalizableResource.Key("MELVILOR_SRVINFO_PLUGINS_INFO")
    String MELVILOR_SRVINFO_PLUGINS_INFO();

   	/**
   	 * This text has no placeholder. The server ID is not part of this message and has to be shown
   	 * next to it.
   	 */
   	@com.google.gwt.i18n.client.Messages.DefaultMessage("The ID of the server is")
   	@LocalizableResource.Key("MELVILOR_SRVINFO_SERVER_ID_IS")
   String MELVILOR_SRVINFO_SERVER_ID_IS();
	
   	/**
   	 * {0} receives the since argument unchanged, so the caller decides how the time is formatted.
   	 * The pattern follows MessageFormat rules: braces mark arguments, and a translation that needs
   	 * a literal apostrophe must write it as two.
   	 */
   	@com.google.gwt.i18n.client.Messages.DefaultMessage("The server is up since: {0}")
   	@LocalizableResource.Key("MELVILOR_SRVINFO_SERVER_UP")
   String MELVILOR_SRVINFO_SERVER_UP(String since);
	
   	/**
   	 * This carries the same wording as MELVILOR_SRVINFO_SERVER_UP with no placeholder. Any value
   	 * has to be shown beside this text rather than inside it.
   	 */
   	@com.google.gwt.i18n.client.Messages.DefaultMessage("The server is up since")
   	@LocalizableResource.Key("MELVILOR_SRVINFO_SERVER_UP_STATUS")
   String MELVILOR_SRVINFO_SERVER_UP_STATUS();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("The server was registered by")
   	@LocalizableResource.Key("MELVILOR_SRVINFO_SERVER_REGISTERED_BY")
   String MELVILOR_SRVINFO_SERVER_REGISTERED_BY();
	
	@com.google.gwt.i18n.client.Messages.DefaultMessage("The server was registered at")
   	@LocalizableResource.Key("MELVILOR_SRVINFO_SERVER_REGISTERED_AT")
   String MELVILOR_SRVINFO_SERVER_REGISTERED_AT();
	
	@com.google.gwt.i18n.client.Messages.DefaultMessage("The server is not registered")
   	@LocalizableResource.Key("MELVILOR_SRVINFO_NOTREGISTERED")
   String MELVILOR_SRVINFO_NOTREGISTERED();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("The server is offline")
   	@LocalizableResource.Key("MELVILOR_SRVINFO_SERVER_OFFLINE")
   String MELVILOR_SRVINFO_SERVER_OFFLINE();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Update disk usage information")
   	@LocalizableResource.Key("MELVILOR_SRVINFO_UPDATE_DISK_USAGE")
   String MELVILOR_SRVINFO_UPDATE_DISK_USAGE();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Update disk usage information and clean unnecessary data")
   	@LocalizableResource.Key("MELVILOR_SRVINFO_UPDATE_DISK_AND_CLEAN")
   String MELVILOR_SRVINFO_UPDATE_DISK_AND_CLEAN();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Validate repository configuration")
   	@LocalizableResource.Key("MELVILOR_SRVINFO_VALIDATE_REPOSITORY_SETTINGS")
   String MELVILOR_SRVINFO_VALIDATE_REPOSITORY_SETTINGS();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("PluginID")
	@LocalizableResource.Key("MELVILOR_SRVINFO_PLUGIN_ID")
   String MELVILOR_SRVINFO_PLUGIN_ID();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("No plugins available on this server.")
	@LocalizableResource.Key("MELVILOR_SRVINFO_NO_PLUGINS")
   String MELVILOR_SRVINFO_NO_PLUGINS();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("PluginVersion:")
	@LocalizableResource.Key("MELVILOR_SRVINFO_PLUGIN_VERSION")
    String MELVILOR_SRVINFO_PLUGIN_VERSION();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("PluginVendor:")
	@LocalizableResource.Key("MELVILOR_SRVINFO_PLUGIN_VENDOR")
    String MELVILOR_SRVINFO_PLUGIN_VENDOR();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Platform")
	@LocalizableResource.Key("MELVILOR_SRVINFO_PLUGIN_PLATFORM")
    String MELVILOR_SRVINFO_PLUGIN_PLATFORM();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Installer:")
	@LocalizableResource.Key("MELVILOR_SRVINFO_PLUGIN_INSTALLER")
   String MELVILOR_SRVINFO_PLUGIN_INSTALLER();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("MaxUsers:")
	@LocalizableResource.Key("MELVILOR_SRVINFO_PLUGIN_MAX_USERS")
    String MELVILOR_SRVINFO_PLUGIN_MAX_USERS();

	/**
	 * This key is spelled IPADRESS and must match the property files exactly as written. Otherwise
	 * the lookup misses and the default is returned.
	 */
	@com.google.gwt.i18n.client.Messages.DefaultMessage("IPAddress:")
	@LocalizableResource.Key("MELVILOR_SRVINFO_PLUGIN_IPADRESS")
    String MELVILOR_SRVINFO_PLUGIN_IPADRESS();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("PluginShortName:")
	@LocalizableResource.Key("MELVILOR_SRVINFO_PLUGIN_SHORT_NAME")
    String MELVILOR_SRVINFO_PLUGIN_SHORT_NAME();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("PluginName:")
	@LocalizableResource.Key("MELVILOR_SRVINFO_PLUGIN_NAME")
    String MELVILOR_SRVINFO_PLUGIN_NAME();

	/**
	 * This is the single word for an unlimited value in the plugin details. The separate users,
	 * devices and farm-server texts below are full sentences of their own.
	 */
	@com.google.gwt.i18n.client.Messages.DefaultMessage("unlimited")
	@LocalizableResource.Key("MELVILOR_SRVINFO_PLUGIN_UNLIMITED")
    String MELVILOR_SRVINFO_PLUGIN_UNLIMITED();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Predicted annual study count")
	@LocalizableResource.Key("MELVILOR_SRVINFO_PREDICTED_ANNUAL_STUDY_COUNT")
	String MELVILOR_SRVINFO_PREDICTED_ANNUAL_STUDY_COUNT();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Predicted annual order count")
	@LocalizableResource.Key("MELVILOR_SRVINFO_PREDICTED_ANNUAL_ORDER_COUNT")
	String MELVILOR_SRVINFO_PREDICTED_ANNUAL_ORDER_COUNT();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Predicted annual study size")
	@LocalizableResource.Key("MELVILOR_SRVINFO_PREDICTED_ANNUAL_STUDY_SIZE")
	String MELVILOR_SRVINFO_PREDICTED_ANNUAL_STUDY_SIZE();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Not an admin user. An admin user must license the server before granting access to users")
	@LocalizableResource.Key("MELVILOR_SRVINFO_NOT_ADMIN")
	String MELVILOR_SRVINFO_NOT_ADMIN();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("User License Information")
	@LocalizableResource.Key("MELVILOR_SRVINFO_USER_LICENSE_INFO")
	String MELVILOR_SRVINFO_USER_LICENSE_INFO();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Undefined volume of studies per year")
	@LocalizableResource.Key("MELVILOR_SRVINFO_UNDEFINED_VOLUME_STUDIES")
	String MELVILOR_SRVINFO_UNDEFINED_VOLUME_STUDIES();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Undefined volume of orders per year")
	@LocalizableResource.Key("MELVILOR_SRVINFO_UNDEFINED_VOLUME_ORDERS")
	String MELVILOR_SRVINFO_UNDEFINED_VOLUME_ORDERS();

	/**
	 * The count is passed as a String, so its number format comes from the caller. The text does
	 * not change with the value, so a count of 1 still reads "1 users".
	 */
	@com.google.gwt.i18n.client.Messages.DefaultMessage("{0} users")
	@LocalizableResource.Key("MELVILOR_SRVINFO_USERS_NUMBER")
	String MELVILOR_SRVINFO_USERS_NUMBER(String users);

	/**
	 * The same rule as the users count applies: the value arrives already formatted and no plural
	 * form is chosen.
	 */
	@com.google.gwt.i18n.client.Messages.DefaultMessage("{0} studies/year")
	@LocalizableResource.Key("MELVILOR_SRVINFO_STUDIES_NUMBER")
	String MELVILOR_SRVINFO_STUDIES_NUMBER(String studies);

	@com.google.gwt.i18n.client.Messages.DefaultMessage("{0} orders/year")
	@LocalizableResource.Key("MELVILOR_SRVINFO_ORDERS_NUMBER")
	String MELVILOR_SRVINFO_ORDERS_NUMBER(String orders);

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Processed")
	@LocalizableResource.Key("MELVILOR_SRVINFO_PROCESSED")
	String MELVILOR_SRVINFO_PROCESSED();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("MySQL Information")
	@LocalizableResource.Key("MELVILOR_SRVINFO_MYSQL_INFO")
	String MELVILOR_SRVINFO_MYSQL_INFO();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Unlimited number of devices")
	@LocalizableResource.Key("MELVILOR_SRVINFO_UNLIMITED_DEVICES")
	String MELVILOR_SRVINFO_UNLIMITED_DEVICES();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Unlimited number of servers in the farm")
	@LocalizableResource.Key("MELVILOR_SRVINFO_UNLIMITED_FARMSERVERS")
	String MELVILOR_SRVINFO_UNLIMITED_FARMSERVERS();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Unlimited number of users")
	@LocalizableResource.Key("MELVILOR_SRVINFO_UNLIMITED_USERS")
	String MELVILOR_SRVINFO_UNLIMITED_USERS();

	/**
	 * validfor is a String, so the wording stays "days" for any value, including 1. The caller
	 * supplies the number already formatted.
	 */
	@com.google.gwt.i18n.client.Messages.DefaultMessage("Valid for {0} days")
	@LocalizableResource.Key("MELVILOR_SRVINFO_VALID_FOR")
	String MELVILOR_SRVINFO_VALID_FOR(String validfor);

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Valid for ever")
	@LocalizableResource.Key("MELVILOR_SRVINFO_VALID_FOR_EVER")
	String MELVILOR_SRVINFO_VALID_FOR_EVER();

   	@com.google.gwt.i18n.client.Messages.DefaultMessage("Server Registration Status")
   	@LocalizableResource.Key("MELVILOR_SRVINFO_SERVER_REGISTRATION_STATUS")
   String MELVILOR_SRVINFO_SERVER_REGISTRATION_STATUS();

   	/**
   	 * serverName takes the place of {0}. A translation may move the placeholder anywhere in the
   	 * sentence, but it must keep it, or the name is dropped.
   	 */
   	@com.google.gwt.i18n.client.Messages.DefaultMessage("{0} Server Status")
   	@LocalizableResource.Key("MELVILOR_SRVINFO_SERVER_STATUS")
   String MELVILOR_SRVINFO_SERVER_STATUS(String serverName);

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Server")
	@LocalizableResource.Key("MELVILOR_SRVINFO_MONITOR_SERVERS")
	String MELVILOR_SRVINFO_MONITOR_SERVERS();

	/**
	 * The "(s)" in these monitoring labels is literal text giving the unit of the column. It is
	 * not a placeholder.
	 */
	@com.google.gwt.i18n.client.Messages.DefaultMessage("Time of SQL query (s)")
	@LocalizableResource.Key("MELVILOR_SRVINFO_MONITOR_TIME_OF_SQL_QUERY")
	String MELVILOR_SRVINFO_MONITOR_TIME_OF_SQL_QUERY();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Time of WL page download (s)")
	@LocalizableResource.Key("MELVILOR_SRVINFO_MONITOR_TIME_OF_WL_PAGE_DOWNLOAD")
	String MELVILOR_SRVINFO_MONITOR_TIME_OF_WL_PAGE_DOWNLOAD();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Taskd thread number")
	@LocalizableResource.Key("MELVILOR_SRVINFO_MONITOR_TASKD_THREAD_NUM")
	String MELVILOR_SRVINFO_MONITOR_TASKD_THREAD_NUM();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Tomcat thread number")
	@LocalizableResource.Key("MELVILOR_SRVINFO_MONITOR_TOMCAT_THREAD_NUM")
	String MELVILOR_SRVINFO_MONITOR_TOMCAT_THREAD_NUM();

	/**
	 * The percent sign is literal text. Only braces and apostrophes have meaning in these
	 * patterns.
	 */
	@com.google.gwt.i18n.client.Messages.DefaultMessage("Tomcat threads %")
	@LocalizableResource.Key("MELVILOR_SRVINFO_MONITOR_TOMCAT_THREAD_PERC")
	String MELVILOR_SRVINFO_MONITOR_TOMCAT_THREAD_PERC();

	/**
	 * The font tags are plain characters in the returned string. They show as colours only where
	 * the caller inserts the text as HTML. Translations must keep the tags and the red and green
	 * words together, or the legend no longer matches the colours.
	 */
	@com.google.gwt.i18n.client.Messages.DefaultMessage("Task queue critical (s) (<font color=red>retry</font>, <font color=green>scheduled</font>)")
	@LocalizableResource.Key("MELVILOR_SRVINFO_MONITOR_TASK_QUEUE_CRIT")
	String MELVILOR_SRVINFO_MONITOR_TASK_QUEUE_CRIT();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Task queue total (s) (<font color=red>retry</font>, <font color=green>scheduled</font>)")
	@LocalizableResource.Key("MELVILOR_SRVINFO_MONITOR_TASK_QUEUE")
	String MELVILOR_SRVINFO_MONITOR_TASK_QUEUE();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Task queue failed critical (s)")
	@LocalizableResource.Key("MELVILOR_SRVINFO_MONITOR_TASK_QUEUE_CRIT_FAILED")
	String MELVILOR_SRVINFO_MONITOR_TASK_QUEUE_CRIT_FAILED();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Task queue critical lag (s)")
	@LocalizableResource.Key("MELVILOR_SRVINFO_MONITOR_TASK_QUEUE_CRIT_LAG")
	String MELVILOR_SRVINFO_MONITOR_TASK_QUEUE_CRIT_LAG();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Task queue failed total (s)")
	@LocalizableResource.Key("MELVILOR_SRVINFO_MONITOR_TASK_QUEUE_FAILED")
	String MELVILOR_SRVINFO_MONITOR_TASK_QUEUE_FAILED();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Task queue total lag (s)")
	@LocalizableResource.Key("MELVILOR_SRVINFO_MONITOR_TASK_QUEUE_TOTAL_LAG")
	String MELVILOR_SRVINFO_MONITOR_TASK_QUEUE_TOTAL_LAG();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("TMP partition usage %")
	@LocalizableResource.Key("MELVILOR_SRVINFO_MONITOR_TMP_PARTITION_USAGE")
	String MELVILOR_SRVINFO_MONITOR_TMP_PARTITION_USAGE();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Date of statistics")
	@LocalizableResource.Key("MELVILOR_SRVINFO_MONITOR_STATDATE")
	String MELVILOR_SRVINFO_MONITOR_STATDATE();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Reload")
	@LocalizableResource.Key("MELVILOR_SRVINFO_MONITOR_RELOAD")
	String MELVILOR_SRVINFO_MONITOR_RELOAD();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Server:")
	@LocalizableResource.Key("MELVILOR_SRVINFO_MONITOR_SERVERLABEL")
	String MELVILOR_SRVINFO_MONITOR_SERVERLABEL();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Failed to collect monitoring data from server.")
	@LocalizableResource.Key("MELVILOR_SRVINFO_MONITOR_STATS_COLLECT_ERROR")
	String MELVILOR_SRVINFO_MONITOR_STATS_COLLECT_ERROR();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Image streaming active clients")
	@LocalizableResource.Key("MELVILOR_SRVINFO_MONITOR_STREAM_CLIENTS")
	String MELVILOR_SRVINFO_MONITOR_STREAM_CLIENTS();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Images streamed user max (MBytes/s)")
	@LocalizableResource.Key("MELVILOR_SRVINFO_MONITOR_STREAM_MAX")
	String MELVILOR_SRVINFO_MONITOR_STREAM_MAX();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Image streaming requests (ops)")
	@LocalizableResource.Key("MELVILOR_SRVINFO_MONITOR_STREAM_OPS")
	String MELVILOR_SRVINFO_MONITOR_STREAM_OPS();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Images streamed total (MBytes/s)")
	@LocalizableResource.Key("MELVILOR_SRVINFO_MONITOR_STREAM_TOTAL")
	String MELVILOR_SRVINFO_MONITOR_STREAM_TOTAL();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Processor load (1 min)")
	@LocalizableResource.Key("MELVILOR_SRVINFO_MONITOR_PROCESS_LOAD_1M")
	String MELVILOR_SRVINFO_MONITOR_PROCESS_LOAD_1M();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Processor load (5 min)")
	@LocalizableResource.Key("MELVILOR_SRVINFO_MONITOR_PROCESS_LOAD_5M")
	String MELVILOR_SRVINFO_MONITOR_PROCESS_LOAD_5M();

	/**
	 * Three colour tags pair with three words here, one for each repository kind. A translation
	 * has to keep all three tags, each around the matching word.
	 */
	@com.google.gwt.i18n.client.Messages.DefaultMessage("Data/processed/other repo deletes (<font color=red>data</font>, <font color=green>processed</font>, <font color=blue>other</font>)")
	@LocalizableResource.Key("MELVILOR_SRVINFO_MONITOR_REPO_DPO_DELETE")
	String MELVILOR_SRVINFO_MONITOR_REPO_DPO_DELETE();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Data/processed/other repo moves (<font color=red>data</font>, <font color=green>processed</font>, <font color=blue>other</font>)")
	@LocalizableResource.Key("MELVILOR_SRVINFO_MONITOR_REPO_DPO_MOVE")
	String MELVILOR_SRVINFO_MONITOR_REPO_DPO_MOVE();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Cache repo activity (<font color=red>deleted</font>, <font color=green>moved</font>)")
	@LocalizableResource.Key("MELVILOR_SRVINFO_MONITOR_REPO_CACHE")
	String MELVILOR_SRVINFO_MONITOR_REPO_CACHE();
	
	@com.google.gwt.i18n.client.Messages.DefaultMessage("Restart")
	@LocalizableResource.Key("MELVILOR_SRVINFO_RESTART")
	String MELVILOR_SRVINFO_RESTART();
	
	@com.google.gwt.i18n.client.Messages.DefaultMessage("Recalculation started")
	@LocalizableResource.Key("MELVILOR_SRVINFO_RECALCULATION_STARTED")
	String MELVILOR_SRVINFO_RECALCULATION_STARTED();
	
	/**
	 * The parentheses are part of the text. This string is meant to follow another value rather
	 * than stand alone.
	 */
	@com.google.gwt.i18n.client.Messages.DefaultMessage("(recalculation in progress)")
	@LocalizableResource.Key("MELVILOR_SRVINFO_RECALCULATION")
	String MELVILOR_SRVINFO_RECALCULATION();
	
	@com.google.gwt.i18n.client.Messages.DefaultMessage("Task queue server")
	@LocalizableResource.Key("MELVILOR_SRVINFO_TASK_QUEUE_SERVER")
	String MELVILOR_SRVINFO_TASK_QUEUE_SERVER();
	
	@com.google.gwt.i18n.client.Messages.DefaultMessage("Server Information")
	@LocalizableResource.Key("MELVILOR_SRVINFO_TITLE")
	String MELVILOR_SRVINFO_TITLE();
	
	/**
	 * The default text ends with a space, and that space is part of the returned string wherever
	 * it is used.
	 */
	@com.google.gwt.i18n.client.Messages.DefaultMessage("Upload License ")
	@LocalizableResource.Key("MELVILOR_SRVINFO_UPLOAD_LICENSE")
	String MELVILOR_SRVINFO_UPLOAD_LICENSE();
	
	@com.google.gwt.i18n.client.Messages.DefaultMessage("Quality Control Information")
	@LocalizableResource.Key("MELVILOR_SRVINFO_QUALITY_INFO")
	String MELVILOR_SRVINFO_QUALITY_INFO();
	
	@com.google.gwt.i18n.client.Messages.DefaultMessage("System")
	@LocalizableResource.Key("MELVILOR_SRVINFO_SYSTEM")
	String MELVILOR_SRVINFO_SYSTEM();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("No Info Available")
	@LocalizableResource.Key("MELVILOR_SRVINFO_NO_INFO")
	String MELVILOR_SRVINFO_NO_INFO();
}
