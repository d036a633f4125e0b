/*
 * Popup that hosts the admin preferences view for the current session user, passed as a user-type
 * owner together with their primary group.
 */
package com.calretro.pacs.evo.client.pages.adminprefs;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.list.gui.BasePopup;
import com.calretro.pacs.modules.gwt.descriptors.settings.user.profile.UserType;
import com.calretro.pacs.modules.gwt.session.user.User;

/**
 * Popup Window to set Admin Preferences.
 */
public class AdminPrefsPopup extends BasePopup {

	private AdminPrefsView view;

	public AdminPrefsPopup() {
		super();
		addStyleName(AdminPrefsCssStyles.ADMINPREFS_POPUP);
		// Starts unloaded; onViewLoadSuccess later reports completion.
		loadCompleted = false;
	}

	
	@Override
	public void init() {
        
		User user = App.getInstance().getSession().getUser();
		
    	view = new AdminPrefsView(this, user.getUserId(), UserType.USER, user.getPrimaryGroupId());
		add(view);
	}
	
	
	@Override
    public String getTitleText() {
		return null;
	}
	

	/**
	 * Called once the view has loaded: reports success, hides the confirm button and enables
	 * cancel only if the view allows it.
	 */
	public void onViewLoadSuccess(final boolean cancelEnabled) {
		callbackSuccess(true);
		confirmButton.setVisible(false);
		cancelButton.setEnabled(cancelEnabled);
	}

}
