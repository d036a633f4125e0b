package mellevex.layout.macro.counter;

import mellevex.jsputil.JspSession;
import mellevex.layout.LayoutPart;
import mellevex.layout.OperatingMode;
import mellevex.layout.datasource.LayoutDataSource;

/**
 * Macro counts the number of words in the value of <i>content</i> reference
 */
public class WordCounterMacro extends CounterMacro {

	public WordCounterMacro(LayoutPart r) { super(r); }

	protected LayoutPart createCloneInstance(LayoutPart newParent) {
		return new WordCounterMacro(newParent);
 	}

	/**
	 * Return current number of words of target.
	 */
	public String getHtml(JspSession js, String offset, OperatingMode operatingMode,
							LayoutDataSource dataSource, String prefix) {

		// countWord accepts a null text and reports zero.
		String value = target.getText(js, dataSource, prefix);

		String fldPref = dataSource.getFormInputName(js, m_field);
		// The span ID is the form input name plus "wc".
		return "<span id="+fldPref+"wc>"+countWord(value)+"</span>";
	}
}
