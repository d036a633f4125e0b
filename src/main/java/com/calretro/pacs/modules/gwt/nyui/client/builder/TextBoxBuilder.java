/*
 * Creates the project's TextBox. It uses the constructor that takes an empty-state text only when
 * emptyText() was given, then applies the shared settings, then sets the initial text if one was
 * given.
 */
package com.calretro.pacs.modules.gwt.nyui.client.builder;

import com.calretro.pacs.modules.gwt.nyui.client.textbox.TextBox;

public class TextBoxBuilder extends WidgetBuilder<TextBoxBuilder> {
	private String empty;
	private String text;

	public TextBoxBuilder emptyText(String empty) {
		this.empty = empty;
		return this;
	}

	public TextBoxBuilder text(String text) {
		this.text = text;
		return this;
	}

	public TextBox build() {
		TextBox t;
		if (null == empty) {
			t = new TextBox();
		}
		else {
			t = new TextBox(empty);
		}

		apply(t);

		// The text is set after apply(), and only when it is non-null. Otherwise the box keeps its
		// constructed content.
		if (null != text) {
			t.setText(text);
		}
		
		return t;
	}
}
