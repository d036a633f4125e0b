/*
 * AreaGroup subtype that adds table settings to the inherited id: column count, column widths, row
 * heights, style class, background colour, border, padding and spacing, each a plain field with a
 * getter and a setter that do no checks.
 */
package com.calretro.pacs.modules.gwt.descriptors.layout;

public class LayoutTable extends AreaGroup {
	/**
	 * Stays 0 until set; the setter takes any long, including negative values.
	 */
	private long colCount;
	/**
	 * Kept as one string; nothing here parses it or checks it against colCount.
	 */
	private String columnWidths;
	private String rowHeights;
	private String styleClass;
	private String bgColor;
	private long border;
	private long padding;
	/**
	 * Border, padding and spacing stay 0 when only a constructor has run.
	 */
	private long spacing;
	
	public LayoutTable() {
		super();
	}

	public LayoutTable(String id) {
		super(id);
	}
	
	public long getColCount() {
		return colCount;
	}
	public void setColCount(long colCount) {
		this.colCount = colCount;
	}
	public String getColumnWidths() {
		return columnWidths;
	}
	public void setColumnWidths(String columnWidths) {
		this.columnWidths = columnWidths;
	}
	public String getRowHeights() {
		return rowHeights;
	}
	public void setRowHeights(String rowHeights) {
		this.rowHeights = rowHeights;
	}
	public String getStyleClass() {
		return styleClass;
	}
	public void setStyleClass(String styleClass) {
		this.styleClass = styleClass;
	}
	public String getBgColor() {
		return bgColor;
	}
	public void setBgColor(String bgColor) {
		this.bgColor = bgColor;
	}
	public long getBorder() {
		return border;
	}
	public void setBorder(long border) {
		this.border = border;
	}
	public long getPadding() {
		return padding;
	}
	public void setPadding(long padding) {
		this.padding = padding;
	}
	public long getSpacing() {
		return spacing;
	}
	public void setSpacing(long spacing) {
		this.spacing = spacing;
	}
}
