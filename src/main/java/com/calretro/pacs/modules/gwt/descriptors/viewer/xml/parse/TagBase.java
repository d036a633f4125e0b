package com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse;

import com.calretro.pacs.modules.gwt.exception.OwnXMLParseException;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * XML tagek kozos ososztalya. 
 */
public abstract class TagBase implements Serializable {

	/**
	 * serialVersionUID.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * One tab is added per nesting level when indented output is asked for.
	 */
	private static final String INDENT_CHARS = "\t";
	private static final String NEW_LINE = "\n";
	
	/**
	 * empty string.
	 */
	protected static final String XML_FORMAT_OF_EMPTY_VALUE = "";
	
	/**
	 * A tag ertekenek xml formaja; null eseten a tag kimarad.
	 * @param indent behuzas, vagy null.
	 * @param simpleTagName in param.
	 * @return String.
	 * @throws OwnXMLParseException hiba.
	 */
	protected abstract String getXMLTagValue(String indent, String simpleTagName) throws OwnXMLParseException;

	/**
	 * Get string representation in xml format of this (current) tag and value.
	 * @param tagName in param.
	 * @param indent in param.
	 * @param simpleTagName in param.
	 * @return String.
	 * @throws OwnXMLParseException exception.
	 */
	protected String getXMLTag(String tagName, String indent, String simpleTagName) throws OwnXMLParseException {
		return getXMLTag(tagName, indent, simpleTagName, false, null);
	}
	
	/**
	 * Get string representation in xml format of this (current) tag and value.
	 * @param tagName in param.
	 * @param indent in param.
	 * @param simpleTagName in param.
	 * @param inOneRow in param.
	 * @return String.
	 * @throws OwnXMLParseException exception.
	 */
	protected final String getXMLTag(String tagName, String indent, String simpleTagName, boolean inOneRow) throws OwnXMLParseException {
		return getXMLTag(tagName, indent, simpleTagName, inOneRow, null);
	}
	
	/**
	 * Get string representation in xml format of this (current) tag and value.
	 * @param tagName in param.
	 * @param indent in param.
	 * @param simpleTagName in param.
	 * @param extraParam in param.
	 * @return String.
	 * @throws OwnXMLParseException exception.
	 */
	protected final String getXMLTag(String tagName, String indent, String simpleTagName, String extraParam) throws OwnXMLParseException {
		return getXMLTag(tagName, indent, simpleTagName, false, extraParam);
	}
	
	/**
	 * LEIRAS: getXMLTag.
	 * FELADAT: A tag es erteke xml formaban.
	 * ERTEKEK: paramertek
	 * @param tagName in param
	 * @param indent in param
	 * @param simpleTagName in param
	 * @param inOneRow in param
	 * @param extraParam a nyito tag neve utan irt extra parameter
	 * @return String.
	 * @throws OwnXMLParseException exception.
	 */
	protected final String getXMLTag(String tagName, String indent, String simpleTagName, boolean inOneRow, String extraParam) throws OwnXMLParseException {
		// With no tag name only the value is written, so line breaks around it are left out.
		if (tagName==null) inOneRow=true;
		// Children get one more tab of indent; a null indent keeps the whole output on one line.
		String value = this.getXMLTagValue((indent==null ? null : indent+INDENT_CHARS), simpleTagName);
		// A null value from the subclass means the tag is left out entirely, giving "".
		if (value==null) return XML_FORMAT_OF_EMPTY_VALUE;
		StringBuffer sb = new StringBuffer();
		String startTag = (extraParam==null ? tagName : tagName+" "+extraParam);
		if (indent!=null) sb.append(indent);
		// An empty value in one-row mode is written as a short tag, for example "<a/>".
		if (inOneRow && value.length()==0) sb.append(this.simpleShortTag(startTag));
		else {
			
			// Multi-line form: the open tag, a newline, the value, the indent, then the close tag.
			if (tagName!=null) sb.append(this.startTag(startTag));
			if (indent!=null && !inOneRow) sb.append(NEW_LINE);
			sb.append(value);
			if (indent!=null && !inOneRow) sb.append(indent);
			// The close tag uses only the name, never extraParam; example name "a", extraParam
			// "x=1" gives "<a x=1>" and "</a>".
			if (tagName!=null) sb.append(this.endTag(tagName));
		}
		// In indented mode every tag ends with a newline, so siblings start on their own lines.
		if (indent!=null) sb.append(NEW_LINE);
		
		return sb.toString();
	}
	
	/**
	 * LEIRAS: startTag.
	 * FELADAT: nyitas
	 * ERTEKEK: paramertek
	 * @param tagName in param
	 * @return String.
	 */
	private final String startTag(String tagName) {
		return this.startEndTag(tagName, "", "");
	}

	/**
	 * LEIRAS: endTag.
	 * FELADAT: zaras
	 * ERTEKEK: paramertek
	 * @param tagName in param
	 * @return String.
	 */
	private final String endTag(String tagName) {
		return this.startEndTag(tagName, "/", "");
	}	

	/**
	 * LEIRAS: simpleShortTag.
	 * FELADAT: egy nyitas egy zaras
	 * ERTEKEK: paramertek
	 * @param tagName in param
	 * @return String.
	 */
	private final String simpleShortTag(String tagName) {
		return this.startEndTag(tagName, "", "/");
	}	
	
	/**
	 * LEIRAS: XML format of start/end tag.
	 * FELADAT: XML format of start/end tag.
	 * ERTEKEK: xml tag
	 * @param tagName in param
	 * @param firstChar in param
	 * @param lastChar in param
	 * @return String.
	 */
	private final String startEndTag(String tagName, String firstChar, String lastChar) {
		// Example: ("a", "/", "") gives "</a>", and ("a", "", "/") gives "<a/>".
		return "<" + firstChar + tagName + lastChar + ">";
	}

	
	/**
	 * LEIRAS: parse.
	 * FELADAT: parse
	 * @param input in param
	 * @return rootTag.
	 * @throws Exception exception.
	 */
	public static TagRoot parse(String input) throws Exception {
		// The root form always returns a TagRoot, so this cast holds.
		return (TagRoot)TagBase.parse(input, true);
	}
	
	/**
	 * LEIRAS : Feldolgozza a bemenetet; gyoker eseten pontosan egy tag megengedett.
	 * @param input in param
	 * @param isRoot in param
	 * @return TagBase.
	 * @throws Exception exception
	 */
	private static TagBase parse(String input, boolean isRoot) throws Exception {
		TagDetail detail = new TagDetail(input);
		if (isRoot) {
			// A root must start with a tag, and text after it is rejected.
			if (detail.getName()==null) throw new OwnXMLParseException("Tag name is excepted ("+input+")");
			if (detail.isOther()) throw new OwnXMLParseException("Only one tag is allowed ("+input.substring(detail.getEndLastCharPosition()+1)+")");
			return new TagRoot(detail.getName(), parse(detail.getInner(), false));
		} else if (detail.getName()==null) {
			return new TagString(input.trim());
		}
		TagComplex tag = new TagComplex();
		// Sibling tags are read one by one from the input remaining after each tag's end.
		while (detail!=null) {
			tag.add(detail.getName(), parse(detail.getInner(), false));
			if (detail.isOther()) {
				detail = new TagDetail(detail.getInput().substring(detail.getEndLastCharPosition()+1));
			} else {
				detail = null;
			}
		}
		return tag;
	}
	
	/**
	 * LEIRAS : Ellenorzi, hogy tenyleg minden tag megkapta-e az erteket. A gyermek osztalyok definialjak.
	 * @throws OwnXMLParseException exception
	 */
	public abstract void wellFilledValidation() throws OwnXMLParseException;
	
	/**
	 * LEIRAS : A megadott utvonalon levo taget adja vissza.
	 * @param tagPath in param utvonal
	 * @param create create.
	 * @param tagValue Ertek
	 * @param lastItemIncl in param.
	 * @param addNullComponent add null.
	 * @return TagBase.
	 * @throws OwnXMLParseException exception
	 */
	public abstract TagBase getTag(TagPath tagPath,boolean create, String tagValue,boolean lastItemIncl,boolean addNullComponent) throws OwnXMLParseException;

	/**
	 * LEIRAS : A megadott utvonalon levo tagek listajat adja vissza.
	 * @param tagPath in param utvonal.
	 * @return List.
	 * @throws OwnXMLParseException exception.
	 */
	public abstract List<TagBase> getTagList(TagPath tagPath) throws OwnXMLParseException;
	
	/**
	 * LEIRAS : Torli a belso erteket.
	 */
	public abstract void clear();
	
	/**
	 * LEIRAS : Frissites.
	 * @param newContent in param.
	 * @param path path.
	 * @param functions in param.
	 * @throws OwnXMLParseException exception.
	 */
	public abstract void update(TagBase newContent,String path, Map<String, String> functions) throws OwnXMLParseException;
	
	/**
	 * LEIRAS : Frissites utvonal es fuggvenyek nelkul.
	 * @param newContent in param.
	 * @throws OwnXMLParseException exception.
	 */
	public void update(TagBase newContent) throws OwnXMLParseException {
		// Null path and functions mean the new content is applied without them.
		this.update(newContent, null, null);
	}
	
	/**
	 * LEIRAS : Masolat keszitese.
	 * @return TagBase.
	 * @throws OwnXMLParseException exception
	 */
	public abstract TagBase getClone() throws OwnXMLParseException;
	
	/**
	 * LEIRAS : Tag ertekenek beallitasa.
	 * @param tag in param.
	 * @throws OwnXMLParseException exception.
	 */
	public abstract void setTagValue(TagBase tag) throws OwnXMLParseException;
	
	/**
	 * LEIRAS : Tag torlese.
	 * @param path a tagpath
	 * @throws OwnXMLParseException exception
	 */
	public void deleteTag(String path) throws OwnXMLParseException {
		// A null id deletes the tag found by the path alone.
		this.deleteTagById(path, null);
	}
	
	/**
	 * LEIRAS : Tag torlese.
	 * @param path path tagpath.
	 * @param id ID.
	 * @throws OwnXMLParseException exception.
	 */
	public abstract void deleteTagById(String path,String id) throws OwnXMLParseException;

	/**
	 * LEIRAS: Sortoresek konvertalasa a string tagekben mentes elott.
	 */
	public abstract void convertNLInTagStringToSave();
	
	/**
	 * LEIRAS : Ertekek konvertalasa mentes elott.
	 */
	public abstract void convertValueToSave();
	
	/**
	 * LEIRAS : Ertekek konvertalasa betoltes utan.
	 */
	public abstract void convertValueToLoad();
	
}
