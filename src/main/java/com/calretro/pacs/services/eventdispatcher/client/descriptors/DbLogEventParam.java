/*
 * Pairs each log event parameter with a fixed four-character column code, which is set when the
 * enum constant is created and read back through getColId.
 */
package com.calretro.pacs.services.eventdispatcher.client.descriptors;

public enum DbLogEventParam
{
   ACTION("0LAC"),
   BODY_PART("0LBP"),
   CALLBACK_NAME("0LCN"),
   CHANGED_VALUE("0LCV"),
   DERIVED("0LDE"),
   DEVICE_ID("0LDI"),
   DEVICE_PROCEDURE_ID("0LDP"),
   DESCRIPTION("0LDS"),
   EVENT_DATE("0LED"),
   PROCEDURE_ID("0LEI"),
   FACILITY_ID("0LFA"),
   PEER_DEVICE("0LHO"),
   INS_PROV_ID("0LII"),
   INFORMATION("0LIN"),
   ACCESSION_NO("0LLA"),
   EVENT_DATE_LOCAL("0LLD"),
   LOCATION_ID("0LLI"),
   PATIENT_NAME("0LLP"),
   LOGGING_SERVER("0LLS"),
   MODALITY("0LMO"),
   ORDER_ID("0LOI"),
   PARTIAL_RULES("0LPA"),
   PATIENT_ID("0LPD"),
   PATIENT_ID_INSIDE("0LPI"),
   REASON("0LRE"),
   REF_PHYS_ID("0LRI"),
   STUDY_DATE("0LSD"),
   SCHEDULED_END_DATE("0LSE"),
   SCHEDULED_START_DATE("0LSS"),   
   STATUS("0LST"),
   LEVEL("0LTA"),
   TIME_DIFFERENCE("0LTD"),
   PARENT_SERVER("0LTP"),
   TYPE("0LTY"),
   USER_ID("0LUI"),
   DOCUMENT_TYPE_ID("0LYI"),
   ICD_CODE_ID("0L9I"),
   /**
    * The codes from this constant on do not share the "0L" prefix used by the earlier ones.
    */
   STUDY_UID("SYUI"), 
   JOBID("JTJI"),
   TASKSALL("JTNT"),
   TASKSSUCC("JTNS"),
   TASKSFAIL("JTNF"),
   TASKSRETRY("JTNR"),
   TASKSPROBLEM("JTPT")
   ;
   /**
    * Only the constructor sets this field, once for each constant.
    */
   private String colid;
   DbLogEventParam(String colId)
   {
      colid = colId;
   }

   /**
    * Returns the code given to the constant. For example, STATUS returns "0LST".
    */
   public String getColId()
   {
      return colid;
   }

}
