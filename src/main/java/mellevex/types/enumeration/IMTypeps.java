/*
 * Defines status codes as an enum that pairs each stored integer with a message key, and exposes
 * them as an enumerated field type. Stored values are decimal strings. Lookups that find no match
 * fall back to FROZEN, so unknown or empty values display with the FROZEN label.
 */
package mellevex.types.enumeration;

import com.calretro.pacs.modules.gwt.descriptors.localization.LocalizableEnum;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.util.LocalizedMessage;

public final class IMTypeps extends IMTypeEnum {

    public static enum PsValue implements LocalizableEnum {
	FROZEN(0, "STUDY_PREPARINGING_STATUS_FROZEN"),
	THAWING(5, "STUDY_PREPARINGING_STATUS_THAWING"),
	COLD(0x0a, "STUDY_PREPARINGING_STATUS_COLD"),
	COOKING(0x0f, "STUDY_PREPARINGING_STATUS_COOKING"),
	PARTIAL(0x10, "STUDY_PREPARINGING_STATUS_PARTIAL"),
	ISSUES(0x11, "STUDY_PREPARINGING_STATUS_ISSUES"),
	FINALIZING(0x12, "STUDY_PREPARINGING_STATUS_FINALIZING"),
	COOKED(0x14, "STUDY_PREPARINGING_STATUS_COOKED");

	/**
	 * Returned by both forDbValue overloads for null, empty or unmatched input.
	 */
	public static final PsValue DEFAULT = FROZEN;

	int m_db;
	String m_strDb;
	String m_label;


	PsValue(int db, String label) {
	    m_db = db;
	    // Cached decimal form used by string lookups; for example, PARTIAL's 0x10 is stored as
	    // "16".
	    m_strDb = (db + "");
	    m_label = label;
	}

	@Override
	public String getMessageResource() {
	    return m_label;
	}

	public int getDbValue() {
	    return m_db;
	}

	public String getStrDbValue() {
	    return m_strDb;
	}

	public String getLabel() {
	    return LocalizedMessage.getSimpleMessage(m_label);
	}

	/**
	 * Compares against the decimal text exactly, so "16" finds PARTIAL, while "0x10" or " 16"
	 * falls back to FROZEN.
	 */
	public static PsValue forDbValue(String strDbValue) {
	    if (strDbValue == null || strDbValue.isEmpty()) return DEFAULT;
	    for (PsValue v : values()) {
		if (strDbValue.equals(v.m_strDb)) {
		    return v;
		}
	    }
	    return DEFAULT;
	}

	public static PsValue forDbValue(Integer dbValue) {
	    if (dbValue == null) return DEFAULT;
	    for (PsValue v : values()) {
		if (v.m_db == dbValue) {
		    return v;
		}
	    }
	    return DEFAULT;
	}
    }

    /**
     * Lists every status except THAWING, so THAWING (5) is not among the offered values, though
     * forDbValue still resolves it.
     */
    static int[] valueRange = {PsValue.FROZEN.getDbValue(), PsValue.COLD.getDbValue(),
			       PsValue.COOKING.getDbValue(), PsValue.PARTIAL.getDbValue(),
			       PsValue.ISSUES.getDbValue(), PsValue.FINALIZING.getDbValue(),
			       PsValue.COOKED.getDbValue()};
    /**
     * Decimal texts of the same codes, in the same order: "0", "10", "15", "16", "17", "18", "20".
     */
    static String[] valueRangeStr = {PsValue.FROZEN.getDbValue()+"", PsValue.COLD.getDbValue()+"",
				     PsValue.COOKING.getDbValue()+"", PsValue.PARTIAL.getDbValue()+"",
				     PsValue.ISSUES.getDbValue()+"", PsValue.FINALIZING.getDbValue()+"",
				     PsValue.COOKED.getDbValue()+""};

    @Override
    public String[] enumValues() {
	return valueRangeStr;
    }

    @Override
    public String getDefaultValue() {
	// Gives "0", the code of FROZEN.
	return PsValue.DEFAULT.getDbValue()+"";
    }

    @Override
    public String displayText(Session session, String value) {
	return PsValue.forDbValue(value).getLabel();
    }

}
