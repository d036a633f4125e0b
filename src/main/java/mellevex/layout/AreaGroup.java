/*
 * Holds an ordered list of child layout parts, reads and writes them as an "areagroup" XML
 * element, checks their properties, and renders them as HTML built from nested tables, a single
 * div or bare child output. When the "parttype" property names a repeating source, rendering,
 * visibility, column counting and mandatory checks move the data source's repeat pointer over each
 * record and then restore the pointer they started from. A static initializer builds the allowed
 * part types for each layout type and the valid property map that all instances share. The editing
 * methods insert, move, copy or reorder entries in the children list, and addChild re-checks every
 * child afterwards. The add-record macro exists only after init has run; until then getHtml and
 * isVisible treat it as absent.
 */
package mellevex.layout;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;

import mellevex.exception.IMException;
import mellevex.jsputil.JspSession;
import mellevex.layout.datasource.DBLayoutDataSource;
import mellevex.layout.datasource.EntryLayoutDataSource;
import mellevex.layout.datasource.EntryLayoutFactory;
import mellevex.layout.datasource.LayoutDataSource;
import mellevex.layout.datasource.pointer.FieldPointer;
import mellevex.layout.datasource.pointer.SourcePointer;
import mellevex.layout.macro.Macro;
import mellevex.layout.macro.input.InputMacro;
import mellevex.layout.validator.Validator;
import mellevex.util.Button;
import mellevex.util.Helper;
import mellevex.util.LocalizedMessage;

import java.io.BufferedReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

public class AreaGroup extends LayoutPart {
	public static final String COLLAPSABLE = "collapsable";
	public static final String COLLAPSED = "collapsed";
	public static final String TITLE = "title";
	public static final String ADDRECPRESENT = "addRecordInHeader";
	public static final String ADDRECMACRO = "addRecordMacro";
	/**
	 * Maps each property name to its validator: a default string, a boolean, a Long, a set of
	 * allowed values, or the map of part types per layout type. Built once in the static block,
	 * with LayoutRoot.VALIDPROPS merged in last.
	 */
	private static final Map<String, Object> VALIDPROPS;
	/**
	 * The order in which this class's own properties appear in the properties form; LayoutRoot's
	 * properties are not part of it.
	 */
	private static final List<String> PROPSLIST;
	
	/**
	 * Returns PROPSLIST, except directly under a LayoutRoot whose list is not empty. There it
	 * returns a new unmodifiable list with the root's entries first, e.g. root ["a"] gives ["a",
	 * "title", "collapsable", ...].
	 */
	private List<String> getPropsList() {
		List<String> propsList = PROPSLIST;
		if (m_parent != null && m_parent instanceof LayoutRoot) {
			List<String> rootPL = ((LayoutRoot) m_parent).getPropsList();
			if (!rootPL.isEmpty()) {
				propsList = new ArrayList<String>();
				propsList.addAll(rootPL);
				propsList.addAll(PROPSLIST);
				propsList = Collections.unmodifiableList(propsList);
			}
		}
		return propsList;
	}

	/**
	 * When this property is "true", getHtml visits the repeat records from last to first.
	 */
	protected final static String REVERSEITERATOR = "reverseIterator";
	
	/**
	 * For each layout type, the allowed parttype values: the display types, the repeating types,
	 * and child tables with a forking connection to their parent table.
	 */
	protected static final Map<String, List<String>> ALLPARTTYPES;
	protected static final Map<String, List<String>> NONREPPARTTYPES;

	/**
	 * m_propsList depends on the parent, so it is computed after super has stored it. The field is
	 * final, so moving the part to another parent later does not recompute it.
	 */
	public AreaGroup(LayoutPart parent) {
		super(parent, VALIDPROPS);
		m_propsList = getPropsList();
	}
	
	/**
	 * Lets subclasses pass their own map of valid properties in place of VALIDPROPS.
	 */
	public AreaGroup(LayoutPart parent, Map<String, Object> validProps) {
		super(parent, validProps);
		m_propsList = getPropsList();
	}
	
	/**
	 * An explicit "placement" property wins. Otherwise a group not nested in another AreaGroup is
	 * vertical, and a nested group takes the opposite of its parent's placement, resolved
	 * recursively. Example: an unset group under a vertical group becomes horizontal, and an unset
	 * group under that one becomes vertical again.
	 */
	public String getPlacement() {
		String placement = m_properties.getProperty("placement");
		if (placement == null) {
			if (!(getParent() instanceof AreaGroup)) {
				placement = "vertical";
			} else {
				if (((AreaGroup)getParent()).getPlacement().equals("vertical")) {
					placement = "horizontal";
				} else {
					placement = "vertical";
				}
			}
		}
		return placement;
	}
	
	/**
	 * Render order and XML order both follow this list; parseXML, addChild, removeChild, fwdChild
	 * and bckChild change it.
	 */
	protected List<LayoutPart> children = new ArrayList<LayoutPart>();
	/**
	 * Set when the XML tag closed itself; getChildrenHTML then leaves the placeholder cell for an
	 * empty group blank instead of putting a non-breaking space in it.
	 */
	protected boolean isEmpty = false;
	
	/**
	 * Caches the result of checkRepeatType; a null m_repeatType means the group does not repeat.
	 */
	private boolean m_bIsRepeatTypeChecked = false;
	private SourcePointer m_repeatType = null;
	
	/**
	 * The flag is set before anything is computed, so the result is worked out at most once, even
	 * if computing it throws. Later changes to parttype leave the cached value as it was first
	 * computed.
	 */
	private void checkRepeatType() throws IMException {
		if (m_bIsRepeatTypeChecked) return;
		m_bIsRepeatTypeChecked = true;
		String type = getType();
		boolean isSourceType;
		// In generic layouts any non-empty type other than "normal" counts as a repeating source.
		// Other layouts accept only the types listed in REPEATING_TYPES for the root's layout
		// type. Example: "normal" never repeats.
		if ("generic".equals(getRoot().getLayoutType())){
			isSourceType = (type != null && type.length() > 0 && !"normal".equals(type));
		} else {
			isSourceType = REPEATING_TYPES.get(getRoot().getLayoutType()).contains(type);
		}
		if (isSourceType) {
			m_repeatType = new SourcePointer(this, type);
		};
	}
	
	/**
	 * @return the repeating source's identifier
	 * provided that the type is repeating
	 */
	public SourcePointer getRepeatType() {
		// The IMException is wrapped in a RuntimeException so that rendering and visibility code
		// can call this without declaring the checked exception.
		try {
			checkRepeatType();
		} catch (IMException e) {
			throw new RuntimeException(Helper.toString(e));
		}
		return m_repeatType;
	}
	
	public String getType() {
		// A missing "parttype" property is treated as "normal".
		String type = m_properties.getProperty("parttype");
		if (type == null) {
			type = "normal";
		}
		return type;
	}
	
	public String getBorder() {
		return m_properties.getProperty("border");
	}
	
	/**
	 * Runs each child's check and stores any failure message in child.m_serror, clearing it when
	 * the check succeeds. Failures never propagate, so one bad child does not stop the remaining
	 * children from being checked.
	 */
	protected void checkChildren(JspSession js) {
		for (int i=0; i<children.size(); i++) {
			LayoutPart child = (LayoutPart)children.get(i);
			try {
			  child.check(js);
				child.m_serror = null;
			} catch (IMException ime) {
				child.m_serror = ime.getMessage();
			}
		}
	}
	
	protected String getFormElement(String prefix, String name, Object validator, String uiName) {
		// In generic layouts the choices for the parttype field are the tables of the enclosing
		// DataSourceNesters, not the validator passed in.
		if("parttype".equals(name) && "generic".equals(getRoot().getLayoutType())){
			return super.getFormElement(prefix, name, getValidGenericParttypes(), uiName);
		} else {
			return super.getFormElement(prefix, name, validator, uiName);
		}	
	}
	

	/**
	 * For non-generic layouts the inherited map is returned unchanged. For generic layouts it is
	 * copied and "parttype" is overridden with the dynamic list of tables.
	 */
	public Map<String, Object> getValidProps() {
		if (!"generic".equals(getRoot().getLayoutType())) {
			return super.getValidProps();
		}
		Map<String, Object> result = new HashMap<String, Object>();
		result.putAll(super.getValidProps());
		result.put("parttype", getValidGenericParttypes());
		return result;
	}

	/**
	 * Same rule as above, applied to a caller-supplied base; when the layout is not generic, the
	 * base map itself is returned.
	 */
	public Map<String, Object> getValidProps(Map<String, Object> base) {
		if (!"generic".equals(getRoot().getLayoutType())) {
			return base;
		}
		Map<String, Object> result = new HashMap<String, Object>();
		result.putAll(base);
		result.put("parttype", getValidGenericParttypes());
		return result;
	}
	protected boolean mayAddChild() {
		return true;
	}
	
	/**
	 * Children are checked first, then this group's own properties, then its ID. If the root finds
	 * a descendant with this ID in the lookup that is passed this part, the ID is cleared before
	 * the exception is thrown, so the duplicate is not kept.
	 */
	public void check(JspSession js) throws IMException {
		checkChildren(js);
		checkProperties(js);
		String id = getID();
		if (getRoot().getDescendant(id, this) != null) {
			setID(null);
			throw new IMException("Duplicate ID: \"" + id + "\"!");
		}
	}
	
	public void checkProperties(JspSession js) throws IMException {
		if ("generic".equals(getRoot().getLayoutType())) {
			// In generic layouts every stored property is checked: parttype against the dynamic
			// table list, "expanded" with any value accepted, and all other properties through
			// checkAttribute against m_validProps.
			Enumeration<?> propNames = m_properties.keys();
			while (propNames.hasMoreElements()) {
				String propName = (String)propNames.nextElement();
				String value = getProperty(propName);
				if ("parttype".equals(propName)){
					if (!getValidGenericParttypes().contains(value)) {
						throw new IMException("Invalid value1 (" + value + ") for property " + propName + ".");
					}
				} else if ("expanded".equals(propName)){
				} else 	if (!checkAttribute(propName, value, m_validProps)) {
					throw new IMException("Invalid value2 (" + value + ") for property " + propName + ".");
				} 
			}
		} else {
			super.checkProperties(js);
		}
		// Runs only when validation did not throw, so a parttype that was rejected above is never
		// cached as the repeat type.
		checkRepeatType();
	}

	/**
	 * Walks from this part up to the root. For each DataSourceNester it appends
	 * SourcePointer(nesterID, table) strings for all of that nester's tables in sorted order, so
	 * nearer nesters come first. Example: this part as a nester with tables B and A yields its A
	 * and B entries before any entries of an ancestor nester.
	 */
	private List<String> getValidGenericParttypes() {
		List<String> result = new ArrayList<String>();
		for (LayoutPart elder = this; elder != null; elder = elder.getParent()) {
			if (elder instanceof DataSourceNester) {
				DataSourceNester dsn = (DataSourceNester) elder;
				DBLayoutDataSource dblds = dsn.createDBLDS(null);
				Iterator<String> tables;
				Set<String> sorter = new TreeSet<String>();
				sorter.addAll(dblds.getAllTables());
				tables = sorter.iterator();
				while (tables.hasNext()) {
					String val = new SourcePointer(dsn.getID(),
							tables.next()).toString();
					result.add(val);
				}
			}
		}
		return result;
	}
	
	
	public String generateXML(String prefix) {
		return generateXML(prefix, "areagroup");
	}
	
	/**
	 * Writes the opening tag with the attributes, followed by the ID as an XML comment when one is
	 * set. The children follow, indented one level, and the closing tag carries the same ID
	 * comment.
	 */
	protected String generateXML(String prefix, String name) {
		String idTag = getID() == null ? "" : ("<!--"+getID()+"-->");
		String result = prefix+"<"+name+props2attribs(m_properties)+">"+idTag+"\n";
		for (int i=0; i<children.size(); i++) {
			result += ((LayoutPart)children.get(i)).generateXML(indentXML(prefix));
		}
		result += prefix+"</"+name+">"+idTag+"\n";
		return result;
	}

	/**
	 * A vertical group always uses one column. A horizontal repeating group outside XML editing
	 * adds up the visible children of every record and then restores the repeat pointer. Example:
	 * three records with 2, 0 and 1 visible children give 3. Otherwise the result is the number of
	 * visible children.
	 */
	protected int getColCount(JspSession js, OperatingMode operatingMode, LayoutDataSource dataSource) {
		if ("vertical".equals(getPlacement())) {
			return 1;
		} else if (getRepeatType() != null && !XMLEDITING.equals(operatingMode)) {
			int origPos = dataSource.getRepeatPointer(getRepeatType());
			int maxPointer = dataSource.getRepeatCount(getRepeatType());
			int count = 0;
			for (int repPos=0; repPos < maxPointer; repPos++) {
				dataSource.setRepeatPointer(getRepeatType(), repPos);
				count += getVisibleChildren(js, operatingMode, dataSource).size();
			}
			dataSource.setRepeatPointer(getRepeatType(), origPos);
			return count;
		} else { 
			return getVisibleChildren(js, operatingMode, dataSource).size();
		}
	}
	
	/**
	 * Tableless only when the parent's rule allows it and the group has fewer than two columns.
	 */
	protected boolean isTablelessMode(JspSession js, OperatingMode operatingMode, LayoutDataSource dataSource) {
		if (!super.isTablelessMode(js, operatingMode, dataSource)) return false;
		return getColCount(js, operatingMode, dataSource) < 2;
	}

	/**
	 * Wraps the children of a single record in one cell. Vertical groups open their own row;
	 * horizontal groups emit only the td, because the caller has already opened a shared row. Divs
	 * are never used at this level.
	 */
	private String getChildrenRow(JspSession js, String prefix, OperatingMode operatingMode, LayoutDataSource dataSource, String renderID, boolean useTables, boolean horizontal, boolean hasHeading, String blockID, String extraFirtsRow) {
		StringBuffer result = new StringBuffer();
		if (useTables) {
			String style = getProperty("contentStyleClass");
			result.append(prefix + (horizontal ? "" : "<tr>")+"<td");
			if (style != null && style.length() > 0) {
				result.append(" class=\"" + style + "\"");
			}
			result.append(">\n");
			prefix = indent(prefix);
		}
		result.append(getChildrenHTML(js, prefix, operatingMode, dataSource, renderID, useTables, horizontal, hasHeading, blockID, extraFirtsRow, false));
		if (useTables) {
			prefix = unIndent(prefix);
			result.append(prefix + "</td>" + (horizontal ? "" : "</tr>")+"\n");
		}
		
		return result.toString();
	}
	
    /**
     * Produces one of three shapes. A single div when divs are allowed, there is exactly one
     * visible child and no extra first row. A full table when useTables holds. Bare child output
     * otherwise.
     */
    private String getChildrenHTML(JspSession js, String prefix, OperatingMode operatingMode, LayoutDataSource dataSource, String renderID, boolean useTables, boolean horizontal, boolean hasHeading, String blockID, String extraFirtsRow, boolean useDivs) {
        StringBuffer result = new StringBuffer();
        List<LayoutPart> visibleChildren = getVisibleChildren(js, operatingMode, dataSource);
        // Divs apply only to a single visible child with no extra first row; the flags passed in
        // can only narrow this further.
        useDivs &= visibleChildren.size() == 1;
        useDivs &= extraFirtsRow == null;
        String idTag = getID() == null ? "" : ("<!--" + getID() + "-->");
        String padding = getProperty("padding", "0");
        String spacing = getProperty("spacing", "0");
        String tdBorder = "";
        if (useDivs) {
            String classPart = "";
            String style = getProperty("contentStyleClass");
            if (style != null && style.length() > 0) {
                classPart = " class='" + style + "'";
            }
            String stylePart = " padding: " + padding + "px;";
            // The height is stretched to 100% when the group is nested or should stretch and its
            // parent renders with tables, or whenever a heading surrounds the group.
            if (((!(getParent() instanceof LayoutRoot) || shouldStretch(operatingMode)) && !getParent().isTablelessMode(js, operatingMode, dataSource)) || hasHeading) {
                stylePart += " height: 100%;";
            }
            String border = getBorder();
            if (border != null && !operatingMode.equals(PRINTFRIENDLY)) {
                stylePart += " border-width: " + border + "px;";
            }
            String bgColor = getProperty("bgcolor");
            if (bgColor != null && !operatingMode.equals(PRINTFRIENDLY)) {
                stylePart += " background-color: " + bgColor + ";";
            }
            result.append(prefix + "<div style='width: 100%;" + stylePart + "'" + classPart + ">\n");
            prefix = indent(prefix);

            // useTables is false here so the single child is written straight into the div,
            // without a td.
            result.append(getTD(js, prefix, (LayoutPart)visibleChildren.get(0), operatingMode, "", renderID, false, dataSource));

            result.append(prefix + "</div>\n");
            prefix = unIndent(prefix);
            return result.toString();
        } 
        if (useTables && !useDivs) {
            result.append(prefix + "<table cellpadding=" + padding + " cellspacing=" + spacing);
            prefix = indent(prefix);
            if (blockID != null && blockID.length() > 0) {
                result.append(" id=\"" + blockID + "\"");
            }
            String border = getBorder();
            // In XML editing the border is an outset style on each cell in the editor colour, not
            // the table's border attribute. Print-friendly output drops both the border and the
            // background colour.
            if (operatingMode.equals(XMLEDITING)) {
                tdBorder = " style=\"border: 4px outset " + getXMLBorderColor() + ";\"";
            } else if (border != null && !operatingMode.equals(PRINTFRIENDLY)) {
                result.append(" border=\"" +border + "\"");
            }
            String bgColor = getProperty("bgcolor");
            if (bgColor != null && !operatingMode.equals(PRINTFRIENDLY)) {
                result.append(" style=\"background-color: "+ bgColor+"\"");
            }
            if (((!(getParent() instanceof LayoutRoot) || shouldStretch(operatingMode)) && !getParent().isTablelessMode(js, operatingMode, dataSource)) || hasHeading) {
                result.append(" height=\"100%\"");
            }
            result.append(" width=\"100%\">" + idTag + "\n");
            if (extraFirtsRow != null) {
                result.append(prefix + extraFirtsRow);
            }
        } 
        // With no visible children outside XML editing, only one placeholder cell is written, and
        // only when tables are in use. In XML editing an empty group goes on to the loop below and
        // writes no cells.
        if (visibleChildren.size() == 0 && !operatingMode.equals(XMLEDITING)) {
            if (useTables) {
                String style = getProperty("contentStyleClass");
                result.append(prefix + "<tr><td");
                if (style != null && style.length() > 0) {
                    result.append(" class=\"" + style + "\"");
                }
                result.append(">" + (isEmpty ? "" : "&nbsp") + "</td></tr>\n");
            }
        } else {
            // Horizontal tables put every child in one shared row; vertical tables give each child
            // its own row.
            if (horizontal && useTables) {
                result.append(prefix + "<tr>\n");
                prefix = indent(prefix);
            }
            String style = getProperty("contentStyleClass");
            String tdPrefs = "";
            if (style != null && style.length() > 0) {
                tdPrefs = " class=\"" + style + "\"";
            }
            if (tdBorder.length() > 0) {
                tdPrefs += tdBorder;
            }
            for (int i=0; i<visibleChildren.size(); i++) {
                LayoutPart child = (LayoutPart)visibleChildren.get(i);
                String td = getTD(js, prefix, child, operatingMode, tdPrefs, renderID, useTables, dataSource);
                // A child whose cell output is blank is skipped entirely, so it adds no empty row
                // and no line break.
                if (td.trim().length() != 0) {
                    if (!horizontal && useTables) {
                        result.append(prefix + "<tr>\n");
                        prefix = indent(prefix);
                    }
                    result.append(td);
                    if (!horizontal && useTables) {
                        prefix = unIndent(prefix);
                        result.append(prefix + "</tr>\n");
                    }
                    // Horizontal groups without tables separate their children with line breaks.
                    if (horizontal && !useTables) {
                        result.append(prefix + "<br>\n");
                    }
                }
            }
            if (horizontal && useTables) {
                prefix = unIndent(prefix);
                result.append(prefix+"</tr>\n");
            }
        }
        if (useTables) {
            prefix = unIndent(prefix);
            result.append(prefix + "</table>" + idTag + "\n");
        }
        return result.toString();
    }
	
	/**
	 * The editor view always uses tables in XMLEDITING mode, never draws a heading and never uses
	 * divs.
	 */
	public String getXMLEditorInnerHtml(JspSession js, String prefix, LayoutDataSource dataSource, String renderID, String blockID, String extraFirtsRow) {
		return getChildrenHTML(js, prefix, XMLEDITING, dataSource, renderID, true, "horizontal".equals(getPlacement()), false, blockID, extraFirtsRow, false);
	}
	
	/**
	 * Puts the editor controls in a first row that spans all of getColCount's columns, and gives
	 * the table the ID plus "_tr" as its id.
	 */
	public String getXMLEditorHtml(JspSession js, String prefix, LayoutDataSource dataSource, String renderID) {
		String extraFirstRow = "<tr><td class=\"extraFirstRow\" colspan="+getColCount(js, XMLEDITING, dataSource)+">"+getEditorPart(js, prefix, renderID)+"</td></tr>";
		return getXMLEditorInnerHtml(js, prefix, dataSource, renderID, getID()+"_tr", extraFirstRow);
	}
	
    /**
     * The record index getHtml is currently rendering; children can read it through
     * getRepeatPosition. It is reset to 0 once the loop ends.
     */
    private int m_repPos = 0;

	static {
		// Every layout type gets its own Vector. Types other than notify and summarymail get the
		// four display types, while those two get only "normal". Repeating types are added next,
		// then, for each layout type that has a default entry data source, every child table whose
		// connection to its parent table the broker reports as forking, in case-insensitive order.
		Map<String, List<String>> validPartTypes = new HashMap<String, java.util.List<String>>();
		for (String layoutType : LAYOUTTYPES) {
			validPartTypes.put(layoutType, new Vector<String>());
			if (!"notify".equals(layoutType) && !"summarymail".equals(layoutType)) {
				validPartTypes.get(layoutType).add("normal");
				validPartTypes.get(layoutType).add("editonly");
				validPartTypes.get(layoutType).add("printfriendly");
				validPartTypes.get(layoutType).add("viewonly");
			}
		}
		validPartTypes.get("notify").add("normal");
		validPartTypes.get("summarymail").add("normal");
		
		NONREPPARTTYPES = Collections.unmodifiableMap(new HashMap<String, List<String>>(validPartTypes));
		for (String layoutType : REPEATING_TYPES.keySet()) {
			validPartTypes.get(layoutType).addAll(REPEATING_TYPES.get(layoutType));
		}
		
		// Runs during class initialization, so an exception from the connector or broker makes the
		// class fail to load.
		TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
		for (String layoutType : LAYOUTTYPES) {
			EntryLayoutDataSource dblds = EntryLayoutFactory.getDefaultEntryLDS(layoutType);
			if (dblds == null) continue;
			for (String table : Helper.sortCaseInSensitive(dblds.getAllTables().toArray(new String[0]))) {
				String parentTable = dblds.getParentOf(table);
				if (parentTable != null) {
					if (tb.isForkingConnection(parentTable, table)) {
						validPartTypes.get(layoutType).add(table);
					}
				}
			}
		}
		
		ALLPARTTYPES = Collections.unmodifiableMap(validPartTypes);
		
		// Each value's type tells the form and checkAttribute how to validate that property, and
		// propsList records the order in which the properties are shown. Because
		// LayoutRoot.VALIDPROPS is merged last, root entries override any entry with the same key.
		List<String> propsList = new ArrayList<String>();
		Map<String, Object> validProps = new HashMap<String, Object>();
		validProps.put(TITLE, "");
		propsList.add(TITLE);
		validProps.put(COLLAPSABLE, true);
		propsList.add(COLLAPSABLE);
		validProps.put(COLLAPSED, true);
		propsList.add(COLLAPSED);
		validProps.put("parttype", ALLPARTTYPES);
		propsList.add("parttype");
		validProps.put(REVERSEITERATOR, true);
		propsList.add(REVERSEITERATOR);
		validProps.put(ADDRECPRESENT, true);
		propsList.add(ADDRECPRESENT);
		validProps.put(ADDRECMACRO, "");
		propsList.add(ADDRECMACRO);
		Set<String> validPlacements = new HashSet<String>();
		validPlacements.add("horizontal");
		validPlacements.add("vertical");
		validProps.put("placement", validPlacements);
		propsList.add("placement");
		validProps.put("contentStyleClass", "");
		propsList.add("contentStyleClass");
		validProps.put("bgcolor", "");
		propsList.add("bgcolor");
		validProps.put("border", Long.valueOf(0));
		propsList.add("border");
		validProps.put("padding", Long.valueOf(0));
		propsList.add("padding");
		validProps.put("spacing", Long.valueOf(0));
		propsList.add("spacing");
		
		validProps.put("fontsize", "");
		propsList.add("fontsize");
		validProps.put("id", "");
		propsList.add("id");
		validProps.putAll(LayoutRoot.VALIDPROPS);
		
		VALIDPROPS = Collections.unmodifiableMap(validProps);
		PROPSLIST = Collections.unmodifiableList(propsList);
	}

	public int getRepeatPosition() {
		return m_repPos;
	}
	
	/**
	 * XML editing is handed off to getXMLEditorHtml. In every other mode the output is: the
	 * display-type gate, an optional font wrapper, an optional anchor, an optional heading, the
	 * children (once, or once per record), and then the closing tags in reverse order.
	 */
	public String getHtml(JspSession js, String prefix, OperatingMode operationMode, LayoutDataSource dataSource, String renderID) {
	    if (operationMode.equals(XMLEDITING)) {
	    	return getXMLEditorHtml(js, prefix, dataSource, renderID);
	    }
		StringBuffer result = new StringBuffer(300);
		// Divs start out allowed according to the browser check and are narrowed further once it
		// is known whether there is a heading.
		boolean useDivs = !js.m_browserInfo.isCurl();
		boolean useTables = !isTablelessMode(js, operationMode, dataSource);
		boolean horizontal= "horizontal".equals(getPlacement());
		// Groups of type printfriendly, editonly or viewonly write nothing at all outside their
		// matching mode.
		if (getType().equals("printfriendly")) {
			if (!operationMode.equals(PRINTFRIENDLY)) return "";
		}
		if (getType().equals("editonly")) {
			if (!operationMode.equals(EDITING)) return "";
		}
		if (getType().equals("viewonly")) {
			if (!operationMode.equals(VIEWING)) return "";
		}
		
		// Collapsing is offered only in editing and viewing, and the add macro only in editing. A
		// heading is drawn if either of these applies or the title is not empty.
		boolean collapsable = "true".equals(getProperty(COLLAPSABLE)) && (operationMode.equals(EDITING) || operationMode.equals(VIEWING));
		boolean addMacroIncluded = m_mAddRecMacro != null && operationMode.equals(EDITING);
		String title = getProperty(TITLE, "");
		boolean hasHeading = addMacroIncluded || collapsable || title.length() > 0;
		
		// Divs are dropped for groups with a heading, for repeating groups and in strict
		// print-friendly mode.
		useDivs &= !hasHeading && getRepeatType() == null && !operationMode.equalsStrict(PRINTFRIENDLY); 
		
		String fontSize = getProperty("fontsize", "");
		if (fontSize.length() != 0) {
			result.append(prefix + "<font size=" + fontSize + ">\n");
			prefix = indent(prefix);
		}
		
		// For a top-level group of a report in batch approving or print-friendly mode, writes an
		// anchor named "section_" plus the addendum's intid, provided the data source reports a
		// repeat count above -1 for addendum.
		if ("report".equals(getRoot().getLayoutType())
				&& (operationMode.equalsStrict(BATCHAPPROVING) || operationMode.equalsStrict(PRINTFRIENDLY))
				&& getParent() instanceof LayoutRoot
				&& dataSource.getRepeatCount(new SourcePointer("addendum")) > -1) {
			String id = dataSource.getValue(new FieldPointer("addendum", "intid"));
			result.append(prefix + "<A name=\"section_" + id + "\"></A>\n");
		}
		String heightPart = "";
		if ((!(getParent() instanceof LayoutRoot) || shouldStretch(operationMode)) && !getParent().isTablelessMode(js, operationMode, dataSource)){
			heightPart = " height=\"100%\"";
		}
		String collID = null;
		// With tables, the heading is an outer table whose first row holds an inner table of
		// heading cells: the collapse link, the add macro, the title and a 24 by 24 spacer image.
		// The second row and its cell, opened at the end of the heading, hold the content; when
		// the group is collapsable that row's id is collID plus "_tr". Without tables the heading
		// is a paragraph.
		if (hasHeading) {
			if (useTables) { 
				result.append(prefix + "<table cellpadding=0 cellspacing=0" + heightPart + " width=\"100%\">\n");
				prefix = indent(prefix);
				result.append(prefix + "<tr>\n");
				prefix = indent(prefix);
				result.append(prefix + "<td>\n");
				prefix = indent(prefix);
				result.append(prefix + "<table cellpadding=0 cellspacing=0 width=100%>\n");
				prefix = indent(prefix);
				result.append(prefix + "<tr>\n");
				prefix = indent(prefix);
				result.append(prefix + "<td class=\"LayoutHeading\"><nobr>\n");
				prefix = indent(prefix);
			} else {
				result.append(prefix + "<p class=\"LayoutHeading\">\n");
				prefix = indent(prefix);
				result.append(prefix + "<nobr>\n");
				prefix = indent(prefix);
			}
			
			if (collapsable) {
				// collID ties together the link, the content row, the hidden state input and the
				// script that is written at the end.
				collID = "collID_"+Helper.encodeByRty(getID());
				result.append(prefix + "<a href=\"JavaScript:hideCollapsable('" + collID + "')\" id='" + collID + "_lnk'></a>\n");
				prefix = unIndent(prefix);
			}
			if (addMacroIncluded) {
				result.append(m_mAddRecMacro.getHtml(js, prefix, operationMode, dataSource, renderID) + "\n");
			}
			// When a link or macro is present it keeps its own cell, and the title starts a new
			// full-width heading cell.
			if (collapsable || addMacroIncluded) {
				result.append(prefix + "</nobr></td>\n");
				result.append(prefix + "<td class=\"LayoutHeading\" style='width:100%'><nobr>\n");
				prefix = indent(prefix);
			}
			result.append(prefix + title + "\n");
			
			if (useTables) {
				prefix = unIndent(prefix);
				result.append(prefix + "</td>\n");
				result.append(prefix + "<td class=\"LayoutHeading\">\n");
				prefix = indent(prefix);
				result.append(Button.getJsImage2(js.m_browserInfo, "/cases/art/spacer.gif", 24, 24, ""));
				prefix = unIndent(prefix);
				result.append(prefix + "</td>\n");
				prefix = unIndent(prefix);
				result.append(prefix + "</tr>\n");
				prefix = unIndent(prefix);
				result.append(prefix + "</table>\n");
				prefix = unIndent(prefix);
				result.append(prefix + "</td>\n");
				prefix = unIndent(prefix);
				result.append(prefix + "</tr>\n");
				result.append(prefix + "<tr" + (collapsable ? " id='" + collID + "_tr'" : "") + ">\n");
				prefix = indent(prefix);
				result.append(prefix + "<td>\n");
				prefix = indent(prefix);
			} else {
				prefix = unIndent(prefix);
				result.append(prefix + "</nobr>\n");
				prefix = unIndent(prefix);
				result.append(prefix + "</p>\n");
			}
		}
		
		if (getRepeatType() == null) {
			result.append(getChildrenHTML(js, prefix, operationMode, dataSource, renderID, useTables, horizontal, hasHeading, null, null, useDivs));
		} else {
			// The starting pointer is saved and restored at the end. Each record with at least one
			// visible child adds one row or cell through getChildrenRow and increments counter.
			// resPart is appended only when counter is positive, so no empty table is written.
			int origPos = dataSource.getRepeatPointer(getRepeatType());
			int maxPointer = dataSource.getRepeatCount(getRepeatType());
			int counter = 0;
			StringBuffer resPart = new StringBuffer(useTables ? (prefix + "<table cellpadding=0 cellspacing=0" + heightPart + " width=\"100%\">\n") : "");
			if (useTables) {
				prefix = indent(prefix);
				if (horizontal) {
					resPart.append(prefix + "<tr>\n");
					prefix = indent(prefix);
				}
			}
			boolean reverse = "true".equals(getProperty(REVERSEITERATOR));
			for (int repPos=0; repPos < maxPointer; repPos++) {
			    // In reverse mode with maxPointer 3, records are visited in the order 2, 1, 0;
			    // otherwise 0, 1, 2.
			    m_repPos = reverse ? (maxPointer - repPos - 1) : repPos;
				dataSource.setRepeatPointer(getRepeatType(), m_repPos);
				if (getVisibleChildren(js, operationMode, dataSource).size() > 0) {
					resPart.append(getChildrenRow(js, prefix, operationMode, dataSource, renderID, useTables, horizontal, hasHeading, null, null));
					counter++;
				}
			}
			m_repPos = 0;
			if (useTables) {
				if (horizontal) {
					prefix = unIndent(prefix);
					resPart.append(prefix + "</tr>\n");
				}
				prefix = unIndent(prefix);
			}
			if (counter > 0) {
				result.append(resPart);
				if (useTables) {
					result.append(prefix+"</table>\n");
				}
			}
			dataSource.setRepeatPointer(getRepeatType(), origPos);
		}
		if (fontSize.length() != 0) {
			prefix = unIndent(prefix);
			result.append(prefix + "</font>\n");
		}
		// Closes the content cell and row of the heading table. For collapsable groups it writes a
		// hidden state input and a script that starts the group collapsed or expanded.
		if (hasHeading && useTables) {
			prefix = unIndent(prefix);
			result.append(prefix+"</td>\n");
			prefix = unIndent(prefix);
			result.append(prefix+"</tr>\n");
			if (collapsable) {
				result.append(prefix + "<input type=hidden name=\"stateCollapsed_" + collID + "\" id=\"stateCollapsed_" + collID + "\" value=\"\">\n");
				// The default is collapsed ("true" when the property is missing). In editing mode
				// the group is forced open when any InputMacro inside it is mandatory at warning
				// or error level.
				boolean collapsed = "true".equals(getProperty(COLLAPSED,"true"));
				if (operationMode.equals(EDITING) && isMandatory(this)) {
					collapsed = false;
				}
				// A non-empty request value overrides both rules. Example: "false" gives
				// collapsed=false and origCollapseState=false, and an empty value keeps the
				// computed state with origCollapseState=true.
				String collapsedStr = js.getRequestVal("stateCollapsed_" + collID, "");
				boolean origCollapseState = (collapsedStr.length() == 0);
				if (!origCollapseState) {
					collapsed = "true".equals(collapsedStr);
				}
				result.append("<script language=javascript>" + (collapsed ? "collapse" : "showCollapsed") + "('" + collID + "', " + origCollapseState + ", '" + LocalizedMessage.getSimpleMessage("LAYOUT_COLLAPSE_GROUP") + "', '" + LocalizedMessage.getSimpleMessage("LAYOUT_EXPAND_GROUP") + "');</script>");
			}
			prefix = unIndent(prefix);
			result.append(prefix+"</table>\n");
		}
		return result.toString();
	}
	
	public void setRepeatPosition(int repPos) {
	    m_repPos = repPos;
	}
	
	/**
	 * Searches depth first. InputMacro nodes ask the root's validator for the mandatory status of
	 * their field, other nodes recurse into their children, and the search returns true at the
	 * first "warning" or "error".
	 */
	private boolean isMandatory(LayoutPart part) {
		if (part instanceof InputMacro) {
			String mandatoryMode = getRoot().getValidator().getMandStatus(((InputMacro)part).getFieldPointer());
			if ("warning".equals(mandatoryMode) || "error".equals(mandatoryMode)) {
				return true;
			}
		} else {
			List<LayoutPart> childList = part.getChildren();
			for (int i=0; i<childList.size(); i++) {
				if (isMandatory((LayoutPart)childList.get(i))) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Wraps the child's HTML in a td carrying tdPrefs when useTables holds. Addendum and external
	 * groups also write a section anchor, but only the outermost group of that type, whose parent
	 * is not already inside that type. The external anchor is numbered with the current repeat
	 * pointer.
	 */
	protected String getTD(JspSession js, String prefix, LayoutPart child, OperatingMode operatingMode, String tdPrefs, String renderID, boolean useTables, LayoutDataSource dataSource) {
		StringBuffer result = new StringBuffer(100);
		if (useTables) {
			result.append(prefix + "<td");
			if (tdPrefs != null && tdPrefs.length() > 0) {
				result.append(" "+tdPrefs);
			}
			result.append(">\n");
			prefix = indent(prefix);
		}
		if(!operatingMode.equals(XMLEDITING) && "addendum".equals(getType()) && !getParent().isInType("addendum")) {
			String id = dataSource.getValue(new FieldPointer("addendum", "intid"));
			result.append(prefix + "<A name=\"section_"+id+"\"></A>\n");
		}
		if(!operatingMode.equals(XMLEDITING) && "external".equals(getType()) && !getParent().isInType("external")) {
			result.append(prefix + "<A name=\"section_external_" + dataSource.getRepeatPointer(getRepeatType()) +"\"></A>\n");
		}

		result.append(child.getHtml(js, prefix, operatingMode, dataSource, renderID));
		if (useTables) {
			prefix = unIndent(prefix);
			result.append(prefix+"</td>\n");
		}
		return result.toString();
	}
    
	public void parseXML(JspSession js, String firstLine, BufferedReader input) throws IMException {
		// Attributes are checked against VALIDPROPS, adjusted for generic layouts so that parttype
		// accepts the enclosing tables.
		parseXML(js, firstLine, input, "areagroup", getValidProps(VALIDPROPS));
	}
    
    /**
     * The first line must start with "<" plus tagName, otherwise an IMException is thrown.
     * parseAttribute consumes attributes until ">" or "/>". A self-closing tag sets isEmpty and
     * adds no children. Otherwise each following line up to the exact closing tag goes to getPart,
     * and a part it returns is added before its own parseXML reads that part's lines; lines for
     * which getPart returns null are skipped.
     */
    protected void parseXML(JspSession js, String firstLine, BufferedReader input, String tagName, Map<String, Object> ValidProps) throws IMException {
		String line = firstLine.trim();
		if (!line.startsWith("<"+tagName)) {
			throw new IMException("Invalid inputline for an AreaGroup: \""+line+"\"");
		}
		line = line.substring(tagName.length()+1).trim();
		while (!line.startsWith(">") && !line.startsWith("/>")) {
		    line = parseAttribute(line, m_properties, ValidProps);
	    }
		if (line.startsWith("/>")) {
			isEmpty = true;
			return;
		}
		try {
			line = readLine(input).trim();
			while (!line.equals("</"+tagName+">")) {
				LayoutPart child = getPart(line, this);
				if (child != null) {
					children.add(child);
					child.parseXML(js, line, input);
				}
				line = readLine(input).trim();
			}
		} catch (IOException e) {
			
		}
	}
	
	/**
	 * Children are initialised first. When addRecordInHeader is "true" and the group repeats, the
	 * add macro is built from addRecordMacro, or from a default Add button for the group's table
	 * when that property is empty. Example: parttype "items" gives table=items. A failure is
	 * rethrown with the macro text, and the first macro parsed is kept.
	 */
	public void init(JspSession js) throws IMException {
		for (int i=0; i<children.size(); i++) {
			children.get(i).init(js);
		}
		if ("true".equals(getProperty(ADDRECPRESENT)) && getRepeatType() != null) {
			String macroLine = getProperty(ADDRECMACRO, "");
			if (macroLine.length() == 0) {
				macroLine = "<macro subtype=recordoper type=button table="+getType()+" oper=Add/>";
			}
			List<Macro> result = new ArrayList<Macro>(); 
			try {
				Macro.getMacro(js,macroLine, result, this);
			} catch (IMException e) {
				throw new IMException("The inserted addRecord macro \"" + macroLine + 
						"\" caused: " + e.getMessage());
			}
			m_mAddRecMacro = (Macro)result.get(0);
		}
	}
	
	public List<LayoutPart> getChildren() {
		return children;
	}
	
	/**
	 * Keeps children in their list order and evaluates each one at the data source's current
	 * repeat pointer, so the result changes as callers move that pointer.
	 */
	protected List<LayoutPart> getVisibleChildren(JspSession js, OperatingMode operatingMode, LayoutDataSource dataSource) {
		List<LayoutPart> result = new ArrayList<LayoutPart>();
		for (int i=0; i<children.size(); i++) {
			LayoutPart child = (LayoutPart)children.get(i);
			if (child.isVisible(js, operatingMode, dataSource)) {
				result.add(child);
			}
		}
		return result;
	}
	
	/**
	 * Always visible in XML editing, and never visible when the display type does not match the
	 * mode. A heading makes the group visible even with no children. A repeating group is visible
	 * if any record has a visible child, and the pointer is restored before either return.
	 */
	public boolean isVisible(JspSession js, OperatingMode operationMode, LayoutDataSource dataSource) {
		if (operationMode.equals(XMLEDITING)) return true;
		if (getType().equals("printfriendly")) {
			if (!operationMode.equals(PRINTFRIENDLY)) return false;
		}
		if (getType().equals("editonly")) {
			if (!operationMode.equals(EDITING)) return false;
		}
		if (getType().equals("viewonly")) {
			if (!operationMode.equals(VIEWING)) return false;
		}
		
		boolean collapsable = "true".equals(getProperty(COLLAPSABLE)) && (operationMode.equals(EDITING) || operationMode.equals(VIEWING));
		boolean addMacroIncluded = m_mAddRecMacro != null && operationMode.equals(EDITING);
		String title = getProperty(TITLE, "");
		boolean hasHeading = !operationMode.equals(XMLEDITING) &&
			(addMacroIncluded || collapsable || title.length() > 0);
		if (hasHeading) return true;
		
		if (getRepeatType() != null && !operationMode.equals(XMLEDITING)) {
			int origPos = dataSource.getRepeatPointer(getRepeatType());
			int maxPointer = dataSource.getRepeatCount(getRepeatType());
			for (int repPos=0; repPos < maxPointer; repPos++) {
				dataSource.setRepeatPointer(getRepeatType(), repPos);
				if (getVisibleChildren(js, operationMode, dataSource).size() > 0) {
					dataSource.setRepeatPointer(getRepeatType(), origPos);
					return true;
				}
			}
		    dataSource.setRepeatPointer(getRepeatType(), origPos);
			return false;
		} else { 
			return getVisibleChildren(js, operationMode, dataSource).size() > 0;
		}
	}
	
	public String getPropertiesForm(JspSession js, String prefix) {
		// The form shows the fields in the order of m_propsList and validates them against
		// VALIDPROPS.
		return getPropertiesForm(js, prefix, VALIDPROPS, m_propsList, null);
	}
	
	/**
	 * New parts go right after the child whose ID is prevChildID, or at position 0 when that ID is
	 * empty or not found. childType selects the kind of part: "editCols_" adds a title and an
	 * input element, "labelCols_" adds a title and a label element, "button_" adds one button
	 * element, "reporttable_" adds a table, copySelection or moveSelection insert the selected
	 * parts, and anything else goes through getPart. Every child is re-checked at the end.
	 */
	public void addChild(JspSession js, String childType, String prevChildID) throws IMException {
		int pos = 0;
		if (prevChildID!=null && prevChildID.length() > 0) {
			for (int i=0; i<children.size(); i++) {
				if (prevChildID.equals(children.get(i).getID())) {
					pos = i+1;
					break;
				}
			}
		}
		TableBrokerFacade tb = (TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);
		if (childType.startsWith("editCols_")) {
			String colid = childType.substring(9); //length of "editCols_" string
			// When the broker has no UI name for the column, the column id itself is used as the
			// preferred ID.
			String UIName = tb.getUiName(colid);
			if (UIName == null) {
				UIName = colid;
			}
			Element elemTitle = (Element)getPart("element", this);
			elemTitle.setPrefID(UIName);
			elemTitle.setMacro(js,"<macro type=label subtype=title colid=" + colid + ">");
			Element elemInput = (Element)getPart("element", this);
			elemInput.setPrefID(UIName+" form");
			elemInput.setMacro(js,"<macro type=input subtype=generic content=" + colid + ">");
			children.add(pos, elemTitle);
			children.add(pos+1, elemInput);
		} else if (childType.startsWith("labelCols_")) {
			String colid = childType.substring(10); //length of "labelCols_" string
			String UIName = tb.getUiName(colid);
			if (UIName == null) {
				UIName = colid;
			}
			Element elemTitle = (Element)getPart("element", this);
			elemTitle.setPrefID(UIName);
			elemTitle.setMacro(js, "<macro type=label subtype=title colid=" + colid + ">");
			Element elemLabel = (Element)getPart("element", this);
			elemLabel.setPrefID(UIName+" label");
			elemLabel.setMacro(js,"<macro type=label subtype=generic content=" + colid + ">");
			children.add(pos, elemTitle);
			children.add(pos+1, elemLabel);
		} else if (childType.startsWith("button_")) {
			String subType = childType.substring(7);
			Element elem = (Element)getPart("element", this);
			String prefPref = subType;
			String macroParams = "";
			// A recordoper button becomes a Del operation, and its preferred ID starts with
			// "delete".
			if ("recordoper".equals(subType)) {
				macroParams = " oper=Del";
				prefPref = "delete";
			}
			elem.setPrefID(prefPref+" button");
			elem.setMacro(js,"<macro type=button subtype=" + subType + macroParams + ">");
			children.add(pos, elem);
		} else if (childType.startsWith("reporttable_")) {
			// The remainder must contain an underscore. Example: "reporttable_grid_3" gives style
			// "grid" and colcount "3".
			String rest = childType.substring(12);
			int p = rest.indexOf('_');
			String style = rest.substring(0, p);
			String colcount = rest.substring(p+1);
			LayoutTable table = (LayoutTable)getPart("reporttable", this);
			table.m_properties.setProperty("colcount", colcount);
			table.m_properties.setProperty("styleClass", style);
			children.add(pos, table);
		} else if ("copySelection".equals(childType) || "moveSelection".equals(childType)) {
			// Selected IDs come from the "selected_ID" request parameters; none means an empty
			// selection. The first pass drops any selected part in which getDescendant finds this
			// group's ID.
			List<String> selIdList = new ArrayList<String>();
			String[] selIdArray = js.m_request.getParameterValues("selected_ID");
			if (selIdArray == null) {
				selIdArray = new String[0];
			}
			selIdList.addAll(Arrays.asList(selIdArray));
			for (int i=0; i<selIdList.size(); i++) {
				LayoutPart node = getRoot().getDescendant(selIdList.get(i));
				if (node.getDescendant(getID()) != null) {
					selIdList.remove(i);
					i--;
				}
			}
			// drop selected parts whose ancestor is selected as well
			for (int i=0; i<selIdList.size(); i++) {
				LayoutPart node = getRoot().getDescendant(selIdList.get(i));
				while (!(node.m_parent instanceof LayoutRoot)) {
					node = node.m_parent;
					if (selIdList.contains(node.getID())) {
						selIdList.remove(i);
						i--;
					}
				}
			}
			// Parts are inserted one after another from pos, in selection order. Copies are clones
			// whose parent is this group. Moved parts are detached from their old parent and
			// re-parented here.
			for (int i=0; i<selIdList.size(); i++) {
				LayoutPart node = getRoot().getDescendant(selIdList.get(i));
				if ("copySelection".equals(childType)) {
					try {
						node = node.clone(js, this);
					} catch (Throwable th) {
						throw new RuntimeException(Helper.toString(th));
					}
				} else {
					// Moving a child of this group from before the insertion point shifts that
					// point down by one. Example: with children [A, B, C] and prevChildID C, pos
					// is 3. Moving A lowers pos to 2, and after the removal A is inserted at 2,
					// giving [B, C, A].
					if (node.m_parent == this) {
						int currentPos = children.indexOf(node);
						if (currentPos > -1 && currentPos < pos+i) {
							pos--;
						}
					}
					node.m_parent.removeChild(selIdList.get(i));
					node.m_parent = this;
				}
				children.add(pos+i, node);
			}			
		} else {
		    children.add(pos, getPart(childType, this));
		}
		checkChildren(js);
	}

	/**
	 * Only direct children can be removed. A deeper descendant found by getDescendant fails the
	 * contains test, and an IMException is thrown.
	 */
	public void removeChild(String childID) throws IMException  {
		LayoutPart child = getDescendant(childID);
		if (child != null && children.contains(child)) {
			children.remove(child);
		} else {
			throw new IMException("This "+getClass().getName()+" ("+getID()+") does not contain any child with ID="+childID+"!!!");
		}
	}
	
	/**
	 * Moves the child one place later; the last child stays where it is.
	 */
	public void fwdChild(String childID) throws IMException {
		LayoutPart child = getDescendant(childID);
		if (child != null && children.contains(child)) {
			if (!isLastChild(child)) {
				int p = children.indexOf(child);
				children.remove(child);
				children.add(p+1, child);
			}
		} else {
			throw new IMException("This "+getClass().getName()+" ("+getID()+") does not contain any child with ID="+childID+"!!!");
		}
	}
	
	/**
	 * Moves the child one place earlier; the first child stays where it is.
	 */
	public void bckChild(String childID) throws IMException {
		LayoutPart child = getDescendant(childID);
		if (child != null && children.contains(child)) {
			if (!isFirstChild(child)) {
				int p = children.indexOf(child);
				children.remove(child);
				children.add(p-1, child);
			}
		} else {
			throw new IMException("This "+getClass().getName()+" ("+getID()+") does not contain any child with ID="+childID+"!!!");
		}
	}
	
	/**
	 * clone calls this factory, so the copy's class is whatever it returns.
	 */
	public AreaGroup createCloneInstance(LayoutPart parent) {
		return new AreaGroup(parent);
	}
	
	/**
	 * Copies the properties into a new Properties object. Children and the add macro are cloned
	 * recursively with the copy as their parent. The copy then gets the first free ID suffix and
	 * is checked, and a failed check becomes a RuntimeException.
	 */
	public LayoutPart clone(JspSession js, LayoutPart parent)
		throws IllegalArgumentException, InstantiationException, IllegalAccessException, 
		InvocationTargetException, SecurityException, NoSuchMethodException {
		AreaGroup result = createCloneInstance(parent);
		result.m_properties = new Properties();
		result.m_properties.putAll(m_properties);
		for (int i=0; i<children.size(); i++) {
			result.children.add(children.get(i).clone(js, result));
		}
		if (this.m_mAddRecMacro != null) {
			result.m_mAddRecMacro = (Macro)m_mAddRecMacro.clone(js, result);
		}
		
		// find the first free "<id>_(n)" suffix
		int i = 0;
		while (isIDinUse(getID()+"_("+(i++)+")", true));
		try {
			result.setID(getID()+"_("+(--i)+")");
			result.check(js);
		} catch (IMException ime) {
			throw new RuntimeException(Helper.toString(ime));
		}
		
		return result;
	}

	protected void singleCheckMandatory(JspSession js, Validator validator) {
		for (int i=0; i<children.size(); i++) {
			children.get(i).checkMandatory(js, validator);
		}
	}
	
	/**
	 * A repeating group runs the children's mandatory checks once per record, with the validator's
	 * data source pointer set to that record, and then restores the original pointer.
	 */
	public void checkMandatory(JspSession js, Validator validator) {
		if (getRepeatType() == null) {
			singleCheckMandatory(js, validator);
		} else {
			LayoutDataSource dataSource = validator.getDataSource();
			int origPos = dataSource.getRepeatPointer(getRepeatType());
			int maxPointer = dataSource.getRepeatCount(getRepeatType());
			for (int repPos=0; repPos < maxPointer; repPos++) {
				dataSource.setRepeatPointer(getRepeatType(), repPos);
				singleCheckMandatory(js, validator);
			}
		    dataSource.setRepeatPointer(getRepeatType(), origPos);
		}
	}
	
	/**
	 * Only the children are asked; this group adds no messages of its own.
	 */
	public void checkErrorMessages(JspSession js) throws IMException {
		for (int i=0; i<children.size(); i++) {
			children.get(i).checkErrorMessages(js);
		}
	}
	
	/**
	 * Built by init, cloned by clone and rendered in the heading in editing mode; null when the
	 * group has no add-record button.
	 */
	private Macro m_mAddRecMacro = null;
	
	public Macro getAddRecMacro() {
		return m_mAddRecMacro;
	}
	
	/**
	 * Fixed at construction from the parent; used for the order of the properties form.
	 */
	private final List<String> m_propsList;
	
	public List<String> getThePropsList() {
		return m_propsList;
	}
}
