package com.calretro.pacs.evo.client.list.gui.box.jsonStruct;

import com.calretro.pacs.evo.client.list.gui.box.ColIdClassId;

/**
 * Leaf box for one column, with its position, its size animation state and its format values.
 */
public class JCell extends JBox {

	private int leftX;
	private int topY;
	private String colId;
	private String classId;
	private boolean dynamicWidth;

	// soft animation for sizes
	protected int widthFrom;
	protected int widthTo;
	protected int heightFrom;
	protected int heightTo;
	protected boolean dataLoaded;
	protected String widestText;
	protected String color;
	private String background;
	private String condColor;
	protected String textStyles;
	// Extra format, usable for format of externals
	private String extraFormat;
	// is value has changed, so needs refresh
	private boolean extraFormatHasChanged;
	
	/**
	 * Create single JCell, when top JBox is started.
	 * @param colId
	 */
	public JCell(ColIdClassId colIdClassId, String classId, String colId, boolean dynamic, boolean isLoaded) {
		// 19 is the default width, the same minimum that JUtil applies to loaded widths.
		this(null, 0, 0, colIdClassId, classId, colId, 19, 0, 0, dynamic, isLoaded);
	}

	/**
	 * Create jCell in jArray
	 * @param parent
	 * @param leftX
	 * @param topY
	 * @param colId
	 * @param width
	 * @param height
	 * @param style
	 * @param dynamic
	 */
	public JCell(JBox parent, int leftX, int topY, ColIdClassId colIdClassId, String classId, String colId, int width, int height, int style, boolean dynamic, boolean isLoaded) {
		super(parent, width, height, style);
		this.setColId(colId);
		if (classId != null) {
			this.setClassId(classId);
		} else {
			this.setClassId(colIdClassId != null ? colIdClassId.getClassId(colId) : classId);
		}
		this.setLeftX(leftX);
		this.setTopY(topY);
		this.setDynamicWidth(dynamic);
		this.setDataLoaded(isLoaded);
		this.setWidestText("");
	}

	public String getColId() {
		return colId;
	}

	public void setColId(String colId) {
		this.colId = colId;
		// Setting the column id also overwrites the class id, so the constructor sets the class id
		// after it.
		this.setClassId(colId);
	}

	public String getClassId() {
		return classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public int getLeftX() {
		return leftX;
	}

	public void setLeftX(int leftX) {
		this.leftX = leftX;
	}

	public int getTopY() {
		return topY;
	}

	public void setTopY(int topY) {
		this.topY = topY;
	}

	public boolean isDynamicWidth() {
		return dynamicWidth;
	}

	public void setDynamicWidth(boolean dynamicWidth) {
		this.dynamicWidth = dynamicWidth;
	}

	public boolean isDataLoaded() {
		return dataLoaded;
	}

	public void setDataLoaded(boolean dataLoaded) {
		this.dataLoaded = dataLoaded;
	}

	public String getWidestText() {
		return widestText;
	}

	public void setWidestText(String widestText) {
		this.widestText = widestText;
	}

	public int getWidthFrom() {
		return widthFrom;
	}

	public void setWidthFrom(int widthFrom) {
		this.widthFrom = widthFrom;
	}

	public int getWidthTo() {
		return widthTo;
	}

	public void setWidthTo(int widthTo) {
		this.widthTo = widthTo;
	}

	public int getHeightFrom() {
		return heightFrom;
	}

	public void setHeightFrom(int heightFrom) {
		this.heightFrom = heightFrom;
	}

	public int getHeightTo() {
		return heightTo;
	}

	public void setHeightTo(int heightTo) {
		this.heightTo = heightTo;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getTextStyles() {
		return textStyles;
	}

	public void setTextStyles(String textStyles) {
		this.textStyles = textStyles;
	}

	public String getExtraFormat() {
		return extraFormat;
	}

	public void setExtraFormat(String extraFormat) {
		this.extraFormat = extraFormat;
	}

	public boolean isExtraFormatHasChanged() {
		return extraFormatHasChanged;
	}

	public void setExtraFormatHasChanged(boolean extraFormatHasChanged) {
		this.extraFormatHasChanged = extraFormatHasChanged;
	}

	/**
	 * When only one sibling remains, the array is collapsed and that sibling takes the array's
	 * place in the grandparent. An array above that is not a JTopBox is assumed to be a JArray.
	 */
	public void drop() {
		if (getjParent() == null) {
			return;
		}
		JArray jArr = (JArray) getjParent();  // Row or Column

		// first delete details item
		jArr.delete(this);

		// And now, if last item remains, then replace title with item and delete title
		if (jArr.size() == 1) {
			if (jArr.getjParent() instanceof JTopBox) {
				((JTopBox) jArr.getjParent()).setFirst(jArr.get(0));
			} else {
				((JArray) jArr.getjParent()).change(jArr, jArr.get(0));
			}
		}
	}
	
	// toLeft - add to the left, else to right
	public void addToLeftRight(JCell newObj, boolean toLeft) {
		// left or right new obj
		int x = toLeft ? leftX : leftX + width + 2;

		// Under the top box or a column, a new row is built around this cell and the new one.
		// Inside a row, the new cell is simply inserted next to this one.
		if (getjParent() instanceof JTopBox) {
			((JTopBox) getjParent()).setFirst(new JRow(newObj, this, toLeft));

		} else if (getjParent() instanceof JCol) {
			((JCol) getjParent()).change(this, new JRow(newObj, this, toLeft));

		} else if (getjParent() instanceof JRow) {
			newObj.jParent = jParent; // move new obj to this row

			newObj.setLeftX(x);
			newObj.setTopY(topY);

			((JRow) getjParent()).insert(this, newObj, toLeft);
		}
	}

	// toTop - add to the top, else to bottom
	public void addToTopBottom(JCell newObj, boolean toTop) {
		// Top or bottom of new obj
		int y =  toTop ? topY : topY + height + 2;

		// Same as addToLeftRight, but a column is created, or extended when the parent is already
		// a column.
		if (getjParent() instanceof JTopBox) {
			((JTopBox) getjParent()).setFirst(new JCol(newObj, this, toTop));

		} else if (getjParent() instanceof JCol) {
			newObj.jParent = jParent; // move new obj to this column
			newObj.setLeftX(leftX);
			newObj.setTopY(y);

			((JCol) getjParent()).insert(this, newObj, toTop);

		} else if (getjParent() instanceof JRow) {
			((JRow) getjParent()).change(this, new JCol(newObj, this, toTop));
		}
	}

	// After,  in can be X coordinate for next element
	protected int getNextX(boolean toFirst) {
		return toFirst ? leftX : leftX + width + 2;
	}

	// After,  in can be Y coordinate for next element
	protected int getNextY(boolean toFirst) {
		return toFirst ? topY : topY + height + 2;
	}

	public boolean isOnlyCellInRow() {
		return jParent == null || jParent instanceof JTopBox;
	}

	/**
	 * progress runs from 0 to 1. A dimension is animated only when its from and to values differ.
	 * For example, from 100 to 200 at 0.5 gives 150.
	 */
	public void setSizeRate(double progress) {
		if (widthFrom != widthTo) {
			setWidth((int) (widthFrom + (widthTo - widthFrom) * progress));
		}
		if (heightFrom != heightTo) {
			setHeight((int) (heightFrom + (heightTo - heightFrom) * progress));
		}
	}

	/**
	 * Both values are zeroed afterwards, so later setSizeRate calls leave the final size alone.
	 */
	public void setSizeTo() {
		if (widthFrom != widthTo) {
			setWidth(widthTo);
			setWidthFrom(0);
			setWidthTo(0); // changed already
		}
		if (heightFrom != heightTo) {
			setHeight(heightTo);
			setHeightFrom(0);
			setHeightTo(0); // changed already
		}
	}

	public String getBackground() {
		return background;
	}

	public void setBackground(String background) {
		this.background = background;
	}

	public String getCondColor() {
		return condColor;
	}

	public void setCondColor(String condColor) {
		this.condColor = condColor;
	}

}
