/*
 * Shows, under a table row, the orders grouped with that row. initContent returns a panel with a
 * header label and an empty grid, then asks the list service for the grouped orders using the
 * row's PSYU value. The response fills the grid with a header row of field names, then one row per
 * order with a selection checkbox and six display values. Each checkbox is also registered with
 * the base panel's popup handlers. Content readiness is signalled only after a successful
 * response.
 */
package com.calretro.pacs.evo.client.list.gui.box.prelude;

import com.calretro.pacs.evo.client.ListServiceAsync;
import com.calretro.pacs.evo.client.eptypes.EPType;
import com.calretro.pacs.evo.client.list.GroupOrderDetailCheckBox;
import com.calretro.pacs.evo.client.list.gui.BasePanel;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.modules.gwt.datastructure.coord.Coord;
import com.calretro.pacs.modules.gwt.descriptors.list.FieldRecord;
import com.calretro.pacs.modules.gwt.descriptors.list.Order;
import com.calretro.pacs.modules.gwt.descriptors.list.ResultElem;
import com.calretro.pacs.modules.gwt.descriptors.list.params.GroupOrdersListParams;
import com.calretro.pacs.modules.gwt.nyui.client.waitpanel.WaitPanel;
import com.calretro.pacs.modules.gwt.session.BrowserInfo;
import com.google.gwt.event.dom.client.MouseUpEvent;
import com.google.gwt.event.dom.client.MouseUpHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

import java.util.List;
import java.util.Map;

public class GroupOrdersDetailPanel extends RowDetailPanel {

	private FlowPanel base;
	private FlowPanel details;
	private WaitPanel waitPanel = new WaitPanel(new Coord(100, 40));
	private GroupOrdersListParams listParams;

	private final ListServiceAsync listService;

	public GroupOrdersDetailPanel(ListServiceAsync listService, BrowserInfo browserInfo) {
		super(browserInfo);
		setReadyForInitialization(true);
		this.listService = listService;
	}

	protected Widget initContent() {
		base = new FlowPanel();
		details = new FlowPanel();
		final Label detailsHeader = new Label("ORDERS IN GROUP");

		final BasePanel basePanel = getParentRow().getTableWindow().getBasePanel();
		listParams = (GroupOrdersListParams) basePanel.getListParams();

		details.setStyleName("GroupOrdersDetailsPanel");
		base.setStyleName("RowDetailBase");
		detailsHeader.setStyleName("Header");

		final Grid data = new Grid();

		details.add(detailsHeader);
		details.add(data);

		details.addDomHandler(new MouseUpHandler() {
			@Override
			public void onMouseUp(final MouseUpEvent event) {
				// do not open the row detail window of the outer grid
				event.stopPropagation();
			}
		}, MouseUpEvent.getType());

		listService.getGroupedOrders(getParentRow().getValue("PSYU"), new AsyncCallback<List<Order>>() {

			@Override
			public void onSuccess(final List<Order> result) {
				// An empty list leaves the grid with no rows, but content is still marked ready
				// below.
				if (result.size() > 0) {
					// One extra row holds the headers, and the seven columns are a checkbox column
					// plus six fields; for three orders the grid becomes 4 by 7.
					data.resize(result.size() + 1, 7);
					
					// Header names come from the first order alone: each field's column id is
					// looked up in that order's field records to get its display name. Cell 0,0
					// stays empty above the checkbox column.
					Map<String, FieldRecord> fr = result.get(0).getFieldRecords();
					Order firstLine = result.get(0);
					data.setWidget(0, 1, new Label(fr.get(firstLine.getDate().getColID()).getDisplayName()));
					data.setWidget(0, 2, new Label(fr.get(firstLine.getPatientName().getColID()).getDisplayName()));
					data.setWidget(0, 3, new Label(fr.get(firstLine.getModality().getColID()).getDisplayName()));
					data.setWidget(0, 4, new Label(fr.get(firstLine.getBodyPart().getColID()).getDisplayName()));
					data.setWidget(0, 5, new Label(fr.get(firstLine.getReferringPhy().getColID()).getDisplayName()));
					data.setWidget(0, 6, new Label(fr.get(firstLine.getDesc().getColID()).getDisplayName()));
					
					
					// Data row i+1 holds order i, shifted down by one for the header row.
					for (int i = 0; i < result.size(); i++) {
						GroupOrderDetailCheckBox checkBox = new GroupOrderDetailCheckBox(result.get(i));
						data.setWidget(i+1, 0, checkBox);
						data.setWidget(i+1, 1, new Label(getDisplayValue(result.get(i).getDate())));
						data.setWidget(i+1, 2, new Label(getDisplayValue(result.get(i).getPatientName())));
						data.setWidget(i+1, 3, new Label(getDisplayValue(result.get(i).getModality())));
						data.setWidget(i+1, 4, new Label(getDisplayValue(result.get(i).getBodyPart())));
						data.setWidget(i+1, 5, new Label(getDisplayValue(result.get(i).getReferringPhy())));
						data.setWidget(i+1, 6, new Label(getDisplayValue(result.get(i).getDesc())));

						getParentRow().getTableWindow().getBasePanel().getWhoomPopup().addHandlers(checkBox);
					}
				}
				setContentReady(true);
			}

			@Override
			public void onFailure(final Throwable caught) {
				NotificationManager.exception(caught);
			}
		});

		base.add(details);

		return base;
	}
	
	/**
	 * Turns a raw element into text through the shared type registered for its column id: the raw
	 * value is first reduced to its pure value, then formatted with the multi-value display
	 * method.
	 */
	private String getDisplayValue(ResultElem elem) {
	        EPType epType = EPType.getTypeFor(elem.getColID());
	        return epType.getSharedType().displayTextMul(epType.getSharedType().getPureValue(elem.getRawValue()));	        
	     }

	@Override
	protected void maximizeContent() {

	}

	@Override
	protected void maximizeContent(final int h) {

	}

	/**
	 * Returns true here, while the single-item detail panels in this package return false.
	 */
	@Override
	public boolean containsMultiple() {
		return true;
	}

	public void open() {
		open(false, null);
	}
}
