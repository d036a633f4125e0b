/*
 * Builds a page for entering study data in a form: a scrollable content area above a fixed footer
 * holding optional Cancel, Save-and-attach and Save buttons. The constructor shows a wait panel
 * and asks the list service for edit data; on success, generate replaces the placeholder with a
 * StudyEditGrid. Either save button validates the grid, gathers its edited values and sends them
 * to the list service, then rebuilds an empty form. The attach variant also posts a notification
 * carrying an upload widget for the returned string. The editStuff and studyEditGrid fields are
 * shared by the load callback, generate and save.
 */
package com.calretro.pacs.evo.client.pages.schedule;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.eptypes.EPType;
import com.calretro.pacs.evo.client.forms.StudyEditKeyValuePair;
import com.calretro.pacs.evo.client.list.gui.StudyEditGrid;
import com.calretro.pacs.evo.client.list.gui.UploadAttachmentWidget;
import com.calretro.pacs.evo.client.notificationcenter.Icon;
import com.calretro.pacs.evo.client.notificationcenter.Notification;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.evo.client.pages.schedule.resources.Resources;
import com.calretro.pacs.modules.gwt.debug.client.Debug;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.editstudy.StudyEditStuff;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.button.Button;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.client.waitpanel.WaitPanel;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.AttachEvent;
import com.google.gwt.place.shared.Place;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.LayoutPanel;
import com.google.gwt.user.client.ui.ScrollPanel;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ScheduleOrderView extends Composite implements SchedulePresenter.ScheduleDisplay
{
    private LayoutPanel     base;
    private FlowPanel       pageContent;
    /**
     * Package-private widgets. studyEditGrid stays null until the first successful load, so save
     * depends on generate having already run.
     */
    Button                  save;
    Button                  saveUpload;
    Button                  cancel;
    StudyEditGrid           studyEditGrid;
    private App             app;
    private FlowPanel       bgContainer;

    // This data is used to fill in the simple form for fast data entry
    StudyEditStuff          editStuff = null;

    public ScheduleOrderView(App app, String studyUid, final Place cancelPlace)
    {
        this.app = app;

        // Each CSS bundle must be injected before widgets that use its class names render;
        // ensureInjected does nothing after the first call.
        Resources.INSTANCE.cssScheduleOrderPage().ensureInjected();
        com.calretro.pacs.modules.gwt.nyui.client.resources.Resources.INSTANCE.cssForm().ensureInjected();
        com.calretro.pacs.evo.shared.resources.Resources.INSTANCE.cssDatePicker().ensureInjected();
        com.calretro.pacs.evo.shared.resources.Resources.INSTANCE.cssTopBar().ensureInjected();

        base = new LayoutPanel();
        pageContent = new FlowPanel();
        final FlowPanel footer = new FlowPanel();

        ScrollPanel sp = new ScrollPanel();

        base.setStyleName("ScheduleOrderPage");
        pageContent.setStyleName("Content");
        footer.setStyleName("Footer");
        sp.setStyleName("ScrollRegion");

        bgContainer = new FlowPanel();
        bgContainer.setStyleName("BgContainer");

        save = new ImageButton(ImageButtonType.SAVE, Messages.INSTANCE.BUTTON_SAVE());
        save.addClickHandler(new ClickHandler()
        {
            @Override
            public void onClick(ClickEvent event)
            {
                save(false);
            }
        });

        saveUpload = new ImageButton(ImageButtonType.SAVE_AND_ATTACH, Messages.INSTANCE.BUTTON_SAVE_UPLOAD());
        saveUpload.addClickHandler(new ClickHandler()
        {
            @Override
            public void onClick(ClickEvent event)
            {
                save(true);
            }
        });

        // Without a cancel place, no Cancel button is made and the cancel field stays null, so the
        // footer holds only the two save buttons in the order they are added.
        if (cancelPlace != null)
        {
            cancel = new ImageButton(ImageButtonType.CANCEL, Messages.INSTANCE.BUTTON_CANCEL());
            cancel.addClickHandler(new ClickHandler()
            {
                @Override
                public void onClick(ClickEvent event)
                {
                    app.navigate(cancelPlace);
                }
            });
            footer.add(cancel);
        }

        footer.add(saveUpload);
        footer.add(save);

        // A null or empty uid leaves uids null rather than an empty list, so the service receives
        // null; otherwise it gets a one-element list.
        List<String> uids = null;
        if (studyUid != null && !studyUid.isEmpty())
        {
            uids = new LinkedList<String>();
            uids.add(studyUid);
        }

        // The call is asynchronous: the constructor returns with the wait panel showing, and the
        // grid appears only when onSuccess calls generate(false), which keeps any prefill data the
        // service returned. On failure the wait panel stays and the error is reported.
        RPC.LIST_SERVICE.getStudyEditStuff(uids, true, new AsyncCallback<StudyEditStuff>()
        {
            @Override
            public void onSuccess(StudyEditStuff result)
            {
                editStuff = result;
                generate(false);
            }

            @Override
            public void onFailure(Throwable caught)
            {
                NotificationManager.exception(caught);
            }
        });

        pageContent.add(new WaitPanel());

        sp.add(pageContent);

        base.add(bgContainer);
        base.add(sp);
        base.add(footer);

        // The footer is pinned to the bottom edge at 48 px tall and stretched to full width; the
        // scroll panel's 48 px bottom offset below has to match this height.
        base.setWidgetBottomHeight(footer, 0, Style.Unit.PX, 48, Style.Unit.PX);
        base.setWidgetLeftRight(footer, 0, Style.Unit.PX, 0, Style.Unit.PX);

        // Give the scroll panel a fixed size, leaving room for the footer.
        base.setWidgetTopBottom(sp, 0, Style.Unit.PX, 48, Style.Unit.PX);
        base.setWidgetLeftRight(sp, 0, Style.Unit.PX, 0, Style.Unit.PX);

        // When footer become attached to the DOM tree adjust the Z-index of its parent.
        footer.addAttachHandler(new AttachEvent.Handler()
        {
            @Override
            public void onAttachOrDetach(AttachEvent event)
            {
                if (event.isAttached())
                {
                    // LayoutPanel wraps each child in its own layer element, so the parent is the
                    // footer's layer; raising it to 1000 keeps the footer above the scroll region
                    // and background layers.
                    footer.getElement().getParentElement().getStyle().setZIndex(1000);
                }
            }
        });

        initWidget(base);
    }

    /**
     * Rebuilds the form from editStuff. Passing true nulls the prefill data on the shared
     * editStuff object, so this rebuild and every later one starts from an empty form.
     */
    private void generate(boolean clearPrefillData)
    {
        if (clearPrefillData)
            editStuff.setPrefillData(null);

        pageContent.clear();
        // The grid is built with a fixed list of seven column codes, and the new grid replaces the
        // previous one both in the panel and in the field that save reads.
        pageContent.add(studyEditGrid = new StudyEditGrid(editStuff, Arrays.asList(new String[] { "PANM", "PAID", "PDOB", "PSEX", "SCHD", "MODA", "ACCN" })));
    }

    /**
     * upload chooses which button shows the progress state and whether an attachment notification
     * follows a successful save.
     */
    private void save(final boolean upload)
    {
        final Button toActUpon;

        if (upload)
            toActUpon = saveUpload;
        else
            toActUpon = save;

        // When validation fails, nothing is sent and the button state is left untouched.
        if (studyEditGrid.validate())
        {
            Map<String, String> newValues = new HashMap<String, String>();

            // Reads the first getListNum entries of the field list, casting each to
            // StudyEditKeyValuePair, and skips entries without a type. Keys are edit column ids,
            // so if two fields share an id the later value wins.
            for (int i = 0; i < studyEditGrid.getListNum(); i++)
            {
                final EPType type = ((StudyEditKeyValuePair) studyEditGrid.getFieldList().get(i)).getType();
                if (type != null)
                {
                    Debug.console("EditPopup - verify - " + type.getEditColId() + "/" + type.getOldValue() + "/" + type.getEditValue());
                    newValues.put(type.getEditColId(), type.getEditValue());
                }
            }

            toActUpon.setAjaxState(Button.AjaxState.WAITING);

            // No study uids are passed here, unlike the load call. The returned string is what the
            // upload widget receives below.
            RPC.LIST_SERVICE.saveEditData(null, null, newValues, true, false, false, new AsyncCallback<String>()
            {
                @Override
                public void onSuccess(String result)
                {
                    toActUpon.setAjaxState(Button.AjaxState.SUCCESS);
                    // Both branches reset the form with generate(true). The upload branch first
                    // queues a critical notification whose widget takes the result string, so the
                    // form is cleared while the upload prompt stays open.
                    if (upload)
                    {
                        final Notification notf = new Notification("Upload attachment", Notification.Urgency.CRITICAL, Icon.QUESTION);
                        notf.setWidget(new UploadAttachmentWidget(app, result, true));
                        NotificationManager.notify(notf);

                        // Clear the contents of the form and start fresh
                        generate(true);
                    }
                    else
                        generate(true);
                }

                @Override
                public void onFailure(Throwable caught)
                {
                    // On failure the form is not rebuilt, so the entered values remain for another
                    // attempt.
                    toActUpon.setAjaxState(Button.AjaxState.FAILURE);
                    NotificationManager.exception(caught);
                }
            });
        }
    }
}
