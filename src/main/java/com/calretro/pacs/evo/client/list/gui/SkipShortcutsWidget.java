/*
 * Builds the body of a notification for a batch edit that contains shortcut studies, which cannot
 * be edited this way. The constructor splits the locked study UIDs (keys of lockIDs) into
 * shortcuts, those found in the result's shortcut list, and the rest. It shows a column per field
 * with one line per shortcut study, and unlocks the shortcut studies immediately. A skip button,
 * offered only when other studies remain, reports success so the caller can continue with those,
 * while cancel unlocks the remaining studies too. The remaining methods are
 * NotificationActionWidget hooks, with init signalling the callback registered through
 * setNotificationCallback.
 */
package com.calretro.pacs.evo.client.list.gui;

import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.notificationcenter.Notification;
import com.calretro.pacs.evo.client.notificationcenter.NotificationActionWidget;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.evo.shared.resources.Resources;
import com.calretro.pacs.modules.gwt.descriptors.domain.DomainColId;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.editstudy.StudyEditStuff;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.button.Button;
import com.calretro.pacs.modules.gwt.nyui.client.statusbar.StatusBar;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.core.client.Callback;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.CloseEvent;
import com.google.gwt.event.logical.shared.CloseHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SkipShortcutsWidget extends FlowPanel implements NotificationActionWidget {
    /**
     * Column IDs shown for each shortcut study, in display order; labels and value formatting come
     * from DomainColId.
     */
    private final String[] displayColids = {
            "PANM", "PAID", "MODA", "STAT", "DATE"
    };

    private String titleText = "";
    private boolean loadCompleted = false;
    /**
     * Registered via setNotificationCallback and used only by init; the skip button uses the
     * constructor's callback parameter, which has the same name.
     */
    private Callback<Notification, Throwable> callback; 
    private Notification notf;

    private Notification.ButtonParams saveButtonParams;
    private Notification.ButtonParams cancelButtonParams;

    private Map<String, String> lockIDs;


    private List<String> shortcuts = new ArrayList<>();
    private List<String> theRest = new ArrayList<>();

    protected List<Button> additionalButtons;
    @Override
    public void setAdditionalButtons(List<Button> additionalButtons)
    {
        this.additionalButtons = additionalButtons;
    }
    
    public SkipShortcutsWidget(StudyEditStuff result, Map<String, String> lockIDs, final Notification notification, final Callback<Notification, Throwable> callback) {
        Resources.INSTANCE.cssNotificationWidgets().ensureInjected();
        
        this.lockIDs = lockIDs;
        
        setStyleName("edit-worklist");
        FlowPanel studyTable = new FlowPanel();
        studyTable.setStyleName("StudyData");
        
        // theRest starts as every study holding a lock and loses each shortcut UID in the loop
        // below, leaving the studies that can still be edited.
        theRest.addAll(lockIDs.keySet());

        // The outer loop runs per column and the inner per shortcut study, so the same study is
        // seen once per column; the contains check keeps shortcuts free of repeats. With 2
        // shortcut studies and 5 columns the inner body runs 10 times and shortcuts ends with 2
        // UIDs.
        for (String colId : displayColids) {
            String label = DomainColId.getFieldName(colId);
            FlowPanel labeledValue = new FlowPanel();
            labeledValue.setStyleName("ValuePair");
            labeledValue.add(new Label(label));

            FlowPanel data = new FlowPanel();
            for (Map<String, String> study : result.getShortcutList()) {
                String studyUID = study.get("SYUI");
                theRest.remove(studyUID);
                if (!shortcuts.contains(studyUID)) {
                    shortcuts.add(studyUID);
                }
                
                String rawValue = study.get(colId);
                // A missing field yields an empty label, so each column still has one label per
                // study in the same order.
                String value = rawValue == null ? "" : DomainColId.getDomainElem(colId).getSharedType().displayTextMul(rawValue);
                data.add(new Label(value));
            }
            labeledValue.add(data);
            studyTable.add(labeledValue);
        }
        
        // Unlock shortcutted studies
        unlockStudy(shortcuts);
        
        // The title uses the plural message when more than one shortcut study was found, the
        // singular one otherwise.
        titleText = shortcuts.size() > 1 ?
        	Messages.INSTANCE.CASES_WORKLIST_CANNOT_EDIT_SHORTCUTS_BATCH_EDIT_NOT_SUPPORTED() :
        		Messages.INSTANCE.CASES_WORKLIST_CANNOT_EDIT_SHORTCUT_BATCH_EDIT_NOT_SUPPORTED();

        add(studyTable);
        
        // When every locked study is a shortcut there is nothing to skip to, so saveButtonParams
        // stays null and no confirm button is offered.
        if(!theRest.isEmpty())
        {
        	// allow to skip
	        saveButtonParams = new Notification.ButtonParams(ImageButtonType.SKIP, 
	        		shortcuts.size() > 1 ? Messages.INSTANCE.BUTTON_SKIP_THEM() : Messages.INSTANCE.BUTTON_SKIP(), new ClickHandler() {
	            @Override
	            public void onClick(ClickEvent event) {
	            	// Success is reported with the notification passed to the constructor; the
	            	// remaining studies keep their locks for the caller to go on with.
	            	callback.onSuccess(notification);
	            	return;
	            }
	        });
	        // autoClose is off for the skip button, so closing the notification is not tied to
	        // this click.
	        saveButtonParams.autoClose = false;
        }
        
        // unlock theRest
        cancelButtonParams = new Notification.ButtonParams(ImageButtonType.CANCEL, Messages.INSTANCE.BUTTON_CANCEL(), new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
            		// Cancel releases the locks on the non-shortcut studies; the shortcut studies
            		// were already unlocked in the constructor.
            		unlockStudy(theRest);
            }
        });
        
    }

	@Override
	public void init() {
		// If no callback has been registered yet, init only marks loading as done.
		loadCompleted = true;
		if (callback != null) callback.onSuccess(notf);
	}

	/**
	 * Sends one unlock RPC per study, each with the lock ID stored for it in lockIDs; the calls
	 * are not ordered or awaited, and each failure is reported on its own through
	 * NotificationManager.
	 */
	private void unlockStudy(List<String> rowIds)
	{
		for (String rowId : rowIds) {
        	RPC.LIST_SERVICE.unlockStudy(rowId, lockIDs.get(rowId), new AsyncCallback<String>() {
 			@Override
			public void onSuccess(String result) {
				// Nothing to do!
			}
            @Override
            public void onFailure(Throwable caught) {
                NotificationManager.exception(caught);
                return;
            }
       });
		}
	}
	
    @Override
    public boolean isLoadCompleted() {
        return loadCompleted;
    }

    @Override
    public void setNotificationCallback(Callback<Notification, Throwable> callback, Notification notf) {
        this.callback = callback;
        this.notf = notf;
    }
    
    @Override
    public String getTitleText() {
        return titleText;
    }

    @Override
    public Notification.ButtonParams getConfirmButtonParams() {
        return saveButtonParams;
    }

    @Override
    public Notification.ButtonParams getCancelButtonParams() {
        return cancelButtonParams;
    }

    @Override
    public void setCancelButton(Button cancel) {
    }

    @Override
    public void setConfirmButton(Button confirm) {
        // The confirm button is enabled as soon as it is handed over, since nothing in this widget
        // needs to finish before skipping.
        confirm.setEnabled(true);
    }

    @Override
    public HandlerRegistration addCloseHandler(CloseHandler<Boolean> handler) {
        // Close handlers are registered on this panel's own handler manager for CloseEvent.
        return addHandler(handler, CloseEvent.getType());
    }

    @Override
    public void setStatusBar(StatusBar statusBar) {
    }

    @Override
    public List<Notification.ButtonParams> getAdditionalButtons()
    {
        return null;
    }

    @Override
    public void onShow() {
    }
}
