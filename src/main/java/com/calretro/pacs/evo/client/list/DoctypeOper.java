/*
 * Supplies the click behaviour and row metadata for a list of document types. getHandler turns the
 * EDIT action into a DoctypeEditPopup for the clicked row and DELETE into a server call that
 * collapses the row once it succeeds. Other actions fall through to ListOper. The single top
 * button opens the same popup with no id. getRowId and getPrimaryDisplayName read the DTID and
 * DTNA columns from the current row data, located through the field order inherited from ListOper.
 */
package com.calretro.pacs.evo.client.list;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.eptypes.Batchable;
import com.calretro.pacs.evo.client.list.gui.DoctypeEditPopup;
import com.calretro.pacs.evo.client.list.gui.box.TableRow;
import com.calretro.pacs.evo.client.notificationcenter.Notification;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.modules.gwt.debug.client.Debug;
import com.calretro.pacs.modules.gwt.descriptors.list.FieldOrder;
import com.calretro.pacs.modules.gwt.descriptors.list.ListAction;
import com.calretro.pacs.modules.gwt.descriptors.list.ToolBar;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DoctypeOper extends ListOper {
	private final App app;
	
	public DoctypeOper (final App app) {
		this.app = app;
	}

    public DoctypeOper (final App app, final ToolBar toolbar) {
        super(toolbar);
		this.app = app;
    }

    @Override
    public ClickHandler getHandler(final ListAction action) {
        // Delegates with a null object, so the returned handler works out its target through
        // getObjectList only when it is clicked.
        return getHandler(action, null);
    }

    @Override
    public ClickHandler getHandler(final ListAction action, final Batchable obj) {
        switch (action.getType()) {
            case EDIT:
                return new ClickHandler() {
                    @Override
                    public void onClick(ClickEvent event) {
                        // Only the first entry the map's iterator yields is edited. The map must
                        // hold at least one entry, or next() throws NoSuchElementException.
                        Map<String, Batchable> objects = getObjectList(obj, event.getSource());
                        TableRow row = (TableRow) objects.entrySet().iterator().next().getValue();

                        // The popup receives the row's id and is anchored to the row's own table
                        // window panel, whereas the add button passes null.
                        final DoctypeEditPopup popup = new DoctypeEditPopup(row.getTableWindow().getBasePanel(), row.getID());
    					NotificationManager.notify(new Notification(popup));
                    }
                };

            case DELETE:
                return new ClickHandler() {
                    @Override
                    public void onClick(ClickEvent event) {
            			Map<String, Batchable> objects = getObjectList(obj, event.getSource());
                        TableRow row = (TableRow) objects.entrySet().iterator().next().getValue();

                        // A final copy lets the anonymous callback refer to the row.
                        final TableRow finalRow = row;
                        RPC.LIST_SERVICE.deleteDoctype(row.getID(), new AsyncCallback<Void>() {
							@Override
							public void onSuccess(Void result) {
								// The row is collapsed only after the server confirms the delete;
								// on failure it stays and the error goes to the notification
								// center.
								finalRow.getTableWindow().collapseRow(finalRow);
							}

							@Override
							public void onFailure(Throwable caught) {
								NotificationManager.exception(caught);
							}
						});
                    }
                };

            default:
                // Any other action is handed to ListOper with the bound object cast to TableRow; a
                // null object passes the cast unchanged.
                TableRow row = (TableRow) obj;
                return super.getHandler(action, row);
        }
    }

    @Override
    public List<Widget> getTopWidgets() {
        return new ArrayList<Widget>();
    }

    @Override
    public List<ImageButton> getTopButtons() {
        ArrayList<ImageButton> result = new ArrayList<ImageButton>();

        ImageButton addButton = new ImageButton(ImageButtonType.ADD, Messages.INSTANCE.ALT_TEXT_ADD_DOCTYPE());
        addButton.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                // Unlike the EDIT handler, no row id is passed, and the popup is anchored to this
                // oper's own base panel rather than a row's.
                final DoctypeEditPopup popup = new DoctypeEditPopup(getBasePanel(), null);
                NotificationManager.notify(new Notification(popup));
            }
        });
        result.add(addButton);

        return result;
    }

	/**
	 * @see com.calretro.pacs.evo.client.list.ListOper#getRowId()
	 */
	@Override
	public String getRowId() {
		// Returns null when row data or field order are missing, or when the field order has no
		// DTID column. Example: fields [DTID, DTNA] with row data ["17", "Report"] give index 0
		// and return "17".
		List<String> rowdata = getRowData();
		FieldOrder fields = getFields();

		if (rowdata == null || fields == null) {
			return null;
		}

		if (fields.contains("DTID")) {
			return rowdata.get(fields.getIndex("DTID"));
		}

		// The missing column is only logged to the debug console, not thrown, so callers just
		// receive null.
		Debug.console("jdoe: DoctypeOper.getRowId, DTID not found in fields!");

		return null;
	}

	@Override
	public String getPrimaryDisplayName() {
		if (getRowData() != null && getFields() != null) {
			// Reads the same column that getPrimaryDisplayColId reports, so the displayed name and
			// its column id stay in step.
			String result = getRowData().get(getFields().getIndex("DTNA"));
			return result;
		}
		return null;
	}

	@Override
	public String getPrimaryDisplayColId() {
		return "DTNA";
	}
}
