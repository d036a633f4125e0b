/*
 * Shows a popup that either edits one user or applies batch changes to several users, and loads
 * its form data from the server before the form is shown. The constructor picks how the confirm
 * button behaves. With one id, or a null list, it validates the view and calls saveUser with the
 * current `adding` flag. With several ids, it sends the view's batch changes to saveBatchUser and
 * shows any error strings that come back. init fetches static data, then builds, loads or blanks
 * the UserEditData and sets `adding`, which getAdditionalButtons later reads.
 */
package com.calretro.pacs.evo.client.list.gui;

import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.list.gui.useraccounts.UserEditView;
import com.calretro.pacs.evo.client.notificationcenter.AsyncButtonParams;
import com.calretro.pacs.evo.client.notificationcenter.Notification;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.modules.gwt.debug.client.Debug;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.user.UserEditData;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.user.UserEditStaticData;
import com.calretro.pacs.modules.gwt.exception.usermanager.AlreadyExistsException;
import com.calretro.pacs.modules.gwt.exception.usermanager.InvalidPasswordException;
import com.calretro.pacs.modules.gwt.exception.usermanager.UserRightException;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.button.Button;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.calretro.pacs.modules.gwt.session.user.Group;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UserEditPopup extends BasePopup {

	/**
	 * First id of the list, or null when a new user is being added; decides the init path and the
	 * title.
	 */
	private String m_userId;
	private UserEditView userEditView;
	/**
	 * True when saving must create a new user: set by init for a null id or in copy mode, and sent
	 * to saveUser as is.
	 */
	private boolean adding = false;
	private BasePanel basePanel;
	/**
	 * With an id, true means the loaded user is copied: personal fields are cleared and the title
	 * reads "Copying user".
	 */
	private boolean emptyPersonal;
	protected UserEditData userEditData;
	/**
	 * True for a null list or exactly one id; selects both the confirm-button type and the init
	 * branch.
	 */
	protected boolean singleUser;

	public UserEditPopup(BasePanel basePanel, String userId, boolean emptyPersonal, boolean hasSupportRight) {
		// A null userId becomes the one-element list [null], so m_userId is null and singleUser is
		// true, which is the "Add new user" path.
		this(basePanel, Arrays.asList(userId), emptyPersonal, hasSupportRight);
	}
	
	public UserEditPopup(final BasePanel basePanel, final List<String> userIds, boolean emptyPersonal, boolean hasSupportRight) {
		// A non-null list must hold at least one id.
		this.m_userId = userIds == null ? null : userIds.get(0);
		this.singleUser = userIds == null ? true : userIds.size() == 1;
		userEditView = new UserEditView(hasSupportRight, singleUser, userIds);
		// Copy-settings is shown only for a single user who is being copied (emptyPersonal with an
		// id) or newly added (no emptyPersonal, no id); plain editing of user "x" hides it.
		userEditView.showCopyUserSettings(singleUser && ((emptyPersonal && m_userId != null) || (!emptyPersonal && m_userId == null)));
		this.basePanel = basePanel;
		this.emptyPersonal = emptyPersonal;
		if(singleUser)
			confirmButtonParams = new AsyncButtonParams<Boolean>(ImageButtonType.CONFIRM, Messages.INSTANCE.BUTTON_SAVE()) {

				@Override
				protected boolean validate() {
					// Saving proceeds only when the view's validation result is empty.
					return UserEditPopup.this.validate();
				}
	
				@Override
				protected void asyncExecution(AsyncCallback<Boolean> callback) {
					String password = userEditView.getPassword();
	
					// The form is gathered into UserEditData and the password is sent alongside
					// it; `adding` tells the server to create rather than update.
					RPC.GENERAL_SERVICE.saveUser(userEditView.updateUserEditData(), adding,
							password, callback);
				}
				@Override
				protected void doSuccess(Boolean result) {
					// A false result marks the button failed and shows an error; the list is
					// refreshed in both cases.
					if (!result) {
						asyncCallButton.setAjaxState(Button.AjaxState.FAILURE);
						showError("Error saving user");
					}
					UserEditPopup.this.basePanel.refreshList(null, true);
				}
	
				@Override
				protected void handleFailureClose(Throwable caught) {
					// These three exceptions keep the popup open so the user can correct the named
					// field; any other failure closes it.
					if (caught instanceof UserRightException || caught instanceof AlreadyExistsException
							|| caught instanceof InvalidPasswordException) {
						return;
					}
					closeNotification();
				}
	
				@Override
				protected void doFailure(Throwable caught) {
					// Refreshes the list, then points at the cause: the id field for duplicates,
					// the password field for rejected passwords, a general bubble while the popup
					// is open, else a global exception notice.
					UserEditPopup.this.basePanel.refreshList(null, true);
					if (caught instanceof AlreadyExistsException) {
						userEditView.focusDefault();
						bubblePopup(userEditView.getIdWidget().getElement(), caught.getMessage());
					} else if (caught instanceof InvalidPasswordException) {
						userEditView.focusPassword();
						bubblePopup(userEditView.getPasswordWidget().getElement(), caught.getMessage());
					} else if (open) {
						bubblePopup(caught.getMessage());
					} else {
						NotificationManager.exception(caught);
					}
				}
			};
		else
			confirmButtonParams = new AsyncButtonParams<List<String>>(ImageButtonType.CONFIRM, Messages.INSTANCE.BUTTON_SAVE()) {

				@Override
				protected void asyncExecution(AsyncCallback<List<String>> callback) {
					RPC.GENERAL_SERVICE.saveBatchUser(userIds, userEditView.getBatchChanges(), callback);
				}

				@Override
				protected void doSuccess(List<String> errors) {
					basePanel.refreshList(null, true);
					// Each returned error becomes one line of a single message; an empty list
					// shows nothing.
					if(errors.size()!=0){
						StringBuilder sb = new StringBuilder();
						for(String s : errors)
							sb.append(s+"\n");
						showError(sb.toString());
					}
				}
			};
	}

	@Override
	public void init() {
		RPC.GENERAL_SERVICE.createUserEditStaticData(new AsyncCallback<UserEditStaticData>() {

			@Override
			public void onSuccess(final UserEditStaticData result) {
				// Without braces, the first else pairs with the null-id test and the second with
				// singleUser, giving three paths: new user, existing user, batch.
				if(singleUser)
				if (m_userId == null) {
					userEditData = new UserEditData();
					// default group
					for (Group group : result.getGroups()) {
						if (Group.EVERYONE_GROUP_ID.equals(group.getId())) {
							userEditData.getUserInfo().getGroups().add(group);
							break;
						}
					}
					adding = true;
					// In every path static data is given to the view before user data.
					add(userEditView);
					userEditView.setStatic(result);
					userEditView.setUserEditData(userEditData);
					// Marks loading done and releases a waiting caller, if one was set, with this
					// popup's notification.
					loadCompleted = true;
					if (callback != null) {
						callback.onSuccess(notf);
					}
				} else {
					RPC.GENERAL_SERVICE.getUserEditData(m_userId, new AsyncCallback<UserEditData>() {

						@Override
						public void onSuccess(UserEditData userEditData) {
							adding = false;
							UserEditPopup.this.userEditData = userEditData;
							userEditView.setStatic(result);
							// Copy mode clears identity and contact fields, drops the forced
							// Developer right, marks the password empty and sets adding, so the
							// save creates a new user from the rest of the loaded settings.
							if(emptyPersonal){
								adding = true;
								userEditData.getUserInfo().setUserId("");
								userEditData.getUserInfo().setFullName("^^^^");
								userEditData.getUserInfo().setAddress("");
								userEditData.getUserInfo().setRadiologistId("");
								userEditData.getUserInfo().setEmail1("");
								userEditData.getUserInfo().setEmail2("");
								userEditData.getUserInfo().setEmail3("");
								userEditData.getUserInfo().setPhone1("");
								userEditData.getUserInfo().setPhone2("");
								userEditData.getUserInfo().getForcedRights().reset(PacsRight.Developer);
								userEditData.setPasswordEmpty(true);
							}
							// The original m_userId is passed, not the cleared id.
							userEditView.setUserEditData(userEditData, m_userId);
							add(userEditView);
							loadCompleted = true;
							if (callback != null) {
								callback.onSuccess(notf);
							}
						}

						@Override
						public void onFailure(Throwable caught) {
							// The caller is still released through onSuccess so it does not wait
							// forever; then the current notification is dismissed and the error is
							// shown.
							Debug.console("getUserEditData ERROR: " + caught.getMessage());
							if (callback != null) {
								callback.onSuccess(notf);
							}
							NotificationManager.dismissCurrentNotification();
							NotificationManager.exception(caught);
						}
					});
				}
				else{
					// Batch mode shows an empty data object; only getBatchChanges is sent on save.
					adding = false;
					userEditView.setStatic(result);
					userEditView.setUserEditData(new UserEditData());
					add(userEditView);
					loadCompleted = true;
					if (callback != null) {
						callback.onSuccess(notf);
					}
				}
			}

			@Override
			public void onFailure(Throwable caught) {
				Debug.console("createUserEditStaticData ERROR: " + caught.getMessage());
				if (callback != null) {
					callback.onSuccess(notf);
				}
				NotificationManager.dismissCurrentNotification();
				NotificationManager.exception(caught);
			}
		});
	}

	@Override
	public List<Notification.ButtonParams> getAdditionalButtons() {
		List<Notification.ButtonParams> result = new ArrayList<>();
		// "Save and add copy" is offered only if adding was already true when the buttons were
		// requested.
		if(adding){
			result.add(new Notification.ButtonParams(ImageButtonType.PLUS, "Save and add copy", new ClickHandler() {			
					@Override
					public void onClick(ClickEvent event) {
						final ImageButton addButton = (ImageButton)event.getSource();
						if(validate()){
							String password = userEditView.getPassword();				
							addButton.setAjaxState(Button.AjaxState.WAITING);
							// On success the same identity fields as in copy mode are cleared and
							// the view is reloaded, so the next user can be entered with the
							// remaining settings kept.
							RPC.GENERAL_SERVICE.saveUser(userEditView.updateUserEditData(), adding, password, new AsyncCallback<Boolean>() {
	
								@Override
								public void onSuccess(Boolean result) {
									if (!result) {
										addButton.setAjaxState(Button.AjaxState.FAILURE);
									}
									else{
										addButton.setAjaxState(Button.AjaxState.SUCCESS);
										basePanel.refreshList(null, true);
										userEditData.getUserInfo().setUserId("");
										userEditData.getUserInfo().setFullName("^^^^");
										userEditData.getUserInfo().setAddress("");
										userEditData.getUserInfo().setRadiologistId("");
										userEditData.getUserInfo().setEmail1("");
										userEditData.getUserInfo().setEmail2("");
										userEditData.getUserInfo().setEmail3("");
										userEditData.getUserInfo().setPhone1("");
										userEditData.getUserInfo().setPhone2("");
										userEditView.setUserEditData(userEditData);
										userEditView.focusDefault();
									}
								}
	
								@Override
								public void onFailure(Throwable caught) {
									addButton.setAjaxState(Button.AjaxState.FAILURE);
									Debug.console("saveUser ERROR: " + caught.getMessage());
									NotificationManager.dismissCurrentNotification();
									NotificationManager.exception(caught);
								}
							});
						}
						else {
							// Failed validation only marks this button failed; nothing is sent.
							addButton.setAjaxState(Button.AjaxState.FAILURE);
						}
					}
				})
			);
		}
		result.add(new Notification.ButtonParams(ImageButtonType.LIST_EXPAND_ALL, "Expand all", new ClickHandler() {			
			@Override
			public void onClick(ClickEvent event) {
				// The button's own style holds the state: "Collapse" means the view is expanded,
				// so a click collapses it and switches to "Expand"; the button starts as "Expand
				// all".
				if(((Button)event.getSource()).getStyleName().contains("Collapse")){
					((Button)event.getSource()).setTitle("Expand all");
					((Button)event.getSource()).addStyleName("Expand");
					((Button)event.getSource()).removeStyleName("Collapse");
					userEditView.collapseAll();
				}
				else{
					((Button)event.getSource()).setTitle("Collapse all");
					((Button)event.getSource()).removeStyleName("Expand");
					((Button)event.getSource()).addStyleName("Collapse");
					userEditView.expandAll();
				}
			}
		}));
		return result;
	}

	private boolean validate() {
		return userEditView.validate().isEmpty();
	}
	@Override
	public void setConfirmButton(Button confirm) {
		confirmButton = confirm;
		// The confirm button is always enabled; validity is checked when it is clicked.
		confirm.setEnabled(true);
	}

	@Override
	public String getTitleText() {
		// Several ids give "Batch editing users"; otherwise a null id gives "Add new user", and an
		// id "x" gives "Copying user 'x'" or "Editing user 'x'".
		if(!singleUser)
	        return "Batch editing users";
		else
			return (m_userId == null ? "Add new user" : ((emptyPersonal ? "Copying user '" : "Editing user '") + m_userId + "'"));
	}

}
