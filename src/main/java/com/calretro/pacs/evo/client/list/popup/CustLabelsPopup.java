/*
 * Hosts three customize-labels views in one popup and shows one of them at a time, chosen by
 * ViewStateEnum. The constructor creates every view and adds each one hidden. init shows the list
 * view. changeView hides the current view, switches the state, then shows and loads the new view.
 * A view reports back through onActualViewLoadSuccess, which hides the confirm button and sets
 * whether cancel is enabled.
 */
package com.calretro.pacs.evo.client.list.popup;

import com.calretro.pacs.evo.client.list.gui.BasePopup;
import com.calretro.pacs.evo.client.pages.settings.customizelabels.CustLabelsAddCalcView;
import com.calretro.pacs.evo.client.pages.settings.customizelabels.CustLabelsBaseView;
import com.calretro.pacs.evo.client.pages.settings.customizelabels.CustLabelsEditDicomView;
import com.calretro.pacs.evo.client.pages.settings.customizelabels.CustLabelsListView;

import java.util.EnumMap;

public class CustLabelsPopup extends BasePopup {

	/**
	 * Holds one view per state, filled in the constructor; getActualView looks up the current
	 * state here.
	 */
	private EnumMap<ViewStateEnum, CustLabelsBaseView> viewMap = new EnumMap<ViewStateEnum, CustLabelsBaseView>(
			ViewStateEnum.class);

	public enum ViewStateEnum {
		LIST, EDITDICOM, ADDCALC;
	}

	private ViewStateEnum viewState;

	public CustLabelsPopup() {
		viewMap.put(ViewStateEnum.LIST, new CustLabelsListView(this));
		viewMap.put(ViewStateEnum.EDITDICOM, new CustLabelsEditDicomView(this));
		viewMap.put(ViewStateEnum.ADDCALC, new CustLabelsAddCalcView(this));
		for (CustLabelsBaseView view : viewMap.values()) {
			add(view);
			view.setVisible(false);
		}

		// The popup starts as not loaded; no view is loaded until changeView is called.
		loadCompleted = false;
	}

	@Override
	public void init() {
		changeView(ViewStateEnum.LIST, null, null);
	}

	@Override
	public String getTitleText() {
		// The title follows the current view. Before init, viewState is null, EnumMap.get returns
		// null and this throws NullPointerException.
		return getActualView().getTitleText();
	}

	private CustLabelsBaseView getActualView() {
		return viewMap.get(viewState);
	}

	public void changeView(CustLabelsPopup.ViewStateEnum newState, String selectedTableSqlName, String colId) {
		changeView(newState, selectedTableSqlName, colId, null);
	}

	public void changeView(CustLabelsPopup.ViewStateEnum newState, String selectedTableSqlName, String colId, String label) {
		// The null check lets the first call, from init, and a switch to a null state run without
		// touching a missing view.
		if (viewState != null) {
			getActualView().setVisible(false);
		}
		viewState = newState;

		if (viewState != null) {
			getActualView().setVisible(true);
			// The arguments pass through to the view; from init the table name, column id and
			// label are all null.
			getActualView().load(selectedTableSqlName, colId, label);
		}
	}

	public void onActualViewLoadSuccess(boolean cancelEnabled) {
		callbackSuccess(true);
		confirmButton.setVisible(false);
		cancelButton.setEnabled(cancelEnabled);
	}
}
