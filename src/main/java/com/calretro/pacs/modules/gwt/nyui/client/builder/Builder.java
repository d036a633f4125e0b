/*
 * Static factory methods that start each fluent builder in this package. The caller chains setters
 * on the returned builder and ends with build(), which creates the GWT widget, or a plain string
 * in the case of HtmlCode. Each method only constructs a new builder from its arguments, so
 * separate calls share no state.
 */
package com.calretro.pacs.modules.gwt.nyui.client.builder;

import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;

import java.util.Collection;

public class Builder {
	public static FlowPanelBuilder FlowPanel() {
		return new FlowPanelBuilder();
	}

	public static ScrollPanelBuilder ScrollPanel() {
		return new ScrollPanelBuilder();
	}

	public static LabelBuilder Label(String text) {
		return new LabelBuilder(text);
	}
	
	public static ProgressBarBuilder ProgressBar() {
		return new ProgressBarBuilder();
	}

	public static FrameBuilder Frame(String url) {
		return new FrameBuilder(url);
	}

	public static <T> ObjectListTableBuilder<T> ObjectListTable(Collection<T> data) {
		return new ObjectListTableBuilder<T>(data);
	}

	/**
	 * Unlike the other factories, this one is named after the builder class. The cssClassId
	 * becomes the prefix of the per-column header classes.
	 */
	public static <T> ScrollableObjectListTableBuilder<T> ScrollableObjectListTableBuilder(Collection<T> data, String cssClassId) {
		return new ScrollableObjectListTableBuilder<T>(data, cssClassId);
	}

	public static ImageButtonBuilder ImageButton(ImageButtonType buttonType, String title) {
		return new ImageButtonBuilder(buttonType, title);
	}

	public static ImageButtonConfirmationBuilder ImageButtonConfirmation(ImageButtonType buttonType, String hoverText) {
		return new ImageButtonConfirmationBuilder(buttonType, hoverText);
	}

	/**
	 * The HTML string will be stripped of any bad HTML.
	 */
	public static HTMLBuilder safeHTML(String html) {
		return new HTMLBuilder(html, true);
	}

	/**
	 * The HTML string is taken as it is; the caller makes it safe.
	 */
	public static HTMLBuilder HTML(String html) {
		return new HTMLBuilder(html, false);
	}

	public static TextBoxBuilder TextBox() {
		return new TextBoxBuilder();
	}

	public static ImageButtonToggleBuilder ImageButtonToggle(ImageButtonType buttonType, String title) {
		return new ImageButtonToggleBuilder(buttonType, title);
	}

	/**
	 * The column count is fixed here. The number of rows comes from how many row() calls are made
	 * before build().
	 */
	public static GridBuilder Grid(int columns) {
		return new GridBuilder(columns);
	}

	/**
	 * itemType only lets the compiler infer T, for example DropDown(String.class) gives a
	 * DropDownBuilder<String>. Its value is not passed on.
	 */
	public static <T> DropDownBuilder<T> DropDown(Class<T> itemType) {
		return new DropDownBuilder<T>();
	}

	/**
	 * Builds a self-closing HTML tag as a plain string.
	 */
	public static HtmlCodeBuilder HtmlCode(String tagName) {
		// Returns a builder of a string, not of a widget, so it does not take the WidgetBuilder
		// style and size options.
		return new HtmlCodeBuilder(tagName);
	}
}
