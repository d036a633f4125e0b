package com.calretro.pacs.modules.gwt.localize.shared;

/**
 * Localized user interface messages.
 */
public interface Messages extends com.google.gwt.i18n.client.Messages {

  /**
   * Exporting to DICOM media
   */
  @DefaultMessage("Exporting to DICOM media")
  @Key("MELVILOR_SRVINFO_LICENSE_CD")
  String MELVILOR_SRVINFO_LICENSE_CD();

  /**
   * DICOM printing
   */
  @DefaultMessage("DICOM printing")
  @Key("MELVILOR_SRVINFO_LICENSE_DICOM_PRINT")
  String MELVILOR_SRVINFO_LICENSE_DICOM_PRINT();

  /**
   * Dictation
   */
  @DefaultMessage("Dictation")
  @Key("MELVILOR_SRVINFO_LICENSE_DICTATION")
  String MELVILOR_SRVINFO_LICENSE_DICTATION();

  /**
   * HL7 interface
   */
  @DefaultMessage("HL7 interface")
  @Key("MELVILOR_SRVINFO_LICENSE_HIS_RIS")
  String MELVILOR_SRVINFO_LICENSE_HIS_RIS();

  /**
   * Standalone MCS
   */
  @DefaultMessage("Standalone MCS")
  @Key("MELVILOR_SRVINFO_LICENSE_MCS")
  String MELVILOR_SRVINFO_LICENSE_MCS();

  /**
   * Notify
   */
  @DefaultMessage("Notify")
  @Key("MELVILOR_SRVINFO_LICENSE_NOTIFY")
  String MELVILOR_SRVINFO_LICENSE_NOTIFY();

  /**
   * Prefetch
   */
  @DefaultMessage("Prefetch")
  @Key("MELVILOR_SRVINFO_LICENSE_PREFETCH")
  String MELVILOR_SRVINFO_LICENSE_PREFETCH();

  /**
   * Q/R
   */
  @DefaultMessage("Q/R")
  @Key("MELVILOR_SRVINFO_LICENSE_QR")
  String MELVILOR_SRVINFO_LICENSE_QR();

  /**
   * CTRM
   */
  @DefaultMessage("CTRM")
  @Key("MELVILOR_SRVINFO_LICENSE_RADAR")
  String MELVILOR_SRVINFO_LICENSE_RADAR();

  /**
   * Report editing
   */
  @DefaultMessage("Report editing")
  @Key("MELVILOR_SRVINFO_LICENSE_REPORT")
  String MELVILOR_SRVINFO_LICENSE_REPORT();

  /**
   * Scanning
   */
  @DefaultMessage("Scanning")
  @Key("MELVILOR_SRVINFO_LICENSE_SCAN")
  String MELVILOR_SRVINFO_LICENSE_SCAN();

  /**
   * License Status
   */
  @DefaultMessage("License Status")
  @Key("MELVILOR_SRVINFO_LICENSE_STATUS")
  String MELVILOR_SRVINFO_LICENSE_STATUS();

  /**
   * License Successfully Uploaded  
   */
  @DefaultMessage("License Successfully Uploaded  ")
  @Key("MELVILOR_SRVINFO_LICENSE_UPLOADED")
  String MELVILOR_SRVINFO_LICENSE_UPLOADED();

  /**
   * Calculation is disabled, the information is unavailable
   */
  @DefaultMessage("Calculation is disabled, the information is unavailable")
  @Key("MELVILOR_SRVINFO_MESSAGE_NA")
  String MELVILOR_SRVINFO_MESSAGE_NA();

  /**
   * Updating the disk usage information may take a few minutes.
   */
  @DefaultMessage("Updating the disk usage information may take a few minutes.")
  @Key("MELVILOR_SRVINFO_MESSAGE_UPDATING")
  String MELVILOR_SRVINFO_MESSAGE_UPDATING();

  /**
   * mode
   */
  @DefaultMessage("mode")
  @Key("MELVILOR_SRVINFO_MODE")
  String MELVILOR_SRVINFO_MODE();

  /**
   * Monitor
   */
  @DefaultMessage("Monitor")
  @Key("MELVILOR_SRVINFO_MONITOR")
  String MELVILOR_SRVINFO_MONITOR();

  /**
   * Apache thread number
   */
  @DefaultMessage("Apache thread number")
  @Key("MELVILOR_SRVINFO_MONITOR_APACHE_THREAD_NUM")
  String MELVILOR_SRVINFO_MONITOR_APACHE_THREAD_NUM();

  /**
   * Apache threads %
   */
  @DefaultMessage("Apache threads %")
  @Key("MELVILOR_SRVINFO_MONITOR_APACHE_THREAD_PERC")
  String MELVILOR_SRVINFO_MONITOR_APACHE_THREAD_PERC();

  /**
   * Get statistics
   */
  @DefaultMessage("Get statistics")
  @Key("MELVILOR_SRVINFO_MONITOR_APPLY")
  String MELVILOR_SRVINFO_MONITOR_APPLY();

  /**
   * CPU idle %
   */
  @DefaultMessage("CPU idle %")
  @Key("MELVILOR_SRVINFO_MONITOR_CPU_IDLE")
  String MELVILOR_SRVINFO_MONITOR_CPU_IDLE();

  /**
   * CPU usage %
   */
  @DefaultMessage("CPU usage %")
  @Key("MELVILOR_SRVINFO_MONITOR_CPU_USAGE")
  String MELVILOR_SRVINFO_MONITOR_CPU_USAGE();

  /**
   * Data partition usage %
   */
  @DefaultMessage("Data partition usage %")
  @Key("MELVILOR_SRVINFO_MONITOR_DATA_PARTITION_USAGE")
  String MELVILOR_SRVINFO_MONITOR_DATA_PARTITION_USAGE();

  /**
   * Date:
   */
  @DefaultMessage("Date:")
  @Key("MELVILOR_SRVINFO_MONITOR_DATELABEL")
  String MELVILOR_SRVINFO_MONITOR_DATELABEL();

  /**
   * DICOM associations %
   */
  @DefaultMessage("DICOM associations %")
  @Key("MELVILOR_SRVINFO_MONITOR_DICOM_ASSOCIATIONS")
  String MELVILOR_SRVINFO_MONITOR_DICOM_ASSOCIATIONS();

  /**
   * Dicom objects acquired (<font color=red>new</font>, <font color=green>resent</font>)
   */
  @DefaultMessage("Dicom objects acquired (<font color=red>new</font>, <font color=green>resent</font>)")
  @Key("MELVILOR_SRVINFO_MONITOR_DICOM_OBJECTS_ACQUIRED")
  String MELVILOR_SRVINFO_MONITOR_DICOM_OBJECTS_ACQUIRED();

  /**
   * Dicom objects forwarded (<font color=red>forwarded</font>, <font color=green>archived</font>)
   */
  @DefaultMessage("Dicom objects forwarded (<font color=red>forwarded</font>, <font color=green>archived</font>)")
  @Key("MELVILOR_SRVINFO_MONITOR_DICOM_OBJECTS_FORWARDED")
  String MELVILOR_SRVINFO_MONITOR_DICOM_OBJECTS_FORWARDED();

  /**
   * Export
   */
  @DefaultMessage("Export")
  @Key("MELVILOR_SRVINFO_MONITOR_EXPORT_BUTTON")
  String MELVILOR_SRVINFO_MONITOR_EXPORT_BUTTON();

  /**
   * Hermes thread number
   */
  @DefaultMessage("Hermes thread number")
  @Key("MELVILOR_SRVINFO_MONITOR_HERMES_THREAD_NUM")
  String MELVILOR_SRVINFO_MONITOR_HERMES_THREAD_NUM();

  /**
   * Compressed
   */
  @DefaultMessage("Compressed")
  @Key("MELVILOR_SRVINFO_MONITOR_HINT_BYTES_SERVED_CMP")
  String MELVILOR_SRVINFO_MONITOR_HINT_BYTES_SERVED_CMP();

  /**
   * Compressed
   */
  @DefaultMessage("Compressed")
  @Key("MELVILOR_SRVINFO_MONITOR_HINT_BYTES_SERVED_MAX_CMP")
  String MELVILOR_SRVINFO_MONITOR_HINT_BYTES_SERVED_MAX_CMP();

  /**
   * Raw
   */
  @DefaultMessage("Raw")
  @Key("MELVILOR_SRVINFO_MONITOR_HINT_BYTES_SERVED_MAX_RAW")
  String MELVILOR_SRVINFO_MONITOR_HINT_BYTES_SERVED_MAX_RAW();

  /**
   * Raw
   */
  @DefaultMessage("Raw")
  @Key("MELVILOR_SRVINFO_MONITOR_HINT_BYTES_SERVED_RAW")
  String MELVILOR_SRVINFO_MONITOR_HINT_BYTES_SERVED_RAW();

  /**
   * New
   */
  @DefaultMessage("New")
  @Key("MELVILOR_SRVINFO_MONITOR_HINT_DICOM_ACQUIRED_NEW")
  String MELVILOR_SRVINFO_MONITOR_HINT_DICOM_ACQUIRED_NEW();

  /**
   * Resent
   */
  @DefaultMessage("Resent")
  @Key("MELVILOR_SRVINFO_MONITOR_HINT_DICOM_ACQUIRED_OLD")
  String MELVILOR_SRVINFO_MONITOR_HINT_DICOM_ACQUIRED_OLD();

  /**
   * Acquired
   */
  @DefaultMessage("Acquired")
  @Key("MELVILOR_SRVINFO_MONITOR_HINT_OBJ_ACQUIRED")
  String MELVILOR_SRVINFO_MONITOR_HINT_OBJ_ACQUIRED();

  /**
   * Archived
   */
  @DefaultMessage("Archived")
  @Key("MELVILOR_SRVINFO_MONITOR_HINT_OBJ_ARCHIVED")
  String MELVILOR_SRVINFO_MONITOR_HINT_OBJ_ARCHIVED();

  /**
   * Forwarded
   */
  @DefaultMessage("Forwarded")
  @Key("MELVILOR_SRVINFO_MONITOR_HINT_OBJ_FORWARDED")
  String MELVILOR_SRVINFO_MONITOR_HINT_OBJ_FORWARDED();

  /**
   * Reheated
   */
  @DefaultMessage("Reheated")
  @Key("MELVILOR_SRVINFO_MONITOR_HINT_OBJ_REHEATED")
  String MELVILOR_SRVINFO_MONITOR_HINT_OBJ_REHEATED();

  /**
   * Failed
   */
  @DefaultMessage("Failed")
  @Key("MELVILOR_SRVINFO_MONITOR_HINT_OBJ_REHEAT_FAILED")
  String MELVILOR_SRVINFO_MONITOR_HINT_OBJ_REHEAT_FAILED();

  /**
   * Reindexed
   */
  @DefaultMessage("Reindexed")
  @Key("MELVILOR_SRVINFO_MONITOR_HINT_OBJ_REINDEXED")
  String MELVILOR_SRVINFO_MONITOR_HINT_OBJ_REINDEXED();

  /**
   * Retrieved
   */
  @DefaultMessage("Retrieved")
  @Key("MELVILOR_SRVINFO_MONITOR_HINT_OBJ_RETRIEVED")
  String MELVILOR_SRVINFO_MONITOR_HINT_OBJ_RETRIEVED();

  /**
   * Deleted
   */
  @DefaultMessage("Deleted")
  @Key("MELVILOR_SRVINFO_MONITOR_HINT_REPO_CACHE_DELETE")
  String MELVILOR_SRVINFO_MONITOR_HINT_REPO_CACHE_DELETE();

  /**
   * Moved
   */
  @DefaultMessage("Moved")
  @Key("MELVILOR_SRVINFO_MONITOR_HINT_REPO_CACHE_MOVE")
  String MELVILOR_SRVINFO_MONITOR_HINT_REPO_CACHE_MOVE();

  /**
   * Data
   */
  @DefaultMessage("Data")
  @Key("MELVILOR_SRVINFO_MONITOR_HINT_REPO_DATA_DELETE")
  String MELVILOR_SRVINFO_MONITOR_HINT_REPO_DATA_DELETE();

  /**
   * Data
   */
  @DefaultMessage("Data")
  @Key("MELVILOR_SRVINFO_MONITOR_HINT_REPO_DATA_MOVE")
  String MELVILOR_SRVINFO_MONITOR_HINT_REPO_DATA_MOVE();

  /**
   * Other
   */
  @DefaultMessage("Other")
  @Key("MELVILOR_SRVINFO_MONITOR_HINT_REPO_OTHER_DELETE")
  String MELVILOR_SRVINFO_MONITOR_HINT_REPO_OTHER_DELETE();

  /**
   * Other
   */
  @DefaultMessage("Other")
  @Key("MELVILOR_SRVINFO_MONITOR_HINT_REPO_OTHER_MOVE")
  String MELVILOR_SRVINFO_MONITOR_HINT_REPO_OTHER_MOVE();

  /**
   * Processed
   */
  @DefaultMessage("Processed")
  @Key("MELVILOR_SRVINFO_MONITOR_HINT_REPO_PROC_DELETE")
  String MELVILOR_SRVINFO_MONITOR_HINT_REPO_PROC_DELETE();

  /**
   * Processed
   */
  @DefaultMessage("Processed")
  @Key("MELVILOR_SRVINFO_MONITOR_HINT_REPO_PROC_MOVE")
  String MELVILOR_SRVINFO_MONITOR_HINT_REPO_PROC_MOVE();

  /**
   * Retry
   */
  @DefaultMessage("Retry")
  @Key("MELVILOR_SRVINFO_MONITOR_HINT_TASKD_NET_R_COUNTER")
  String MELVILOR_SRVINFO_MONITOR_HINT_TASKD_NET_R_COUNTER();

  /**
   * Retry
   */
  @DefaultMessage("Retry")
  @Key("MELVILOR_SRVINFO_MONITOR_HINT_TASKD_NET_R_CRIT_COUNTER")
  String MELVILOR_SRVINFO_MONITOR_HINT_TASKD_NET_R_CRIT_COUNTER();

  /**
   * Scheduled
   */
  @DefaultMessage("Scheduled")
  @Key("MELVILOR_SRVINFO_MONITOR_HINT_TASKD_NET_S_COUNTER")
  String MELVILOR_SRVINFO_MONITOR_HINT_TASKD_NET_S_COUNTER();

  /**
   * Scheduled
   */
  @DefaultMessage("Scheduled")
  @Key("MELVILOR_SRVINFO_MONITOR_HINT_TASKD_NET_S_CRIT_COUNTER")
  String MELVILOR_SRVINFO_MONITOR_HINT_TASKD_NET_S_CRIT_COUNTER();

  /**
   * Images max throughput (Mbits/sec) (<font color=red>raw</font>, <font color=green>compressed</font>)
   */
  @DefaultMessage("Images max throughput (Mbits/sec) (<font color=red>raw</font>, <font color=green>compressed</font>)")
  @Key("MELVILOR_SRVINFO_MONITOR_IMAGES_MAX_THROUGHPUT")
  String MELVILOR_SRVINFO_MONITOR_IMAGES_MAX_THROUGHPUT();

  /**
   * Images served (Mbytes/min) (<font color=red>raw</font>, <font color=green>compressed</font>)
   */
  @DefaultMessage("Images served (Mbytes/min) (<font color=red>raw</font>, <font color=green>compressed</font>)")
  @Key("MELVILOR_SRVINFO_MONITOR_IMAGES_SERVED")
  String MELVILOR_SRVINFO_MONITOR_IMAGES_SERVED();

  /**
   * usage % 
   */
  @DefaultMessage("usage % ")
  @Key("MELVILOR_SRVINFO_MONITOR_IOSTAT_UTIL")
  String MELVILOR_SRVINFO_MONITOR_IOSTAT_UTIL();

  /**
   * IO wait %
   */
  @DefaultMessage("IO wait %")
  @Key("MELVILOR_SRVINFO_MONITOR_IO_WAIT")
  String MELVILOR_SRVINFO_MONITOR_IO_WAIT();

  /**
   * Max:
   */
  @DefaultMessage("Max:")
  @Key("MELVILOR_SRVINFO_MONITOR_MAXVALUE")
  String MELVILOR_SRVINFO_MONITOR_MAXVALUE();

  /**
   * Memory usage (MiB)
   */
  @DefaultMessage("Memory usage (MiB)")
  @Key("MELVILOR_SRVINFO_MONITOR_MEMORY_USAGE")
  String MELVILOR_SRVINFO_MONITOR_MEMORY_USAGE();

  /**
   * Memory usage actual (MiB)
   */
  @DefaultMessage("Memory usage actual (MiB)")
  @Key("MELVILOR_SRVINFO_MONITOR_MEMORY_USAGE_ACT")
  String MELVILOR_SRVINFO_MONITOR_MEMORY_USAGE_ACT();

  /**
   * Min:
   */
  @DefaultMessage("Min:")
  @Key("MELVILOR_SRVINFO_MONITOR_MINVALUE")
  String MELVILOR_SRVINFO_MONITOR_MINVALUE();

  /**
   * MySQL threads %
   */
  @DefaultMessage("MySQL threads %")
  @Key("MELVILOR_SRVINFO_MONITOR_MYSQL_PROC")
  String MELVILOR_SRVINFO_MONITOR_MYSQL_PROC();

  /**
   * Hide
   */
  @DefaultMessage("Hide")
  @Key("MELVILOR_SRVINFO_MONITOR_NODATA_HIDE")
  String MELVILOR_SRVINFO_MONITOR_NODATA_HIDE();

  /**
   * No data
   */
  @DefaultMessage("No data")
  @Key("MELVILOR_SRVINFO_MONITOR_NODATA_HINT")
  String MELVILOR_SRVINFO_MONITOR_NODATA_HINT();

  /**
   * Different color
   */
  @DefaultMessage("Different color")
  @Key("MELVILOR_SRVINFO_MONITOR_NODATA_OTHER")
  String MELVILOR_SRVINFO_MONITOR_NODATA_OTHER();

  /**
   * Same color
   */
  @DefaultMessage("Same color")
  @Key("MELVILOR_SRVINFO_MONITOR_NODATA_SAME")
  String MELVILOR_SRVINFO_MONITOR_NODATA_SAME();

  /**
   * No data visualization
   */
  @DefaultMessage("No data visualization")
  @Key("MELVILOR_SRVINFO_MONITOR_NODATA_VISUALIZATION")
  String MELVILOR_SRVINFO_MONITOR_NODATA_VISUALIZATION();

  /**
   * # running processes
   */
  @DefaultMessage("# running processes")
  @Key("MELVILOR_SRVINFO_MONITOR_NUMBER_OF_RUNING_PROC")
  String MELVILOR_SRVINFO_MONITOR_NUMBER_OF_RUNING_PROC();

  /**
   * # sleeping processes
   */
  @DefaultMessage("# sleeping processes")
  @Key("MELVILOR_SRVINFO_MONITOR_NUMBER_OF_SLEEPING_PROC")
  String MELVILOR_SRVINFO_MONITOR_NUMBER_OF_SLEEPING_PROC();

  /**
   * # zombie processes
   */
  @DefaultMessage("# zombie processes")
  @Key("MELVILOR_SRVINFO_MONITOR_NUMBER_OF_ZOMBIE_PROC")
  String MELVILOR_SRVINFO_MONITOR_NUMBER_OF_ZOMBIE_PROC();

  /**
   * Objects in queue
   */
  @DefaultMessage("Objects in queue")
  @Key("MELVILOR_SRVINFO_MONITOR_OBJECTS_IN_QUEUE")
  String MELVILOR_SRVINFO_MONITOR_OBJECTS_IN_QUEUE();

  /**
   * Objects processed (<font color=red>acquired</font>, <font color=green>retrieved</font>, <font color=blue>reindexed</font>)
   */
  @DefaultMessage("Objects processed (<font color=red>acquired</font>, <font color=green>retrieved</font>, <font color=blue>reindexed</font>)")
  @Key("MELVILOR_SRVINFO_MONITOR_OBJECTS_PROCESSED")
  String MELVILOR_SRVINFO_MONITOR_OBJECTS_PROCESSED();

  /**
   * Reheat images (<font color=red>failed</font>, <font color=green>succeeded</font>)
   */
  @DefaultMessage("Reheat images (<font color=red>failed</font>, <font color=green>succeeded</font>)")
  @Key("MELVILOR_SRVINFO_MONITOR_OBJECTS_REHEATED")
  String MELVILOR_SRVINFO_MONITOR_OBJECTS_REHEATED();

  /**
   * Overall medsrv thread number
   */
  @DefaultMessage("Overall medsrv thread number")
  @Key("MELVILOR_SRVINFO_MONITOR_OVERALL_THREAD_NUM")
  String MELVILOR_SRVINFO_MONITOR_OVERALL_THREAD_NUM();

  /**
   * Processing latency (sec)
   */
  @DefaultMessage("Processing latency (sec)")
  @Key("MELVILOR_SRVINFO_MONITOR_PROCESSING_LATENCY")
  String MELVILOR_SRVINFO_MONITOR_PROCESSING_LATENCY();

  /**
   * Processor load (15 min)
   */
  @DefaultMessage("Processor load (15 min)")
  @Key("MELVILOR_SRVINFO_MONITOR_PROCESS_LOAD_15M")
  String MELVILOR_SRVINFO_MONITOR_PROCESS_LOAD_15M();
}
