/*
 * Renders a container and a script that builds timeline buttons in the browser, bound to the
 * TimeLine part named by the timelineId property. checkProperties checks that the property
 * resolves to a TimeLine within the same layout root, so getHtml can pass that ID to the script.
 * In print-friendly, batch-approving and viewer-editing modes no buttons are emitted.
 */
package mellevex.layout.macro.complex;

import mellevex.exception.IMException;
import mellevex.jsputil.JspSession;
import mellevex.layout.LayoutPart;
import mellevex.layout.OperatingMode;
import mellevex.layout.TimeLine;
import mellevex.layout.datasource.LayoutDataSource;
import mellevex.layout.macro.Macro;
import mellevex.layout.validator.Validator;

/**
 * TimeLineButtonsMacro on the fly renders buttons of the TimeLine.
 * The TimeLine macro must declare an ID.
 */
public class TimeLineButtonsMacro extends Macro {

	public static final String TLID = "timelineId" ;

	public TimeLineButtonsMacro(LayoutPart r) { super(r); }

	public void checkMandatory(JspSession js, Validator validator) { }

	public void checkProperties(JspSession js) throws IMException {
		// The property is required, and its value must be the ID of a descendant of the root, not
		// only of this macro's parent.
		String targetID = getProperty(TLID);
		if( targetID==null )
			throw new IMException("Required property \""+TLID+"\" missing");

		// Check if it's a TimeLine macro
		LayoutPart target = getRoot().getDescendant(targetID);

		// An unknown ID and an ID that names a part other than a TimeLine both fail with the same
		// message.
		if( target==null || !(target instanceof TimeLine) )
			throw new IMException("Content of property \""+TLID+"\" (" + targetID + ") is invalid");
	}

	public void init(JspSession js) throws IMException { /* Nothing to initialize */ }

	protected LayoutPart createCloneInstance(LayoutPart newParent) {
		return new TimeLineButtonsMacro(newParent);
	}

	public String getHtml(JspSession js, String offset, OperatingMode operationMode,
			LayoutDataSource dataSource, String prefix) {
		// Print-friendly uses equals, while the other two modes use equalsStrict, so they match
		// only those exact modes. Each of the three returns just the offset and a non-breaking
		// space.
		if(		operationMode.equals(LayoutPart.PRINTFRIENDLY) ||
				operationMode.equalsStrict(LayoutPart.BATCHAPPROVING) ||
				LayoutPart.VIEWEREDITING.equalsStrict(operationMode))
			return offset + "&nbsp;";

		String id = getID();

		// The div takes this macro's own ID and the script gets the timeline's ID. The third
		// argument is true only when the request value cIntegrated is exactly "true".
		return offset+"<div class='TlButtonsContainer' id='"+id+"'></div>" +
		"<SCRIPT language=\"JavaScript\">var sid='"+js.m_session.getSessionId()+"';addLoadEvent(function(){ new IMTimeLineButtons( '"+id+"', '"+getProperty( TLID )+"', " +
			("true".equals(js.getRequestVal("cIntegrated")) ) + ", true );}, 1); </SCRIPT>\n";
	}
}
