package com.calretro.pacs.evo.client.forms;

import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/**
 * A list of records, one record widget each, with a button that adds a new record. A record
 * widget removes itself from the list (removeFromParent) when its record is deleted.
 *
 * @param <W> the record widget
 * @param <D> a record's data
 * @param <S> the static data (e.g. choice lists) every record widget needs
 */
public class MultiRecordWidget<W extends Widget & setGetDataWidget, D, S> extends Composite {

	private final Supplier<W> recordFactory;
	private final FlowPanel records = new FlowPanel();
	private S staticData;

	public MultiRecordWidget(Supplier<W> recordFactory) {
		this.recordFactory = recordFactory;
		FlowPanel base = new FlowPanel();
		base.setStyleName("MultiRecordWidget");
		base.add(records);
		ImageButton addButton = new ImageButton(ImageButtonType.PLUS, Messages.INSTANCE.DOCTYPEEDIT_ADDNEWRECORD());
		addButton.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				addRecord(null);
			}
		});
		base.add(addButton);
		initWidget(base);
	}

	/**
	 * Static data handed to every record widget, before its data.
	 */
	public void setStaticData(S staticData) {
		this.staticData = staticData;
		for (W w : getWidgets()) {
			w.setStaticData(staticData, false);
		}
	}

	/**
	 * Replaces the records with one record widget per data element; null means none.
	 */
	public void setData(D[] data) {
		records.clear();
		if (data != null) {
			for (D d : data) {
				addRecord(d);
			}
		}
	}

	private void addRecord(D data) {
		W w = recordFactory.get();
		w.setStaticData(staticData, data == null);
		if (data != null) {
			w.setData(data);
		}
		records.add(w);
	}

	/**
	 * The data of the records now in the list.
	 */
	@SuppressWarnings("unchecked")
	public List<D> getData() {
		List<D> ret = new ArrayList<D>();
		for (W w : getWidgets()) {
			ret.add((D) w.getData());
		}
		return ret;
	}

	/**
	 * The record widgets now in the list.
	 */
	@SuppressWarnings("unchecked")
	public List<W> getWidgets() {
		List<W> ret = new ArrayList<W>();
		for (int i = 0; i < records.getWidgetCount(); i++) {
			ret.add((W) records.getWidget(i));
		}
		return ret;
	}
}
