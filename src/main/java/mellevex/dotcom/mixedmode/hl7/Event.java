/*
 * Lists fifteen constants: seven order events, six study events and two report events, with no
 * values or behaviour attached.
 */
package mellevex.dotcom.mixedmode.hl7;

public enum Event {
    HL7_ORDER_CREATED,
    HL7_ORDER_COMPLETED,
    HL7_ORDER_INPROGRESS,
    HL7_ORDER_CHECKEDIN,
    HL7_ORDER_SCHEDULED,
    HL7_ORDER_UPDATED,
    HL7_ORDER_CANCELED,
    HL7_STUDY_FINAL,
    HL7_STUDY_PRELIMINARY,
    HL7_STUDY_DICTATED,
    HL7_STUDY_READ,
    HL7_STUDY_VIEWED,
    HL7_STUDY_UPDATED,
    HL7_REPORT_APPROVED,
    HL7_REPORT_PRELIMINARY,
}
