/*
 * Farm section with a validate button, an inline frame and a table of farm servers. Clicking
 * validate loads a JSP page into the frame and keeps the button in a waiting state until the frame
 * raises its load event. setFarmServers throws away the previous table and builds a new one at the
 * top of the panel. Each row's on/off button forwards to the handler set by the presenter.
 * refreshList fetches the list again, and a failed fetch rebuilds the table from null data.
 */
package com.calretro.pacs.evo.client.pages.devices.dotcom;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.forms.builder.FormBuilder;
import com.calretro.pacs.evo.client.forms.builder.FormsBuilder;
import com.calretro.pacs.evo.client.forms.builder.GroupBuilder;
import com.calretro.pacs.evo.client.pages.devices.BaseContent;
import com.calretro.pacs.evo.client.pages.settings.resources.Resources;
import com.calretro.pacs.modules.gwt.descriptors.devices.FarmServer;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.devices.FarmServersData;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.builder.Builder;
import com.calretro.pacs.modules.gwt.nyui.client.builder.Column;
import com.calretro.pacs.modules.gwt.nyui.client.builder.ImageButtonBuilder;
import com.calretro.pacs.modules.gwt.nyui.client.builder.ObjectListTableBuilder;
import com.calretro.pacs.modules.gwt.nyui.client.button.Button;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.LoadEvent;
import com.google.gwt.event.dom.client.LoadHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Frame;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

public class FarmView extends BaseContent implements FarmPresenter.Display { 

    /**
     * Null until the first setFarmServers; it holds the current table so the next rebuild can
     * remove it.
     */
    private Grid grid = null;
    /**
     * Null until the presenter calls setFarmOperationHandler; clicks on row buttons are ignored
     * while it is null.
     */
    private FarmOperationHandler handler = null;
    private App m_app;

	public FarmView(App app) {
            super(Messages.INSTANCE.MELVILOR_DICOM_FARM_SECTION_NAME());

            // Both style sheets are injected before any widget uses their class names, such as
            // "SettingsGrid" and "ValidateFrame".
            Resources.INSTANCE.cssSettings().ensureInjected();
            com.calretro.pacs.evo.client.pages.devices.resources.Resources.INSTANCE.cssDevicesPage().ensureInjected();
            this.m_app = app;

            ImageButton run = new ImageButton(ImageButtonType.APLAY, Messages.INSTANCE.BUTTON_VALIDATE());

            FormBuilder fb = (FormBuilder) FormsBuilder.Form().addStyleName("SettingsGrid");
            GroupBuilder configBuilder = FormsBuilder.FormGroup();
            configBuilder.add(FormsBuilder.KeyValuePair(Messages.INSTANCE.MELVILOR_DICOM_VALIDATE_FARM()).setControl(run).build());
            fb.add(configBuilder.build());
            add(fb.build());

            final Frame base = new Frame();
            base.setStyleName("ValidateFrame");

            add(base);

            run.addClickHandler(new ClickHandler() {
                @Override
                public void onClick(ClickEvent event) {
                    // The cast holds because this handler is attached only to the run button.
                    final Button sourceButton = (Button) event.getSource();
                    sourceButton.setAjaxState(Button.AjaxState.WAITING);

                    // The button changes to success only when the frame has finished loading the
                    // page.
                    base.addDomHandler(new LoadHandler() {
                        @Override public void onLoad(LoadEvent event) {
                            sourceButton.setAjaxState(Button.AjaxState.SUCCESS);
                        }
                    }, LoadEvent.getType());

                    // The URL is set after the load handler is registered, so the load event it
                    // causes is not missed.
                    base.setUrl("/melvilor/validate.jsp");
                }
            });
	}
    
    @Override
    public void setFarmServers(FarmServersData farmServersData) {
        // The old table is removed first; without this every refresh would stack another table
        // above the previous ones.
        if (null != grid) {
            this.remove(grid);
        }
        
        // Null data, for example after a failed refresh, is passed on as a null list rather than
        // rejected.
        grid = ((ObjectListTableBuilder) Builder.
            ObjectListTable(farmServersData == null ? null : farmServersData.getFarmServers()).
            addColumn(new Column<FarmServer>("") {
                @Override public Widget getWidget(final FarmServer farmserver) {
                    // The button is styled "off" when the server reports down and "on" otherwise;
                    // whether it can be clicked is decided separately by isButtonDownEnabled.
                    ImageButton onOffButton = ((ImageButtonBuilder) Builder.ImageButton(ImageButtonType.OFF, Messages.INSTANCE.FARMSERVERS_ENABLE_DISABLE()).
                        clickHandler(new ClickHandler() {
                            @Override public void onClick(ClickEvent event) {
                                // The handler field is read at click time, so rows built before
                                // setFarmOperationHandler still use the handler once it is set.
                                if (null != handler) {
                                    handler.onDeviceEnable(farmserver);
                                }
                            }
                        }).
                        addStyleName(farmserver.isDown() ? "off" : "on")).
                        build();
                    onOffButton.setEnabled(farmserver.isButtonDownEnabled());
                    return onOffButton;
                }
            }).
            addColumn(new Column<FarmServer>(Messages.INSTANCE.GENERIC_NAME()) {
                @Override public Widget getWidget(FarmServer obj) {
                    return new Label(obj.getName());
                }
            }).
            addColumn(new Column<FarmServer>(Messages.INSTANCE.MELVILOR_DICOM_ID()) {
                @Override public Widget getWidget(FarmServer obj) {
                    return new Label(obj.getId());
                }
            }).
            addColumn(new Column<FarmServer>(Messages.INSTANCE.MELVILOR_DICOM_IP_HOST()) {
                @Override public Widget getWidget(FarmServer obj) {
                    return new Label(obj.getIp());
                }
            }).
            addColumn(new Column<FarmServer>(Messages.INSTANCE.GENERIC_ROLES()) {
                @Override public Widget getWidget(FarmServer obj) {
                    return new Label(obj.getRoles());
                }
            }).
            styleName("ObjectTable")).
            columnStyle(0, "WiderIconColumn").
        build();
        
        // Inserted at index 0 so the table sits above the validate form and frame that the
        // constructor added.
        this.insert(grid, 0);
    }


    @Override public void refreshList() {
        // The view reloads the list itself instead of going through the presenter; a failure drops
        // the error and shows an empty table.
        RPC.GENERAL_SERVICE.getFarmServers(new AsyncCallback<FarmServersData>() {
            @Override public void onSuccess(FarmServersData result) {
                setFarmServers(result);
            }
            @Override public void onFailure(Throwable caught) {
                setFarmServers(null);
            }
        });
    }

    @Override
    public void setFarmOperationHandler(final FarmOperationHandler handler) {
        // Replaces any earlier handler, and the rows already shown pick up the new one on their
        // next click.
        this.handler = handler;
    }
	
}
