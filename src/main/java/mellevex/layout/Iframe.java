/*
 * Renders a childless layout part as an embedded frame whose URL has fields substituted from the
 * data source. When the static property is "true" it emits a plain iframe. Otherwise it emits a
 * full-size div plus a script that builds an IMIframe bound to that div's id, passing the encoded
 * URL and the cache flag. XML output, parsing and the properties form go through inherited
 * helpers, using the iframe tag and the property tables built in the static block.
 */
package mellevex.layout;

import mellevex.exception.IMException;
import mellevex.jsputil.JspSession;
import mellevex.layout.datasource.LayoutDataSource;
import mellevex.util.Helper;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Iframe extends ChildlessLayoutPart {

	public static final String TAG = "iframe";
	
	private static final String URL = "URL";
	/*
	 * whether the scripted IMIframe should cache the iframe
	 */
	private static final String SHOULDCACHE = "shouldCache";
	/*
	 * whether to render a plain html iframe instead of the scripted IMIframe
	 */
	private static final String STATIC = "static";
	
	/**
	 * Maps each accepted property name to a sample value ("" for text, true for the flags) for the
	 * superclass; PROPSLIST carries the same names in insertion order to getPropertiesForm.
	 */
	private static final Map<String, Object> VALIDPROPS = new HashMap<String, Object>();
	private static final List<String> PROPSLIST = new ArrayList<String>();

	static {
		VALIDPROPS.put(URL, "");
		PROPSLIST.add(URL);

		VALIDPROPS.put(SHOULDCACHE, true);
		PROPSLIST.add(SHOULDCACHE);

		VALIDPROPS.put(STATIC, true);
		PROPSLIST.add(STATIC);

		VALIDPROPS.put("id", "");
		PROPSLIST.add("id");
	}
	
	public Iframe(LayoutPart parent) {
		super(parent, VALIDPROPS);
	}
	
	
	@Override
	public String generateXML(String prefix) {
		return generateXML(prefix, TAG);
	}
	
	@Override
	public String getNonXmlEditingHtml(JspSession js, String prefix, OperatingMode operatingMode, LayoutDataSource dataSource, String renderID) {
		StringBuilder result = new StringBuilder(1024);

		// Only the exact string "true" selects the plain iframe; an unset property (null) falls
		// through to the scripted version.
		if ("true".equals(getProperty(STATIC)))
			return "<iframe src=\"" 
				+ Helper.htmlEncode(ConditionalAreaGroup.substituteFields(js.m_session, this, getProperty(URL), dataSource))
				+ "\" style=\"height: 100%; width: 100%;\" frameBorder=\"0\"></iframe>";		
		
		// The div id equals the part id, and the IMIframe call below receives that same id, so the
		// script can locate its target element.
		result.append("<div id=\"" + getID() + "\" style=\"height: 100%; width: 100%;\"></div>\n" +
			"<SCRIPT language=\"JavaScript\">");

		// The cache flag is inserted unquoted as a JavaScript literal and falls back to "true"
		// when the property is unset.
		result.append(
			"\n\tnew IMIframe('" + getID() + "', '" 
				+ Helper.htmlEncode(ConditionalAreaGroup.substituteFields(js.m_session, this, getProperty(URL), dataSource)) + "', "
				+ getProperty(SHOULDCACHE, "true") + ");\n" +
			"\tvar tc;");
		
		

		result.append("</SCRIPT>\n\n");

		return result.toString();
	}

	@Override
	public String getPropertiesForm(JspSession js, String prefix) {
		return getPropertiesForm(js, prefix, VALIDPROPS, PROPSLIST, null);
	}


	@Override
	public void parseXML(JspSession js, String firstLine, BufferedReader input) throws IMException {
		parseXML(js, firstLine, input, TAG);
	}

	@Override
	public void check(JspSession js) throws IMException {
		super.check(js);
		String id = getID();
		TabArea.checkID(getID(), id, "id");
	}

	@Override
	protected Iframe createCloneInstance(LayoutPart parent) {
		return new Iframe(parent);
	}
}
