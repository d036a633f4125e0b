/*
 * Edits a newline-separated list of forward targets with two hidden select lists that client-side
 * script manages. m_field comes from GenericDBInputMacro's checkProperties. getHtml requires a
 * DBLayoutDataSource. In editable editing mode it emits a hidden qe_ input with the raw value, a
 * div for the chosen targets, a hidden select of the current targets and a hidden select of all
 * normal targets. A link opens a selection layer bound to both selects through the form name.
 * Otherwise it returns the HTML-encoded value.
 */
package mellevex.layout.macro.input;

import mellevex.exception.IMException;
import mellevex.jsputil.JspSession;
import mellevex.layout.LayoutPart;
import mellevex.layout.OperatingMode;
import mellevex.layout.datasource.DBLayoutDataSource;
import mellevex.layout.datasource.LayoutDataSource;
import mellevex.types.string.IMTypefw;
import mellevex.util.Button;
import mellevex.util.Helper;
import mellevex.util.LocalizedMessage;

import java.util.StringTokenizer;
import java.util.TreeSet;

/**
 * Forward target input macro.
 * Targets are chosen from a listbox. 
 */
public class ForwardTargetInputMacro extends GenericDBInputMacro {

	public ForwardTargetInputMacro(LayoutPart r) { super(r); }

	/**
	 * Analyzes the reference property.
	 *
	 * @pre		content="BASICDATA_ColorImg"
	 */
	public void checkProperties(JspSession js) throws IMException {
		super.checkProperties(js);
	}

	/**
	 * Creates a new instance of this macro for cloning.
	 */
	protected LayoutPart createCloneInstance(LayoutPart newParent) 
	{ return new ForwardTargetInputMacro(newParent); }

	/** overrides Produce the Html page frame content. */
	public String getHtml(JspSession js, String offset, OperatingMode operationMode,
			LayoutDataSource dataSource, String prefix) 
	{
		// Any other data source type fails with an unchecked exception before anything is
		// rendered.
		if (!(dataSource instanceof DBLayoutDataSource)) throw new RuntimeException();

		String value = dataSource.getValue(js, m_field, "");

		if (operationMode.equals(EDITING) && dataSource.isEditable(js.m_session, m_field)) {
			// The form name defaults to "saveForm" and is inserted unquoted into the link's
			// script, where cSelectTarget and cAllTarget are reached as members of that form.
			String formName = js.getSessionVariable("formName", "saveForm");
			String fieldName = dataSource.getFormInputName(js, m_field);

			if (value==null) value =""; 
			
			TreeSet<String> targets = new TreeSet<String>();
			// The value is split on newlines and each piece trimmed, so for example "b\n a \nb"
			// gives the sorted, deduplicated set {"a", "b"}. The hidden qe_ input still keeps the
			// raw value.
			if (!"".equals(value)) {
				StringTokenizer tokenizer = new StringTokenizer(value, "\n");
				while (tokenizer.hasMoreTokens())
					targets.add(tokenizer.nextToken().trim());
			}
			
			TreeSet<String> allTargets = IMTypefw.getNormalTargets();
			
			StringBuffer html = new StringBuffer();
			html.append("<INPUT id=\"targetsHidden\" TYPE=hidden name=\"qe_" + fieldName + "\" value=\"" + Helper.htmlEncode(value) + "\">");
			html.append("<TABLE border=0 cellpadding=0 cellspacing=0 width=\"100%\"><TR><TD width=\"60%\">");
			html.append("<DIV id=\"targetsDiv\" class=\"BgMedLight\" style=\"height: 100px; width: 100%; overflow: auto;\"></DIV>");
			html.append("</TD><TD style=\"padding: 20px\">");
			html.append("<SELECT id=\"targetsSelect\" multiple name=\"cSelectTarget\" size=200 style=\"display: none;\">");
			for (String tar : targets) {
				html.append("<OPTION VALUE=\"" + Helper.htmlEncode(tar) + "\">");
				// Option values are the raw target strings. The visible labels come from the fw
				// type's display text.
				html.append(new IMTypefw().displayText(js.m_session, tar));
				html.append("</OPTION>");
			}
			html.append("</SELECT>");
			// initDivHidden ties the current-targets select, the div and the hidden input together
			// through these fixed IDs.
			html.append("<SCRIPT language=\"JavaScript\">initDivHidden( 'targetsSelect', 'targetsDiv', 'targetsHidden' );</SCRIPT>");
			
			html.append("<SELECT multiple name=\"cAllTarget\" size=10 style=\"display: none;\">");
			// The extra options from plusOptions come before the sorted list of normal targets.
			html.append(IMTypefw.plusOptions());
			for (String i: allTargets) {
				html.append("<OPTION TITLE=\"" + Helper.htmlEncode(i) + "\" VALUE=\"" + Helper.htmlEncode(i) + "\">");
				html.append(Helper.htmlEncode(i) + "</OPTION>");
			}
			html.append("</SELECT>");
			
			// The localized titles are inserted into the script and title attribute without
			// encoding.
			String titleSelectedTargets = LocalizedMessage.getSimpleMessage("MELVILOR_USERS_TITLE_SELECTED_TARGETS");
			String titleAvailableTargets = LocalizedMessage.getSimpleMessage("MELVILOR_USERS_TITLE_AVAILABLE_TARGETS");
			String altSelectTargets = LocalizedMessage.getSimpleMessage("MELVILOR_USERS_ALT_SELECT_TARGETS");
			html.append("<A HREF=\"javascript:openSelectLayer( 'targets', '" + titleSelectedTargets + "', '" +
					titleAvailableTargets + "', " + formName + ".cSelectTarget, " + formName + ".cAllTarget );\" title=\"" + altSelectTargets + "\">");
			html.append(Button.getJsImage(js.m_browserInfo, "editColumns", 24, 24, "") + "</A></TD></TR></TABLE>");
			html.append("</TD></TR>");
			return html.toString();
			
		}
		return Helper.htmlEncode(value);
	}	
}
