/*
 * A row detail panel that shows a user's account data read-only in a scrollable edit view.
 * initContent shows a wait panel, then fetches the user's edit data by the parent row's ID, and on
 * success fetches the static edit data, builds the view and swaps it in. The content is reported
 * ready only when the data has arrived and the base panel is attached. The flags attached and
 * datareceived let whichever of the two happens last call setContentReady.
 */
package com.calretro.pacs.evo.client.list.gui.box.prelude;

import com.calretro.pacs.evo.client.GeneralServiceAsync;
import com.calretro.pacs.evo.client.list.gui.useraccounts.UserEditView;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.evo.shared.resources.Resources;
import com.calretro.pacs.modules.gwt.datastructure.coord.Coord;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.user.UserEditData;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.user.UserEditStaticData;
import com.calretro.pacs.modules.gwt.nyui.client.scroller.Scroller;
import com.calretro.pacs.modules.gwt.nyui.client.waitpanel.WaitPanel;
import com.calretro.pacs.modules.gwt.session.BrowserInfo;
import com.calretro.pacs.modules.gwt.session.user.User;
import com.google.gwt.editor.client.Editor;
import com.google.gwt.event.logical.shared.AttachEvent;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Widget;

public class UserDetails extends RowDetailPanel implements Editor<User> {
	/**
	 * Set by the attach handler when attachment comes before the data.
	 */
	private boolean attached = false;
	/**
	 * Set when the data comes before attachment.
	 */
	private boolean datareceived = false;
	private final GeneralServiceAsync generalService;

	private boolean hasSupportRight;

	private FlowPanel base;

	public UserDetails(GeneralServiceAsync generalService, BrowserInfo browserInfo, boolean hasSupportRight) {
		super(browserInfo);
		this.hasSupportRight = hasSupportRight;
		addStyleName("Users");
		this.generalService = generalService;
		setReadyForInitialization(true);
	}

	private WaitPanel waitPanel = new WaitPanel(new Coord(100, 40));

	@Override
	protected Widget initContent() {
		Resources.INSTANCE.cssNotificationWidgets().ensureInjected();

		base = new FlowPanel();
		base.setStyleName("RowDetailBase");

		generalService.getUserEditData(getParentRow().getID(), new AsyncCallback<UserEditData>() {
			@Override
			public void onSuccess(final UserEditData userEditData) {
				generalService.createUserEditStaticData(new AsyncCallback<UserEditStaticData>() {
					@Override
					public void onSuccess(UserEditStaticData result) {
						UserEditView userEditView = new UserEditView(hasSupportRight, true, null);
						userEditView.setStatic(result);
						userEditView.setUserEditData(userEditData);
						userEditView.setReadOnly(true);
						Scroller scroller = new Scroller();
						scroller.setWidget(userEditView);
						// The scroller replaces the wait panel; if the static-data call fails
						// instead, the wait panel stays and only the error notification is shown.
						base.remove(waitPanel);
						base.add(scroller);

						// Readiness is signalled by whichever of data arrival and attachment comes
						// last; here attachment already happened.
						if (attached) {
							setContentReady(true);
						} else {
							datareceived = true;
						}
					}

					@Override
					public void onFailure(Throwable caught) {
						NotificationManager.exception(caught);
					}
				});
			}

			@Override
			public void onFailure(Throwable caught) {
				base.remove(waitPanel);
				NotificationManager.exception(caught);
			}
		});

		// Added after the request starts; because the RPC callbacks run asynchronously, the wait
		// panel is in place before either callback can remove it.
		base.add(waitPanel);
		base.addAttachHandler(new AttachEvent.Handler() {
			@Override
			public void onAttachOrDetach(AttachEvent event) {
				// Detach events are ignored and neither flag is ever reset.
				if (event.isAttached()) {
					if (datareceived) {
						setContentReady(true);
					} else {
						attached = true;
					}
				}
			}
		});
		return base;
	}

	@Override
	protected void maximizeContent() {
	}

	@Override
	protected void maximizeContent(int height) {
	}

	@Override
	public boolean containsMultiple() {
		return false;
	}

	@Override
	public void open() {
		open(true, null);
	}
}
