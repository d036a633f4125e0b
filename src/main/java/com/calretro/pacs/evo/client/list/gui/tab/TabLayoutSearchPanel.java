package com.calretro.pacs.evo.client.list.gui.tab;

import com.google.gwt.dom.client.Style;
import com.google.gwt.user.client.ui.DockPanel;
import com.google.gwt.user.client.ui.LayoutPanel;
import com.google.gwt.user.client.ui.TabLayoutPanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab panel whose tab bar also holds widgets at its sides, e.g. the list header on the left and
 * the quick search on the right; the tabs run between them.
 */
public class TabLayoutSearchPanel extends TabLayoutPanel {

	/** Width of a widget beside the tabs, in EM. */
	private static final double SIDE_WIDTH_EM = 16;

	private final double barHeight;
	private final Style.Unit barUnit;
	private double westWidth = 0;
	private double eastWidth = 0;

	/** The tab widgets, in tab order. */
	protected final List<Widget> tabs = new ArrayList<Widget>();

	public TabLayoutSearchPanel(double barHeight, Style.Unit barUnit) {
		super(barHeight, barUnit);
		this.barHeight = barHeight;
		this.barUnit = barUnit;
	}

	/**
	 * Puts the widget into the tab bar, at its left (DockPanel.WEST) or right (any other side).
	 */
	public void addToTabUp(Widget widget, DockPanel.DockLayoutConstant side) {
		LayoutPanel panel = (LayoutPanel) super.getWidget();
		// The tab bar is the layout panel's first child, the tab contents its second.
		Widget tabBar = panel.getWidget(0);
		panel.add(widget);
		panel.setWidgetTopHeight(widget, 0, Style.Unit.PX, barHeight, barUnit);
		if (side == DockPanel.WEST) {
			panel.setWidgetLeftWidth(widget, westWidth, Style.Unit.EM, SIDE_WIDTH_EM, Style.Unit.EM);
			westWidth += SIDE_WIDTH_EM;
		} else {
			panel.setWidgetRightWidth(widget, eastWidth, Style.Unit.EM, SIDE_WIDTH_EM, Style.Unit.EM);
			eastWidth += SIDE_WIDTH_EM;
		}
		panel.setWidgetLeftRight(tabBar, westWidth, Style.Unit.EM, eastWidth, Style.Unit.EM);
		panel.forceLayout();
	}

	@Override
	public void insert(Widget child, Widget tab, int beforeIndex) {
		super.insert(child, tab, beforeIndex);
		tabs.add(beforeIndex, tab);
	}

	@Override
	public boolean remove(int index) {
		boolean removed = super.remove(index);
		if (removed) {
			tabs.remove(index);
		}
		return removed;
	}
}
