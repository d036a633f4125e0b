/*
 * Presenter that loads and saves the data coercion rules of one mapping through
 * RPC.GENERAL_SERVICE. onStart first installs the save handler, then fetches the rules for the
 * view's mapping. It shows them and records them as the old rules before passing completion on to
 * cb through ChainedAsyncCallback. On save, changed non-null text is first checked by the server
 * for syntax, and an error answer stops the save. Otherwise persist sends the rules, and every
 * outcome ends in a SUCCESS or FAILURE state on the save button.
 */
package com.calretro.pacs.evo.client.pages.devices.coercion;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.app.place.DevicesPlace;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.evo.client.pages.devices.ChainedAsyncCallback;
import com.calretro.pacs.evo.client.pages.devices.DeviceUtils;
import com.calretro.pacs.evo.client.pages.devices.SubPresenter;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.devices.CoercionMapping;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.devices.DataCoercionRules;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.button.Button;
import com.calretro.pacs.modules.gwt.types.ToDo;
import com.google.gwt.dom.client.Element;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.Set;

public class DataCoercionPresenter implements SubPresenter {

  private final Display view;
  private final App app;

  public interface Display {

    public void setSaveAjaxState(Button.AjaxState state);

    public DataCoercionRules getRules();

    public void setRules(DataCoercionRules value);

    public void setOldRules(DataCoercionRules value);

    public String getOldRules();

    public Element getCoercionElement();

    public void setSaveHandler(ClickHandler handler);

    public CoercionMapping getMapping();
  }

  public DataCoercionPresenter(DevicesPlace place, Display view, App app) {
    this.view = view;
    this.app = app;
  }


  void persist(final DataCoercionRules rules) {
    RPC.GENERAL_SERVICE.setDataCoercionRules(rules, new AsyncCallback<Set<ToDo>>() {
      @Override
      public void onSuccess(Set<ToDo> result) {
        view.setSaveAjaxState(Button.AjaxState.SUCCESS);
        DeviceUtils.handleTodosGUI(result);
      }

      @Override
      public void onFailure(Throwable caught) {
        view.setSaveAjaxState(Button.AjaxState.FAILURE);
        NotificationManager.exception(caught);
      }
    });

  }

  @Override
  public void onStart(AsyncCallback<Void> cb) {

    view.setSaveHandler(new ClickHandler() {
      @Override
      public void onClick(ClickEvent event) {
        // WAITING is set at once, and each path below ends by setting SUCCESS or FAILURE.
        view.setSaveAjaxState(Button.AjaxState.WAITING);

        final DataCoercionRules rules = view.getRules();
        // Example: if the old rules are "A" and the text is still "A", or the text is null, the
        // rules are saved without a syntax check.
        String oldCoercion = view.getOldRules();
        String newCoercion = rules.getRules();
        // the syntax is checked on the server only when the rules were changed
        if ( newCoercion != null && !newCoercion.equals(oldCoercion)) {
          RPC.GENERAL_SERVICE.isCoercionSyntaxOK(newCoercion, new AsyncCallback<String>() {
            @Override
            public void onSuccess(String result) {
              // A null answer means the syntax is valid. Any other string is the server's error
              // text, shown after the localized message and a colon.
              if (result != null) {
                DeviceUtils.createErrorBubble(
                    Messages.INSTANCE.EXCEPTION_DICOMTOOLBOX_COERCION_SYNTAX() + ": " + result, view.getCoercionElement());
                view.setSaveAjaxState(Button.AjaxState.FAILURE);
              } else {
                persist(rules);
              }
            }

            @Override
            public void onFailure(Throwable caught) {
              view.setSaveAjaxState(Button.AjaxState.FAILURE);
              NotificationManager.exception(caught);
            }
          });
        } else {
          persist(rules);
        }
      }

    });

    // The same fetched result fills both the editor and the old rules, so saving right away
    // without changes skips the syntax check. super.onSuccess then completes cb.
    RPC.GENERAL_SERVICE.getDataCoercionRules(view.getMapping(), new ChainedAsyncCallback<DataCoercionRules>(cb) {
      @Override
      public void onSuccess(DataCoercionRules result) {
        view.setRules(result);
        view.setOldRules(result);
        view.setSaveAjaxState(Button.AjaxState.NONE);
        super.onSuccess(result);
      }
    });
  }

  @Override
  public void onStop() {

  }

}
