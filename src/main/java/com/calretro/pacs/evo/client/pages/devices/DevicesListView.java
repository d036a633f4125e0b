/*
 * Shows the device list as a table with action buttons and property labels per device, and runs
 * the QR filter dialogs for DICOM devices that offer the QR_P service. setDevices rebuilds the
 * whole table from a list. refreshList fetches the list from the general RPC service and feeds it
 * back into setDevices, so each server refresh ends in a full rebuild. Enable, delete, edit and
 * ping clicks go to the DeviceOperationHandler that the presenter installs, while the QR filter
 * attach and delete dialogs call the RPC services themselves. The App's session supplies the user
 * ID and the support right that gates several buttons.
 */
package com.calretro.pacs.evo.client.pages.devices;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.list.gui.box.contextmenu.ContextMenuTP;
import com.calretro.pacs.evo.client.list.gui.top.filter.FilterPanel;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.modules.gwt.debug.client.Debug;
import com.calretro.pacs.modules.gwt.descriptors.devices.BaseDevice;
import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceProtocols;
import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceType;
import com.calretro.pacs.modules.gwt.descriptors.devices.DicomDevice;
import com.calretro.pacs.modules.gwt.descriptors.devices.DicomService;
import com.calretro.pacs.modules.gwt.descriptors.devices.ViewerDevice;
import com.calretro.pacs.modules.gwt.descriptors.domain.FilterElem;
import com.calretro.pacs.modules.gwt.descriptors.domain.elements.ListElem;
import com.calretro.pacs.modules.gwt.descriptors.list.ListType;
import com.calretro.pacs.modules.gwt.helper.IMStringTokenizer;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.builder.Builder;
import com.calretro.pacs.modules.gwt.nyui.client.builder.Column;
import com.calretro.pacs.modules.gwt.nyui.client.button.Button;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.HasClickHandlers;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.List;
import java.util.Set;

/**
 * Implements the presenter's Display. The add button sits in the button container inherited from
 * BaseContent, while the grid is added to and removed from this panel directly.
 */
public class DevicesListView extends BaseContent implements DevicesListPresenter.Display
{
    @SuppressWarnings("unused")
    private static final String LOG_IDENTIFICATION = "DevicesListView";

    /**
     * Table built by the last successful setDevices call. Each call removes it first, so tables
     * never stack up in the panel.
     */
    private Grid grid = null;
    
    /**
     * Receives enable, delete, edit and ping clicks from the rows. While it is null, those clicks
     * do nothing because every handler call is guarded.
     */
    private DeviceOperationHandler handler;
    /**
     * Add-device button, returned by getAddDeviceHandler so the presenter can attach its click
     * logic. setDevices enables it only while a device list is loaded.
     */
    private ImageButton addButton;
    /**
     * Source of the session: the user's rights decide which row buttons are enabled, and the user
     * ID selects the filter list to load.
     */
    private App m_app;
    
    /**
     * Sets the tab title from the localized devices label and creates the add button once. The
     * device table only appears after setDevices is called.
     */
    public DevicesListView(App app)
    {
        super(Messages.INSTANCE.tabDevices());
        m_app = app;
        
        // The assignment inside the add call keeps a reference, so setDevices can toggle the
        // button and getAddDeviceHandler can return the same instance.
        getButtonContainer().add(addButton = Builder.ImageButton(ImageButtonType.ADD, Messages.INSTANCE.ALT_TEXT_ADD_DEVICE()).build());
    }
    
    /**
     * True only for a DicomDevice whose service set is non-null and contains QR_P; any other
     * device is false. Only these devices get the three QR filter columns.
     */
    private boolean isQR(BaseDevice device)
    {
        if (device instanceof DicomDevice)
        {
            Set<DicomService> ds = ((DicomDevice) device).getServices();
            return (ds != null) && ds.contains(DicomService.QR_P);
        }
        return false;
    }
    
    /**
     * Returns the stored filter string of a DicomDevice. Any other device type yields null, and a
     * DICOM device may also return null itself.
     */
    private String getQRFilter(BaseDevice device)
    {
        String r = null;
        if (device instanceof DicomDevice)
        {
            r = ((DicomDevice) device).getQRFilter();
        }
        return r;
    }
    
    /**
     * A device counts as filtered only when its filter string is non-null and non-empty. The empty
     * string written by the delete dialog therefore reads as no filter.
     */
    private boolean hasQRFilter(BaseDevice device)
    {
        String filter = getQRFilter(device);
        return (filter != null) && (filter.length() > 0);
    }
    
    /**
     * Replaces the table in three steps: remove the old grid, stop on a null list, otherwise build
     * a new grid with one row per device. Columns 0 to 6 are the icon columns (toggle, delete,
     * edit, ping, filter indicator, attach filter, delete filter) and get the IconColumn style by
     * index. Adding a column in front of them would shift that styling onto the wrong columns.
     */
    @Override
    public void setDevices(List<BaseDevice> devices)
    {
        if (null != grid)
        {
            remove(grid);
        }
        // Null marks a failed load from refreshList, not an empty list. An empty list still builds
        // an empty table and enables adding.
        if(devices == null)
        {
            addButton.setEnabled(false);
            return;
        }
        addButton.setEnabled(true);
        grid = Builder.ObjectListTable(devices)
                .addColumn(new Column<BaseDevice>("") {
                    @Override
                    public Widget getWidget(final BaseDevice device)
                    {
                        // The "off" style goes to devices reported down and "on" to the rest, so
                        // the icon shows the current state. The click only asks the handler to
                        // toggle.
                        ImageButton onOffButton = Builder.ImageButton(ImageButtonType.OFF, Messages.INSTANCE.DEVICES_ENABLE_DISABLE())
                            .clickHandler(new ClickHandler()
                            {

                                @Override
                                public void onClick(ClickEvent event)
                                {
                                    if (null != handler)
                                        handler.onDeviceEnable(device);
                                }
                            })
                            .addStyleName(device.isDown() ? "off" : "on").build();
                        
                        // Always disabled for UNKNOWN devices. DICOM and VIEWER devices can be
                        // toggled by any user, and every other type needs the support right.
                        // Example: a device of another type shown to a user without that right
                        // gets a disabled button.
                        onOffButton.setEnabled(!DeviceType.UNKNOWN.equals(device.getType()) &&
                                (m_app.getSession().getRights().hasSupportRight() || device.getType() == DeviceType.DICOM ||
                                device.getType() == DeviceType.VIEWER));
                                
                        return onOffButton;
                    }
                })
                .addColumn(new Column<BaseDevice>("") {
                    @Override
                    public Widget getWidget(final BaseDevice device)
                    {
                        ImageButton deleteButton = Builder.ImageButtonConfirmation(ImageButtonType.DELETE, Messages.INSTANCE.BUTTON_DELETE())
                            .actionDescription(Messages.INSTANCE.DEVICES_DELETE_TOOLTIP())
                            .clickHandler(new ClickHandler()
                            {

                                @Override
                                public void onClick(ClickEvent event)
                                {
                                    if (null != handler)
                                        handler.onDeviceDelete(device);
                                }
                            })
                            .build();
                        
                        // Unlike toggling, deleting is also allowed for UNKNOWN devices, so
                        // unrecognised entries can still be removed. Other types need the support
                        // right unless they are DICOM or VIEWER.
                        deleteButton.setEnabled(m_app.getSession().getRights().hasSupportRight() || device.getType() == DeviceType.DICOM ||
                                device.getType() == DeviceType.VIEWER || DeviceType.UNKNOWN.equals(device.getType()));
                        
                        return deleteButton;
                    }
                })
                .addColumn(new Column<BaseDevice>("") {
                    @Override
                    public Widget getWidget(final BaseDevice device)
                    {
                        ImageButton button = Builder.ImageButton(ImageButtonType.EDIT, Messages.INSTANCE.BUTTON_EDIT())
                            .clickHandler(new ClickHandler()
                            {

                                @Override
                                public void onClick(ClickEvent event)
                                {
                                    if (null != handler)
                                        handler.onDeviceEdit(device);
                                }
                            })
                            .build();
                        
                        // Editing is blocked only for UNKNOWN devices, with no rights check.
                        button.setEnabled(!DeviceType.UNKNOWN.equals(device.getType()));
                        
                        return button;
                    }
                })
                .addColumn(new Column<BaseDevice>("") {
                    @Override
                    public Widget getWidget(final BaseDevice device)
                    {
                        ImageButton button = Builder.ImageButton(ImageButtonType.PING, Messages.INSTANCE.BUTTON_PING())
                            .clickHandler(new ClickHandler()
                            {

                                @Override
                                public void onClick(ClickEvent event)
                                {
                                    if (null != handler) {
                                        // The button is put into its waiting state before the call
                                        // and passed to the handler, so the handler can end that
                                        // state when the ping answer arrives.
                                        ImageButton button = (ImageButton) event.getSource();
                                        button.setAjaxState(Button.AjaxState.WAITING);
                                        handler.onDevicePing(device, button);
                                    }
                                }
                            })
                            .build();
                        
                        button.setEnabled(!DeviceType.UNKNOWN.equals(device.getType()));
                        
                        return button;
                    }
                })
                .addColumn(new Column<BaseDevice>("") {
                    @Override
                    public Widget getWidget(final BaseDevice device)
                    {
                        // Indicator column: a filter icon appears only for QR devices with a
                        // stored filter, and its click does nothing. Every other row gets null
                        // instead of a widget.
                        if (isQR(device))
                        {
                            if (hasQRFilter(device))
                            {
                                return Builder.ImageButton(ImageButtonType.FILTER_EXISTS, Messages.INSTANCE.BUTTON_FILTER_ATTACHED())
                                    .clickHandler(new ClickHandler()
                                    {
                                        @Override
                                        public void onClick(ClickEvent event)
                                        {
                                            // indicator only, no action
                                        }
                                    })
                                    .build();
                            }
                        }
                        return null;
                    }
                })
                .addColumn(new Column<BaseDevice>("") {
                    @Override
                    public Widget getWidget(final BaseDevice device)
                    {
                        // Attach is offered for every QR device, with or without a filter, so an
                        // existing filter can be edited here as well as created.
                        if (isQR(device))
                        {
                            return Builder.ImageButton(ImageButtonType.FILTER_ADD, Messages.INSTANCE.BUTTON_ATTACH_FILTER())
                                .clickHandler(new ClickHandler()
                                {

                                    @Override
                                    public void onClick(ClickEvent event)
                                    {
                                        // Outer modal popup holding the filter panel. It is placed
                                        // at the absolute left and top position, and its CSS width
                                        // of calc(100% minus that left offset) stretches it to the
                                        // right edge.
                                        final PopupPanel pp = new PopupPanel();
                                        pp.setPopupPosition(getAbsoluteLeft(), getAbsoluteTop());
                                        pp.setModal(true);
                                        pp.setGlassEnabled(true);
                                        pp.addStyleName("QRFilterPopup");
                                        pp.getElement().getStyle().setProperty("width", "calc(100% - " + getAbsoluteLeft() + "px )");
                                        
                                        final FlowPanel filterWrapper = new FlowPanel();
                                        filterWrapper.addStyleName("QRFilterWrapper");
                                        pp.add(filterWrapper);
                                        
                                        // Loads the current user's archive list named "default" to
                                        // get the filter fields the panel offers. The popup is
                                        // only filled and shown after this asynchronous call
                                        // returns.
                                        RPC.LIST_SERVICE.loadList(ListType.ARCHIVE, "default", m_app.getSession().getUser().getUserId(), new AsyncCallback<ListElem>()
                                        {
                                            @Override
                                            public void onSuccess(ListElem result)
                                            {
                                                Debug.console("jdoe: loading default list succeeded");
                                                // The filter panel, its buttons and the popup are
                                                // set up only when the list has at least one filter.
                                                // Otherwise only a label is added to the wrapper.
                                                if (result.getFilters() != null && !result.getFilters().isEmpty())
                                                {
                                                    Debug.console("jdoe: filters found!");
                                                    filterWrapper.add(new Label("Filters:"));
                                                    final FilterPanel fp = new FilterPanel();
                                                    fp.setListType(ListType.ARCHIVE);
                                                    fp.setStyleName("QRFilterPanel");
                                                    final FlowPanel buttonBase = new FlowPanel();
                                                    buttonBase.setStyleName("ExpandingEditButton");
                                                    // This first confirm does not save. It opens a
                                                    // second modal popup that asks for confirmation with
                                                    // the device ID, and only that popup's confirm
                                                    // button writes the filter.
                                                    ImageButton confirmButton = new ImageButton(ImageButtonType.CONFIRM, Messages.INSTANCE.BUTTON_CONFIRM());
                                                    confirmButton.addClickHandler(new ClickHandler()
                                                    {

                                                        @Override
                                                        public void onClick(ClickEvent event)
                                                        {
                                                            final PopupPanel pp2 = new PopupPanel();
                                                            pp2.setPopupPosition(getAbsoluteLeft(), getAbsoluteTop());
                                                            pp2.setModal(true);
                                                            pp2.setGlassEnabled(true);
                                                            final FlowPanel wrapper2 = new FlowPanel();
                                                            wrapper2.setStyleName("QRFilterConfirm");
                                                            pp2.add(wrapper2);

                                                            wrapper2.add(new Label(Messages.INSTANCE.MELVILOR_DICOM_SAVE_QRFILTER_CONFIRMATION(device.getId())));
                                                            
                                                            ImageButton confirmButton = new ImageButton(ImageButtonType.CONFIRM, Messages.INSTANCE.BUTTON_CONFIRM());
                                                            confirmButton.addClickHandler(new ClickHandler()
                                                            {

                                                                @Override
                                                                public void onClick(ClickEvent event)
                                                                {
                                                                    // Turns the panel's filters into lines of the form
                                                                    // qf_<colid>='<value>'. Entries with an empty column
                                                                    // ID or value, or whose value is the empty
                                                                    // search-filter marker, are skipped. Example:
                                                                    // filters ABCD=x and EFGH=y give "qf_ABCD='x'" and
                                                                    // "qf_EFGH='y'" joined by a newline.
                                                                    String toSave = "";
                                                                    for (FilterElem fe : fp.getFilters())
                                                                    {
                                                                        String colid = fe.getColId();
                                                                        String val = fe.getValue();
                                                                        Debug.console("jdoe: filter colid:" + colid + " ,value:" + val);
                                                                        if (colid != null && colid.length() > 0 && val != null && val.length() > 0 && !"<searchfilter>\"\"</searchfilter>".equals(val))
                                                                        {
                                                                            // A separator comes before each entry after the
                                                                            // first, so the result has no leading or trailing
                                                                            // newline.
                                                                            if(toSave.length() > 0)
                                                                            {
                                                                                toSave += "\n";
                                                                            }
                                                                            toSave += "qf_" + colid + "='" + val + "'";
                                                                        }
                                                                    }
                                                                    Debug.console("jdoe: filter to save:" + toSave);
                                                                    // Must be read before setQRFilter below; after that
                                                                    // call, hasQRFilter would already report the new
                                                                    // value.
                                                                    final boolean hadQRFilter = hasQRFilter(device);
                                                                    // An empty result means every filter was blank or
                                                                    // skipped, so saving it removes the device's filter.
                                                                    final boolean willHaveQRFilter = toSave.length() > 0;
                                                                    ((DicomDevice) device).setQRFilter(toSave);
                                                                    // The list element is sent together with the
                                                                    // serialized string and now carries the panel's
                                                                    // current filters.
                                                                    result.setFilters(fp.getFilters());
                                                                    // Sends the device ID, the serialized filter, the
                                                                    // list and the before/after flags. The local device
                                                                    // was already updated on the line above.
                                                                    RPC.GENERAL_SERVICE.setQRFilter(device.getId(), toSave, result, hadQRFilter, willHaveQRFilter, new AsyncCallback<Void>()
                                                                    {

                                                                        @Override
                                                                        public void onSuccess(Void result)
                                                                        {
                                                                            Debug.console("jdoe: saving QR filter succeeded");
                                                                            // On success, the filter panel's own popups, the
                                                                            // filter dialog and the confirmation popup are all
                                                                            // closed.
                                                                            fp.closePopups();
                                                                            pp.hide();
                                                                            pp2.hide();
                                                                            // The two flags differ only when a filter is added
                                                                            // or removed, and only then do the indicator and
                                                                            // delete-filter columns change. Replacing one
                                                                            // non-empty filter with another leaves the table as
                                                                            // it is.
                                                                            if ((!hadQRFilter && willHaveQRFilter) || (hadQRFilter && !willHaveQRFilter)) // only refresh when the status changes
                                                                            {
                                                                                refreshList();
                                                                            }
                                                                        }

                                                                        @Override
                                                                        public void onFailure(Throwable caught)
                                                                        {
                                                                            // Failures are only logged. Both popups stay open,
                                                                            // so the user can confirm again or cancel.
                                                                            Debug.console("jdoe: saving QR filter failed:" + caught);
                                                                        }
                                                                    });
                                                                }
                                                            });
                                                            wrapper2.add(confirmButton);
                                                            ImageButton cancelButton = new ImageButton(ImageButtonType.CANCEL, Messages.INSTANCE.BUTTON_CANCEL());
                                                            cancelButton.addClickHandler(new ClickHandler()
                                                            {

                                                                @Override
                                                                public void onClick(ClickEvent event)
                                                                {
                                                                    // Cancel closes the confirmation and the filter
                                                                    // dialog together. The device is left untouched,
                                                                    // because setQRFilter runs only on confirm.
                                                                    pp2.hide();
                                                                    pp.hide();
                                                                }
                                                            });
                                                            wrapper2.add(cancelButton);
                                                            pp2.show();
                                                            Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand()
                                                            {

                                                                @Override
                                                                public void execute()
                                                                {
                                                                }
                                                            });
                                                        }

                                                    });
                                                    buttonBase.add(confirmButton);
                                                    ImageButton cancelButton = new ImageButton(ImageButtonType.CANCEL, Messages.INSTANCE.BUTTON_CANCEL());
                                                    cancelButton.addClickHandler(new ClickHandler()
                                                    {

                                                        @Override
                                                        public void onClick(ClickEvent event)
                                                        {
                                                            // The panel's own popups are closed before the
                                                            // dialog is hidden.
                                                            fp.closePopups();
                                                            pp.hide();
                                                        }
                                                    });
                                                    buttonBase.add(cancelButton);

                                                    // Pre-fills the panel from the stored string, the
                                                    // reverse of the serialization done on confirm.
                                                    String existingFilter = getQRFilter(device);
                                                    if (existingFilter != null && existingFilter.length() > 0)
                                                    {
                                                        // pre-fill the filter values from the stored QR filter
                                                        Debug.console("jdoe existing filter:" + existingFilter);
                                                        // The stored string is split on newlines and each
                                                        // line trimmed. Lines not starting with "qf_" are
                                                        // ignored.
                                                        IMStringTokenizer st = new IMStringTokenizer(existingFilter, '\n');
                                                        while (st.hasMoreTokens())
                                                        {
                                                            String line = st.nextToken().trim();
                                                            Debug.console("jdoe line:" + line);
                                                            if (line.startsWith("qf_"))
                                                            {
                                                                // Parsing expects a four-character column ID right
                                                                // after "qf_", with the value starting after the '='
                                                                // at index 7. Example: "qf_ABCD='x'" gives colid
                                                                // "ABCD" and value "'x'", which the next step strips
                                                                // to "x".
                                                                String colid = line.substring(3, 7);
                                                                Debug.console("jdoe: initial colid:" + colid);
                                                                String value = line.substring(8);
                                                                // Quotes are removed only when present at both ends;
                                                                // any other value is kept as is.
                                                                if (value.startsWith("'") && value.endsWith("'"))
                                                                {
                                                                    value = value.substring(1, value.length() - 1);
                                                                }
                                                                Debug.console("jdoe: initial value:" + value);
                                                                boolean found = false;
                                                                // Every list filter with a matching column ID gets
                                                                // the value, since the loop does not stop at the
                                                                // first match. A stored column missing from the list
                                                                // is appended as a new filter, so its value still
                                                                // shows in the panel.
                                                                for (FilterElem fe : result.getFilters())
                                                                {
                                                                    if (colid.equals(fe.getColId()))
                                                                    {
                                                                        fe.setValue(value);
                                                                        found = true;
                                                                        Debug.console("jdoe: setting initial value");
                                                                    }
                                                                }
                                                                if (!found)
                                                                {
                                                                    result.getFilters().add(new FilterElem(colid, value));
                                                                    Debug.console("jdoe: adding filter with initial value");
                                                                }
                                                            }
                                                        }
                                                    }

                                                    // The panel gets its boxes from the list, which now
                                                    // includes the stored values. The popup is shown
                                                    // only after the panel and buttons are in place.
                                                    fp.setContextMenu(new ContextMenuTP(null, fp, "qr"));
                                                    fp.setBoxes(result);
                                                    fp.setReadOnly(false);
                                                    filterWrapper.add(fp);
                                                    filterWrapper.add(buttonBase);
                                                    pp.show();
                                                    Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand()
                                                    {

                                                        @Override
                                                        public void execute()
                                                        {
                                                        }
                                                    });
                                                } else
                                                {
                                                    Debug.console("jdoe: no filters");
                                                    filterWrapper.add(new Label("No filters applied"));
                                                }
                                            }

                                            @Override
                                            public void onFailure(Throwable caught)
                                            {
                                                Debug.console("jdoe: loading default list failed:" + caught);
                                                NotificationManager.exception(caught);
                                            }
                                        });
                                    }
                                })
                                .build();
                        }
                        return null;
                    }
                })
                .addColumn(new Column<BaseDevice>("") {
                    @Override
                    public Widget getWidget(final BaseDevice device)
                    {
                        // Appears only for QR devices with a stored filter, the same rows that
                        // show the indicator.
                        if (isQR(device))
                        {
                            if (hasQRFilter(device))
                            {
                                return Builder.ImageButton(ImageButtonType.FILTER_DELETE, Messages.INSTANCE.BUTTON_DELETE_FILTER())
                                    .clickHandler(new ClickHandler()
                                    {
                                        @Override
                                        public void onClick(ClickEvent event)
                                        {
                                            final PopupPanel pp = new PopupPanel();
                                            pp.setPopupPosition(getAbsoluteLeft(), getAbsoluteTop());
                                            pp.setModal(true);
                                            pp.setGlassEnabled(true);

                                            final FlowPanel wrapper = new FlowPanel();
                                            pp.add(wrapper);

                                            wrapper.add(new Label(Messages.INSTANCE.MELVILOR_DICOM_DELETE_QRFILTER_CONFIRMATION(device.getId())));

                                            ImageButton confirmButton = new ImageButton(ImageButtonType.CONFIRM, Messages.INSTANCE.BUTTON_CONFIRM());
                                            confirmButton.addClickHandler(new ClickHandler()
                                            {

                                                @Override
                                                public void onClick(ClickEvent event)
                                                {
                                                    // Deleting stores the empty string, which
                                                    // hasQRFilter treats as no filter.
                                                    String toSave = "";
                                                    // Read before the local filter is cleared on the
                                                    // next line, otherwise it would always be false.
                                                    final boolean hadQRFilter = hasQRFilter(device);
                                                    ((DicomDevice) device).setQRFilter(toSave);
                                                    // No list is sent and the "will have filter" flag is
                                                    // false, since nothing remains to be saved.
                                                    RPC.GENERAL_SERVICE.setQRFilter(device.getId(), toSave, null, hadQRFilter, false, new AsyncCallback<Void>()
                                                    {

                                                        @Override
                                                        public void onSuccess(Void result)
                                                        {
                                                            Debug.console("jdoe: saving QR filter succeeded");
                                                            pp.hide();
                                                            // Checked at click time because the row was built
                                                            // earlier. When a filter existed, the table is
                                                            // rebuilt so the indicator and delete-filter icons
                                                            // disappear from this row.
                                                            if (hadQRFilter) // only refresh when the status changes
                                                            {
                                                                refreshList();
                                                            }
                                                        }

                                                        @Override
                                                        public void onFailure(Throwable caught)
                                                        {
                                                            Debug.console("jdoe: saving QR filter failed:" + caught);
                                                        }
                                                    });
                                                }
                                            });
                                            wrapper.add(confirmButton);
                                            ImageButton cancelButton = new ImageButton(ImageButtonType.CANCEL, Messages.INSTANCE.BUTTON_CANCEL());
                                            cancelButton.addClickHandler(new ClickHandler()
                                            {

                                                @Override
                                                public void onClick(ClickEvent event)
                                                {
                                                    // Cancel only hides the popup; the device keeps its
                                                    // filter.
                                                    pp.hide();
                                                }
                                            });
                                            wrapper.add(cancelButton);
                                            pp.show();
                                            Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand()
                                            {

                                                @Override
                                                public void execute()
                                                {
                                                }
                                            });
                                        }
                                    })
                                    .build();
                            }
                        }
                        return null;
                    }
                })
                .addColumn(new Column<BaseDevice>("ID") {
                    @Override
                    public Widget getWidget(BaseDevice obj) {
                        // Property columns follow the icon columns, each rendering one field of
                        // the device as a label.
                        return new Label(obj.getId());
                    }
                })
                .addColumn(new Column<BaseDevice>("IP/Host") {
                    @Override
                    public Widget getWidget(BaseDevice obj) {
                        return new Label(obj.getHostname());
                    }
                })
                .addColumn(new Column<BaseDevice>("Port") {
                    @Override
                    public Widget getWidget(BaseDevice obj) {
                        // The numeric port is converted to text for the label.
                        return new Label(Integer.toString(obj.getPort()));
                    }
                })
                .addColumn(new Column<BaseDevice>("Protocol") {
                    @Override
                    public Widget getWidget(BaseDevice obj) {
                        // Any protocol value other than TCP is shown as "TLS".
                        return new Label(obj.getProtocol() == DeviceProtocols.TCP ? "TCP" : "TLS");
                    }
                })
                .addColumn(new Column<BaseDevice>("Type") {
                    @Override
                    public Widget getWidget(BaseDevice obj) {
                        // The type must be non-null here, since its label is read directly.
                        return new Label(obj.getType().getLabel());
                    }
                })
                .addColumn(new Column<BaseDevice>("Category") {
                    @Override
                    public Widget getWidget(BaseDevice obj) {
                        // Likewise the category must be non-null, since its name is read directly.
                        return new Label(obj.getCategory().getName());
                    }
                })
                .addColumn(new Column<BaseDevice>("AE Title / Workstation ID") {
                    @Override
                    public Widget getWidget(BaseDevice obj) {
                        // Shows the AE title for DICOM devices and the station ID for viewer
                        // devices. Any other type gets an empty label.
                        String text = "";
                        if (obj instanceof DicomDevice)
                            text = ((DicomDevice) obj).getAeTitle();
                        else if (obj instanceof ViewerDevice)
                            text = ((ViewerDevice) obj).getStationId();
                        return new Label(text);
                    }
                })
                .addColumn(new Column<BaseDevice>("Service Classes") {
                    @Override
                    public Widget getWidget(BaseDevice obj) {
                        // Lists service codes in DicomService declaration order, not in set
                        // iteration order. Non-DICOM devices and empty or null sets show an empty
                        // label.
                        String text = "";
                        if (obj instanceof DicomDevice) {
                            Set<DicomService> services = ((DicomDevice) obj).getServices();
                            if (services != null && !services.isEmpty()) {
                                StringBuilder sb = new StringBuilder();
                                for (DicomService service : DicomService.values()) {
                                    if (services.contains(service)) {
                                        sb.append(", " + service.getListCode());
                                    }
                                }
                                // Each entry is prefixed with ", ", so substring(2) drops the
                                // first separator. Example: two services give ", A, B", which
                                // becomes "A, B". Every enum value is checked, so a non-empty set
                                // always yields at least one entry.
                                text = sb.substring(2);
                            }
                        }
                        return new Label(text);
                    }
                })
                .styleName("ObjectTable")
                .columnStyle(0, "IconColumn")
                .columnStyle(1, "IconColumn")
                .columnStyle(2, "IconColumn")
                .columnStyle(3, "IconColumn")
                .columnStyle(4, "IconColumn")
                .columnStyle(5, "IconColumn")
                .columnStyle(6, "IconColumn")
                .build();
        // The finished grid is added to this panel; the next setDevices call removes it again.
        add(grid);
    }

    /**
     * Called by the presenter. Row clicks made before this call are ignored.
     */
    @Override
    public void setDeviceOperationHandler(DeviceOperationHandler handler)
    {
        this.handler = handler;
    }
    
    /**
     * Exposed only as HasClickHandlers, so the presenter can attach click logic while setDevices
     * keeps control of the enabled state.
     */
    @Override
    public HasClickHandlers getAddDeviceHandler()
    {
        return addButton;
    }

    /**
     * Reloads the devices from the general service. Success rebuilds the table; any failure passes
     * null, which removes the table and disables adding. The QR filter dialogs call this after a
     * filter is added or removed.
     */
    @Override
    public void refreshList()
    {
        RPC.GENERAL_SERVICE.getDevices(new AsyncCallback<List<BaseDevice>>()
        {
            @Override
            public void onSuccess(List<BaseDevice> result)
            {
                // The qualified this is needed inside the anonymous callback to reach the
                // enclosing view.
                DevicesListView.this.setDevices(result);
            }
            
            @Override
            public void onFailure(Throwable caught)
            {
                DevicesListView.this.setDevices(null);
            }
        });
    }
}
