/*
 * Builds the body of one server-information settings tab and picks its layout from the section id.
 * A license section gets buttons that download request files through a hidden frame or open the
 * upload page. A disk section gets a rebuilt form with update and validate actions. A quality
 * section gets a frame showing a server page. In the disk form, confirming an update starts the
 * server space check over RPC, marks the section as recalculating and calls updateDiskInfoButtons
 * again, so the form then shows a label instead of the buttons. m_recalcForm and m_validateFrame
 * hold the current widgets so each rebuild removes them before adding new ones.
 */
package com.calretro.pacs.evo.client.pages.settings;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.forms.Form;
import com.calretro.pacs.evo.client.forms.builder.FormBuilder;
import com.calretro.pacs.evo.client.forms.builder.FormsBuilder;
import com.calretro.pacs.evo.client.forms.builder.GroupBuilder;
import com.calretro.pacs.evo.client.notificationcenter.Icon;
import com.calretro.pacs.evo.client.notificationcenter.Notification;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.evo.client.pages.settings.resources.Resources;
import com.calretro.pacs.modules.gwt.descriptors.settings.ServerInfoSection;
import com.calretro.pacs.modules.gwt.descriptors.settings.ServerSetting;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingSection;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingSectionDiskInfo;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingType;
import com.calretro.pacs.modules.gwt.descriptors.settings.monitor.SettingMonitor;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Frame;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.RequiresResize;
import com.google.gwt.user.client.ui.Widget;

public class ServerInfoContent extends SettingsContentBase {
    /**
     * Form added by the latest updateDiskInfoButtons call; null until a disk section is built, and
     * removed before the next rebuild adds its replacement.
     */
    private Form m_recalcForm = null;
    /**
     * Frame below the disk form into which the validate button loads the repository check page; a
     * new one replaces it on every rebuild.
     */
    private Frame m_validateFrame = null;

    /**
     * Section ids matching none of the three ServerInfoSection constants get no extra widgets
     * here, only what the base constructor adds.
     */
    public ServerInfoContent(final App app, final SettingSection section) {
        super(app, section);
        if (ServerInfoSection.USER_LICENCE.equals(section.getId())) {
            Button requestButton = new Button(Messages.INSTANCE.SERVERINFO_DOWNLOAD_LICENSE_ORIG());
            requestButton.addClickHandler(new ClickHandler() {
                @Override
                public void onClick(ClickEvent event) {
                    // Each download button requests the same page and differs only in the cType
                    // parameter: "license" here, "change" and "extension" for the next two.
                    app.showUrlInHiddenFrame("/cases/getlicensereq.jsp?cType=license");
                }

            });
            add(requestButton);
            // A 10px empty label separates consecutive buttons.
            addPlaceHolder();
            requestButton = new Button(Messages.INSTANCE.SERVERINFO_DOWNLOAD_LICENSE_CHANGE());
            requestButton.addClickHandler(new ClickHandler() {
                @Override
                public void onClick(ClickEvent event) {
                    app.showUrlInHiddenFrame("/cases/getlicensereq.jsp?cType=change");
                }

            });
            add(requestButton);
            addPlaceHolder();
            requestButton = new Button(Messages.INSTANCE.SERVERINFO_DOWNLOAD_LICENSE_EXT());
            requestButton.addClickHandler(new ClickHandler() {
                @Override
                public void onClick(ClickEvent event) {
                    app.showUrlInHiddenFrame("/cases/getlicensereq.jsp?cType=extension");
                }

            });
            add(requestButton);
            addPlaceHolder();
            Button uploadButton = new Button(Messages.INSTANCE.SERVERINFO_UPLOAD_LICENSE());
            uploadButton.addClickHandler(new ClickHandler() {
                @Override
                public void onClick(ClickEvent event) {
                    // Unlike the downloads, upload navigates the whole window away from the
                    // current page.
                    Window.Location.assign("/cases/uploadlicense.jsp");
                }

            });
            add(uploadButton);
        } else if (ServerInfoSection.DISK.equals(section.getId())) {
            if (!(section instanceof SettingSectionDiskInfo)) {
                NotificationManager.exception(new EPException("section is not SettingSectionDiskInfo!"));
            }
            SettingSectionDiskInfo disection = (SettingSectionDiskInfo) section;
            // ensureInjected adds each stylesheet only once, so repeated construction does not
            // duplicate styles.
            Resources.INSTANCE.cssSettings().ensureInjected();
            com.calretro.pacs.evo.client.pages.devices.resources.Resources.INSTANCE.cssDevicesPage().ensureInjected();
            updateDiskInfoButtons(disection);
        } else if (ServerInfoSection.QUALITY.equals(section.getId())) {
            // The quality section is only this frame; its content comes entirely from the server
            // page.
            Frame qFrame = new Frame();
            qFrame.setStyleName("ValidateFrame");
            qFrame.setUrl("/cases/showQuality.jsp");
            add(qFrame);
        }
    }

    /**
     * Called from the constructor and again from the RPC success callbacks, so it must replace
     * widgets left by an earlier call. With isRecalc true the group holds a label and the validate
     * row; otherwise it holds two update rows and the validate row.
     */
    private void updateDiskInfoButtons(final SettingSectionDiskInfo section) {
        final FormBuilder fb = (FormBuilder) FormsBuilder.Form().addStyleName("SettingsGrid");
        final GroupBuilder configBuilder = FormsBuilder.FormGroup();

        if (section.isRecalc()) {
            configBuilder.add(new Label(Messages.INSTANCE.MELVILOR_SRVINFO_RECALCULATION()));
        } else {
            final ImageButton runRecol = new ImageButton(ImageButtonType.PLAY, Messages.INSTANCE.BUTTON_UPDATE());
            runRecol.addClickHandler(new ClickHandler() {
                @Override
                public void onClick(ClickEvent event) {
                    // Clicking does not start the work; it shows a critical warning whose confirm
                    // button sends the RPC, while cancel registers an empty handler.
                    Notification longTime = new Notification(Messages.INSTANCE.MELVILOR_SRVINFO_MESSAGE_UPDATING(),
                            Notification.Urgency.CRITICAL, Icon.WARNING);
                    longTime.setConfirmButton(new ClickHandler() {

                        @Override
                        public void onClick(ClickEvent arg0) {
                            // Passing false gives the plain update; the clean button below is
                            // identical except that it passes true.
                            RPC.GENERAL_SERVICE.startCheckSpace(false, new AsyncCallback<Void>() {
                                @Override
                                public void onSuccess(Void result) {
                                    NotificationManager.info(Messages.INSTANCE.MELVILOR_SRVINFO_RECALCULATION_STARTED());
                                    // The flag is set before the rebuild so the new form shows the
                                    // recalculation label in place of both update buttons.
                                    section.setRecalc(true);
                                    updateDiskInfoButtons(section);
                                }

                                @Override
                                public void onFailure(Throwable caught) {
                                    // On failure the flag and form stay unchanged, so the update
                                    // buttons remain available.
                                    NotificationManager.exception(caught);

                                }
                            });

                        }
                    }, "confirm");

                    longTime.setCancelButton(new ClickHandler() {

                        @Override
                        public void onClick(ClickEvent arg0) {
                        }
                    }, "cancel");

                    NotificationManager.notify(longTime);
                }
            });
            configBuilder.add(
                    FormsBuilder.KeyValuePair(Messages.INSTANCE.MELVILOR_SRVINFO_UPDATE_DISK_USAGE())
                            .setControl(runRecol).build());

            // Same confirm-then-RPC flow as runRecol, with true passed to startCheckSpace.
            final ImageButton runRecolClean = new ImageButton(ImageButtonType.PLAY, Messages.INSTANCE.BUTTON_UPDATE_CLEAN());
            runRecolClean.addClickHandler(new ClickHandler() {
                @Override
                public void onClick(ClickEvent event) {
                    Notification longTime = new Notification(Messages.INSTANCE.MELVILOR_SRVINFO_MESSAGE_UPDATING(),
                            Notification.Urgency.CRITICAL, Icon.WARNING);
                    longTime.setConfirmButton(new ClickHandler() {

                        @Override
                        public void onClick(ClickEvent arg0) {
                            RPC.GENERAL_SERVICE.startCheckSpace(true, new AsyncCallback<Void>() {
                                @Override
                                public void onSuccess(Void result) {
                                    NotificationManager.info(Messages.INSTANCE.MELVILOR_SRVINFO_RECALCULATION_STARTED());
                                    section.setRecalc(true);
                                    updateDiskInfoButtons(section);
                                }

                                @Override
                                public void onFailure(Throwable caught) {
                                    NotificationManager.exception(caught);

                                }
                            });

                        }
                    }, "confirm");

                    longTime.setCancelButton(new ClickHandler() {

                        @Override
                        public void onClick(ClickEvent arg0) {
                        }
                    }, "cancel");

                    NotificationManager.notify(longTime);
                }
            });
            configBuilder.add(FormsBuilder
                    .KeyValuePair(Messages.INSTANCE.MELVILOR_SRVINFO_UPDATE_DISK_AND_CLEAN()).setControl(runRecolClean).build());

        }

        // Every rebuild discards the old frame, so any loaded validation result disappears when a
        // recalculation starts.
        if (m_validateFrame != null) {
            remove(m_validateFrame);
        }

        m_validateFrame = new Frame();
        m_validateFrame.setStyleName("ValidateFrame");

        final ImageButton runValidate = new ImageButton(ImageButtonType.PLAY, Messages.INSTANCE.BUTTON_VALIDATE());
        runValidate.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                // Validation only points the frame at the server page; clicking again reloads the
                // same URL.
                m_validateFrame.setUrl("/melvilor/repo.jsp");
            }
        });
        configBuilder.add(
                FormsBuilder.KeyValuePair(Messages.INSTANCE.MELVILOR_SRVINFO_VALIDATE_REPOSITORY_SETTINGS())
                        .setControl(runValidate).build());
        fb.add(configBuilder.build());
        // The old form is removed first, then the form and frame are appended in that order, so
        // the frame always sits below the form.
        if (m_recalcForm != null) {
            remove(m_recalcForm);
        }
        m_recalcForm = fb.build();
        add(m_recalcForm);
        add(m_validateFrame);
    }

    /**
     * Adds a 10px empty label used as vertical spacing between the license buttons.
     */
    private void addPlaceHolder() {
        Label ph = new Label();
        ph.setHeight("10px");
        add(ph);
    }

    /**
     * Only monitor settings trigger a scroll to the top; all other types are ignored and the base
     * implementation is not called.
     */
    @Override
    public void onSettingClick(SettingType source) {
        if (source instanceof SettingMonitor) {
            scrollToTop();
        }
    }

    @Override
    public void onResize() {
        super.onResize();
        // The monitor item is looked up by the enum constant's name; a missing item returns null
        // and is skipped by the check below.
        Widget widget = getFormGroup().getFormItem(ServerSetting.MONITOR.name());
        if (widget != null && widget instanceof RequiresResize) {
            ((RequiresResize) widget).onResize();
        }
    }

}
