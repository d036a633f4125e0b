package com.calretro.pacs.evo.client.activity;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.GeneralServiceAsync;
import com.calretro.pacs.evo.client.app.BaseActivity;
import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.app.place.LoginPlace;
import com.calretro.pacs.evo.client.list.popup.MultilineNotificationWidget;
import com.calretro.pacs.evo.client.notificationcenter.Notification;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.evo.client.pages.login.LoginEvent;
import com.calretro.pacs.evo.client.pages.login.LoginFormSubmitEvent;
import com.calretro.pacs.evo.client.pages.login.LoginPresenter;
import com.calretro.pacs.modules.gwt.descriptors.settings.user.ClientStuff;
import com.calretro.pacs.modules.gwt.descriptors.settings.user.LoginParam;
import com.calretro.pacs.modules.gwt.helper.AckType;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.button.Button;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.calretro.pacs.modules.gwt.session.user.Location;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.AcceptsOneWidget;

import java.util.List;

public class LoginActivity extends BaseActivity implements LoginPresenter {

	private App app;
	private LoginPlace place;
	private LoginPresenter.LoginDisplay loginView;
	private EventBus eventBus;
	private GeneralServiceAsync service;
	private String name;
	private ClientStuff clientStuff;

	public LoginActivity(LoginPlace place, LoginPresenter.LoginDisplay view, App app) {
		this.app = app;
		this.service = RPC.GENERAL_SERVICE;
		this.loginView = view;
		this.place = place;
		this.name = (app.getSession() != null) ? app.getSession().getUser().getUserId() : "";
	}

	@Override
	public void start(AcceptsOneWidget containerWidget, EventBus eventBus) {
		this.eventBus = eventBus;
		loginView.setLastUserName(name);
		loginView.clearPassword();
		loginView.resetLocation();
		bind();
		containerWidget.setWidget(loginView.asWidget());
	}

	@Override
	public boolean isActiveSessionRequired() {
		// even if session is active, we stay on login page
		return false;
	}

	public void bind() {
		loginView.addLoginHandler(this);
		loginView.addUserNameChangeHandler(this);
	}

	@Override
	public void onLoginFormSubmit(LoginFormSubmitEvent event) {

		loginView.setLoginButtonState(Button.AjaxState.WAITING);

		if (LoginDisplay.LOGINSTATE.STARTPAGE.equals(loginView.getLoginState())) {
			LoginParam loginParam = new LoginParam();
			loginParam.setLoginState(LoginParam.LOGINSTATE.PASSWORD);
			loginParam.setUserId(event.getUserName());
			loginParam.setPassword(event.getPassword());
			loginParam.setLocation(event.getLocation());
			service.loginUser(loginParam, new AsyncCallback<ClientStuff>() {
				@Override
				public void onFailure(Throwable caught) {
					loginView.setLoginButtonState(Button.AjaxState.FAILURE);
					NotificationManager.exception(caught);
				}

				@Override
				public void onSuccess(ClientStuff result) {
					if ((result.getClientSession() != null) && result.getClientSession().getUser().isUserPwCha()) {
						loginView.setLoginButtonState(Button.AjaxState.NONE);
						clientStuff = result;
						loginView.showPwChangeForm();
					} else if (ClientStuff.LOGINSTATE.CHOOSETARGET.equals(result.getLoginState())) {
						loginView.setLoginButtonState(Button.AjaxState.NONE);
						clientStuff = result;
						loginView.showMultilevelConfirmTarget(result.getConfirmTargetList());
					} else
						loginSuccessful(result);
				}
			});
		} else if (LoginDisplay.LOGINSTATE.CHANGEPW.equals(loginView.getLoginState())) {
			List<String> errors = loginView.validatePwChange();
			if (errors.isEmpty()) {
				RPC.GENERAL_SERVICE.changeMyPW(clientStuff.getClientSession().getUser(), loginView.getPassword(), loginView.getNewPassword(), new AsyncCallback<Boolean>() {
					@Override
					public void onSuccess(Boolean result) {
						loginView.setLoginButtonState(Button.AjaxState.SUCCESS);
						eventBus.fireEvent(new LoginEvent(LoginActivity.this, clientStuff));
					}

					@Override
					public void onFailure(Throwable caught) {
						loginView.setLoginButtonState(Button.AjaxState.FAILURE);
						NotificationManager.exception(caught);
					}
				});
			} else {
				loginView.showErrors(errors);
				loginView.setLoginButtonState(Button.AjaxState.FAILURE);
			}
		} else if (LoginDisplay.LOGINSTATE.MULTILEVEL_TARGET.equals(loginView.getLoginState())) {
			LoginParam loginParam = new LoginParam();
			loginParam.setLoginState(LoginParam.LOGINSTATE.CHOOSETARGET);
			loginParam.setUserId(event.getUserName());
			loginParam.setPassword(clientStuff.getPassword());
			loginParam.setLocation(event.getLocation());
			loginParam.setConfirmTarget(event.getConfirmTarget());

			service.loginUser(loginParam, new AsyncCallback<ClientStuff>() {
				@Override
				public void onFailure(Throwable caught) {
					loginView.setLoginButtonState(Button.AjaxState.FAILURE);
					NotificationManager.exception(caught);
				}

				@Override
				public void onSuccess(ClientStuff result) {
					loginView.setLoginButtonState(Button.AjaxState.NONE);
					clientStuff = result;
					loginView.showMultilevelConfirmCode();
				}
			});

		} else if (LoginDisplay.LOGINSTATE.MULTILEVEL_CODE.equals(loginView.getLoginState())) {
			LoginParam loginParam = new LoginParam();
			loginParam.setLoginState(LoginParam.LOGINSTATE.CONFIRM);
			loginParam.setUserId(event.getUserName());
			loginParam.setPassword(clientStuff.getPassword());
			loginParam.setConfirmCode(event.getConfirmCode());
			loginParam.setLocation(event.getLocation());

			service.loginUser(loginParam, new AsyncCallback<ClientStuff>() {
				@Override
				public void onFailure(Throwable caught) {
					loginView.setLoginButtonState(Button.AjaxState.FAILURE);
					NotificationManager.exception(caught);
				}

				@Override
				public void onSuccess(ClientStuff result) {
					if ((result.getClientSession() != null) && result.getClientSession().getUser().isUserPwCha()) {
						loginView.setLoginButtonState(Button.AjaxState.NONE);
						clientStuff = result;
						loginView.showPwChangeForm();
					} else
						loginSuccessful(result);
				}
			});
		} else {
			loginView.setLoginButtonState(Button.AjaxState.FAILURE);
			NotificationManager.exception(new Exception("Unknown login state!"));
		}
	}

	private void loginSuccessful(final ClientStuff stuff) {
		loginView.setLoginButtonState(Button.AjaxState.SUCCESS);
		RPC.GENERAL_SERVICE.getAcknowledgeMessage(stuff.getClientSession().getUser().getUserId(), AckType.SYSTEM, new AsyncCallback<String>() {

			@Override
			public void onSuccess(String message) {
				if (message == null) {
					// not necessary for acknowledge
					afterAcknowledge(stuff);
				} else {
					// show ack in popup
					final MultilineNotificationWidget mnw = new MultilineNotificationWidget(Messages.INSTANCE.LOGIN_ACKNOWLEDGEMENT_NEEDED(), message);
					mnw.resetToLoading();
					Notification acknowledge = new Notification(mnw);
					NotificationManager.notify(acknowledge);

					// callback for button confirm
					mnw.setConfirmButtonParams(new Notification.ButtonParams(ImageButtonType.CONFIRM, Messages.INSTANCE.BUTTON_ACKNOWLEDGE(), new ClickHandler() {

						@Override
						public void onClick(ClickEvent event) {
							RPC.GENERAL_SERVICE.acknowledgeUser(stuff.getClientSession().getUser().getUserId(), AckType.SYSTEM, new AsyncCallback<Void>() {

								@Override
								public void onSuccess(Void result) {
									afterAcknowledge(stuff);
								}

								@Override
								public void onFailure(Throwable caught) {
									NotificationManager.exception(caught);
								}
							});
						}
					}));

					// callback for button cancel
					mnw.setCancelButtonParams(new Notification.ButtonParams(ImageButtonType.CANCEL, Messages.INSTANCE.BUTTON_DECLINE(), new ClickHandler() {
						@Override
						public void onClick(ClickEvent event) {
							app.navigate("logout:");
						}
					}));

					mnw.loadCompleted();
				}
			}

			@Override
			public void onFailure(Throwable caught) {
				NotificationManager.exception(caught);
			}
		});
	}

	private void afterAcknowledge(ClientStuff stuff) {

		try {
			String targetURL = null;
			if ((stuff.getClientSettings() != null) && (stuff.getClientSettings().getSpecialRedirectURL() != null)) {
				targetURL = stuff.getClientSettings().getSpecialRedirectURL();
			} else {
				targetURL = place.getTarget();
				if ((targetURL != null) && !isLocalTarget(targetURL)) {
					targetURL = null;
				}
			}
			if (targetURL != null) {
				// complete new page load, maybe targets another application!
				Window.Location.assign(targetURL);
				return;
			}
		} catch (Throwable th) {
			NotificationManager.exception(th);
		}
		
		eventBus.fireEvent(new LoginEvent(this, stuff));
	}

	private static boolean isLocalTarget(String url) {
		String normalized = url.replaceAll("[\\s\\u0000-\\u001f]", "").replace('\\', '/').toLowerCase();
		String origin = (Window.Location.getProtocol() + "//" + Window.Location.getHost()).toLowerCase();
		if (normalized.equals(origin) || normalized.startsWith(origin + "/") || normalized.startsWith(origin + "?") || normalized.startsWith(origin + "#")) {
			return true;
		}
		if (normalized.startsWith("//")) {
			return false;
		}
		int colon = normalized.indexOf(':');
		if (colon < 0) {
			return true;
		}
		for (int i = 0; i < colon; i++) {
			char c = normalized.charAt(i);
			if ((c == '/') || (c == '?') || (c == '#')) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onValueChange(ValueChangeEvent<String> event) {
		service.getLocations(event.getValue(), new AsyncCallback<List<Location>>() {

			@Override
			public void onSuccess(List<Location> locations) {
				loginView.showLocationSelector(locations);
			}

			@Override
			public void onFailure(Throwable caught) {
				NotificationManager.exception(caught);
			}
		});
	}

	@Override
	public String mayStop() {
		return null;
	}

	@Override
	public MenuState getMenuState() {
		return MenuState.HIDDEN;
	}
}
