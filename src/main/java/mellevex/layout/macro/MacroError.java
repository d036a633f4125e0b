/*
 * Layout macro that carries only an error message: property checking always throws it as an
 * IMException, mandatory and init checks do nothing, clones keep the message, and rendering
 * returns the inherited error part instead of content.
 */
package mellevex.layout.macro;

import mellevex.exception.IMException;
import mellevex.jsputil.JspSession;
import mellevex.layout.LayoutPart;
import mellevex.layout.OperatingMode;
import mellevex.layout.datasource.LayoutDataSource;
import mellevex.layout.validator.Validator;

public class MacroError extends Macro
{
	public MacroError(LayoutPart parent,String errorMsg)
	{
		super(parent);
		m_serror=errorMsg;
	}

	public void checkProperties(JspSession js) throws IMException
	{
		throw new IMException(m_serror);
	}
	
	public void checkMandatory(JspSession js,Validator validator) {}
	public void init(JspSession js) throws IMException {}

	protected LayoutPart createCloneInstance(LayoutPart parent)
	{
		// The clone gets the same message, so a copied layout still fails checkProperties in the
		// same way.
		return new MacroError(parent,m_serror);
	}
	
	public String getHtml(JspSession js,String prefix, OperatingMode operatingMode,LayoutDataSource dataSource, String renderID)
	{
		return getErrorPart();
	}
}
