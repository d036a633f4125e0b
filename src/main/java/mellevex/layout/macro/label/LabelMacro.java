/*
 * Base class for the read-only label macros in this package.
 */
package mellevex.layout.macro.label;

import mellevex.jsputil.JspSession;
import mellevex.layout.LayoutPart;
import mellevex.layout.macro.Macro;
import mellevex.layout.validator.Validator;

@SuppressWarnings("serial")
public abstract class LabelMacro extends Macro
{
  public LabelMacro(LayoutPart parent)
  {
    super(parent);
  }

  /**
   * Does nothing, so label macros never report anything to the validator.
   */
  public void checkMandatory(JspSession js, Validator validator) {}
}
