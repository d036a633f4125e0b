/*
 * Holds one layout cell whose content is plain text interleaved with macros, and turns it into
 * XML, editor forms and rendered HTML. The text pieces and macros are kept in two parallel lists,
 * so that there is always one more string than there are macros, and every method that rebuilds
 * content keeps that shape. parseXML, processContentFormPart and setMacro fill the lists, and
 * generateXML and getContentFormPart write them back out. getHtml and isVisible choose how, and
 * whether, the cell shows for an operating mode, using the part type and the macros. check and
 * checkErrorMessages run each macro's own checks and gather the messages each macro stores.
 */
package mellevex.layout;

import mellevex.exception.IMException;
import mellevex.jsputil.JspSession;
import mellevex.layout.datasource.DBLayoutDataSource;
import mellevex.layout.datasource.LayoutDataSource;
import mellevex.layout.datasource.ReportDataSource;
import mellevex.layout.macro.Macro;
import mellevex.layout.macro.input.InputMacro;
import mellevex.layout.validator.Validator;
import mellevex.util.Helper;

import java.io.BufferedReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class Element extends LayoutPart {

	/**
	 * Property key read by isVisible; when it is "true", an element with no visible macro and only
	 * blank text is hidden.
	 */
	private static final String HIDEIFEMPTY = "hideifempty";
	/**
	 * For each allowed property name, holds either a Set of permitted strings or a single String,
	 * Long or Boolean value; it goes to the superclass constructor, parseAttribute and
	 * getPropertiesForm.
	 */
	private static final Map<String,Object> VALIDPROPS = new HashMap<String,Object>();
	/**
	 * Keeps the property names in the order they are declared, since HashMap has no order;
	 * getPropertiesForm receives it together with VALIDPROPS.
	 */
	private static final List<String>       PROPSLIST  = new ArrayList<String>();
	static { 
		// Part types read by getType, getHtml and isVisible to limit the operating modes in which
		// the element shows.
		Set<String> validPartTypes = new HashSet<String>(); 
		validPartTypes.add("normal");
		validPartTypes.add("editonly");
		validPartTypes.add("viewonly");
		validPartTypes.add("printfriendly");
		VALIDPROPS.put("parttype", validPartTypes);PROPSLIST.add("parttype");
		
		Set<String> validHArrangement = new HashSet<String>();
		validHArrangement.add("left");
		validHArrangement.add("center");
		validHArrangement.add("right");
		VALIDPROPS.put("horizontal_arrangement", validHArrangement);PROPSLIST.add("horizontal_arrangement");
		
		Set<String> validVArrangement = new HashSet<String>();
		validVArrangement.add("top");
		validVArrangement.add("center");
		validVArrangement.add("bottom");
		VALIDPROPS.put("vertical_arrangement", validVArrangement);PROPSLIST.add("vertical_arrangement");
		
		VALIDPROPS.put("bgcolor",""); PROPSLIST.add("bgcolor");
		VALIDPROPS.put("styleClass",""); PROPSLIST.add("styleClass");
		VALIDPROPS.put("innercolor",""); PROPSLIST.add("innercolor");
		VALIDPROPS.put("padding",0L); PROPSLIST.add("padding");
		VALIDPROPS.put("spacing",0L); PROPSLIST.add("spacing");
		VALIDPROPS.put("fontsize",""); PROPSLIST.add("fontsize");
		VALIDPROPS.put("fontcolor",""); PROPSLIST.add("fontcolor");
		VALIDPROPS.put("bold",true); PROPSLIST.add("bold");
		VALIDPROPS.put("italic",true); PROPSLIST.add("italic");
		VALIDPROPS.put(HIDEIFEMPTY,true); PROPSLIST.add(HIDEIFEMPTY);
		VALIDPROPS.put("id",""); PROPSLIST.add("id");
      }

	/**
	 * Interleaved content: string 0, macro 0, string 1, macro 1, and so on up to the last string,
	 * so there are always macros+1 strings.
	 */
	private List<String> m_lStrings = new ArrayList<String>();
	private List<Macro>  m_lMacros  = new ArrayList<Macro>();

  public Element(LayoutPart parent) {
	  super(parent,VALIDPROPS); 
	  // One default string keeps the strings=macros+1 rule with zero macros; generateXML writes
	  // this case as a self-closing tag.
	  m_lStrings.add("&nbsp;");
  }
  public List<Macro> getMacros() { return m_lMacros; }
  
  /**
   * Falls back to "normal" when no parttype property is set.
   */
  public String getType() {
	  String type = (String)m_properties.getProperty("parttype");
	  if (type==null) type = "normal";
  	  return type;
  }
	/**
	 * Runs init, check and checkProperties on each macro in turn. The first IMException skips the
	 * remaining steps for that macro and stores its message in m_serror, while success clears it,
	 * so one failing macro does not stop the others from being checked.
	 */
	private void checkMacros(JspSession js) {
		for (int i=0;i<m_lMacros.size();i++) {
			Macro macro = (Macro)m_lMacros.get(i);
			try {
				macro.init(js); 
				macro.check(js);
				macro.checkProperties(js);
				macro.m_serror=null;
			}
			catch (IMException ime) {
				macro.m_serror = ime.getMessage();
			}
		}
	}

	/**
     * This method shall check its member-variables. All variables should have defined values!<BR>
     * Every LayoutPart should provide some logic to check for wrong values!<BR>
     * 
     * @throws IMException
     *         should have a helpful description of the error as param. 
     */
    public void check(JspSession js) throws IMException {
    	// Macro errors are only recorded here; the structural checks below can throw.
    	this.checkMacros(js);
    	checkProperties(js);
		if (m_lStrings.size()!=m_lMacros.size()+1) 
			throw new IMException( "Size mismatch around strings/macros in "+getClass().getName()+" "+getID()+"! ("+m_lStrings.size()+", "+m_lMacros.size()+")");
		// When the root finds a descendant with this ID, the element first renames itself to the
		// first free "id (n)" and then throws. For example, with "text" taken and "text (0)" free,
		// it becomes "text (0)", and the message still shows "text".
		String id = getID();
    	if (getRoot().getDescendant(id,this)!=null) { 
			int i;
    		// Empty loop body: i grows until isIDinUse reports the candidate name free.
    		for (i=0; isIDinUse(id+" ("+i+")",true);i++);
    		setID(id+" ("+i+")");
    		throw new IMException("Duplicate ID: \""+id+"\"!");
    	}
    }
    
    /**
     * Writes the ID as an XML comment after both the opening and closing tags; a null ID gives no
     * comment.
     */
    public String generateXML(String prefix) {
    	String id = getID();
    	String idTag = "<!--"+id+"-->";
    	if (id==null) { idTag = ""; id = ""; }
    	String result = prefix+"<element"+props2attribs(m_properties)+">"+idTag+"\n"; 
    	// An element whose only text is "&nbsp;" (the constructor default) is written as a
    	// self-closing tag, which parseXML reads back as the same single "&nbsp;" string.
    	if (m_lStrings.size()==0 || (m_lStrings.size()==1 && ((String)m_lStrings.get(0)).trim().equals("&nbsp;"))) {
        	return prefix+"<element"+props2attribs(m_properties)+"/>"+idTag+"\n";
    	}
		// Otherwise joins strings and macros in their stored order, writing macros without a
		// prefix, and then indents each line of the joined text.
		prefix = indentXML(prefix);
    	String res = "";
    	for (int i=0;i<m_lMacros.size();i++) {
    		res+=(String)m_lStrings.get(i);
    		res+=((Macro)m_lMacros.get(i)).generateXML("");
    	}
    	res+=(String)m_lStrings.get(m_lStrings.size()-1);
    	String result2="";
    	// Cuts off one line per pass. For example, "a\nb" becomes prefix+"a\n" here, and the rest,
    	// "b", is added below as prefix+"b\n".
    	for (int i=res.indexOf('\n');i>0;i=res.indexOf('\n')) {
    		result2+=prefix+res.substring(0,i)+"\n";
    		res=res.substring(i+1);
    	}
    	if (res.length()>0)	result2+=prefix+res+"\n";
    	result+=result2;
		prefix = unIndentXML(prefix);
    	result+= prefix+"</element>"+idTag+"\n"; 
    	return result;
    }
    /**
     * Rewrites each listed case variant of "<br/>" and "<br>" to lowercase "<br>" so that later
     * steps can search for a single spelling.
     */
    public static final String unifyBRs(String html) {
    	html = Helper.replace(html,"<br/>","<br>");
    	html = Helper.replace(html,"<Br/>","<br>");
    	html = Helper.replace(html,"<bR/>","<br>");
    	html = Helper.replace(html,"<BR/>","<br>");
    	html = Helper.replace(html,"<Br>","<br>");
    	html = Helper.replace(html,"<bR>","<br>");
    	html = Helper.replace(html,"<BR>","<br>");
    	return html;
    }
    /**
     * Closes every open <u> before each <br> and reopens them after it, so underlining never spans
     * a line break. For example, "<u>a<br>b</u>" becomes "<u>a</u><br><u>b</u>".
     */
    public static final String unUnderlineBRs(String html) {
    	StringBuffer result = new StringBuffer((int)(html.length()*1.1));
    	html = unifyBRs(html);
    	html = Helper.replace(html, "<U>", "<u>");
    	html = Helper.replace(html, "</U>", "</u>");
    	// The 11-character sentinel contains all three tags, so none of the indexOf calls in the
    	// min can return -1. The loop stops once only the sentinel is left, so the sentinel is
    	// never copied.
    	html+="<u></u><br>"; //extra to avoid stringindexoutbounds
    	int u_level = 0;
    	while (html.length()>11) {
    		if (html.startsWith("<br>")) {
    			for (int i=0;i<u_level;i++) result.append("</u>");
    			result.append("<br>");
    			for (int i=0;i<u_level;i++) result.append("<u>");
    			html = html.substring("<br>".length());
    			continue;
    		}
    		if (html.startsWith("<u>")) {
    			result.append("<u>");
    			u_level++;
    			html = html.substring("<u>".length());
    			continue;
    		}
    		if (html.startsWith("</u>")) {
    			result.append("</u>");
    			u_level--;
    			html = html.substring("</u>".length());
    			continue;
    		}
    		// The nearest tag lies beyond position 0 here, because the checks above handle any
    		// input that starts with a tag.
    		int nextTokenPos = Math.min(html.indexOf("<br>"),Math.min(html.indexOf("<u>"),html.indexOf("</u>")));
    		result.append(html.substring(0,nextTokenPos));
    		html = html.substring(nextTokenPos);
    	}
    	return result.toString();
    }
    /**
     * Wraps the inherited editor part in a div, with "element" as the fallback class.
     */
    public String getXMLEditorHtml(JspSession js,String prefix,String renderID) {
      	StringBuffer result = new StringBuffer(300);

    	String styleClass = getStyleClass(XMLEDITING);
    	if (styleClass==null) styleClass = "element";
    	result.append(prefix+"<div class=\""+styleClass+"\">\n");
		prefix = indent(prefix);
		result.append(getEditorPart(js, prefix, renderID));
		prefix=unIndent(prefix);
    	result.append(prefix+"</div>\n");
    	return result.toString();
    }


  /**
   * Builds either a table or a div wrapper, then font, bold and italic wrappers, then the content
   * or a "&nbsp;" placeholder, and closes them in reverse order. XML editing mode goes straight to
   * the editor view instead.
   */
  public String getHtml(JspSession js,String prefix,OperatingMode operatingMode,LayoutDataSource dataSource,String renderID) {
    StringBuffer result = new StringBuffer(100);
    if (operatingMode.equals(XMLEDITING)) return getXMLEditorHtml(js, prefix,renderID);
    
    // Layout tables are used only when equalsStrict matches PRINTFRIENDLY; every other mode uses a
    // div with inline style.
    boolean useTables = operatingMode.equalsStrict(PRINTFRIENDLY);
    // maybe some macros are compatible with the operating mode...
    boolean dontHideMacros = false;
    // Becomes true if any macro asks not to be hidden; it overrides part-type hiding except for
    // "viewonly".
    for (int i=0;i<m_lMacros.size();i++) 
      dontHideMacros |= ((Macro)m_lMacros.get(i)).dontHideMe();
    
    boolean isItalic = "true".equals(getProperty("italic"));
    boolean isBold   = "true".equals(getProperty("bold"));
    String fontProps = "";
    String fontSize = getProperty("fontsize");
    if (fontSize!=null && fontSize.length()>0)
      fontProps += " size=\""+fontSize+"\"";
    String fontColor = getProperty("fontcolor");
    if (fontColor!=null && fontColor.length()>0)
      fontProps += " color=\""+fontColor+"\"";
    
    String defaultPadding = "3";
    // A single tight macro sets the default padding to 0; an explicit padding property still takes
    // precedence below.
    if (m_lMacros.size()==1 && ((Macro)m_lMacros.get(0)).isTight()) defaultPadding="0";
    	
    // A single invisible macro with only blank text makes the whole method return "", even though
    // the HTML is still built.
    boolean invisible = false;
    if (m_lMacros.size()==1 && ((Macro)m_lMacros.get(0)).isInvisible()) {
    	invisible = true;
        Iterator iterator = m_lStrings.iterator(); 
        while (iterator.hasNext()) {
          String str = (String)iterator.next();
          if (str.trim().length()>0) invisible = false;
        }	    	
    }

    String padding = getProperty("padding",defaultPadding);
    String spacing = getProperty("spacing","0");

    String idTag = getID()==null?"":prefix+"<!--"+getID()+"-->\n";
    
    result.append(idTag);
    if (useTables) {
    	result.append(prefix+"<table cellpadding="+padding+" cellspacing="+spacing+" width=\"100%\" "+
    			(this.getParent().isTablelessMode(js,operatingMode,dataSource)?"":"height=\"100%\""));
    	if (getProperty("bgcolor")!=null && !operatingMode.equals(PRINTFRIENDLY)) 
    		result.append(" style=\"background-color: "+getProperty("bgcolor")+"\"");
    	result.append("><tr><td");
    }
    else {
    	String styleClass = getStyleClass(operatingMode);
    	if (styleClass==null) styleClass = "element";
    	result.append(prefix+"<div");
    }
    // Each style entry starts with ";" and the first one is dropped on output. For example, a div
    // with padding 3 gets "width: 100%;height: 100%;padding: 3".
    String stylePart = "";
    if (!useTables) {
    	stylePart+=";width: 100%;height: 100%";
    	if (!"0".equals(padding)) stylePart+= ";padding: "+padding;
    	if (getProperty("bgcolor")!=null && !operatingMode.equals(PRINTFRIENDLY)) 
        stylePart+=";background-color: "+getProperty("bgcolor");
    }
   	if (getProperty("horizontal_arrangement")!=null) stylePart+=";text-align: "+getProperty("horizontal_arrangement");
 	if (getProperty("vertical_arrangement")!=null) stylePart+=";vertical-align: "+getProperty("vertical_arrangement");   			    	
 	// Added after bgcolor, so in div mode the innercolor value is the last background-color
 	// declaration and is the one CSS applies.
 	if (getProperty("innercolor")!=null && !operatingMode.equals(PRINTFRIENDLY)) stylePart+=";background-color: "+getProperty("innercolor");
 	if (stylePart.length()>0) result.append(" style=\""+stylePart.substring(1)+"\"");
 	
 	if (getStyleClass(operatingMode)  !=null) result.append(" class=\""+getStyleClass(operatingMode)+"\"");  
 	result.append(">\n");
 	// Every opened wrapper indents the prefix once, and the closing code unindents in the reverse
 	// order, so the prefix ends up where it started.
 	prefix=indent(prefix);
    //start font and bold
    if (fontProps!=null && fontProps.length()>0) { 
      result.append(prefix+"<font"+fontProps+">\n");
      prefix=indent(prefix);
    }
    if (isBold) { result.append(prefix+"<b>\n"); prefix=indent(prefix); }
    //start italic
    if (isItalic) { result.append(prefix+"<i>\n"); prefix=indent(prefix); }
    
    //do the insertions...
    
    boolean isHidden = false;
    // Editing is shown as viewing for "external" elements and for report data sources that are
    // already final.
    OperatingMode visibleOperatingMode = operatingMode;
    if (operatingMode.equals(EDITING) && (isInType("external") || dataSource instanceof ReportDataSource && ((ReportDataSource) dataSource).isFinal(js.m_session))) 
    	visibleOperatingMode = VIEWING;
    
    // A "viewonly" element shows only in VIEWING. Other non-normal types show only when
    // visibleOperatingMode.equals accepts the type name or a macro asked not to be hidden. A
    // hidden element keeps its wrappers and shows "&nbsp;".
    if (!this.getType().equals("normal")) {
    	if (this.getType().equals("viewonly")) {
    		if (!operatingMode.equals(VIEWING)) {
    			result.append(prefix+"&nbsp;\n");
    			isHidden = true;
    		}
    	}
      	else if (!visibleOperatingMode.equals(this.getType()) &&
    		   !dontHideMacros) {
        result.append(prefix+"&nbsp;\n");
        isHidden = true;
      }
    }

    if (!isHidden) {
    	// Every line of the first string is indented; unlike the later strings, it does not pass
    	// through unifyBRs.
    	result.append(prefix+Helper.replace(m_lStrings.get(0),"\n","\n"+prefix));
        for (int i=0;i<m_lMacros.size();i++) {
          Macro macro = (Macro)m_lMacros.get(i);
          // An input macro on a database source in editing mode gets the render-wide "ID2BFocused"
          // value and may replace it, so later macros see the new value.
          if (EDITING.equals(visibleOperatingMode) && macro instanceof InputMacro && dataSource instanceof DBLayoutDataSource) {
        	  String currentID = (String)getRenderStuff(renderID).getProperty("ID2BFocused");
        	  String newID = macro.getFocusID(js,((DBLayoutDataSource)dataSource),currentID);
        	  if (newID!=currentID) {
        		  Helper.DEBUG("Element.getHtml", "setting focusedID from \""+currentID+"\" to \""+newID+"\" on behalf of "+macro.getID());
        		  getRenderStuff(renderID).setProperty("ID2BFocused", newID);
        	  } else Helper.DEBUG("Element.getHtml", "not setting focusedID to \""+newID+"\" on behalf of "+macro.getID());
        	  
        	  
          }
          // Macro HTML and the string after it are normalised to "<br>" before they are appended.
          String macroStr = macro.getMacroHtml(js,prefix,operatingMode,dataSource,renderID);
          macroStr = unifyBRs(macroStr);
          result.append(macroStr);
          result.append(unifyBRs(Helper.replace(m_lStrings.get(i+1),"\n","\n"+prefix)));
        }
        // Removes a trailing bare prefix and ensures a final newline, so the closing tags start on
        // their own lines.
        String resultStr = result.toString();
        if (resultStr.endsWith(prefix)) {
        	resultStr = resultStr.substring(0, result.length()-prefix.length());
        }
        if (!resultStr.endsWith("\n")) {
        	resultStr+="\n";
        }
        result = new StringBuffer(resultStr);
    }

    //stop italic
    if (isItalic) { prefix=unIndent(prefix); result.append(prefix+"</i>\n"); }
    //stop bold and font
    if (isBold) { prefix=unIndent(prefix); result.append(prefix+"</b>\n"); }
    if (fontProps!=null && fontProps.length()>0) { prefix=unIndent(prefix); result.append(prefix+"</font>\n"); }
    prefix=unIndent(prefix);
    if (useTables) result.append(prefix+"</td></tr></table>\n");
    else result.append(prefix+"</div>\n");
    result.append(idTag);
    if (invisible) return "";
    return result.toString();
  }
  
  
  /**
   * Reads the opening tag and its attributes, then the content up to "</element>", over one or
   * more lines. Each "<macro" ends the current string; text before it is trimmed, and
   * Macro.getMacro returns the rest of the line. A self-closing tag gives the single "&nbsp;"
   * string.
   */
  public void parseXML(JspSession js,String firstLine,BufferedReader input) throws IMException {
    m_lStrings.clear();
    m_lMacros.clear();
    String line = firstLine.trim();
    if (!line.startsWith("<element")) throw new RuntimeException("Invalid inputlinefor an Element: \""+line+"\"");
    // Drops the eight characters of "<element" before the attributes are parsed.
    line = line.substring(8).trim();
    while (!(line.startsWith(">") || line.startsWith("/>"))) {
      line = parseAttribute(line, m_properties,VALIDPROPS);
    }
    if (line.startsWith("/>")) {
    	m_lStrings.add("&nbsp;");
    	return;
    }
    line = line.substring(1);
    try {
      if (line.trim().length()==0) line = readLine(input,false).trim();
      
      String currentString="";
      // Lines are joined with "\n". A line ending in "</element>" has that tag and the appended
      // "\n" (11 characters) cut off and then ends the loop.
      while (line!=null && !line.startsWith("</element>")) {
    	  for (int macroPos = line.indexOf("<macro");macroPos!=-1; macroPos = line.indexOf("<macro")) {
    		  if (macroPos>0) currentString += line.substring(0,macroPos).trim();
    		  m_lStrings.add(currentString);
    		  currentString="";
    		  line = Macro.getMacro(js,line.substring(macroPos),m_lMacros,this);
    	  }
    	  currentString+=line+"\n";
          if (line.trim().endsWith("</element>")) {
        	  currentString = currentString.substring(0,currentString.length()-"</element>".length()-1);
              line  = "</element>";
          }
          else {
        	  line = readLine(input,false).trim();
          }
      }
      // A null line means the input ran out before the closing tag.
      if (line==null) throw new IMException( "Closing tag of element could not be identified!");
      m_lStrings.add(currentString);
    } 
    catch (IOException e) { }
 }


  
  /**
   * Sets this element as parent of its macros and initializes them.
   * 
   * @param js
   *         the jspsession
   * @throws IMException
   *         will be thrown if a macro fails to initialize.
   */
  public void init(JspSession js) throws IMException {
	  // The parent is set before each macro's init runs.
	  for (int i=0;i<m_lMacros.size();i++) {
	      LayoutPart macro = (LayoutPart)m_lMacros.get(i);
	      macro.setParent(this);
	      macro.init(js);
	  }
  }
  public List getChildren() { return m_lMacros; }
  
  /**
   * In XML editing everything is visible. Otherwise the part type is checked first, then the
   * hide-if-empty rule, then the viewonly rule.
   */
  protected boolean isVisible(JspSession js,OperatingMode operationMode,LayoutDataSource dataSource) {
	  String type = getType();
      if (operationMode.equals(XMLEDITING)) return true;
      if (type.equals("printfriendly") && !operationMode.equals(PRINTFRIENDLY)) return false;
      if (type.equals("editonly") && !operationMode.equals(EDITING)) return false;
      // hide elements without visible macros and without text
      if ("true".equals(getProperty(HIDEIFEMPTY))) {
    	  boolean doHide = true;
    	  for (Macro macro:m_lMacros)
    		  if (macro.isVisible(js,operationMode,dataSource)) {
    			  doHide = false;
    			  break;
    		  }
    	  if (doHide) {
    		  for (String str:m_lStrings) {
    			  if (str.trim().length() > 0) {
    				  doHide = false;
    				  break;
    			  }
    		  }
    	  }
    	  if (doHide) return false;    	  
      }
      // A viewonly element outside VIEWING shows only in EDITING with a final report. Any
      // Throwable, such as a non-report data source failing the cast, hides it.
      if (type.equals("viewonly") && !operationMode.equals(VIEWING)) {
      	try {
			if (!operationMode.equals(EDITING) || !((ReportDataSource)dataSource).isFinal(js.m_session)) 
				return false;
		} catch (Throwable e) {
			return false;
		}
      }
      return true;
  }

  /**
   * Replaces all content with a single macro surrounded by two empty strings, which keeps the
   * strings=macros+1 rule.
   */
  public void setMacro(JspSession js,String macroLine) throws IMException {
	  m_lMacros.clear();
	  m_lStrings.clear();
	  Macro.getMacro(js,macroLine,m_lMacros,this);	  
	  m_lStrings.add("");
	  m_lStrings.add("");
  }
  public String getPropertiesForm(JspSession js, String prefix) {
    return getPropertiesForm(js,prefix,VALIDPROPS,PROPSLIST,null);
  }
  /**
   * Macros are added only through parseXML, setMacro or processContentFormPart.
   */
  public void addChild(JspSession js,String childType,String prevChildID) throws IMException {
	  throw new RuntimeException("This is not the way of adding a macro to an Element!!!");
  }
  public void removeChild(String childID) throws IMException {
	  throw new RuntimeException("not yet implemented...");
  }

	/**
	 * Builds the same joined string as generateXML, without indentation, HTML-encodes it and
	 * places it in the "elementContent" textarea that processContentFormPart reads back.
	 */
	public String getContentFormPart(JspSession js, String prefix) {
		String result = "";
		String res = "";
    	for (int i=0;i<m_lMacros.size();i++) {
    		res+=(String)m_lStrings.get(i);
    		res+=((Macro)m_lMacros.get(i)).generateXML("");
    	}
    	res+=(String)m_lStrings.get(m_lStrings.size()-1);
    	res = Helper.htmlEncode(res,false,false);
		result+= prefix + "<textarea rows=16 cols=70 name=\"elementContent\">"+res+"</textarea>";
		return result;
	}
	/**
	 * The old lists are kept so that they can be restored if a macro fails to parse. Blank input
	 * leaves one empty string and skips check.
	 */
	public void processContentFormPart(JspSession js,String line) throws IMException {
		List<Macro> macrosTMP = m_lMacros;
		m_lMacros = new ArrayList<Macro>();
		List<String> stringsTMP = m_lStrings;
		m_lStrings = new ArrayList<String>();
		if (line.trim().length()==0) {
			m_lStrings.add("");	
			return;
		}
		String currentString = "";
		for (int macroPos = line.indexOf("<macro");macroPos!=-1; macroPos = line.indexOf("<macro")) {
			if (macroPos>0) currentString += line.substring(0,macroPos).trim();
			m_lStrings.add(currentString);
			currentString="";
			try {
				line = Macro.getMacro(js,line.substring(macroPos),m_lMacros,this);
			}
			catch (IMException ime) {
				m_lMacros = macrosTMP;
				m_lStrings = stringsTMP;
				throw ime;
			}
		}
		currentString+=line+"\n";
		m_lStrings.add(currentString);
		// The new content stays in place even if check throws.
		check(js);
	}
	/**
	 * Precedence: an explicit styleClass, then null when innercolor is set, then a single macro's
	 * class, then the superclass.
	 */
	public String getStyleClass(OperatingMode operatingMode) {
		// explicit property
		String res = getProperty("styleClass");
		if (res!=null && res.length()>0) return res;
		// innercolor
		if (getProperty("innercolor")!=null ) return null;
		// singlemacro
		if (m_lMacros.size()==1 && ((Macro)m_lMacros.get(0)).getStyleClass(operatingMode)!=null) return ((Macro)m_lMacros.get(0)).getStyleClass(operatingMode);
		return super.getStyleClass(operatingMode);
	}

	public void fwdChild(String childID) throws IMException { throw new RuntimeException("not yet implemented..."); }
	public void bckChild(String childID) throws IMException { throw new RuntimeException("not yet implemented..."); }
	/**
	 * Gives the clone its own Properties, clones the macros with the clone as their parent,
	 * replaces the constructor's default string with a copy of these strings, and assigns the
	 * first free "id (n)".
	 */
	public LayoutPart clone(JspSession js,LayoutPart parent) throws IllegalArgumentException, InstantiationException, IllegalAccessException, InvocationTargetException, 
		SecurityException, NoSuchMethodException {
		Element result = createCloneInstance(parent);
		result.m_properties = new Properties();
		result.m_properties.putAll(m_properties);
		for (int i=0;i<m_lMacros.size();i++) {
			result.m_lMacros.add((Macro)m_lMacros.get(i).clone(js, result));
		}
		result.m_lStrings.clear();
		result.m_lStrings.addAll(m_lStrings);
	    int i;
		for (i=0; isIDinUse(getID()+" ("+i+")",true);i++);
		try {
			result.setID(getID()+" ("+i+")");
		} catch (IMException ime) {
			// setID can throw a checked IMException, which the clone signature does not declare,
			// so it is wrapped.
			throw new RuntimeException(Helper.toString(ime));	
		}
		return result; 		
	}

	public void checkMandatory(JspSession js, Validator validator) {
		for (int i=0;i<m_lMacros.size();i++) {
			((Macro)m_lMacros.get(i)).checkMandatory(js,validator);
		}
	}
	/**
	 * Returns "" unless at least one macro reports an error part; otherwise returns this part's
	 * own errors followed by those of the macros, wrapped in nobr.
	 */
	public String getErrorPart() {
		StringBuffer result = new StringBuffer("<nobr>"+super.getErrorPart());
		boolean bad = false;
		for (int i=0;i<m_lMacros.size();i++) {
			String errorPart =  m_lMacros.get(i).getErrorPart();
			if (errorPart.length()>0) {
				bad = true;
				result.append(((Macro)m_lMacros.get(i)).getErrorPart());
			}
		}
	    if (bad) return result.toString()+"</nobr>";
	    return "";
	}
	/**
	 * Runs the macro checks again, then joins every non-empty m_serror into one message, separated
	 * by "<br>", and throws it.
	 */
	public void checkErrorMessages(JspSession js) throws IMException {
		checkMacros(js);
		boolean bad = false;
		StringBuffer result = new StringBuffer("");
		for (int i=0;i<m_lMacros.size();i++) {
			String errorPart =  m_lMacros.get(i).m_serror;
			if (errorPart!=null && errorPart.length()>0) {
				bad = true;
				result.append("Element '" + getID() + "': error in macro " + m_lMacros.get(i).getID() + ": " + errorPart+"<br>");
			}
		}
		if (bad) throw new IMException(result.toString());
	}
	@Override
	protected Element createCloneInstance(LayoutPart parent) {
		return new Element(parent);
	}
}
