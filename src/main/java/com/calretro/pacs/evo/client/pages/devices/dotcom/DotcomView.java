/*
 * Builds a devices-page section holding a settings form with two buttons and a frame below it. The
 * validate button loads a server page into the frame, so its results appear inside the page. The
 * recollect button calls the general RPC service and reports the outcome as a notification. The
 * Display interface is empty, so the presenter has no hooks into this view and all behaviour lives
 * in the constructor's click handlers.
 */
package com.calretro.pacs.evo.client.pages.devices.dotcom;

import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.forms.builder.FormBuilder;
import com.calretro.pacs.evo.client.forms.builder.FormsBuilder;
import com.calretro.pacs.evo.client.forms.builder.GroupBuilder;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.evo.client.pages.devices.BaseContent;
import com.calretro.pacs.evo.client.pages.settings.resources.Resources;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Frame;

public class DotcomView extends BaseContent implements DotcomPresenter.Display {
  
  public DotcomView() {
    super(Messages.INSTANCE.MELVILOR_DICOM_DOTCOM_SECTION_NAME());
    
    // The styles must be injected before the widgets that use the "SettingsGrid" and
    // "ValidateFrame" class names are shown.
    Resources.INSTANCE.cssSettings().ensureInjected();
    
    // The fully qualified name is needed because this Resources class has the same simple name as
    // the settings Resources imported above.
    com.calretro.pacs.evo.client.pages.devices.resources.Resources.INSTANCE.cssDevicesPage().ensureInjected();
    
    final ImageButton run = new ImageButton(ImageButtonType.PLAY, Messages.INSTANCE.BUTTON_VALIDATE());
    final FormBuilder fb = FormsBuilder.Form().addStyleName("SettingsGrid");
    final GroupBuilder configBuilder = FormsBuilder.FormGroup();
    configBuilder.add(FormsBuilder.KeyValuePair(Messages.INSTANCE.MELVILOR_DICOM_VALIDATE_DOTCOM())
        .setControl(run)
        .build());
    final ImageButton runRecol = new ImageButton(ImageButtonType.PLAY, Messages.INSTANCE.BUTTON_RECOLLECT());
    runRecol.addClickHandler(new ClickHandler() {
      
      @Override
      public void onClick(final ClickEvent event) {
        // Each click sends its own request. Success shows an info message, and any failure is
        // passed to the notification manager.
        RPC.GENERAL_SERVICE.recollectDotcom(new AsyncCallback<Void>() {
          
          @Override
          public void onSuccess(final Void result) {
            NotificationManager.info(Messages.INSTANCE.MELVILOR_DICOM_RECOLLECT_DOTCOM_SUCCEEDED());
          }
          
          @Override
          public void onFailure(final Throwable caught) {
            NotificationManager.exception(caught);
          }
        });
      }
    });
    configBuilder.add(FormsBuilder.KeyValuePair(Messages.INSTANCE.MELVILOR_DICOM_RECOLLECT_DOTCOM())
        .setControl(runRecol)
        .build());
    fb.add(configBuilder.build());
    add(fb.build());
    
    final Frame base = new Frame();
    base.setStyleName("ValidateFrame");
    add(base);
    
    // This handler is attached only after the frame exists, because it writes to that frame.
    run.addClickHandler(new ClickHandler() {
      
      @Override
      public void onClick(final ClickEvent event) {
        // The URL is relative, so the validation page is loaded from the same server that serves
        // this application.
        base.setUrl("/melvilor/validate.jsp");
      }
    });
  }
}
