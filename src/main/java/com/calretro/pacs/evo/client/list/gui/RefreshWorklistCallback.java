/*
 * Keeps a displayed worklist table in step with the server by polling, extending PirosCallback.
 * onPoll fills each outgoing RefreshWorklistMessage with the panel's last list and list
 * parameters. onAnswerReceived merges the returned rows into the TableWindow by SYUI, then
 * reorders them to match the result. The top panel's refresh indicator is switched on in onPoll
 * and switched off on every exit of onAnswerReceived, in onFailure, and when shouldCallback
 * returns false.
 */
package com.calretro.pacs.evo.client.list.gui;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.app.place.ListPlace;
import com.calretro.pacs.evo.client.list.gui.box.TableRow;
import com.calretro.pacs.evo.client.list.gui.box.prelude.PatientFolderPanel;
import com.calretro.pacs.evo.client.list.gui.box.prelude.RowDetailPanel;
import com.calretro.pacs.evo.client.list.gui.tab.TabWidget;
import com.calretro.pacs.evo.client.list.gui.viewer.ReportViewer;
import com.calretro.pacs.evo.client.piros.PirosCallback;
import com.calretro.pacs.modules.gwt.datastructure.list.SimpleEntry;
import com.calretro.pacs.modules.gwt.debug.client.Debug;
import com.calretro.pacs.modules.gwt.descriptors.list.ListType;
import com.calretro.pacs.modules.gwt.descriptors.list.ListUpdateType;
import com.calretro.pacs.modules.gwt.descriptors.list.TableRecord;
import com.calretro.pacs.modules.gwt.descriptors.list.params.WorkListParams;
import com.calretro.pacs.services.hermes.client.descriptors.HermesAnswer;
import com.calretro.pacs.services.hermes.client.descriptors.HermesMessage;
import com.calretro.pacs.services.hermes.client.descriptors.RefreshWorklistMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RefreshWorklistCallback extends PirosCallback {
	private BasePanel basePanel;
	private App app;
	private TabWidget tab;
	
	public RefreshWorklistCallback(App app, TabWidget tab, BasePanel basePanel) {
		this(app, tab, basePanel, false);
	}
	
	public RefreshWorklistCallback(App app, TabWidget tab, BasePanel basePanel, boolean noRefresh) {
		// The period passed to the superclass is the automatic worklist setting times 60, so a
		// setting of 5 passes 300; with noRefresh it passes 0.
		super(noRefresh ? 0 : app.getSettings().getAutomaticWLperiod() * 60);
		this.basePanel = basePanel;
		this.app = app;
		this.tab = tab;
	}
	
	@Override
	public void onPoll(HermesMessage message) {
		basePanel.getTopPanel().setRefreshState(true);
		if (message instanceof RefreshWorklistMessage) {
			((RefreshWorklistMessage)message).setListElem(tab.getBasePanel().getLastList());
			// A new WorkListParams is built from the panel's params, and only that new object is
			// set to FULL_UPDATE before it goes into the message.
			WorkListParams wlParams = new WorkListParams((WorkListParams)tab.getBasePanel().getListParams());
			wlParams.setListUpdateType(ListUpdateType.FULL_UPDATE);
			((RefreshWorklistMessage) message).setListParams(wlParams);
		}
	}
	
	@Override
	public boolean shouldCallback() {
		Debug.console("RefreshWorklist shouldcallback");
		// When the superclass declines the callback, the indicator turned on in onPoll is cleared
		// here.
		boolean sc = super.shouldCallback();
		if (sc == false) {
			basePanel.getTopPanel().setRefreshState(false);
		}
		return sc;
	}

	@Override
	public boolean shouldPoll() {
		boolean should = super.shouldPoll();
		// Polling also requires the app to be at a worklist ListPlace, the tab to be visible or
		// selected, a table window to exist and polling not to be disabled.
		boolean navCondition = app.getWhere() instanceof ListPlace && ((ListPlace) app.getWhere()).getType().equals(ListType.WORKLIST);
		return (tab.isTotalVisible() || tab.isSelected()) && should && navCondition && basePanel.getTableWindow() != null && !basePanel.isPollingDisabled();
	}

	@Override
	public void onAnswerReceived(HermesAnswer answer) {
		// Each early exit below clears the indicator and leaves the table untouched: no window,
		// edit mode, or a result or data that is null.
		TableWindow window = basePanel.getTableWindow();
		if (window == null) {
			basePanel.getTopPanel().setRefreshState(false);
			return;
		}
		if (basePanel.isEditMode()) {
			basePanel.getTopPanel().setRefreshState(false);
			return;
		}
		TableRecord result = ((RefreshWorklistMessage)answer.getMessage()).getResult();
		if (result == null) {
			basePanel.getTopPanel().setRefreshState(false);
			return;
		}
		if (result.getData() == null) {
			basePanel.getTopPanel().setRefreshState(false);
			return;
		}

		// column index of the SYUI in the result rows
		int numSyuiInResult = result.getColIdOrder().getIndex("SYUI");
		//we store the indexes because the rows are reordered later
		Map<String, SimpleEntry<Integer, List<String>>> resultBySyui = new HashMap<String, SimpleEntry<Integer, List<String>>>();
		// Rows are keyed by SYUI with their result position; if two rows share a SYUI, the later
		// one wins.
		for (int i = 0; i < result.getData().size(); i++) {
			resultBySyui.put(result.getData().get(i).get(numSyuiInResult), new SimpleEntry<Integer, List<String>>(i, result.getData().get(i)));
		}
		List<TableRow> rowsToRemove = new ArrayList<TableRow>();
		// Pass one: update displayed rows that are still in the result, and remove their keys so
		// the map ends up holding only new rows.
		for (Map.Entry<String, TableRow> entry : window.getRows().entrySet()) {
			TableRow row = entry.getValue();
			String syui = entry.getKey();
			if (resultBySyui.containsKey(syui)) {
				List<String> text = resultBySyui.get(syui).getValue();
				row.updateRow(text, result.getColIdOrder());
				resultBySyui.remove(syui);
			} else {
				//this row is no longer in the result
				rowsToRemove.add(row);
			}
		}
		//remove the rows that are no longer in the result
		for (TableRow row : rowsToRemove) {
			// Collapsing happens after the loop so the rows map is not changed while it is being
			// iterated.
			window.collapseRow(row);
		}
		//new rows are inserted at their index in the result
		for (Map.Entry<String, SimpleEntry<Integer, List<String>>> entry : resultBySyui.entrySet()) {
			// The stored key is the row's index in the result, so a new row that was fourth in the
			// result is added at index 3.
			window.addRow(entry.getValue().getValue(), result.getColIdOrder(), entry.getValue().getKey());
		}
		// we have to match the new results to the displayed rows again and move them to the correct index
		resultBySyui.clear();
		// The map was drained in pass one, so it is rebuilt to give every result row its target
		// index.
		for (int i = 0; i < result.getData().size(); i++) {
			resultBySyui.put(result.getData().get(i).get(numSyuiInResult), new SimpleEntry<Integer, List<String>>(i, result.getData().get(i)));
		}
		for (Map.Entry<String, TableRow> entry : window.getRows().entrySet()) {
			TableRow row = entry.getValue();
			String syui = entry.getKey();
			if (resultBySyui.containsKey(syui)) {
				int placeInResult = resultBySyui.get(syui).getKey();
				// A position of -1 means the row is not in the window's order, and the row is
				// skipped.
				int placeOnWL = window.getRowIndex(row);
				boolean rowCannotBeMoved = false;
				RowDetailPanel detail = row.getDetailPanel();
				// A row whose open detail panel is a PatientFolderPanel currently showing a
				// ReportViewer keeps its place.
				if (detail != null && detail.isOpen() && (detail instanceof PatientFolderPanel && ((PatientFolderPanel)detail).getLastViewer() instanceof ReportViewer)) {
					rowCannotBeMoved = true;
				}
				if (placeOnWL != -1 &&
						placeOnWL != placeInResult && 
						rowCannotBeMoved == false) {
					// For example, a row at position 5 whose result index is 2 is moved to 2.
					window.moveRowTo(row, placeInResult);
				}
			}
		}
		// The total comes from allSize, not from the number of rows in the data.
		basePanel.setTotal(result.allSize);
		basePanel.getTopPanel().setRefreshState(false);
		//refresh tooltip on who mark
		basePanel.getWhoomPopup().refresh();
	}

	@Override
	public void onHandleAvailable(String handle) {
		// The polling handle is stored on the panel.
		basePanel.setRefreshHandle(handle);
	}

	@Override
	public void onFailure(HermesAnswer answer) {
		basePanel.getTopPanel().setRefreshState(false);
	}
}
