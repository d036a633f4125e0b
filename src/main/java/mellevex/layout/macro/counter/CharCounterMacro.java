package mellevex.layout.macro.counter;

import mellevex.jsputil.JspSession;
import mellevex.layout.LayoutPart;
import mellevex.layout.OperatingMode;
import mellevex.layout.datasource.LayoutDataSource;

/**
 * Macro counts the number of characters in the value of <i>content</i> reference
 */
public class CharCounterMacro extends CounterMacro {

	public CharCounterMacro(LayoutPart r) { super(r); }

	protected LayoutPart createCloneInstance(LayoutPart newParent) {
		return new CharCounterMacro(newParent);
 	}

	/**
	 * Return current number of characters of target.
	 */
	public String getHtml(JspSession js, String offset, OperatingMode operatingMode,
							LayoutDataSource dataSource, String prefix) {

		// A null text counts as zero characters.
		String value = target.getText(js, dataSource, prefix);
		if( value==null)
			value ="";

		String fldPref = dataSource.getFormInputName(js, m_field);
		
		// The span ID is the form input name of the counted field plus "cc", and the count is
		// padded to seven columns, e.g. 42 becomes five spaces then "42".
		return "<span id="+fldPref+"cc>"+alignRight(""+value.length(),7)+"</span>";
	}
}
