/*
 * Collects validator messages in two parallel lists. elements holds the HTML form with <br>
 * separators, and textElements holds a plain-text form with a space in place of each separator.
 * The plain variants add the same object to both lists. The Ex variants add to the text list only
 * when a separate text is given, so size and sizeText can differ and indexes in the two lists need
 * not match. Adding through the state-dependent methods marks the list state dependent until clear
 * is called.
 */
package mellevex.layout.validator;

import mellevex.util.Helper;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

public class MessageList {
	private List<Object> elements = new ArrayList<Object>();
	private List<Object> textElements = new ArrayList<Object>();
	/**
	 * Set by addWoBr and addWoBrEx and reset only by clear; addNotStateDependant leaves it
	 * unchanged.
	 */
	private boolean m_isStateDependent = false; 
	public boolean isStateDependent () { return m_isStateDependent; }
	public void addWoBr(Object msg) {
		m_isStateDependent = true;
		addWoBrNotStateDependent(msg);
	}
	public void addWoBrNotStateDependent(Object msg) {
		elements.add(msg);
		textElements.add(msg);
		Helper.DEBUG("MessageList.addWoBr","msg :"+msg);
	}
	
	public void addWoBrEx(Object msg, Object msgText) { 
		m_isStateDependent = true;
		elements.add(msg);
		if (msgText != null) {
			textElements.add(msgText);
		}
		Helper.DEBUG("MessageList.addWoBr","msg :"+msg);
	}
	
	public void addWoBrEx(Object msg) { addWoBrEx(msg,null); }
	
	public void add(Object msg) { 
		addWoBr(msg);
		elements.add("<br>");
		textElements.add(" ");
	}
	
	public void addNotStateDependant(Object msg) { 
		addWoBrNotStateDependent(msg);
		elements.add("<br>");
		textElements.add(" ");
	}
	
	/**
	 * With a null msgText, textElements receives neither the message nor the space, so addEx("")
	 * adds a line break to the HTML list only.
	 */
	public void addEx(Object msg, Object msgText) { 
		addWoBrEx(msg,msgText);
		elements.add("<br>");
		if (msgText != null) textElements.add(" ");
	}
	
	public void addEx(Object msg) { addEx(msg,null); }
		
	public int size() { return elements.size(); }
	
	public int sizeText() { return textElements.size(); }
	
	public void clear() { 
		elements.clear(); 
		textElements.clear(); 
		m_isStateDependent = false;
	}
	
	/**
	 * Indexes the HTML list; getText indexes the text list, which may be shorter.
	 */
	public String get(int i) { return elements.get(i).toString(); }
	
	public String getText(int i) { return textElements.get(i).toString(); }

	/**
	 * Builds a relative URL for a known page target and adds it as an anchor around body. For edit
	 * links the query starts with cOp=Edit and each filter becomes c<field>=value. For list links
	 * each filter becomes qf_<field>=value, with ? before the first one and & between the rest.
	 * Filters appear in the Properties key enumeration order. Unknown targets or link types throw.
	 * For example, a list link to patientPage with filter id=7 gives
	 * /scheduler/patients.jsp?qf_id=7.
	 */
	public void addLink(Validator val, String linkTarget, String linkType, Properties filterProps, String body) {
		StringBuffer result = new StringBuffer(256);
		if ("patientPage".equals(linkTarget)) result.append("/scheduler/patients.jsp");
		else if ("orderPage".equals(linkTarget)) result.append("/scheduler/orders.jsp");
		else if ("devicePage".equals(linkTarget)) result.append("/scheduler/devices.jsp");
		else if ("procedurePage".equals(linkTarget)) result.append("/scheduler/procedures.jsp");
		else if ("facilityPage".equals(linkTarget)) result.append("/scheduler/facilities.jsp");
		else if ("insurerPage".equals(linkTarget)) result.append("/scheduler/insurers.jsp");
		else if ("referrerPage".equals(linkTarget)) result.append("/scheduler/referrers.jsp");
		else if ("doctypePage".equals(linkTarget)) result.append("/melvilor/doctypes.jsp");
		else if ("locationPage".equals(linkTarget)) result.append("/melvilor/location.jsp");
		else
			throw new RuntimeException("Don't know how to handle linkTarget \""+linkTarget+"\".");

		char sep = '?';
		Enumeration<?> fields;
		if ("edit".equals(linkType)) {
			result.append(sep+"cOp=Edit");
			sep = '&';
			fields = filterProps.keys();
			while (fields.hasMoreElements()) {
				String field = (String)fields.nextElement();
				String value = filterProps.getProperty(field);
				result.append("&c"+field+"="+Helper.URLEncodeUTF8(value));
			}
		}
		else if ("list".equals(linkType)) {
			fields = filterProps.keys();
			while (fields.hasMoreElements()) {
				String field = (String)fields.nextElement();
				String value = filterProps.getProperty(field);
				result.append(sep+"qf_"+field+"="+Helper.URLEncodeUTF8(value));
				sep = '&';
			}
		}
		else
			throw new RuntimeException("Don't know how to handle linkType \""+linkType+"\".");
				
		String cBack = null;
		if (cBack != null && cBack.length() > 0) {
			result.append(sep+"cBack="+Helper.URLEncodeUTF8(cBack));
			sep = '&';
		}
		
		// The empty text argument keeps the HTML anchor out of the plain-text list, which gets an
		// empty entry and a space instead.
		addEx("<a href=\""+result+"\">"+body+"</a>","");
	}
}
