/*
 * Sits at the top of a layout tree and holds a single child part: an Element for "ctrm" layouts,
 * otherwise an AreaGroup. It handles file input and output, rendering and checking for that child.
 * parseFile tries Latin-1 and then UTF-8 until the XML header names the encoding used, reads an
 * optional layout descriptor line (defaulting to report), builds the root for that type and lets
 * the child parse the rest; writeFile always writes UTF-8. getHtml allocates a render id in the
 * shared RENDERMAP, picks a style block by operating mode, renders the child, appends focus script
 * and after-part text, then releases the id.
 */
package mellevex.layout;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.common.interfaces.table.IMBaseFieldManager;
import com.calretro.pacs.connector.Connector;

import mellevex.exception.IMException;
import mellevex.jsputil.JspSession;
import mellevex.jsputil.StyleToolbox;
import mellevex.layout.datasource.EntryLayoutFactory;
import mellevex.layout.datasource.LayoutDataSource;
import mellevex.layout.validator.Validator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

public class LayoutRoot extends LayoutPart {

	public static final String PREFERGRAPHICBUTTONS = "preferGraphicButtons";

    /**
     * Both are wrapped unmodifiable; only the report layout type exposes PROPSLIST (see
     * getPropsList), and every other type gets EMPTY_PROPSLIST.
     */
    static final Map<String, Object> VALIDPROPS;
    private static final List<String> PROPSLIST;
    private static final List<String> EMPTY_PROPSLIST;
    /**
     * String defaults that setPropDefaults copies onto the top child, only for roots made by
     * createLayoutRoot.
     */
    private static final Properties DEFAULT_PROP_VALUES;
    
    private static final String TYPE_XML_LINE_PREFIX = "<layout type=\"";
    private static final String TYPE_XML_LINE_SUFFIX = "\">";

    private static final String ENC_UTF8 = "UTF-8";
    private static final String ENC_LATIN1 = "ISO-8859-1";
    /**
     * Order matters: getReader tries Latin-1 first, then UTF-8, and accepts the first whose
     * decoded header line names that same encoding.
     */
    private static final List<String> ENCODINGS;

    static {
        List<String> propsList = new ArrayList<String>();

        Map<String, Object> validProps = new HashMap<String, Object>();
        
        validProps.put(PREFERGRAPHICBUTTONS, true);
        propsList.add(PREFERGRAPHICBUTTONS);
        
        VALIDPROPS = Collections.unmodifiableMap(validProps);
        PROPSLIST = Collections.unmodifiableList(propsList);
        EMPTY_PROPSLIST = Collections.unmodifiableList(new ArrayList<String>());
        
        DEFAULT_PROP_VALUES = new Properties();
        DEFAULT_PROP_VALUES.setProperty(PREFERGRAPHICBUTTONS, "true");
        
        ENCODINGS = new Vector<String>();
        ENCODINGS.add(ENC_LATIN1);
        ENCODINGS.add(ENC_UTF8);
    }

    /**
     * Created fresh at the start of each full getHtml render, so addJSCommand may only be called
     * after a render has begun.
     */
    private StringBuffer jsCommands;

    /**
     * For example, "report" gives <layout type="report">.
     */
    private static String getXmlLayoutLine(String type) {
        return TYPE_XML_LINE_PREFIX + type + TYPE_XML_LINE_SUFFIX;
    }
    
    /**
     * Builds the descriptor line from the short type so the constructor's lookup in LAYOUTTYPES
     * matches it. Unlike parseFile, this path also applies DEFAULT_PROP_VALUES.
     */
    public static final LayoutRoot createLayoutRoot(String layoutType) {
    	LayoutRoot res = new LayoutRoot(getXmlLayoutLine(getShortLayoutType(layoutType)), layoutType);
        // put the default property values in there
        res.setPropDefaults();
        return res;
    }

    public static String getXmlHeaderLine(String encoding) {
        return "<?xml version=\"1.0\" encoding=\"" + encoding + "\"?>";
    }
    
    /**
     * Opens the file once per encoding. The header is compared after trimming, and the returned
     * reader has already consumed it, so callers start at the second line. An empty file or a
     * header matching neither encoding ends in IMException.
     */
    private static BufferedReader getReader(String fileName) throws IOException, IMException {
        // get a reader (which has read the first line), with the right charset
        for(String enc : ENCODINGS) {
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(
                            new FileInputStream(fileName), 
                            enc));
            
            // check if the first line is the correct xml header
            String header = reader.readLine();
            if (header != null && header.trim().equals(getXmlHeaderLine(enc))) {
                return reader;
            } else {
                // if not, close the file (go to next encoding in the loop)
                reader.close();
            }
        }
        
        // if nothing could be found, then throw an exception
        throw new IMException("Incorrect header in file \"" + fileName + "\"");
    }

    /**
     * If the line after the header is not a layout descriptor, the type defaults to report and
     * that line becomes the child's first line. A null layoutType makes the constructor fall back
     * to the short type.
     */
    public static LayoutRoot parseFile(JspSession js, String input, final String layoutType) throws Exception {
        DEBUG("parseFile");
        
        BufferedReader reader = getReader(input);
        String line = readLine(reader);
        String type_line =  getXmlLayoutLine("report");
        
        // For example, a file whose second line is <layout type="ctrm"> uses that line for the
        // type and hands the third line to the child.
        if(line.startsWith(TYPE_XML_LINE_PREFIX)) {
        	type_line = line;
            line = readLine(reader);
        }

        // create the layout root with the right type
        LayoutRoot root = new LayoutRoot(type_line, layoutType);

        // parse the rest of the file        
        root.parseXML(js, line, reader);
        // Does nothing on the root; the child's init already ran inside parseXML.
        root.init(js);

        root.setXmlFileName(input);
        
        reader.close();
        
        return root;
    }
    
    /**
     * Deletes any existing file, then writes the UTF-8 header line followed by the XML. Recording
     * output as the file name makes a later save() write back to the same place.
     */
    public static void writeFile(LayoutRoot root, String output) throws IOException {
    	// generate the header + a newline
        String content = getXmlHeaderLine(ENC_UTF8) + "\n";
	
	// add the xml
	content += root.generateXML("");
	
	// make sure we start from an empty file
	new File(output).delete();
	
	// create the output stream and write the string to the file
	FileOutputStream out = new FileOutputStream(output);
	out.write(content.getBytes(ENC_UTF8));
	out.close();
	
	root.setXmlFileName(output);
    }
    
    /**
     * Synchronized so concurrent renders pick distinct ids. It takes the smallest unused number:
     * with "0" and "1" in use it returns "2", and once "0" is released the next call returns "0"
     * again.
     */
    protected static synchronized String generateRenderID() {
        int id = 0;
        while(RENDERMAP.containsKey("" + id)) {
            ++id;
        }
        
        getRenderStuff("" + id);
        return "" + id;
    }
    
    protected static void destructRenderStuff(String renderID) {
        RENDERMAP.remove(renderID);
    }
	
    /**
     * Short type matched from the descriptor line; it stays null, and the constructor throws, when
     * no entry in LAYOUTTYPES matches.
     */
    private String m_layoutType = null;
    private final String m_sFullLayoutType;
    
    private final IMBaseFieldManager m_fieldManager;
    private Validator m_validator;
    private String m_fileName = null;
    private String m_shortFileName = null;
    
    private final List<LayoutPart> children = new ArrayList<LayoutPart>();
    
    /**
     * typeXMLLine must equal a generated descriptor line exactly, with no surrounding whitespace.
     * The field manager comes from EntryLayoutFactory for the full type, falling back to the table
     * broker's default when that returns null.
     */
    public LayoutRoot(String typeXMLLine, String fullLayoutType) {
        super(null, null);
        TableBrokerFacade tb = (TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);
        // loop to find the right type
        for(int i = 0; i < LAYOUTTYPES.size(); ++i) {
            // check if this type matches this type descriptor line
            if(getXmlLayoutLine(getShortLayoutType(LAYOUTTYPES.get(i))).equals(typeXMLLine)) {
                // if it does, store this type
                m_layoutType = getShortLayoutType(LAYOUTTYPES.get(i));
                // break out of the loop
                break;
            }
        }
        
        m_sFullLayoutType = (fullLayoutType == null) ? m_layoutType : fullLayoutType;
        
        IMBaseFieldManager fieldManager = EntryLayoutFactory.getDefaultFieldManager(null, m_sFullLayoutType);
        
        if(fieldManager == null) {
        	fieldManager = tb.getDefaultFieldManager();
        }
        
        m_fieldManager = fieldManager;
        
        if(m_layoutType == null)
            throw new RuntimeException("unrecognized layout descriptor: " + typeXMLLine);
        
        // create and add the top element
        LayoutPart root = "ctrm".equals(m_layoutType) ? new Element(this) : new AreaGroup(this);
        
        try {
        	// Names the top child after the type, for example "report" becomes "ReportRoot". This
        	// needs a non-empty type string.
        	String layoutType = getLayoutType();
        	
        	// just make the first char of the string uppercase
        	char firstChar = layoutType.charAt(0);
        	layoutType = Character.toUpperCase(firstChar) + layoutType.substring(1);
        	
            root.setID(layoutType + "Root");
        } catch(IMException ime) {
            throw new RuntimeException("This shouldn't have happened!!!");
        }
        
        children.add(0, root);
    }

    /**
     * Only report layouts have root properties; any other type returns the empty list, so
     * setPropDefaults sets nothing for them.
     */
    List<String> getPropsList() {
        if ("report".equals(getLayoutType()))
            return PROPSLIST;

        return EMPTY_PROPSLIST;
    }
    
    
    /**
     * Properties are stored on the top child rather than on the root itself, which is also where
     * preferGraphicButtons reads them.
     */
    private void setPropDefaults() {
        List<String> propsList = getPropsList();
        // loop over all properties
        for(String prop : propsList)
            // set those properties that have default values
            if(DEFAULT_PROP_VALUES.containsKey(prop)) {
                children.get(0).setProperty(prop, DEFAULT_PROP_VALUES.getProperty(prop));
            }
    }

    public boolean preferGraphicButtons() {
        return "true".equals(children.get(0).getProperty(PREFERGRAPHICBUTTONS));
    }
    
    /**
     * Builds the hidden add-child form posted to editReportXml.jsp with cOp=add. The prefix is
     * indented for the inner fields and restored for the closing tag.
     */
    protected String getNewForm(JspSession js, String prefix) {
        StringBuffer result = new StringBuffer(prefix + "<form method=post name=\"addChildForm\" id=\"addChildForm\" action=\"editReportXml.jsp\">\n");
        prefix = indent(prefix);
        result.append(prefix + "<input type=hidden name=\"cOp\" value=\"add\">\n");
        result.append(prefix + "<input type=hidden name=\"scrollx\" value=\"0\">\n");
        result.append(prefix + "<input type=hidden name=\"scrolly\" value=\"0\">\n");
        result.append(prefix + "<input type=hidden name=\"cLayoutType\" value=\"" + getLayoutType() + "\">\n");
        result.append(getCFileNameLine(js, prefix));
        
        // add hidden fields for the id of the child and the id of the previous child (both can now be filled in, javascript will adjust them)
        result.append(prefix + "<input type=hidden name=\"cID\" value=\"" + getID() + "\">\n");
        result.append(prefix + "<input type=hidden name=\"cPrevID\" value=\"\">\n");
        // and add a selection for the type
        result.append(prefix + "<input type=hidden name=\"cChildType\" value=\"\">\n");
        
        prefix = unIndent(prefix);
        result.append(prefix + "</form>\n");
        
        return result.toString();
    }
    
    public String getLayoutType() {
        return m_layoutType;
    }
    
    /**
     * Changes only the short type; the full type and field manager keep their constructor values,
     * while generateXML will emit the new descriptor line.
     */
    public void setLayoutTypeDirectly(String newType) {
        m_layoutType = newType;
    }
    
    public String getFullLayoutType() {
    	return m_sFullLayoutType;
    }
    
    public IMBaseFieldManager getFieldManager() {
    	return m_fieldManager;
    }
    
    private String getXmlLayoutLine() {
        return getXmlLayoutLine(getLayoutType());
    }
    
    public final String getXmlFileName() {
        return m_fileName;
    }
    
    public final String getShortXmlFileName() {
        return m_shortFileName;
    }
    
    /**
     * For example, "layouts/a/report.xml" gives the short name "report.xml"; only '/' counts as a
     * separator, and fName must not be null.
     */
    public final void setXmlFileName(String fName) {
        m_fileName = fName;
        m_shortFileName = fName;
        int p = fName.lastIndexOf('/');
        if(p > -1)
            m_shortFileName = fName.substring(p + 1);    
    }
    
    public void setValidator(Validator validator) {
        m_validator = validator;
    }
    
    public Validator getValidator() {
        return m_validator;
    }
    
    @Override
    public LayoutRoot getRoot() {
        return this;
    }
    
    @Override
    public List<LayoutPart> getChildren() {
        return children;
    }
    
    /**
     * Errors from the child are kept on the child's m_serror instead of being thrown, so this
     * never propagates the child's IMException. A passing check clears any earlier message.
     */
    @Override
    public void check(JspSession js) throws IMException {
        // set up the checking
        LayoutPart child = children.get(0);
        // check the child
        try {
            // check
            child.check(js);
            // remove error from previous checks
            child.m_serror = null;
        }catch(IMException ime) {
            // store the error
            child.m_serror = ime.getMessage();
        }
    }

    @Override
    public String generateXML(String prefix) {
        // The descriptor line is written unindented; the prefix applies only to the child's XML.
        return getXmlLayoutLine() + "\n" + children.get(0).generateXML(prefix);
    }

    public String getHtml(JspSession js, String prefix, OperatingMode operatingMode, LayoutDataSource dataSource) {
        return getHtml(js, prefix, operatingMode, dataSource, null);
    }
    
    /**
     * The extra parameters replace the RENDERMAP entry for the new id, so the child parts and the
     * later ID2BFocused and afterPart lookups read them during this render.
     */
    public String getHtml(JspSession js, String prefix, OperatingMode operatingMode, Properties extraPars, LayoutDataSource dataSource) {
        // generate a new render id for this render
        String renderID = generateRenderID();
        // store the extra pars, we'll need them later
        RENDERMAP.put(renderID, extraPars);
        // get the html
        return getHtml(js, prefix, operatingMode, dataSource, renderID);
    }
    
    public void addJSCommand(String command) {
        jsCommands.append("  " + command + "\n");
    }
    
    /**
     * Returns an empty string when no command was added, so callers can always append the result.
     */
    public String getJSCommands(JspSession js) throws IOException {
        if(jsCommands == null || jsCommands.length() == 0)
            return "";
        
        return "<script>\n" + jsCommands + "</script>";
    }
    
    @Override
    public String getHtml(JspSession js, String prefix, OperatingMode operatingMode, LayoutDataSource dataSource, String renderID) {
        // Commands left from a previous render are dropped here.
        jsCommands = new StringBuffer();
        
        // get the validator
        if(!XMLEDITING.equals(operatingMode))
        	Validator.getValidator(js.m_session, dataSource, this);
        
        // if there's an active validator, do pre-validation
        if(m_validator != null)
            m_validator.doPreValidation(js.m_session);
            
        String styleName = "LayoutStyles";
        
        // For example, EDITING yields "LayoutStylesEdit"; a mode matching none of these throws
        // before anything is rendered.
        if(VIEWING.equals(operatingMode))
            styleName += "View";
        else if(BATCHAPPROVING.equalsStrict(operatingMode))
            styleName += "BatchReportSign";
        else if(EDITING.equals(operatingMode))
            styleName += "Edit";
        else if(PRINTFRIENDLY.equals(operatingMode))
            styleName += "Printfriendly";
        else if(XMLEDITING.equals(operatingMode))
            styleName += "XMLEdit";
        else
            throw new RuntimeException("Unhandled operatingMode: " + operatingMode);
        
        String moreStuff = "";
        // if this is XML editing mode, add the new form thingie that is used to add children (is in this page)
        if(XMLEDITING.equals(operatingMode))
            moreStuff = getNewForm(js, prefix);
        // get the style rules
        String style = StyleToolbox.getStylePart(styleName);
        
        // This extra block is added on top of the one chosen above. VIEWEREDITING only reaches
        // this point if it matched one of the earlier modes, since otherwise the exception already
        // fired.
        if(VIEWEREDITING.equalsStrict(operatingMode))
            style += StyleToolbox.getStylePart("LayoutStylesViewerEdit");
        
        // Null when called through the four-argument getHtml; the id allocated here is released at
        // the end of this method.
        if(renderID == null)
            renderID = generateRenderID();
        
        // get the rendering for the child
        String result = children.get(0).getHtml(js, prefix, operatingMode, dataSource, renderID);
        // A focus id sent with the request takes precedence; only in EDITING mode does an empty
        // value fall back to the render's ID2BFocused property.
        String state_focused_element =js.getRequestVal("state_focused_element", "");
        
        if("".equals(state_focused_element) && EDITING.equals(operatingMode))
        	state_focused_element = getRenderStuff(renderID).getProperty("ID2BFocused", "");

        String statePart = "";
        // Escaping keeps the id inside the JavaScript string: a"b becomes a\"b, and < becomes \x3C
        // so a </script> within the id cannot end the script tag.
        if(state_focused_element.length() > 0) {
             // escape the id for use inside a javascript string literal
             String escapedID = state_focused_element.replace("\\", "\\\\").replace("\"", "\\\"")
                     .replace("'", "\\'").replace("<", "\\x3C");
             statePart = 
               "<script language=javascript>" +
               "try {" +
               "my_getelementbyid(\"" +
               escapedID +
               "\").focus();} catch (e){}" +
               "</script>";
        }

        // Read before destructRenderStuff, because afterwards the render entry is gone and its id
        // may be handed to another render.
        String afterPart =  getRenderStuff(renderID).getProperty("afterPart", "");
        
        destructRenderStuff(renderID);
        
        return style + moreStuff + result + statePart + afterPart;
    }

    /**
     * Needs a file name already set by parseFile, writeFile or setXmlFileName.
     */
    public void save() throws IOException {
        writeFile(this, getXmlFileName());
    }

    public void save(String fileName) throws IOException {
        writeFile(this, fileName);
    }

    @Override
    public void init(JspSession js) {
        // nothing really needs to be done here
    }

    /**
     * Any previous child is discarded; getPart chooses the part class from firstLine, and the
     * child is initialised only after it has parsed its own XML.
     */
    @Override
    public void parseXML(JspSession js, String firstLine, BufferedReader input) throws IMException {
        children.clear();
        LayoutPart child = getPart(firstLine, this);
        children.add(child);
        child.parseXML(js, firstLine, input);
        child.init(js);
    }

    @Override
    public boolean isInType(String refType) {
        return false;
    }

    /**
     * The root's single child is replaced only through parseXML, so these editing, visibility and
     * cloning hooks throw when called on the root itself.
     */
    @Override
    public String getPropertiesForm(JspSession js, String prefix) {
        throw new RuntimeException("This method has no meaning for LayoutRoots!!!");
    }

    @Override
    protected boolean isVisible(JspSession js, OperatingMode operatingMode, LayoutDataSource dataSource) {
        throw new RuntimeException("This method has no meaning for LayoutRoots!!!");
    }

    @Override
    public void fwdChild(String childID) throws IMException {
        throw new RuntimeException("This method has no meaning for LayoutRoots!!!");
    }

    @Override
    public void addChild(JspSession js, String childType, String prevChildID) throws IMException {
        throw new RuntimeException("This method has no meaning for LayoutRoots!!!");
    }

    @Override
    public void bckChild(String childID) throws IMException {
        throw new RuntimeException("This method has no meaning for LayoutRoots!!!");
    }

    @Override
    public void removeChild(String childID) throws IMException {
        throw new RuntimeException("This method has no meaning for LayoutRoots!!!");
    }

    @Override
    public LayoutPart clone(JspSession js, LayoutPart parent) throws IllegalArgumentException, InstantiationException, IllegalAccessException, InvocationTargetException {
        throw new RuntimeException("This method has no meaning for LayoutRoots!!!");
    }
    

    /**
     * Mandatory-field checking is delegated entirely to the top child.
     */
    @Override
    public void checkMandatory(JspSession js, Validator validator) {
        children.get(0).checkMandatory(js,validator);
    }


    @Override
    public void checkProperties(JspSession js) throws IMException {
        // nothing to be done here
    }


    /**
     * Error-message checking is likewise handled only by the top child.
     */
    @Override
    public void checkErrorMessages(JspSession js) throws IMException {
        children.get(0).checkErrorMessages(js);
    }

	/**
	 * Defaults to false; within this class it is only stored and returned.
	 */
	private boolean m_bShouldStretch = false;

	public void setStretching(boolean should) {
		m_bShouldStretch = should;
	}

	public boolean shouldStretch() {
		return m_bShouldStretch;
	}

	@Override
	protected LayoutPart createCloneInstance(LayoutPart parent) {
		throw new RuntimeException("This method is not supported in LayoutRoot!");
	}

}
