package mellevex.dotcom.mixedmode.hl7;

import java.util.Arrays;

/**
 * Represents one row in VISIT table.
 *
 */
public class VisitRow extends TableRow {
	
	  /**
	   * One slot per field; every VISIT field is stored as STRING. The array length fixes the
	   * row's field count, nine here.
	   */
	  static final ValueType[] valueTypes = new ValueType[9];

	  static {
	    Arrays.fill(valueTypes, ValueType.STRING);
	  }

	  public VisitRow() {
	    // Sizes the row from the type table so the accessor indices 0 to 8 below stay in range.
	    super(VisitRow.valueTypes.length);
	  }
	/**
	   * 
	   * @return REFPHYS_FIRST (RFR2) Referring physician name: FIRST.
	   */
	  public String getRefPhysFirst() {
	    // The index fixes each field's slot; keep the getter and setter indices in step with the
	    // valueTypes length.
	    return getString(0);
	  }

	  public void setRefPhysFirst(String value) {
	    setString(0, value);
	  }

	  /**
	   * 
	   * @return REFPHYS_LAST (RFR1) Referring physician name: LAST.
	   */
	  public String getRefPhysLast() {
	    return getString(1);
	  }

	  public void setRefPhysLast(String value) {
	    setString(1, value);
	  }

	  /**
	   * 
	   * @return REFPHYS_MIDDLE (RFR3) Referring physician name: MIDDLE.
	   */
	  public String getRefPhysMiddle() {
	    return getString(2);
	  }

	  public void setRefPhysMiddle(String value) {
	    setString(2, value);
	  }

	  /**
	   * REFPHYS_PREFIX (RFR4) Referring physician name: PREFIX.
	   * 
	   * @return
	   */
	  public String getRefPhysPrefix() {
	    return getString(3);
	  }

	  public void setRefPhysPrefix(String value) {
	    setString(3, value);
	  }

	  /**
	   * REFPHYS_SUFFIX (RFR5) Referring physician name: SUFFIX.
	   * 
	   * @return
	   */
	  public String getRefPhysSuffix() {
	    return getString(4);
	  }

	  public void setRefPhysSuffix(String value) {
	    setString(4, value);
	  }

	  /**
	   * REFPHYS_ADDRESS (RFR6) Referring physician address.
	   * 
	   * @return
	   */
	  public String getRefPhysAddress() {
	    return getString(5);
	  }

	  public void setRefPhysAddress(String value) {
	    setString(5, value);
	  }

	  /**
	   * REFPHYS_PHONE (RFR7) Referring physician phone.
	   * 
	   * @return
	   */
	  public String getRefPhysPhone() {
	    return getString(6);
	  }

	  public void setRefPhysPhone(String value) {
	    setString(6, value);
	  }

	  /**
	   * CUR_PATIENT_LOC (CPL3) Current Patient Location Ex.: Portables L03 Ambltry M02
	   * Radlgy (still need to figure out all the possible values)
	   * 
	   * @return
	   */
	  public String getCurrentPatientLocation() {
	    return getString(7);
	  }

	  public void setCurrentPatientLocation(String value) {
	    setString(7, value);
	  }

	  /**
	   * ADDN_PAT_HIST
	   * 
	   * @return
	   */
	  public String getAdditionalPatientHistory() {
	    return getString(8);
	  }

	  public void setAdditionalPatientHistory(String value) {
	    setString(8, value);
	  }

	  @Override
	  ValueType[] getFieldTypes() {
	    // Returns the shared static array, so changing an entry changes the types for every
	    // VisitRow.
	    return VisitRow.valueTypes;
	  }
}
