/*
 * Shows an on/off flag per list action as a check or cross image, either linked to Oper_ to
 * configure the action or as n/a when the action does not apply. Whether it applies depends on the
 * action name found for the column, the prefix of the list owner in LUSR and the owner's forward
 * targets; admin rights decide whether owners starting with # get a link.
 */
package mellevex.types.enumeration;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.common.interfaces.result.Result;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.string.EPTypeSharedfw;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.jsputil.MelviLorToolbox;
import mellevex.util.Helper;
import mellevex.util.LocalizedMessage;

import java.util.Properties;
import java.util.Set;

public class IMTypeac extends IMTypeEnum {
    static String[] VALUERANGE = {"off", "on"};

    public IMTypeac () { super(); }

    public String displayText(Session session, String value)
    {
	// Any value other than on, null included, reads as off.
	if ("on".equals(value))
	    return LocalizedMessage.getSimpleMessage("termON");
	else
	    return LocalizedMessage.getSimpleMessage("termOFF");
    }

    public String displayField (String value, String field, Result row, Properties extraParams, Session session) {
	String spacer = "<CENTER>n/a</CENTER>";
        TableBrokerFacade tb = (TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);

	String oUser=row.getValue(session, "LUSR");
	String ownerUser=Helper.URLEncodeUTF8(oUser);
	String action=tb.getActionForColID(field).getName();
	// Owners starting with # only show Notify; for owners not starting with @, Copy needs the
	// all-devices or folder target and Forward needs a target other than folder and media.
	if (oUser!=null && oUser.startsWith("#") && !action.equals("Notify")) return spacer;
	Set<String> validTargets=MelviLorToolbox.getForwardTargets(oUser);
	if ((oUser!=null && !oUser.startsWith("@") && action.equals("Copy")) && (!validTargets.contains(EPTypeSharedfw.ALLDEVS) && !validTargets.contains(EPTypeSharedfw.FOLDER))) return spacer;
	if (oUser!=null && !oUser.startsWith("@") && action.equals("Forward")) {
	    validTargets.remove(EPTypeSharedfw.FOLDER);
	    validTargets.remove(EPTypeSharedfw.MEDIA);
	    if (validTargets.isEmpty()) return spacer;
	}
        String img = "on".equals(value)?"<IMG SRC='/melvilor/art/check.gif' BORDER=none>":"<IMG SRC='/melvilor/art/cross.gif' BORDER=none>";
	String listNameEnc=Helper.encodeByRty(row.getValue(session, "LLST"));
	String parAction=Helper.URLEncodeUTF8("Configure " +action);
        // Non-admins see the flags of # owners without a link.
        if (oUser!=null && oUser.startsWith("#") && !session.getRights().hasAdminRight()) return "<CENTER>" + img + "</CENTER>";
	return   "<CENTER><A href=\"Javascript:Oper_('"+ Helper.URLEncodeUTF8(ownerUser)
	            + "','" +listNameEnc + "','"+parAction+"');\">"+img+"</A></CENTER>";
    }

    public String[] enumValues () { return VALUERANGE; }
}
