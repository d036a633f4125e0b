/*
 * Describes one database column fed from DICOM data. It turns the value a DataExtractor returns
 * for that column into an SQL-ready string, filling defaults for missing values and truncating
 * character columns.
 */
package mellevex.dicom;

import mellevex.types.IMType;

public class ExtractableField {
	
	String colid;
	String field;
	String type;
	String vr;
	int length;
	int maxLength;
	
	public ExtractableField(String colid, String field, String type, String vr, int length, int maxLength){
		this.colid = colid;
		this.field = field;
		this.type = type;
		this.vr = vr;
		this.length = length;
		this.maxLength = maxLength;
	}
	
	public String extractValue(DataExtractor dataExtractor){
		boolean needTimeZoneOffset = ("Dt".equals(vr) || "Dm".equals(vr)) && !"RCVDATETIME".equals(field);
		String value = dataExtractor.getValueForDbName(field, needTimeZoneOffset);
        // A missing value becomes "" for CHAR types and "0" otherwise, and an empty INT or FLOAT
        // value also becomes "0".
        if (null == value) {
        	value = (type.indexOf("CHAR")>-1)?"":"0";
        } else if ("".equalsIgnoreCase(value) && (type.indexOf("INT")>-1 || type.indexOf("FLOAT")>-1)) {
        	value = "0";
        }
        IMType dtype = IMType.getTypeFor(colid, vr);
        value = dtype.convertSQL(value);
        
        if (type.indexOf("CHAR") > -1) {
        	// CHAR results are cut to length after conversion, so "ABCDEF" with length 4 becomes
        	// "ABCD".
        	if (value.length() > length) value = value.substring(0, length);
        } else {
        	if ("DATETIME".equals(type) && "".equals(value)) value = "NULL";
        } 
        return value;
    }

	public String getColid() { return colid; }
	public String getDbName() { return field; }
	public String getDbType() { return type; }
	
}
