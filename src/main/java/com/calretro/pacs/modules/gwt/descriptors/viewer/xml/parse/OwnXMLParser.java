/*
 * Parses a small subset of XML text into a TagRoot tree by scanning for matching '<' and '>'
 * signs. nextTagDetail advances nextCharPosition past the next tag and leaves that tag's name, the
 * text before it, and its end-tag and self-closing flags in shared fields. parse and the recursive
 * getNextTag read those fields right after each call. An optional TagRoot template makes parsing
 * fill its existing typed tags instead of building generic TagString and TagComplex nodes. Only
 * the root name is split at its first space; the rest is kept as a single extra parameter, not
 * parsed as attributes.
 */
package com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse;

import com.calretro.pacs.modules.gwt.exception.OwnXMLParseException;

/**
 * Egyszeru, sajat xml feldolgozo.
 */
public class OwnXMLParser {
	
	/**
	 * Index where the next scan starts. It is -1 once the input is used up, which getNextTag
	 * treats as a missing close tag.
	 */
	private int nextCharPosition;
	private String input;
	private String name = null;
	/**
	 * Text between the previous tag and the current one, or null when that text is empty.
	 */
	private String preValue = null;
	private boolean shortEmptyForm = false;
	private boolean endTag = false;
	
	/**
	 * LEIRAS : Konstruktor.
	 * @param input in param.
	 * @throws OwnXMLParseException kivetel
	 */
	public OwnXMLParser(String input) throws OwnXMLParseException {
		if (input==null) throw new OwnXMLParseException("Cannot parse null value");
		this.input = input;
	}
	
	/**
	 * LEIRAS: parse.
	 * FELADAT: parse
	 * @param convertNLinString in
	 * @return tagroot.
	 * @throws OwnXMLParseException exception.
	 */
	public TagRoot parse(boolean convertNLinString) throws OwnXMLParseException {
		return parse(null, convertNLinString);
	}

	/**
	 * LEIRAS : parse.
	 * @param rootTag in
	 * @param convertNLinString in
	 * @return TagRoot.
	 * @throws OwnXMLParseException exception
	 */
	public TagRoot parse(TagRoot rootTag, boolean convertNLinString) throws OwnXMLParseException {
		String header = null;
		String extraParam = null;
		// Resets the scan so the same parser can run again on its input.
		nextCharPosition=0;
		nextTagDetail(convertNLinString);
		// A first tag such as <?xml ...?> is kept as the header, and the real root is read after
		// it.
		if (name!=null && name.startsWith("?") && name.endsWith("?")) {
			header = "<"+name+">";
			nextTagDetail(convertNLinString);
		}
		if (name==null) throw new OwnXMLParseException("Root tag is excepted");
		int pos = -1;
		// For example, the name "root a=\"1\"" gives name "root" and extraParam "a=\"1\"".
		if ((pos = name.indexOf(' ')) > -1) {
			extraParam = name.substring(pos+1).trim();
			name = name.substring(0, pos);
		}
		if (preValue!=null) throw new OwnXMLParseException("Unexcepted value outside of root tag: "+preValue);
		String rootName = name;
		
		if (rootTag!=null && !rootTag.getTagName().equals(rootName)) throw new OwnXMLParseException("Unexcepted root name ("+rootName+"), instead of <"+rootTag.getTagName()+">.");
		TagBase tag;
		// A self-closing root has no content; without a template it becomes an empty TagString.
		if (shortEmptyForm) tag = (rootTag==null ? new TagString("") : null);
		else tag = getNextTag(rootName, rootTag==null ? null : rootTag.getContent(), convertNLinString);
		// After the root only whitespace may remain; any further tag or text raises an error.
		if (nextCharPosition>-1) {
			nextTagDetail(convertNLinString);
			if (name!=null) throw new OwnXMLParseException("Only one root tag is allowed. Unexcepted: "+name);		
			if (preValue!=null) throw new OwnXMLParseException("Unexcepted value outside of root tag: "+preValue);
		}
		
		if (rootTag==null)
			return new TagRoot(rootName, tag, header, extraParam);
		
		rootTag.setExtraParam(extraParam);
		rootTag.setHeader(header);
		return rootTag;
	}
	
	/**
	 * Reads the children of tagName until its closing tag. Without a template, text-only content
	 * becomes a TagString and child tags become a TagComplex, with any text between them stored as
	 * unnamed TagStrings. With a TagComplex template, each child is parsed into the type that
	 * getNewTagClass supplies. Error code 2 from that lookup lets an unknown child be parsed
	 * generically.
	 */
	private TagBase getNextTag(String tagName, TagBase tag, boolean convertNLinString) throws OwnXMLParseException {
		TagComplex tagList = new TagComplex();
		
		while (true) {
			nextTagDetail(convertNLinString);
			if (nextCharPosition<0)
				throw new OwnXMLParseException("There is no close tag for <"+name+"> near '"+near(nextCharPosition)+"'");
			if (preValue!=null && tag!=null && tag instanceof TagComplex)
				throw new OwnXMLParseException("Unexpected value ("+preValue+") near '"+near(nextCharPosition)+"'");

			// On the close tag of text-only content, a template TagString receives the text and
			// then wellFilledValidation runs.
			if (endTag) {
				if (!tagName.equals(name)) throw new OwnXMLParseException("There is no close tag for <"+tagName+"> near '"+near(nextCharPosition)+"'");
				else if (tagList.size()==0) {
					if (tag==null) return new TagString(preValue==null ? "" : preValue);
					else if (tag instanceof TagString) ((TagString)tag).setValue(preValue==null ? "" : preValue); 
					tag.wellFilledValidation();
				} else {
					if (preValue!=null && preValue.trim().length()>0) tagList.add(null, new TagString(preValue.trim()));
					if (tag==null) tag=tagList; 
				}
				break;
			}
			
			if (preValue!=null && preValue.trim().length()>0) tagList.add(null, new TagString(preValue.trim()));
			if (tag==null) tagList.add(name, (shortEmptyForm ? new TagString("") : getNextTag(name, null, convertNLinString)));
			else if (tag instanceof TagString) {
				throw new OwnXMLParseException("Unexpected tag in string value: <"+name+"> near '"+near(nextCharPosition)+"'");
			} else {
				TagComplex complexTag = (TagComplex)tag;
				TagBase newTag = null;
				try {
					newTag = complexTag.getNewTagClass(name);
				} catch (OwnXMLParseException e) {
					// 2-es hibakod eseten az uj tag null marad
					if (2 != e.getErrorCode()) throw e;
				}
				if (shortEmptyForm) complexTag.add(name, newTag);
				else complexTag.add(name, getNextTag(name, newTag, convertNLinString));
			}
		}		
		return tag;
	}
	
	/**
	 * Returns the trimmed input line holding the character just before index, so messages show the
	 * line of the tag just consumed.
	 */
	private String near(int index) {
		int i = index;
		if (i>0) i--;
		int p1 = input.lastIndexOf('\n', i);
		if (p1<0) p1=0; else p1++;
		int p2 = input.indexOf('\n', index);
		if (p2<0) return input.substring(p1).trim();
		else return input.substring(p1, p2).trim();
	}
	
	private void nextTagDetail(boolean convertNLinString) throws OwnXMLParseException {
		name = null;
		preValue = null;
		shortEmptyForm = false;
		endTag = false;
		// Both signs are searched from the same position. A '>' before the next '<', or a second
		// '<' before the '>', means a broken tag.
		int p1 = input.indexOf('<', nextCharPosition);
		int p2 = input.indexOf('>', nextCharPosition);

		if (p1<0 && p2<0) {
			preValue = input.substring(nextCharPosition).trim();
			if (preValue.length()==0) preValue=null; 
			nextCharPosition = -1;
			return;
		} else if (p1<0 || p2<0) {
			throw new OwnXMLParseException("There is no tag sign (<>) near '"+near(nextCharPosition)+"'");
		}
		if (p2<p1) {
			throw new OwnXMLParseException("Unexpected tag close sign (>) near '"+near(nextCharPosition)+"'");
		}
		int p4 = input.indexOf('<', p1+1);
		if (p4>-1 && p4<p2) throw new OwnXMLParseException("Syntax error, wrong tag name: "+input.substring(p1, p2+1));
		
		String tmp = input.substring(nextCharPosition, p1);
		// With convertNLinString set, the text is trimmed before conversion.
		preValue = TagString.convertNLToLoad(convertNLinString ? tmp.trim() : tmp);
		if (preValue.length()==0) preValue=null;
		name = input.substring(p1+1, p2).trim();
		if (name.startsWith("/")) {
			endTag=true;
			name = name.substring(1).trim();
		}
		// For example, "<a/>" gives name "a" with shortEmptyForm set, while "</a/>" is rejected.
		if (name.endsWith("/")) {
			if (endTag) throw new OwnXMLParseException("Syntax error, wrong tag name: "+input.substring(p1, p2+1));
			shortEmptyForm = true;
			name = name.substring(0, name.length()-1).trim();
		}
		if (name.length()==0) throw new OwnXMLParseException("Empty tag name near '"+near(nextCharPosition)+"'");
		nextCharPosition = p2+1;
	}
	
}
