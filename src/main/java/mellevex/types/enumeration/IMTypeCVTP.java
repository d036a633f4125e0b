/*
 * Offers a fixed set of short codes as enum values and shows each one with its descriptive label.
 */
package mellevex.types.enumeration;

import com.calretro.pacs.services.usermanager.client.Session;

import java.util.Properties;

public class IMTypeCVTP extends IMTypeEnum {

	/**
	 * Sets the option order, which differs from the order in which the labels are registered
	 * below.
	 */
	private static String[]
		ORDERED_VALUES = {"DI", "DF", "DRW", "DV", "SI", "SD", "SYN", "WSD", } ;

	private static Properties CVTP_DB = new Properties();

	static {
		CVTP_DB.setProperty("DV", "DV - Digitized Video");
		CVTP_DB.setProperty("DI", "DI - Digital Interface");
		CVTP_DB.setProperty("DF", "DF - Digitized Film");
		CVTP_DB.setProperty("WSD", "WSD - Workstation");
		CVTP_DB.setProperty("SD", "SD - Scanned Document");
		CVTP_DB.setProperty("SI", "SI - Scanned Image");
		CVTP_DB.setProperty("DRW", "DRW - Drawing");
		CVTP_DB.setProperty("SYN", "SYN - Synthetic Image");
	}

	public String[] enumValues() {
		return ORDERED_VALUES;
	}

	public String displayText(Session session, String value) {
        // Both null and unknown codes show as empty text.
        return value == null ? "" : CVTP_DB.getProperty(value, "") ;
	}

}
