/*
 * Renders the addendum author as a type-ahead radiologist picker when the field is editable, and
 * as plain display text otherwise. getHtml reads the author and author-id fields and fills an
 * empty author with the logged-in user's name and radiologist id. It then builds a JavaScript init
 * call, passes the text box to the inherited generateTypeaheadElements, and appends a hidden
 * author-id input and a registration script. The callback params and the dropdown size both come
 * from DROPDOWNSIZE, so the server lookup and the visible list ask for the same number of entries.
 */
package mellevex.layout.macro.input;

import com.calretro.pacs.modules.gwt.exception.usermanager.InsufficientRightsException;
import com.calretro.pacs.modules.gwt.exception.usermanager.NotFoundException;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade;
import com.calretro.pacs.toolbox.ServiceContainer;

import mellevex.exception.IMException;
import mellevex.jsputil.JspSession;
import mellevex.layout.LayoutPart;
import mellevex.layout.OperatingMode;
import mellevex.layout.datasource.DBLayoutDataSource;
import mellevex.layout.datasource.LayoutDataSource;
import mellevex.layout.datasource.pointer.FieldPointer;
import mellevex.types.string.IMTypePN;
import mellevex.util.Helper;
import mellevex.util.JSHelper;

public class RadTypeAheadInputMacro extends CustomTypeAheadInputMacro {
	/**
	 * Both pointers address the addendum table; AUTHOR is the field whose editability and form
	 * input name drive rendering, and AUTHORID supplies the stored radiologist id.
	 */
	private static final FieldPointer AUTHOR = new FieldPointer("addendum", "author");
	private static final FieldPointer AUTHORID = new FieldPointer("addendum", "authorid");

	private static final int DROPDOWNSIZE = 10;

	private static final String CALLBACKURL = "/scheduler/matchingradiologists.jsp";
	/**
	 * Evaluates to "size=10", so the callback query asks for as many matches as the dropdown
	 * shows.
	 */
	private static final String CALLBACKPARAMS = "size=" + DROPDOWNSIZE;

	public RadTypeAheadInputMacro(LayoutPart parent) {
		super(parent);
	}

	@Override
	public String getCallbackURL() {
		return CALLBACKURL;
	}

	@Override
	public String getCallbackParams() {
		return CALLBACKPARAMS;
	}

	@Override
	public String getDropdownSize() {
		return String.valueOf(DROPDOWNSIZE);
	}

	@Override
	public String getHtml(JspSession js, String prefix, OperatingMode operatingMode, LayoutDataSource dataSource,
			String renderID) {
		String author = dataSource.getValue(AUTHOR);
		String authorId = dataSource.getValue(AUTHORID);
		// Both conditions must hold for the editor; otherwise the else branch returns read-only
		// text.
		if (operatingMode.equals(EDITING) && dataSource.isEditable(js, AUTHOR)) {
			// Only an absent or empty author triggers the defaulting; an author already set keeps
			// its stored id, even if that id is empty.
			if ((author == null) || (author.equals(""))) {
				author = js.m_session.getUser().getFullName();
				try {
					UserManagerFacade userManager = ServiceContainer.getUserManager();
					// The radiologist id comes from the user manager for the current session's
					// user; on any of the three caught failures the trace is printed and the id
					// falls back to empty, so rendering still goes on with the name filled in.
					authorId = userManager.getUserInfo(js.m_session.getEnvelope(), js.getUserId()).getRadiologistId();
				} catch (InsufficientRightsException | SessionException | NotFoundException e) {
					e.printStackTrace();
					authorId = "";
				}
			}
			// Null-safe copies, so no null reaches the string building and encoders below.
			final String authIdNotNull = (authorId == null) ? "" : authorId;
			final String authorNotNull = (author == null) ? "" : author;
			final String authorDisplay = IMTypePN.displayOrdinaryText(js.m_session, author);
			final String formInputName = dataSource.getFormInputName(js, AUTHOR);
			// Builds a radSelectInit call with seven double-quoted arguments: form input name,
			// user id, callback URL, callback params, the encoded author twice, and the encoded
			// display form; the free-text values go through jsEncode because they sit inside
			// JavaScript string literals.
			final String jsInit = "radSelectInit(\"" + formInputName + "\", " + "\"" + js.getUserId() + "\", " + "\""
					+ CALLBACKURL + "\", " + "\"" + CALLBACKPARAMS + "\", " + "\"" + JSHelper.jsEncode(authorNotNull)
					+ "\", " + "\"" + JSHelper.jsEncode(authorNotNull) + "\", " + "\""
					+ JSHelper.jsEncode(authorDisplay) + "\" " + ");\n";
			String result = generateTypeaheadElements(prefix, formInputName, authorDisplay, jsInit);
			// The hidden input is named after the form input plus "_authorID"; the script
			// registers the visible input as selectWAID, registers the hidden one, and writes a
			// "qo_"-prefixed hidden copy of the author name.
			result += prefix + "<input type=\"hidden\" name=\"" + formInputName + "_authorID\" id=\"" + formInputName
					+ "_authorID\" value=\"" + Helper.htmlEncode(authIdNotNull) + "\">"
					+ "<script language=javascript>\n" + "  registerInput( \"" + formInputName
					+ "\", \"selectWAID\" );\n" + "  registerHidden( \"" + formInputName + "_authorID\" );\n"
					+ "  writeHidden( \"" + "qo_" + formInputName + "\", \""
					+ Helper.htmlEncode(authorNotNull) + "\" );\n" + "</script>\n";
			return result.toString();
		} else {
			// Read-only path: null becomes empty and the name is formatted by IMTypePN for
			// display.
			if (author == null) {
				author = "";
			}
			return IMTypePN.displayOrdinaryText(js.m_session, author);
		}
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
	protected String getFieldName() {
		return "radiologist";
	}

	@Override
	protected String getValue(JspSession js, LayoutDataSource dataSource) {
		return dataSource.getValue(AUTHOR);
	}

	@Override
	public FieldPointer getFieldPointer() {
		// Returns a new FieldPointer built from AUTHOR rather than the static constant itself.
		return new FieldPointer(AUTHOR);
	}

	@Override
	public String getFocusID(JspSession js, DBLayoutDataSource dataSource) {
		// No focus target is reported for this macro.
		return null;
	}

	@Override
	protected LayoutPart createCloneInstance(LayoutPart parent) {
		// The clone needs nothing copied, since every setting of this class is static.
		RadTypeAheadInputMacro cloned = new RadTypeAheadInputMacro(parent);
		return cloned;
	}
}
