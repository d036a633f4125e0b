package mellevex.layout.macro.misc;

import mellevex.exception.IMException;
import mellevex.jsputil.JspSession;
import mellevex.layout.LayoutPart;
import mellevex.layout.OperatingMode;
import mellevex.layout.datasource.LayoutDataSource;
import mellevex.layout.datasource.StudyDataSource;
import mellevex.layout.macro.Macro;
import mellevex.layout.validator.Validator;
import mellevex.util.JSHelper;

/**
 * Shows the "Apply to Shortcut" control when a shortcut is being edited; elsewhere it renders a
 * blank cell.
 */
public class ApplyToShortcutMacro extends Macro
{
	//-- Constructor(s) ---------------------------------------------------------
	public ApplyToShortcutMacro(LayoutPart parent)
	{
		super(parent);
	}

	//-- Public Methods ---------------------------------------------------------
	/**
	 * Checks all properties of a layout part and throws an IMException if the value of the property conflicts with the rules, for example:
	 * a required property is missing, property is not an int or it is out of range...
	 * @param js JspSession
	 */
	public void checkProperties(JspSession js) throws IMException
	{
	}

	/**
	 * Checks the mandatory of the contents of the layout part.
	 * If neccessary, adds invalid values to the validator with the project id for the error message.
	 * @param js JspSession
	 * @param val The validator to check against
	 */
	public void checkMandatory(JspSession js, Validator val)
	{
		// nothing to check
	}

	/**
	 * Generates the html.
	 * @param js JspSession
	 * @param startIndent String to start the indentation
	 * @param m  Operating mode
	 * @param ds The datasource of the layout
	 * @param renderID	The unique identifier within the layout render in case the layout is shown more than once 
	 */
	public String getHtml(JspSession js, String startIndent, OperatingMode m, LayoutDataSource ds, String renderID)
	{
		// Only study datasources provide the shortcut state needed below.
		if (!(ds instanceof StudyDataSource))
		{
			throw new RuntimeException("ApplyToShortcutMacro is not compatible with datasource " + ds.getClass().getName());
		}
		StudyDataSource sds = (StudyDataSource) ds;
		// Outside editing mode, or for a non-shortcut, a non-breaking space keeps the cell from
		// being empty.
		if (m.equals(EDITING) && sds.isShortcut())
		{
			// A sanitized shortcut shows a fixed check image instead of a checkbox, so the choice
			// cannot be changed.
			if (sds.isSanitizedShortcut())
			{
				return JSHelper.getJsImage(js.m_browserInfo, "/melvilor/art/check.gif", "") + " Apply to Shortcut";
			}
			else
			{
				// The page must define changeEditShortcut(); the form posts cEditShortcut=true
				// only when the box is ticked.
				return "<INPUT TYPE=\"checkbox\" NAME=\"cEditShortcut\" VALUE=\"true\" onClick=\"changeEditShortcut();\"> Apply to Shortcut";
			}
		}
		else
		{
			return "&nbsp;";
		}

	}
	/**
	 * Inits the layout part.
	 * @param js JspSession
	 * @exception IMException
	 */
	public void init(JspSession js) throws IMException
	{
	}
	protected LayoutPart createCloneInstance(LayoutPart parent)
	{
		return new ApplyToShortcutMacro(parent);
	}
}
