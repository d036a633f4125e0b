/*
 * Settings tab that lists LDAP configurations in a grid. The constructor builds the header with an
 * add button and then calls refresh. refresh fetches the list over RPC and rebuilds the whole
 * table when the reply arrives. Add and per-row edit both open an LdapEditPopup in a notification
 * and pass this view as the Refreshable, so a save re-fetches the list. Delete calls the server
 * and then refreshes. The grid field holds the current table so that a rebuild can remove the old
 * one first.
 */
package com.calretro.pacs.evo.client.pages.settings.ldap;

import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.notificationcenter.Notification;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.modules.gwt.descriptors.Refreshable;
import com.calretro.pacs.modules.gwt.descriptors.settings.ldap.LdapConfiguration;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.builder.Builder;
import com.calretro.pacs.modules.gwt.nyui.client.builder.Column;
import com.calretro.pacs.modules.gwt.nyui.client.builder.ObjectListTableBuilder;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.client.verticaltabpage.VerticalTabPageContent;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

import java.util.List;

public class LdapConfigurationView extends VerticalTabPageContent implements Refreshable {

    protected ImageButton addButton;

    /**
     * Null until the first successful fetch; afterwards it always holds the table currently added
     * to this panel.
     */
    protected Grid grid = null;

    public LdapConfigurationView() {
        buildHeader();
        // The table appears only once the asynchronous call returns, so the tab first shows just
        // the header.
        refresh();
    }


    protected void buildHeader() {
        setCaption(Messages.INSTANCE.MELVILOR_DICOMSRV_LDAP());
        // Clearing first means a repeated call to buildHeader replaces the add button instead of
        // stacking a second one.
        getButtonContainer().clear();
        addButton = new ImageButton(ImageButtonType.PLUS, Messages.INSTANCE.ALT_TEXT_ADD_LDAP_CONFIG());
        addButton.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                // A null configuration puts the popup in add mode.
                final LdapEditPopup content = new LdapEditPopup(null);
                // The order matters: the popup is reset, then shown, and then loadCompleted
                // installs the save action that refreshes this view.
                content.resetToLoading();
                NotificationManager.notify(new Notification(content));
                content.loadCompleted(LdapConfigurationView.this);
            }
        });
        getButtonContainer().add(addButton);
    }

    protected void buildTable(List<LdapConfiguration> ldapConfigList) {
        // Removing the old table makes each refresh replace the grid rather than add another below
        // it.
        if (null != grid) {
            remove(grid);
        }
        // The column order is edit, delete, id, URI, search base and uid filter; the IconColumn
        // styles at indices 0 and 1 match the two button columns. The bind user and password are
        // not shown.
        grid = ((ObjectListTableBuilder) Builder.ObjectListTable(ldapConfigList)
                .addColumn(new Column<LdapConfiguration>("") {
                    @Override
                    public Widget getWidget(final LdapConfiguration ldap) {
                        ImageButton button = Builder.ImageButton(ImageButtonType.EDIT, Messages.INSTANCE.BUTTON_EDIT())
                                .clickHandler(new ClickHandler() {
                                    @Override
                                    public void onClick(ClickEvent event) {
                                        // The row's own configuration is passed, so the popup
                                        // opens prefilled in edit mode.
                                        final LdapEditPopup content = new LdapEditPopup(ldap);
                                        content.resetToLoading();
                                        NotificationManager.notify(new Notification(content));
                                        content.loadCompleted(LdapConfigurationView.this);
                                    }
                                })
                                .build();
                        return button;
                    }
                })
                .addColumn(new Column<LdapConfiguration>("") {
                    @Override
                    public Widget getWidget(final LdapConfiguration ldap) {
                        ImageButton deleteButton = Builder.ImageButtonConfirmation(ImageButtonType.DELETE, Messages.INSTANCE.BUTTON_DELETE())
                                .actionDescription(Messages.INSTANCE.DEVICES_DELETE_TOOLTIP())
                                .clickHandler(new ClickHandler() {
                                    @Override
                                    public void onClick(ClickEvent event) {
                                        // Deletion is by id, and on success the full list is
                                        // fetched again instead of the row being removed locally.
                                        RPC.GENERAL_SERVICE.deleteLdapConfiguration(ldap.getId(), new AsyncCallback<Void>() {
                                            @Override
                                            public void onSuccess(Void result) {
                                                refresh();
                                            }

                                            @Override
                                            public void onFailure(Throwable caught) {
                                                // On failure the table is left unchanged and the
                                                // error goes to the notification center.
                                                NotificationManager.exception(caught);
                                            }
                                        });
                                    }
                                })
                                .build();
                        // Configurations flagged as used get a hidden delete button, so only
                        // unused ones can be deleted from this table.
                        if (ldap.isUsed()) {
                            deleteButton.setVisible(false);
                        }
                        return deleteButton;
                    }
                })
                .addColumn(new Column<LdapConfiguration>(Messages.INSTANCE.LDAP_CONFIG_ID()) {
                    @Override
                    public Widget getWidget(LdapConfiguration obj) {
                        return new Label(obj.getId());
                    }
                })
                .addColumn(new Column<LdapConfiguration>(Messages.INSTANCE.LDAP_CONFIG_URI()) {
                    @Override
                    public Widget getWidget(LdapConfiguration obj) {
                        return new Label(obj.getUri());
                    }
                })
                .addColumn(new Column<LdapConfiguration>(Messages.INSTANCE.LDAP_CONFIG_BASE()) {
                    @Override
                    public Widget getWidget(LdapConfiguration obj) {
                        return new Label(obj.getSearchBase());
                    }
                })
                .addColumn(new Column<LdapConfiguration>(Messages.INSTANCE.LDAP_CONFIG_FILTER()) {
                    @Override
                    public Widget getWidget(LdapConfiguration obj) {
                        return new Label(obj.getUidFilter());
                    }
                })
                .styleName("LdapConfigSettingTable"))
                .columnStyle(0, "IconColumn")
                .columnStyle(1, "IconColumn")
                .build();
        add(grid);
    }

    /**
     * Called by the constructor, after a delete, and by LdapEditPopup after a save attempt.
     */
    @Override
    public void refresh() {
        RPC.GENERAL_SERVICE.getLdapConfigurations(new AsyncCallback<List<LdapConfiguration>>() {
            @Override
            public void onSuccess(List<LdapConfiguration> list) {
                buildTable(list);
            }

            @Override
            public void onFailure(Throwable caught) {
                // A failed fetch keeps whatever grid is already displayed.
                NotificationManager.exception(caught);
            }
        });
    }
}
