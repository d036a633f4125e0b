/*
 * Builds a self-closing tag string in a single StringBuilder. The constructor writes the opening,
 * each attrib() appends one name="value" pair with the value inserted as given, and build() closes
 * the tag.
 */
package com.calretro.pacs.modules.gwt.nyui.client.builder;

public class HtmlCodeBuilder {
	private final StringBuilder builder = new StringBuilder();

	public HtmlCodeBuilder(String tagName) {
		this.builder.append("<" + tagName);
	}

	public HtmlCodeBuilder attrib(String attribName, String value) {
		this.builder.append(" " + attribName + "=\"" + value + "\"");
		return this;
	}

	public String build() {
		// Every call appends another " />", so build() is meant to be called once. For example,
		// HtmlCode("img").attrib("src", "a.png").build() gives <img src="a.png" />.
		this.builder.append(" />");
		return this.builder.toString();
	}
}
