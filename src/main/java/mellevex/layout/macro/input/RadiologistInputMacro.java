/*
 * Renders the addendum author as a select list of all radiologists when editable, or as display
 * text otherwise. getHtml first fills an empty author with the logged-in user's name and
 * radiologist id, then walks the radiologist list from GetpbsToolbox, selecting options by
 * radiologist id when an author id is known and by name when not. If no entry matched, the current
 * author is appended as an extra selected option, so the stored value still appears in the form. A
 * hidden author-id input and a registration script follow the select.
 */
package mellevex.layout.macro.input;

import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.modules.gwt.exception.usermanager.InsufficientRightsException;
import com.calretro.pacs.modules.gwt.exception.usermanager.NotFoundException;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade;

import mellevex.exception.IMException;
import mellevex.jsputil.GetpbsToolbox;
import mellevex.jsputil.JspSession;
import mellevex.layout.LayoutPart;
import mellevex.layout.OperatingMode;
import mellevex.layout.datasource.DBLayoutDataSource;
import mellevex.layout.datasource.LayoutDataSource;
import mellevex.layout.datasource.pointer.FieldPointer;
import mellevex.types.string.IMTypePN;
import mellevex.util.Helper;
import mellevex.util.JSHelper;

import java.util.Iterator;
import java.util.List;

public class RadiologistInputMacro extends InputMacro {
	private static final FieldPointer AUTHOR = new FieldPointer("addendum", "author");
	private static final FieldPointer AUTHORID = new FieldPointer("addendum", "authorid");

	public RadiologistInputMacro(LayoutPart parent) {
		super(parent);
	}

	@Override
	public void checkProperties(JspSession js) throws IMException {
		// No properties to check
	}

	@Override
	public void init(JspSession js) throws IMException {
		// No additional initialization required
	}

	@Override
	public String getHtml(JspSession js, String prefix, OperatingMode operatingMode, LayoutDataSource dataSource,
			String renderID) {
		String author = dataSource.getValue(AUTHOR);
		String authorId = dataSource.getValue(AUTHORID);
		UserManagerFacade userManager = (UserManagerFacade) Connector.getInstance().get(UserManagerFacade.Caller);
		if (operatingMode.equals(EDITING) && dataSource.isEditable(js, AUTHOR)) {
			// Only an absent or empty author is replaced by the current user; an existing author
			// keeps its stored id.
			if ((author == null) || (author.equals(""))) {
				author = js.m_session.getUser().getFullName();
				try {
					// On any of the three caught failures the trace is printed and the id becomes
					// empty, so the list then selects by name.
					authorId = userManager.getUserInfo(js.m_session.getEnvelope(), js.getUserId()).getRadiologistId();
				} catch (InsufficientRightsException | SessionException | NotFoundException e) {
					e.printStackTrace();
					authorId = "";
				}
			}
			String result = "";
			boolean bSelected;
			boolean bSumSelected;
			String name[];
			String selAuthId = "";
			String formInputName = dataSource.getFormInputName(js, AUTHOR);
			result += prefix + "<select name=\"" + formInputName + "\" id=\"" + formInputName
					+ "\" onChange=\"selectWAIDChanged( '" + formInputName + "' );\">\n";
			// bSelected marks the option being written and bSumSelected records whether any option
			// so far was selected; together they decide whether the fallback option at the end is
			// needed.
			bSelected = bSumSelected = false;
			prefix = indent(prefix);
			// Only a null author preselects the blank first option; after the defaulting above
			// that happens only if the user's full name is itself null.
			if (author == null)
				bSelected = bSumSelected = true;
			result += prefix + "<option value=\"\"" + (bSelected ? " selected" : "") + "> ------------\n";
			// Each entry holds the radiologist name at index 0, used as option value and label,
			// and the radiologist id at index 1, used as the option id suffix.
			List<String[]> rads = GetpbsToolbox.getRadiologists(true, false);
			if (rads != null)
				for (Iterator<String[]> ips = rads.iterator(); ips.hasNext();) {
					// Null entries are skipped.
					if ((name = ips.next()) != null) {
						// With an author id present, selection compares ids; without one it
						// compares names through Helper.equals. E.g. authorId "" and author
						// "Smith" selects each entry whose name[0] is "Smith".
						bSelected = (authorId == null || authorId.length() == 0) ? Helper.equals(author, name[0])
								: authorId.equals(name[1]);
						bSumSelected |= bSelected;
						String authId = (name[1] == null) ? "" : name[1];
						result += prefix + "<option value=\"" + Helper.htmlEncode(name[0]) + "\" id=\""
								+ dataSource.getFormInputName(js, AUTHOR) + "_option_" + JSHelper.jsEncode(authId)
								+ "\"";
						if (bSelected) {
							result += " selected";
							// If several options match, the id of the last one becomes the hidden
							// value.
							selAuthId = authId;
						}
						result += "> " + IMTypePN.displayOrdinaryText(js.m_session, name[0]) + "\n";
					}
				}
			// No list entry matched, so the author is added as its own selected option, with the
			// known author id, or empty, as both option suffix and hidden value.
			if (!bSumSelected) {
				selAuthId = (authorId == null) ? "" : authorId;
				result += prefix + "<option value=\"" + Helper.htmlEncode(author) + "\" id=\""
						+ dataSource.getFormInputName(js, AUTHOR) + "_option_" + JSHelper.jsEncode(selAuthId)
						+ "\" selected> ";
				result += IMTypePN.displayOrdinaryText(js.m_session, author) + "\n";
			}
			prefix = unIndent(prefix);
			// The hidden _authorID input carries selAuthId, the id of the selected option, rather
			// than the id read from the data source.
			result += prefix + "</select>" + "<input type=\"hidden\" name=\"" + formInputName + "_authorID\" id=\""
					+ formInputName + "_authorID\" value=\"" + JSHelper.jsEncode(selAuthId) + "\">"
					+ "<script language=javascript>\n" + "  registerInput( \"" + formInputName
					+ "\", \"selectWAID\" );\n" + "  registerHidden( \"" + formInputName + "_authorID\" );\n"
					+ "  writeHidden( \"" + "qo_" + formInputName + "\", \""
					+ (author == null ? "" : Helper.htmlEncode(author)) + "\" );\n" + "</script>\n";
			return result.toString();
		} else {
			// Read-only path: null becomes empty before display formatting.
			if (author == null)
				author = "";
			return IMTypePN.displayOrdinaryText(js.m_session, author);
		}
	}

	@Override
	protected String getFieldName() {
		return "radiologist";
	}

	@Override
	protected String getValue(JspSession js, LayoutDataSource dataSource) {
		return dataSource.getValue(AUTHOR);
	}

	@Override
	public FieldPointer getFieldPointer() {
		// A new FieldPointer built from AUTHOR, not the static constant itself.
		return new FieldPointer(AUTHOR);
	}

	@Override
	public String getFocusID(JspSession js, DBLayoutDataSource dataSource) {
		// No focus target is reported for this macro.
		return null;
	}

	@Override
	protected LayoutPart createCloneInstance(LayoutPart parent) {
		// Nothing is copied, since all settings of this class are static.
		RadiologistInputMacro cloned = new RadiologistInputMacro(parent);
		return cloned;
	}
}
