package mellevex.dotcom.mixedmode.hl7;

/**
 * Defines values types.
 *
 */

public enum ValueType {

	  STRING(0, "String", StringValue.class), 
	  DATE_TIME(1, "DateTime", DateTimeValue.class), 
	  INTEGER(2, "Integer", IntegerValue.class),
	  DOUBLE(3, "Double", IntegerValue.class);
	
	static final String UNKNOWN = "Unknown";
	
	int index;
	
	String value;
	
	Class<? extends Value> valueClass;
	
	ValueType(int index, String value, Class<? extends Value> valueClass) {
	    this.index = index;
	    this.value = value;
	    this.valueClass = valueClass;
	  }
	
	 /**
	   * Return value type by its string presentation.
	   * 
	   * @param value
	   *          Value type name.
	   * @return Value type.
	   */
	  public static ValueType fromString(String value) {
	    if (value == null) {
	      return null;
	    }
	    // Matches the exact, case-sensitive display name; returns null for null or any unmatched
	    // name, so callers must check for null.
	    for (ValueType type : ValueType.values()) {
	      if (value.equals(type.value)) {
	        return type;
	      }
	    }
	    return null;
	  }

}
