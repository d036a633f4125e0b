/*
 * Names the field ids of a log table as case-sensitive string constants, most of them four-letter
 * upper-case codes and the rest mixed-case words. It redeclares the field list, the per-field
 * table name and the sortable and filterable lookups. The constants are compile-time values, so
 * callers inline them.
 */
package com.calretro.pacs.common.interfaces.table;

public interface IMLogsFieldManager extends IMFieldManager {
    String FID_TASKDT = "TaskDT";
    String FID_PROG = "Prog";
    String FID_TYPE = "TTYP";
    String FID_LEVEL = "TLVL";
    String FID_ACTION = "ACTN";
    String FID_USER = "USID";
    String FID_FNAME = "FNAM";
    String FID_STUDY = "SYUI";
    String FID_PATIENT = "PANM";
    String FID_PATIENTID = "PAID";
    String FID_ACCNO = "ACCN";
    String FID_STUDYDT = "DATE";
    String FID_MODALITY = "MODA";
    String FID_HOST = "Host";
    String FID_SIZE = "OSIZ";
    String FID_PARTIAL = "Partial";
    String FID_CHANGES = "Changes";
    String FID_MESSAGE = "Message";
    String FID_TASKID = "TaskID";
    String FID_SERVER = "LogServer";
    String FID_LOCALTIME = "LocalTime";


    String[] getFields();

    String getTableName(String field);

    boolean isSortable(String field);

    boolean isFilterable(String field);
}
