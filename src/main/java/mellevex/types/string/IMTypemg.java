/*
 * Shows "All Groups" for a user row's group column when the viewer may manage users and also holds
 * admin, support or support-for-support-user rights.
 */
package mellevex.types.string;

import com.calretro.pacs.common.interfaces.result.Result;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.types.IMType;

import java.util.Properties;

public class IMTypemg extends IMTypeString implements IMType.MultiValueDisplayer {

	@Override
	public String display(Session session,  String[] oldValue, String colid, Result res, Properties extraParams) {
		// res must not be null. Rows without a USID value get null, as do viewers lacking the
		// rights.
		String user = (String) res.getValue(session, "USID");
		if (user == null) {
			return null;
		}
		if ((session.getRights().hasRight(PacsRight.UserManage)
				&& (session.getRights().hasRight(PacsRight.Admin)
						|| session.getRights().hasRight(PacsRight.Support)
						|| session.getRights().hasRight(PacsRight.SupportRightForSupportUser)))) {
			return "All Groups";
		}
		return null;
	}
}
