/*
 * Contract between the login presenter and its view. The presenter is started into a container
 * with an event bus. It receives form submissions as a LoginFormSubmitHandler, and string value
 * changes, such as those from addUserNameChangeHandler, as a ValueChangeHandler. The display
 * exposes the entered credentials and location and offers the steps the login can switch to.
 */
package com.calretro.pacs.evo.client.pages.login;

import com.calretro.pacs.modules.gwt.descriptors.settings.user.LoginConfirmationTarget;
import com.calretro.pacs.modules.gwt.nyui.client.button.Button;
import com.calretro.pacs.modules.gwt.session.user.Location;
import com.google.gwt.event.dom.client.HasClickHandlers;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.AcceptsOneWidget;
import com.google.gwt.user.client.ui.IsWidget;

import java.util.List;

public interface LoginPresenter extends LoginFormSubmitHandler, ValueChangeHandler<String> {
   public void start(AcceptsOneWidget container, EventBus eventBus);
	
	public interface LoginDisplay extends IsWidget, HasLoginFormSubmitHandler {
		/**
		 * Current step of the login page, read back through getLoginState.
		 */
		public enum LOGINSTATE {STARTPAGE, CHANGEPW, MULTILEVEL_TARGET, MULTILEVEL_CODE};
		HasClickHandlers getLoginButton();

		String getUserName();
		void setLastUserName(String name);

		String getPassword();

		Location getLocation();

		HandlerRegistration addUserNameChangeHandler(
				ValueChangeHandler<String> valueChangeHandler);

		void showLocationSelector(List<Location> loc);

		void clearPassword();

		void resetLocation();

		String getNewPassword();

		/**
		 * Takes a Button.AjaxState to show the login button's request state.
		 */
		void setLoginButtonState(Button.AjaxState ready);

		void showErrors(List<String> errors);

		LOGINSTATE getLoginState();
		
		void showPwChangeForm();
		List<String> validatePwChange();
		
		void showMultilevelConfirmTarget(List<LoginConfirmationTarget> targets);
		void showMultilevelConfirmCode();
	}
}
