/*
 * Abstract base for button macros: every button gets the LayoutButton style class whatever the
 * mode, and mandatory checking does nothing unless a subclass overrides it.
 */
package mellevex.layout.macro.button;

import mellevex.jsputil.JspSession;
import mellevex.layout.LayoutPart;
import mellevex.layout.OperatingMode;
import mellevex.layout.macro.Macro;
import mellevex.layout.validator.Validator;

public abstract class ButtonMacro extends Macro
{

	public ButtonMacro(LayoutPart parent)
	{
		super(parent);
	}
	
	public String getStyleClass(OperatingMode operatingMode)
	{
		return "LayoutButton";
	}
	
	public void checkMandatory(JspSession js,Validator validator)
	{
	}
	
}
