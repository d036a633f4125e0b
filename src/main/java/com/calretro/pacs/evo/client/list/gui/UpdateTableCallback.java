/*
 * Applies a polled worklist answer to the rows of the table shown in a base panel, matching rows
 * by the column named in the row id. On each answer it copies the current row map and finds where
 * the row-id column sits in the answer's column order. Every row whose id appears in the answer
 * data is re-enabled and refreshed, and every row left over in the copy is disabled. The message
 * handle reported for the request is stored on the table window. Polling goes on only while the
 * app's current place is a list place that asks for polling and the inherited check also agrees.
 */
package com.calretro.pacs.evo.client.list.gui;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.app.place.ListPlace;
import com.calretro.pacs.evo.client.list.gui.box.TableRow;
import com.calretro.pacs.evo.client.piros.PirosCallback;
import com.calretro.pacs.modules.gwt.debug.client.Debug;
import com.calretro.pacs.modules.gwt.descriptors.list.TableRecord;
import com.calretro.pacs.services.hermes.client.descriptors.HermesAnswer;
import com.calretro.pacs.services.hermes.client.descriptors.UpdateWorklistObjectsMessage;
import com.google.gwt.place.shared.Place;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UpdateTableCallback extends PirosCallback {

	protected int m_repeat;
	protected BasePanel m_basepanel;
	/**
	 * Column id whose value in each answer row is used as the key into the table window's row map.
	 */
	protected String m_rowid;
	protected App m_app;

	
	public UpdateTableCallback(App app, BasePanel basepanel, int repeat, String rowid) {
		super(repeat);
		
		m_repeat = repeat;
		m_basepanel = basepanel;
		m_rowid = rowid;
		m_app = app;
	
	}
	
	@Override
	public void onFailure(HermesAnswer answer) {
		Debug.error("devuser: hermes log refresh message failed");
	}

	@Override
	public void onAnswerReceived(HermesAnswer answer) {
		Debug.console("devuser: hermes log refresh message arrived BUU-2");
		TableRecord result = ((UpdateWorklistObjectsMessage) answer.getMessage()).getResult();
		if(result == null) {
			Debug.error("TableWindow(refresh)/onSuccess - result is null!!!");
			return;
		}

		if(result.getData() == null) {
			Debug.error("TableWindow(refresh)/onSuccess - result.data is null!!!");
			return;
		}

		// Working on a copy leaves the window's own map unchanged, and whatever is still in the
		// copy after the loop is the set of rows that are absent from the answer.
		Map<String, TableRow> rows = new HashMap<String, TableRow>(m_basepanel.getTableWindow().getRows());

		int numRowIDInResult = result.getColIdOrder().getIndex(m_rowid);
		// When the index is -1 the column is treated as missing, and then no row is updated or
		// disabled.
		if(numRowIDInResult == -1) {
			Debug.error("TableWindow(refresh)/onSuccess - rowid not found in result");
		}else{

			for(List<String> row: result.getData()) {
				String rowId = row.get(numRowIDInResult);

				// Ids in the answer that have no shown row are skipped. If an id repeats, only its
				// first occurrence finds the row, because the entry is removed from the copy.
				TableRow tableRow = rows.remove(rowId);
				if(tableRow == null) {
					continue;
				}

				tableRow.setDisabled(false);
				tableRow.updateRow(row, result.getColIdOrder());
			}

			// rows missing from the result are disabled
			for(TableRow row: rows.values()) {
				row.setDisabled(true);
			}

		}

	}
	
	
	@Override
	public void onHandleAvailable(String messageId) {
		m_basepanel.getTableWindow().setRefreshHandle(messageId);
	}
	
	
	/**
	 * Polls only while the current place is a list place that wants polling.
	 */
	@Override
	public boolean shouldPoll() {

		Place place = m_app.getWhere();
		if(!(place instanceof ListPlace)) {
			return false;
		}

		return super.shouldPoll() && ((ListPlace)place).isShouldPoll();
	}
}
