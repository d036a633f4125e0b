package com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse;

import java.io.Serializable;

/**
 * Tag nev es tag objektum parosa.
 */
public class NameTagPair implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Both values are fixed at construction; there are no setters.
	 */
	private String name;
	private TagBase tag;
	
	/**
	 * LEIRAS : constructor.
	 * @param name in param.
	 * @param tag in param.
	 */
	public NameTagPair(String name, TagBase tag) {
		this.name = name;
		this.tag = tag;
	}
	
	/**
	 * LEIRAS : Tag nev lekerdezes.
	 * @return String.
	 */
	public String getName() {
		return name;
	}
	/**
	 * LEIRAS : Tag lekerdezes.
	 * @return TagBase.
	 */
	public TagBase getTag() {
		return tag;
	}

}
