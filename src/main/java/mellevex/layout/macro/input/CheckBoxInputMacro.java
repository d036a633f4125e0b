/*
 * Edits a yes/no field as an HTML checkbox. checkProperties builds m_field from the content
 * property, and every other method reads through it. In editing mode on an editable field, getHtml
 * emits a hidden qe_ input with the current value, a hidden qo_ input with the original value and
 * a visible checkbox. The checkbox's change handler updates the qe_ input. Otherwise it returns
 * the plain text "yes" or "no". getFocusID points at that visible checkbox.
 */
package mellevex.layout.macro.input;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;

import mellevex.exception.IMException;
import mellevex.jsputil.JspSession;
import mellevex.layout.LayoutPart;
import mellevex.layout.OperatingMode;
import mellevex.layout.datasource.DBLayoutDataSource;
import mellevex.layout.datasource.EntryLayoutDataSource;
import mellevex.layout.datasource.LayoutDataSource;
import mellevex.layout.datasource.pointer.FieldPointer;
import mellevex.util.Helper;

/**
 * Check Box input macro.
 * Two XML properties: 1. Type="CheckBoxInputMacro". 2. Reference to data in format table_field.
 * The current value is taken from database but is stored as "yes"/"no" string.
 *
 */
public class CheckBoxInputMacro extends InputMacro {

	public CheckBoxInputMacro(LayoutPart r) { super(r); }

	/* target field pointer */
	public FieldPointer m_field;

	/**
	 * Analyzes the reference property.
	 *
	 * @pre		content="BASICDATA_ColorImg"
	 * @post	m_field is initialized
	 */
	public void checkProperties(JspSession js) throws IMException {

		String id = getID();
		if (id == null) id = ""; else id = " " + id;

		String dataLink = getProperty("content");
		if (dataLink == null) {
			throw new IMException("Required property \"content\" missing in CheckBoxInputMacro" + id + "!");
		}
		// FieldPointer parses the content string, so a bad reference shows up there, not in this
		// method.
		m_field = new FieldPointer(this, dataLink);
	}

	/**
	 * Returns the ID for to focus on
	 */
	public String getFocusID(JspSession js, DBLayoutDataSource dataSource) {
		// Returns null when the field can't be edited, because getHtml then renders no checkbox.
		if (dataSource.isEditable(js.m_session, m_field))
			return "qe_" + dataSource.getFormInputName(js.m_session, m_field) + "_CB";
		return null;
	}

	public void init(JspSession js) throws IMException {
	}

	/**
	 * Overrides.
	 */
	protected String getFieldName() {
		// The label comes from the table broker's UI name for the field, not from the layout.
		TableBrokerFacade tb = (TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);
		return tb.getUiName(m_field.m_sfieldID);
	}

	/**
	 * Overrides.
	 */
	protected String getValue(JspSession js, LayoutDataSource dataSource) {
		return dataSource.getValue(m_field);
	}

	/**
	 * Returns field pointer.
	 */
	public FieldPointer getFieldPointer() {
		return m_field;
	}

	/**
	 * Creates a new instance of this macro for cloning.
	 */
	protected LayoutPart createCloneInstance(LayoutPart newParent) {
		return new CheckBoxInputMacro(newParent);
	}

	/** overrides Produce the Html page frame content. */
	public String getHtml(JspSession js, String offset, OperatingMode operationMode,
			LayoutDataSource dataSource, String prefix) {

		// Anything other than exactly "yes" counts as unchecked, including null and "Yes".
		boolean checked = "yes".equals(dataSource.getValue(m_field));
		String value = checked ? "yes" : "no";

		// For an EntryLayoutDataSource the stored original value is used as it stands, not reduced
		// to yes/no, and null becomes an empty string. For other sources the original value equals
		// the current one.
		String origValue = value;
		if ( dataSource instanceof EntryLayoutDataSource) {
			origValue = ((EntryLayoutDataSource) dataSource).getOriginalValue(js.m_session, m_field);
			if (origValue == null)
				origValue = "";
		}


		// Both names share one form input name: qe_ carries the edited value and qo_ the original.
		String formName = "qe_" + dataSource.getFormInputName(js.m_session, m_field);
		String origFormName = "qo_" + dataSource.getFormInputName(js.m_session, m_field);
		if (EDITING.equals(operationMode) &&
		dataSource.isEditable(js.m_session, m_field)) {
			StringBuffer result =
				new StringBuffer("<input type=hidden name=\"" + formName + "\" id=\"" + formName + "\" value=\"" + value + "\">");
			result.append("<input type=hidden name=\"" + origFormName + "\" id=\"" + origFormName + "\" value=\"" + Helper.htmlEncode(origValue) + "\">");
			// The checkbox has an empty name, so a form submit leaves it out and the hidden qe_
			// input carries the value. The refresh property becomes a JavaScript true only when it
			// is exactly "true".
			result.append("<input " + (checked ? "checked=\"checked\" " : "")
					+ "type=checkbox id=\"" + formName + "_CB\" name=\"\""
					+ "onChange=\"adjustCBState(this, '" + formName + "', "
						+ ("true".equals(getProperty("refresh"))) + ")\""
					+ "><SCRIPT language=\"JavaScript\">registerInput('"+formName+"', 'checkboxYN');</SCRIPT>\n");
			return result.toString();
		}

		// Read-only output is the normalized "yes" or "no", never the raw stored value.
		return value;
	}

}
