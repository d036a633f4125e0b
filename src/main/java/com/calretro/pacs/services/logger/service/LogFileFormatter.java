/*
 * Builds one space-separated syslog line from positional fields numbered 6 to 30, which callers
 * fill by number through setValue. An unset or "-" field that comes before a filled one prints as
 * a "-" placeholder, and unset fields after the last filled one are dropped.
 */
package com.calretro.pacs.services.logger.service;

import mellevex.util.Syslog;

public class LogFileFormatter {

	public static final int PRIORITY = 6;
	public static final int LEVEL = 7;
	public static final int ACTION = 8;
	public static final int EXECUTOR_USERID = 9;
	public static final int INFORMATION = 10;
	public static final int CHANGEDVALUES = 11;
	public static final int STUDY_UID = 12;
	public static final int STUDY_HOST = 13;
	public static final int STUDY_FILENAME = 14;
	public static final int STUDY_ACCNO = 15;
	public static final int STUDY_PATIENTNAME = 16;
	public static final int STUDY_STATUS = 17;
	public static final int STUDY_DERIVED = 18;
	public static final int STUDY_PARTIAL = 19;
	public static final int STUDY_PATIENTID = 20;
	public static final int STUDY_MODALITY = 21;
	public static final int STUDY_BODYPART = 22;
	public static final int STUDY_DESCRIPTION = 23;
	public static final int STUDY_DATE = 24;
	public static final int STUDY_JOBID = 25;
	public static final int STUDY_TASKSALL = 26;
	public static final int STUDY_TASKSSUCC = 27;
	public static final int STUDY_TASKSFAIL = 28;
	public static final int STUDY_TASKSRETRY = 29;
	public static final int STUDY_TASKSPROBLEM = 30;
	/**
	 * These numbers reuse 11 to 13, so they write the same slots as CHANGEDVALUES, STUDY_UID,
	 * STUDY_HOST, DEVICE_ID and TARGET_ID.
	 */
	public static final int SERVER_CHANGEDVALUEKEY = 11;
	public static final int SERVER_OLDVALUE = 12;
	public static final int SERVER_NEWVALUE = 13;
	public static final int DEVICE_ID = 12;
	public static final int TARGET_ID = 12;

	/**
	 * Field numbers start at 6, so setValue subtracts this offset: PRIORITY lands in slot 0 and
	 * STUDY_TASKSPROBLEM (30) in slot 24. A number below 6 or above 35 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	protected static final int ARRAY_OFFSET = 6;
	protected static final int ARRAY_SIZE = 30;
	
	protected static final String DEFAULT_SEPARATOR = " ";
	protected static final String DEFAULT_EMPTYVALUE = "-";
	
	protected String[] values = new String[ARRAY_SIZE];
	
	public void setValue(int fieldIndex, String fieldValue){
		values[fieldIndex-ARRAY_OFFSET] = fieldValue;
	}
	
	public String getLogMessage(){
		
		StringBuilder message = new StringBuilder();
		StringBuilder separator = new StringBuilder();
		// placeholders for empty fields are only written when a non-empty field follows them
		for(String s : values){
			// Example: slots A, null, "-", B with the rest null give a line of the form " A - -
			// B", with each filled value passed through Syslog.logValue.
			if(s != null && !"".equals(s) && !DEFAULT_EMPTYVALUE.equals(s)){
				message.append(separator);
				separator.setLength(0);
				message.append(DEFAULT_SEPARATOR).append(Syslog.logValue(s));
			}else{
				separator.append(DEFAULT_SEPARATOR).append(DEFAULT_EMPTYVALUE); 
			}
		}
		return message.toString();
	}
	
}
