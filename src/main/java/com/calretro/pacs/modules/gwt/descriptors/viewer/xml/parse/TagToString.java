/*
 * Renders a tag tree as a compact debugging string: R{name:...} for a root, S{value} for a string,
 * C or CM{id:[name:child,...]} for a complex tag, NULL for a missing tag and the class name for
 * anything else.
 */
package com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse;

import java.util.ArrayList;
import java.util.List;

public class TagToString {
	
	public static String tagToString(TagBase tag, String tagName) {
		String code;
		if(tag == null) {
			return "NULL";
		}
		else if(tag instanceof TagComplex) {
			TagComplex tagComplex = (TagComplex) tag;
			List<NameTagPair> pairList = tagComplex.getAllList();
			List<String> pairStringList = new ArrayList<String>();
			if(pairList != null) {
				for(NameTagPair pair : pairList) {
					pairStringList.add(pair.getName() + ":" + tagToString(pair.getTag(), tagName));
				}
			}
			// M is added when the complex tag reports tagName as multi. A root renders its content
			// with a null tagName, so no complex tag inside a root gets M.
			code = "C" + ((tagName != null && tagComplex.isMulti(tagName)) ? "M" : "");
			return code + "{" + tagComplex.getIdNameForRecord() + ":[" + 
					String.join(",", pairStringList.toArray(new String[] {})) + "]}";
		}
		else if(tag instanceof TagString) {
			TagString tagString = (TagString) tag;
			return "S{" + tagString.getValue() + "}";
		}
		else if(tag instanceof TagRoot) {
			TagRoot tagRoot = (TagRoot) tag;
			return "R{" + tagRoot.getTagName() + ":" + tagToString(tagRoot.getContent(), null) + "}";
		}
		else {
			return tag.getClass().toString();
		}
	}
}
