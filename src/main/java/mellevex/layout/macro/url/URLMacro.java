/*
 * Base for macros whose output is a URL: it supplies the host prefix and leaves the property
 * check, init and mandatory check empty, so each subclass only has to render and clone.
 */
package mellevex.layout.macro.url;

import mellevex.exception.IMException;
import mellevex.imsession.IMEnv;
import mellevex.jsputil.JspSession;
import mellevex.layout.LayoutPart;
import mellevex.layout.macro.Macro;
import mellevex.layout.validator.Validator;

abstract public class URLMacro extends Macro {
	protected static String getURLHost(JspSession js) {
		// The optSecure setting "Off" selects getHttpxHost; any other value, including the default
		// "Auto", selects getHttpsHost.
		return IMEnv.getConfigProperty(IMEnv.SECURITY_REC, "optSecure", "Auto").equals("Off") ? js.m_requestInfo.getHttpxHost() : js.m_requestInfo.getHttpsHost();
	}

	public URLMacro(LayoutPart parent) {
		super(parent);
	}

	public void checkProperties(JspSession js) throws IMException {
	}

	public void init(JspSession js) throws IMException {
	}

	public void checkMandatory(JspSession js, Validator validator) {
	}
}
