/*
 * Fills a read-only row detail panel for a group. initContent returns a base panel holding a wait
 * indicator and then chains two service calls: first the group's edit data for the parent row's
 * id, then the static edit data. After both succeed, a read-only group edit view is built, wrapped
 * in a scroller, put in place of the wait indicator, sized to its content and opened. Readiness is
 * signalled separately, as soon as the base panel is attached.
 */
package com.calretro.pacs.evo.client.list.gui.box.prelude;

import com.calretro.pacs.evo.client.GeneralServiceAsync;
import com.calretro.pacs.evo.client.list.gui.useraccounts.GroupEditView;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.evo.shared.resources.Resources;
import com.calretro.pacs.modules.gwt.datastructure.coord.Coord;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.user.GroupEditData;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.user.GroupEditStaticData;
import com.calretro.pacs.modules.gwt.nyui.client.scroller.Scroller;
import com.calretro.pacs.modules.gwt.nyui.client.waitpanel.WaitPanel;
import com.calretro.pacs.modules.gwt.session.BrowserInfo;
import com.calretro.pacs.modules.gwt.session.user.User;
import com.google.gwt.editor.client.Editor;
import com.google.gwt.event.logical.shared.AttachEvent;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Widget;

/**
 * view-only view of a group
 *
 */
public class GroupDetails extends RowDetailPanel implements Editor<User> {
    
    private FlowPanel base;

    private WaitPanel waitPanel = new WaitPanel(new Coord(100,40));
	private final GeneralServiceAsync generalService;

	private boolean hasSupportRight;
    
    /**
     * The support-right flag is only stored here, and it is handed to the group edit view once
     * both calls have returned.
     */
    public GroupDetails(GeneralServiceAsync generalService, BrowserInfo browserInfo, boolean hasSupportRight) {
    	super(browserInfo);
    	
    	addStyleName("Groups");
    	
    	this.generalService = generalService;
    	this.hasSupportRight = hasSupportRight;
        
        // Injects the notification widget styles before any content is built.
        Resources.INSTANCE.cssNotificationWidgets().ensureInjected();	
        setReadyForInitialization(true);
    }

    protected Widget initContent() {
    	
        base = new FlowPanel();
        
        base.setStyleName("RowDetailBase");

        generalService.getGroupEditData(getParentRow().getID(), new AsyncCallback<GroupEditData>() {
			
			// The first result is final so the nested callback can pass it to the view together
			// with the static data.
			@Override
			public void onSuccess(final GroupEditData groupEditData) {
			    generalService.createGroupEditStaticData(new AsyncCallback<GroupEditStaticData>() {
                    
                    @Override
                    public void onSuccess(GroupEditStaticData result) {
                        
                        
                        GroupEditView groupEditView = new GroupEditView(hasSupportRight, true, null);
                        groupEditView.setStatic(result);
                        groupEditView.setGroupEditData(groupEditData);
                        
                        groupEditView.setReadOnly(true);
                        
                        Scroller scroller = new Scroller();
                        scroller.setWidget(groupEditView);
                        
                        // The height is measured after the scroller is added, so the scroll height
                        // includes the loaded view.
                        base.remove(waitPanel);

                        base.add(scroller);
                        
                        adaptToMaxHeight(GroupDetails.this.getElement().getScrollHeight());
                        open(true, null);
                    }
                    
                    @Override
                    public void onFailure(Throwable caught) {
                        NotificationManager.exception(caught);
                        
                    }
                });
			}
			
			@Override
			public void onFailure(Throwable caught) {
				// When the first call fails, the wait indicator is removed before the exception is
				// reported.
				base.remove(waitPanel);
				NotificationManager.exception(caught);
			}
		});
        
        // This is added after the request is issued, but the asynchronous callbacks run only after
        // this method returns, so it is in place before any response removes it.
        base.add(waitPanel);

        // Readiness depends on attachment and not on the data arriving, so the panel can report
        // ready while the wait indicator is still shown.
        base.addAttachHandler(new AttachEvent.Handler() {
            public void onAttachOrDetach(AttachEvent event) {
                if(event.isAttached()){
                    setContentReady(true);
                }
            }
        });
        
        return base;
    }

    @Override
    protected void maximizeContent() {
        
    }

    @Override
    protected void maximizeContent(int h) {
        
    }

    @Override
    public boolean containsMultiple() {
        return false;
    }

    public void open() {
        open(true, null);
    }

}
