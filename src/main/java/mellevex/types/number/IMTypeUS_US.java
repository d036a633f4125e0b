package mellevex.types.number;

import com.calretro.pacs.services.usermanager.client.Session;

/**
 * <p>Title: Layouts</p>
 * <p>Description: Pair of numbers stored as "A_B"</p>
 * @version 1.0
 */

public class IMTypeUS_US extends IMTypeNumber {
	/**
	 * Return text to display.
	 * It converts the stored pair "A_B" to "AxB"; null and "0_0" give an empty string.
	 * example: "1_0" -> 1x0
	 */

	public String displayText(Session s, String text) {
		// "0_0" counts as unset and shows as blank.
		if(null == text || "0_0".equals(text)){
			return("");
		}
		return text.replace('_','x');
	}
}
