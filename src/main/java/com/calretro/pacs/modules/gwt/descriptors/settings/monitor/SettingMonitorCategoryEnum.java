/*
 * Sorts the monitor statistics of SettingMonitorEnum into named categories, each constant holding
 * the array of stats that belong to it, read back through getStats. Checked constant by constant,
 * every statistic lands in exactly one category and CUSTOM holds none.
 */
package com.calretro.pacs.modules.gwt.descriptors.settings.monitor;

public enum SettingMonitorCategoryEnum {

	DICOM( new SettingMonitorEnum[] {
			SettingMonitorEnum.DICOM_OBJECTS_ACQUIRED,
			SettingMonitorEnum.DICOM_OBJECTS_FORWARDED,
			SettingMonitorEnum.DICOM_ASSOCIATIONS,
			SettingMonitorEnum.OBJECTS_PROCESSED,
			SettingMonitorEnum.PROCESSING_LATENCY,
			SettingMonitorEnum.OBJECTS_IN_QUEUE, }),
	IMAGES( new SettingMonitorEnum[]{
			SettingMonitorEnum.IMAGES_SERVED,
			SettingMonitorEnum.IMAGES_MAX_THROUGHPUT,
			SettingMonitorEnum.STREAM_TOTAL, 
			SettingMonitorEnum.STREAM_MAX,
			SettingMonitorEnum.STREAM_CLIENTS, 
			SettingMonitorEnum.STREAM_OPS, 
	}),
	/**
	 * Fourteen stats, ending with OVERALL_THREAD_NUM, which SettingMonitorEnum declares among the
	 * thread counts.
	 */
	SYSTEM( new SettingMonitorEnum[] {
			SettingMonitorEnum.PROCESS_LOAD_1M,
			SettingMonitorEnum.PROCESS_LOAD_5M,
			SettingMonitorEnum.PROCESS_LOAD_15M,
			SettingMonitorEnum.NUMBER_OF_SLEEPING_PROC,
			SettingMonitorEnum.NUMBER_OF_RUNING_PROC,
			SettingMonitorEnum.NUMBER_OF_ZOMBIE_PROC,
			SettingMonitorEnum.CPU_USAGE,
			SettingMonitorEnum.IO_WAIT,
			SettingMonitorEnum.CPU_IDLE,
			SettingMonitorEnum.MEMORY_USAGE, 
			SettingMonitorEnum.MEMORY_USAGE_ACT, 
			SettingMonitorEnum.DATA_PARTITION_USAGE,
			SettingMonitorEnum.TMP_PARTITION_USAGE,
			SettingMonitorEnum.OVERALL_THREAD_NUM,
	}),
	REPO( new SettingMonitorEnum[] {
			SettingMonitorEnum.REPO_CACHE,
			SettingMonitorEnum.REPO_DPO_MOVE,
			SettingMonitorEnum.REPO_DPO_DELETE, }),
	SQL( new SettingMonitorEnum[] {
			SettingMonitorEnum.TIME_OF_SQL_QUERY,
			SettingMonitorEnum.MYSQL_PROC,
	}),
	TASKD( new SettingMonitorEnum[] {
			SettingMonitorEnum.TASK_QUEUE,
			SettingMonitorEnum.TASK_QUEUE_FAILED,
			SettingMonitorEnum.TASK_QUEUE_CRIT,
			SettingMonitorEnum.TASK_QUEUE_CRIT_FAILED,
			SettingMonitorEnum.TASK_QUEUE_CRIT_LAG,
			SettingMonitorEnum.TASK_QUEUE_TOTAL_LAG,
			SettingMonitorEnum.TASKD_THREAD_NUM,
	}) ,
	/**
	 * Each array keeps its own order, which need not match the declaration order in
	 * SettingMonitorEnum; here both thread percentages come before both thread counts.
	 */
	WEB( new SettingMonitorEnum[] {
			SettingMonitorEnum.APACHE_THREAD_PERC,
			SettingMonitorEnum.TOMCAT_THREAD_PERC,
			SettingMonitorEnum.APACHE_THREAD_NUM,
			SettingMonitorEnum.TOMCAT_THREAD_NUM,
			SettingMonitorEnum.HERMES_THREAD_NUM,
			SettingMonitorEnum.TIME_OF_WL_PAGE_DOWNLOAD,
	}),
	/**
	 * A zero-length array rather than null, so a loop over getStats simply runs no times here.
	 */
	CUSTOM(new SettingMonitorEnum[0]);
	
	
	private SettingMonitorEnum[] stats;

	SettingMonitorCategoryEnum(SettingMonitorEnum[] stats) {
		this.stats = stats;
	}

	/**
	 * Returns the stored array itself, not a copy, so callers must not write into it.
	 */
	public SettingMonitorEnum[] getStats() {
		return stats;
	}
}
