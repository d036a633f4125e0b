/*
 * Names each monitor statistic by a string id, followed by optional ids of its colored values
 * passed as varargs; SettingMonitorCategoryEnum groups these constants.
 */
package com.calretro.pacs.modules.gwt.descriptors.settings.monitor;

public enum SettingMonitorEnum {
    /**
     * Two extra ids: getId gives "acquisitions" and getColoredValueIdArray gives a two-element
     * array of "dicom_acquired_new" and "dicom_acquired_old".
     */
    DICOM_OBJECTS_ACQUIRED ("acquisitions", "dicom_acquired_new" , "dicom_acquired_old" ),
    DICOM_OBJECTS_FORWARDED ("forwards", "obj_forwarded" , "obj_archived" ),
    /**
     * With only the main id the varargs array is empty, length zero, never null.
     */
    DICOM_ASSOCIATIONS ("dicom_proc"),
    OBJECTS_PROCESSED ( "objects", "obj_acquired", "obj_retrieved", "obj_reindexed" ),
    PROCESSING_LATENCY ("obj_processing_latency"),
    OBJECTS_IN_QUEUE ("obj_processing_behind"),

	IMAGES_SERVED ("served", "bytes_served_raw" , "bytes_served_cmp"),
	IMAGES_MAX_THROUGHPUT ("served_max", "bytes_served_max_raw" , "bytes_served_max_cmp"),
	STREAM_TOTAL       ("stream_total"),
	STREAM_MAX         ("stream_max"),
	STREAM_CLIENTS     ("stream_clients"),
	STREAM_OPS         ("stream_ops"),

	PROCESS_LOAD_1M     ("proc_load0"),
	PROCESS_LOAD_5M     ("proc_load1"),
	PROCESS_LOAD_15M     ("proc_load2"),
	NUMBER_OF_SLEEPING_PROC     ("number_of_sleeping_proc"),
	NUMBER_OF_RUNING_PROC     ("number_of_running_proc"),
	NUMBER_OF_ZOMBIE_PROC     ("number_of_zombie_proc"),
	CPU_USAGE ("proc_cpu"),
	IO_WAIT ("proc_iowait"),
	CPU_IDLE ("proc_idle"),
	MEMORY_USAGE ("proc_mem"),
	MEMORY_USAGE_ACT ("proc_mem_actual"),
	DATA_PARTITION_USAGE ("percent_of_used_disk_on_data_partition"),
	TMP_PARTITION_USAGE ("percent_of_used_disk_on_tmp_partition"),



	REPO_CACHE ("repo_cache" , "repo_cache_delete" , "repo_cache_move" ),
	/**
	 * Three or more ids are allowed too; this one carries three colored ids after its main one.
	 */
	REPO_DPO_MOVE ("repo_dpo_move", "repo_data_move", "repo_proc_move", "repo_other_move" ),
	REPO_DPO_DELETE ("repo_dpo_delete", "repo_data_delete", "repo_proc_delete", "repo_other_delete" ),

	TIME_OF_SQL_QUERY ("sql_query") ,
	MYSQL_PROC ("mysql_proc"),

	TASK_QUEUE ("taskd", "taskd_net_r_counter" , "taskd_net_s_counter"),
	TASK_QUEUE_FAILED ("taskd_net_f_counter"),
	TASK_QUEUE_CRIT ("taskd_crit", "taskd_net_r_crit_counter" , "taskd_net_s_crit_counter"),
	TASK_QUEUE_CRIT_FAILED ("taskd_net_f_crit_counter"),
	TASK_QUEUE_CRIT_LAG ("taskd_net_s_largest_critical_lag"),
	TASK_QUEUE_TOTAL_LAG ("taskd_net_s_largest_noncritical_lag"),

	/**
	 * Declared here in a different order from the WEB category, and TASKD_THREAD_NUM and
	 * OVERALL_THREAD_NUM below belong to other categories; ordinal follows this declaration order.
	 */
	APACHE_THREAD_PERC ("apache_proc"),
	APACHE_THREAD_NUM ("apache_thread_num"),
	TOMCAT_THREAD_PERC ("tomcat_proc"),
	TOMCAT_THREAD_NUM ("tomcat_thread_num"),
	TASKD_THREAD_NUM ("taskd_thread_num"),
	HERMES_THREAD_NUM ("hermes_thread_num"),
	OVERALL_THREAD_NUM("overall_thread_num"),
	TIME_OF_WL_PAGE_DOWNLOAD ("page_downloading");

	private String id;
	private String[] coloredValueIdArray;

	/**
	 * Stores the varargs array as Java builds it for the call.
	 */
	SettingMonitorEnum( String id, String ... coloredValueIdArray ) {
		this.id = id;
		this.coloredValueIdArray = coloredValueIdArray;
	}

	public String getId() {
		return id;
	}

	/**
	 * Returns the stored array itself, so callers must not change its entries.
	 */
	public String[] getColoredValueIdArray() {
		return coloredValueIdArray;
	}

}
