/*
 * Describes an off/on summary field that shows a check or cross image in list rows. Unless the
 * row's owner starts with "#" and the user lacks admin rights, the image links to a JavaScript
 * call for configuring the column's summary.
 */
package mellevex.types.enumeration;

import com.calretro.pacs.common.interfaces.result.Result;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.summaries.SummaryManager;
import mellevex.util.Helper;
import mellevex.util.LocalizedMessage;

import java.util.Properties;

/**
 * Field type: !!su Summary
 *
 */
public class IMTypesu extends IMTypeEnum {

	/**
	 * Enum values.
	 *
	 */
	static String[] VALUERANGE={"off", "on"};

	@Override
	public String displayText(Session session, String value) {
		// Only the exact value "on" counts as on; null or anything else shows off.
		if ("on".equals(value))
			return LocalizedMessage.getSimpleMessage("termON");
		else
			return LocalizedMessage.getSimpleMessage("termOFF");
	}

	@Override
	public String displayField(String value, String field, Result row, Properties pars, Session session) {
		String oUser = (String)row.getValue(session,"LUSR");
		String ownerUser = Helper.URLEncodeUTF8(oUser);
		String summary=SummaryManager.getSummaryForColID(field).getType();
		String img = "on".equals(value)?
				"<IMG SRC='/melvilor/art/check.gif' BORDER=none>":
				"<IMG SRC='/melvilor/art/cross.gif' BORDER=none>";

		// The list name and the "SummaryConfigure" action built from the summary type become
		// arguments of the Oper_ call.
		String listNameEnc=Helper.encodeByRty((String)row.getValue(session, "LLST"));
		String parAction=Helper.URLEncodeUTF8("SummaryConfigure "+summary);
		if(oUser !=null && oUser.startsWith("#") && !session.getRights().hasAdminRight()) {
			return "<CENTER>"+img+"</CENTER>";
		}
		else {
			return "<CENTER><A href=\"Javascript:Oper_('"+Helper.URLEncodeUTF8(ownerUser)+"','"+listNameEnc+"','"+parAction+"');\">"+img+"</A></CENTER>";
		}
	}

	@Override
	public String[] enumValues() {
		return VALUERANGE;
	}	



}
