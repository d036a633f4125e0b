package mellevex.jsputil;

import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.exception.IMException;
import mellevex.util.Helper;

import java.io.IOException;

/**
 * Deprecated: writing a log form only emits a deprecation warning.
 */
public class LogForm {

	/**
	 * Parameters are ignored; only the deprecation warning is emitted.
	 */
	public static void writeLogForm(Session is, String regMessage, String regDest) throws IOException, IMException {
		Helper.deprecationWarning();
	}

}
