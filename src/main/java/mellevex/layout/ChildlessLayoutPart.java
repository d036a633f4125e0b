/*
 * Models a layout part that can never have children. Its child operations either return the shared
 * empty list or throw IMException, and its error and mandatory checks do nothing. XML round-trips
 * as a single element whose attributes are the part's properties. In XML-editing mode, rendering
 * wraps the editor part in a full-size table, and every other mode goes to the subclass. Cloning
 * and checking both keep layout IDs unique across the tree.
 */
package mellevex.layout;

import mellevex.exception.IMException;
import mellevex.jsputil.JspSession;
import mellevex.layout.datasource.LayoutDataSource;
import mellevex.layout.validator.Validator;
import mellevex.util.Helper;

import java.io.BufferedReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public abstract class ChildlessLayoutPart extends LayoutPart {

	public ChildlessLayoutPart(LayoutPart parent, Map<String, Object> validProps) { super(parent, validProps); }
	
	public final void checkErrorMessages(JspSession js) throws IMException {}
	public final void checkMandatory(JspSession js, Validator validator) {}
	
	public final String getHtml(JspSession js, String prefix, OperatingMode operatingMode, LayoutDataSource dataSource, String renderID) {
		// Only XML-editing mode uses this wrapper, with an HTML comment carrying the ID placed
		// after the opening and closing tags so the markup can be matched to its part.
		if (operatingMode.equals(XMLEDITING)) {
			StringBuffer result = new StringBuffer();

			String idTag = (getID() == null ? "" : ("<!--"+getID()+"-->"));
			result.append(prefix+"<table cellpadding=0 cellspacing=0");
			prefix = indent(prefix);
			result.append(" id=\""+getID()+"_tr\"");
			result.append(" height=\"100%\"");
			result.append(" width=\"100%\">"+idTag+"\n");
			result.append(prefix+"<tr><td class=\"extraFirstRow\">"+getEditorPart(js, prefix, renderID)+"</td></tr>");
			prefix = unIndent(prefix);
			result.append(prefix+"</table>"+idTag+"\n");
			
			return result.toString();
		} else {
			return getNonXmlEditingHtml(js, prefix, operatingMode, dataSource, renderID);
		}
	}
	
	public abstract String getNonXmlEditingHtml(JspSession js, String prefix, OperatingMode operatingMode, LayoutDataSource dataSource, String renderID);

	
	public final LayoutPart clone(JspSession js, LayoutPart parent) throws IllegalArgumentException, InstantiationException, IllegalAccessException, InvocationTargetException, SecurityException, NoSuchMethodException {
		LayoutPart result = createCloneInstance(parent);
		result.m_properties = new Properties();
		result.m_properties.putAll(m_properties);
		int i;
		// Tries suffixes "_(0)", "_(1)", and so on until one is unused, so if "img_(0)" is taken
		// the clone becomes "img_(1)".
		for (i = 0; isIDinUse(getID()+"_("+i+")", true); i++);
		try {
			result.setID(getID()+"_("+i+")");
			result.check(js);
		} catch (IMException ime) {
			// The checked IMException is rethrown unchecked because clone does not declare it.
			throw new RuntimeException(Helper.toString(ime));
		}
		return result;
	}
	
	public void init(JspSession js) throws IMException {};
	
	/**
	 * A shared empty list is returned, and each mutator below throws, so callers can walk children
	 * uniformly.
	 */
	public final List<LayoutPart> getChildren() {
		return EMPTYCHILDLIST;
	}
	
	public final void addChild(JspSession js, String childType, String prevChildID) throws IMException {
		throw new IMException("A(n) "+getClass().getName()+" does not have children.");
	}
	
	public final void removeChild(String childID)  throws IMException {
		throw new IMException("A(n) "+getClass().getName()+" does not have children.");
	}
	
	public final void fwdChild(String childID) throws IMException {
		throw new IMException("A(n) "+getClass().getName()+" does not have children.");
	}
	
	public final void bckChild(String childID) throws IMException {
		throw new IMException("A(n) "+getClass().getName()+" does not have children.");
	}
	
	public final String generateXML(String prefix, String tag) {
		String idTag = (getID() == null ? "" : ("<!--"+getID()+"-->"));
		// Emits a self-closing element, for example prefix + "<tag" + attributes + "/>" +
		// "<!--id-->", so a leaf needs no closing tag.
		String result = prefix+"<"+tag+props2attribs(m_properties)+"/>"+idTag+"\n";
		return result;
	}
	
	public final void parseXML(JspSession js, String firstLine, BufferedReader input, String tag) throws IMException{
		String line = firstLine.trim();
		if (!line.startsWith("<"+tag)) throw new IMException("Invalid inputline for a "+getClass().getName()+": \""+line+"\"");
		// Strips "<" plus the tag name, then consumes attributes into m_properties until the tag
		// ends with ">" or "/>".
		line = line.substring(tag.length()+1).trim();
		while (!line.startsWith(">") && !line.startsWith("/>")) line = parseAttribute(line, m_properties, null);
		// A self-closing tag ends parsing here, before check runs.
		if (line.startsWith("/>")) return;
		this.check(js);

		try {
			// After a plain ">", the very next line must be the matching closing tag. Any content
			// in between throws, and a read failure is ignored.
			line = readLine(input).trim();
			if (!line.equals("</"+tag+">")) throw new IMException("No children allowed in a "+getClass().getName());
		} catch (IOException e) {
			//ignore
		}
	}
	

	protected boolean isVisible(JspSession js, OperatingMode operatingMode, LayoutDataSource dataSource) {
		return true;
	}

	
	public void check(JspSession js) throws IMException {
		String id = getID();
		// No other part of the layout tree may already use this ID
		if (getRoot().getDescendant(id, this) != null) {
			// The ID is cleared before throwing, so the rejected part does not keep the duplicate.
			setID(null);
			throw new IMException("Duplicate ID: \""+id+"\"!");
		}
	}
	
}
