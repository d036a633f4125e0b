/*
 * Shows the outcome of a retrieve request in a notification popup and, when some requested studies
 * were already local, offers to retrieve them again by force. The static notify picks urgency and
 * icon from whether the result lists local studies, builds the popup, hands it to
 * NotificationManager and only then fills it through loadCompleted. Confirming with the force box
 * ticked sends the local studies back to the list service with the force flag set. That answer
 * comes back through notify, so each forced retrieve opens a new notification built the same way.
 */
package com.calretro.pacs.evo.client.list.popup;

import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.forms.BoolWidget;
import com.calretro.pacs.evo.client.forms.Form;
import com.calretro.pacs.evo.client.forms.Group;
import com.calretro.pacs.evo.client.forms.KeyValuePair;
import com.calretro.pacs.evo.client.list.gui.BasePopup;
import com.calretro.pacs.evo.client.notificationcenter.Icon;
import com.calretro.pacs.evo.client.notificationcenter.Notification;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.retrieve.RetrieveResult;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;

public class RetrieveNotification extends BasePopup
{
    // -------- static method

    public static void notify(RetrieveResult result)
    {
        Notification notf;
        // An empty local study list leaves nothing to decide, so the notice is informational;
        // otherwise it is critical with a question icon because the user is asked whether to force
        // a retrieve.
        if(result.getLocalStudies().isEmpty())
            notf = new Notification("", Notification.Urgency.NORMAL, Icon.INFORMATION);
        else
            notf = new Notification("", Notification.Urgency.CRITICAL, Icon.QUESTION);

        final RetrieveNotification popup = new RetrieveNotification();
        notf.setWidget(popup);

        NotificationManager.notify(notf);

        // The popup is already attached to the notification when its content is filled, so the
        // messages and button setup below land on the widget the manager holds.
        popup.loadCompleted(result);
    }



    // ---------- regular class

    private BoolWidget forceRetrieveWidget = new BoolWidget();
    /**
     * Kept as a field so loadCompleted can show or hide the whole label and checkbox row, not only
     * the checkbox.
     */
    private KeyValuePair forceRetrieveKvp;

    private Group optionGroup = new Group();

    @Override
    public String getTitleText()
    {
      return Messages.INSTANCE.ARCHIVE_GET_RETRIEVE_MOVE_NOTIFICATION_TITLE();
    }

    @Override
    public void init()
    {
        // nothing
    }

    /**
     * Added before the form in the constructor, so the result messages always sit above the force
     * option; loadCompleted clears and refills it.
     */
    FlowPanel messages = new FlowPanel();

    /**
     * Private so instances come only from notify, which always follows construction with
     * loadCompleted.
     */
    private RetrieveNotification()
    {
        add(messages);
        Form form = new Form();

        form.add(optionGroup);

        forceRetrieveKvp = new KeyValuePair(Messages.INSTANCE.ARCHIVE_GET_FORCE_RETRIEVE(), forceRetrieveWidget);
        optionGroup.add(forceRetrieveKvp);


        form.setStyleName("ConfirmForm");
        add(form);
    }



    private void loadCompleted(final RetrieveResult result)
    {
        // Clearing first means a second load replaces the labels instead of appending to them.
        messages.clear();
        messages.addStyleName("MessageList");

        // Success and skipped messages go into one list as plain labels, successes first, with no
        // styling that tells them apart.
        for(String good : result.getSuccessMessages())
            messages.add(new Label(good));

        for(String skipped : result.getSkippedMessages())
            messages.add(new Label(skipped));

        // Nothing is local, so the force option is hidden, locked read-only and forced to false
        // before the popup reports its load as complete.
        if(result.getLocalStudies().isEmpty())
        {
            forceRetrieveKvp.setVisible(false);
            forceRetrieveWidget.setReadOnly(true);
            forceRetrieveWidget.setValue(false);
            setConfirmButtonParams(null);
            setCancelButtonParams(null);
            callbackSuccess(true);
        }
        else
        {
            // This branch keeps the confirm button and attaches the handler to it; cancel params
            // are cleared below just as in the other branch.
            getConfirmButtonParams().handler = new ClickHandler()
            {
                @Override
                public void onClick(ClickEvent event)
                {
                    // An unticked box makes the click do nothing here, so confirming without the
                    // option just accepts the notice.
                    if(forceRetrieveWidget.getValue())
                    {
                        // retrieve the already local studies again, forced
                        RPC.LIST_SERVICE.retrieve
                        (
                          result.getLocalStudies(),
                          null,
                          true,
                          new AsyncCallback<RetrieveResult>()
                          {
                            // A forced result can list local studies again, in which case the new
                            // notification offers the force option once more.
                            @Override
                            public void onSuccess(RetrieveResult forcedResult)
                            {
                                // another notification
                                RetrieveNotification.notify(forcedResult);
                            }

                            @Override
                            public void onFailure(Throwable caught)
                            {
                              // RPC failures are reported through the notification center rather
                              // than in this popup.
                              NotificationManager.exception(caught);
                            }
                          }
                        );
                    }
                }
            };

            forceRetrieveKvp.setVisible(true);
            forceRetrieveWidget.setReadOnly(false);
            // Reset on every load so forcing is always an explicit choice and never carried over.
            forceRetrieveWidget.setValue(false);
            setCancelButtonParams(null);
            callbackSuccess(true);
            // Enabled explicitly after callbackSuccess so the confirm button is usable whenever
            // local studies exist.
            confirmButton.setEnabled(true);
        }
    }
}
