/*
 * Lays out a table of child descriptors with one child widget per cell, and rebuilds an
 * ActionTableData from those widgets' values. One column gives a vertical FlowPanel; any other
 * count gives a Grid. createWidget sets exactly one of grid and listPanel, and getValue chooses
 * its path by which one is non-null.
 */
package com.calretro.pacs.evo.client.list.popup;

import com.calretro.pacs.modules.gwt.descriptors.actionconf.ActionTableData;
import com.calretro.pacs.modules.gwt.descriptors.actionconf.BaseActionData;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.List;

public class ActionWidgetTable extends ActionWidget<ActionTableData> {



    private Grid grid;
    private FlowPanel listPanel;



    @SuppressWarnings("unchecked")
    public ActionWidgetTable(ActionTableData actionData, Label warningLine) {
        super(actionData, warningLine);
    } // constructor



    @Override
    protected Widget createWidget(ActionTableData actionData, Label warningLine) {
        List<BaseActionData[]> list = actionData.getTable();
        BaseActionData[] rowData = null;
        int colNum = actionData.getColNum();
        if (colNum == 1) {
            listPanel = new FlowPanel();
        }
        else {
            // A null table still gets a one-row grid, while an empty list gives zero rows.
            grid = new Grid(list == null ? 1 : list.size(), colNum);
        }
        if (list != null) {
            for (int row=0; row<list.size(); row++) {
                // Null rows leave their grid row empty and add nothing in list mode. Extra entries
                // beyond colNum are ignored and short rows leave trailing cells empty; with colNum
                // 3, a two-element row fills two cells.
                if ((rowData = list.get(row)) != null) {
                    if (colNum == 1) {
                        if (rowData.length > 0) {
                            listPanel.add(getWidget(rowData[0], warningLine));
                        }
                    }
                    else {
                        for (int col=0; col<colNum && col<rowData.length; col++) {
                            grid.setWidget(row, col, getWidget(rowData[col], warningLine));
                        }                        
                    }
                }
            }
        }
        Widget ret = colNum == 1 ? listPanel : grid; 
        ret.setStyleName("Table");
        return ret;
    } // createWidget



    /**
     * Grid mode returns every row with colNum entries, with empty or non-ActionWidget cells as
     * null. List mode yields one single-element row per child, so rows dropped while building do
     * not come back. colNum stays 1 when there is no grid.
     */
    @SuppressWarnings({ "unchecked" })
    @Override
    public ActionTableData getValue() {
        List<BaseActionData[]> list = new ArrayList<BaseActionData[]>();
        Widget widget;
        int colNum = 1;
        if (grid != null) {
            colNum = grid.getColumnCount();
            int rowNum = grid.getRowCount();            
            for (int row=0; row<rowNum; row++) {
                BaseActionData[] actionList = new BaseActionData[colNum];
                for (int col=0; col<colNum; col++) {
                    widget = grid.getWidget(row, col);
                    if (widget instanceof ActionWidget) {
                        actionList[col] = ((ActionWidget<BaseActionData>) widget).getValue();
                    }
                }
                list.add(actionList);        
            }
        }
        else if (listPanel != null) {
            for (int i=0; i<listPanel.getWidgetCount(); i++) {
                widget = listPanel.getWidget(i);
                if (widget instanceof ActionWidget) {
                    list.add(new BaseActionData[] {((ActionWidget<BaseActionData>) widget).getValue()});
                }
            }
        }
        ActionTableData table = new ActionTableData(getName(), colNum);
        table.setTable(list);
        return table;
    } // getValue



}
