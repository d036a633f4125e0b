package mellevex.layout.macro.input;

import com.calretro.pacs.modules.gwt.session.right.PacsRight;

import mellevex.exception.IMException;
import mellevex.jsputil.JspSession;
import mellevex.layout.LayoutPart;
import mellevex.layout.OperatingMode;
import mellevex.layout.datasource.LayoutDataSource;

/** provides macro support for the Note PacsRight
*/
public class NoteInputMacro extends TextAreaInputMacro
{
	/**
	 * The content is always addendum_note, no matter what the layout sets.
	 */
	public NoteInputMacro(LayoutPart parent)
	{
		super(parent);
	}

	public void checkProperties(JspSession js) throws IMException
	{
		setProperty("content", "addendum_note"); 
		// The content and row count are set before the parent checks so that they override the
		// layout's values.
		rows = "4";
		super.checkProperties(js);
	}

	/** retrieve the hmtl (either statically generated or through JSP) for this part
	 *	The implementation must keep in mind that it will be running in 
	 *  a multi-threaded environment, MUST synchronize on anything that might 
	 *  be accessed by more than on instance of the class or method call (static)
	 */
	public String getHtml
		(JspSession js, String prefix, OperatingMode operatingMode, 
		 LayoutDataSource dataSource, String renderID)
	{
		// Users without the Note right see the note read-only instead of editable.
		if (!js.hasRight(PacsRight.Note) && 
		        operatingMode == LayoutPart.EDITING) operatingMode = VIEWING;
		String result = super.getHtml
			(js, prefix, operatingMode, dataSource, renderID);

		// An empty result still gives a non-breaking space, so the cell keeps its layout.
		if (result==null || result.length()==0) return prefix + "&nbsp;";

		return prefix + "<table cellpadding=0 cellspacing=0><tr><td>\n" +
			   result + "</td></tr></table>";
	}

	/**
	 * The note is always shown, even when it would otherwise be hidden.
	 */
	public boolean dontHideMe() {
		return true; // we always want to show this macro
	}

	protected LayoutPart createCloneInstance(LayoutPart parent) 
	{
		return new NoteInputMacro(parent);
	}
}
