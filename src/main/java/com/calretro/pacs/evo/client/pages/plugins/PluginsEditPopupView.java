/*
 * Popup holding a multipart POST form that uploads a plugin file to the server's fileupload
 * endpoint. resetToLoading rebuilds the form for a given plugin name, loadCompleted enables
 * confirming, and submintForm posts the form. The presenter calls them in that order.
 */
package com.calretro.pacs.evo.client.pages.plugins;

import com.calretro.pacs.evo.client.list.gui.BasePopup;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.logical.shared.HasCloseHandlers;
import com.google.gwt.user.client.ui.FileUpload;
import com.google.gwt.user.client.ui.FormPanel;
import com.google.gwt.user.client.ui.Hidden;
import com.google.gwt.user.client.ui.VerticalPanel;

public class PluginsEditPopupView extends BasePopup implements PluginsEditPopupPresenter.Display {

	private FileUpload fileUpload;
	private FormPanel form;

	public void init() {
	}

	public String getTitleText() {
		return Messages.INSTANCE.PLUGINS_UPLOAD();
	}
	
	public HasCloseHandlers<Boolean> getCloseHandler() {
		return this;
	}
	
	public void resetToLoading(String fileName) {
		close();
		// The form is null only before the first reset; later resets drop the previous form so
		// only one form is shown.
		if (form != null) {
			remove(form);
		}
		fileUpload = new FileUpload();
		fileUpload.setName("uploadFile");
		fileUpload.setTitle(Messages.INSTANCE.PLUGINS_UPLOAD_SELECT_ZIP());
		
		form = new FormPanel();
		form.setEncoding(FormPanel.ENCODING_MULTIPART);
		form.setMethod(FormPanel.METHOD_POST);
		
		// Resolved one level above the host page base URL; for example, a base ending in /app/
		// posts to /fileupload on the same host.
		form.setAction(GWT.getHostPageBaseURL()+"../fileupload");
		
		VerticalPanel panel = new VerticalPanel();
		panel.setStyleName("plugintable");
		panel.add(fileUpload);
		panel.add(new Hidden("pluginName", fileName));
		panel.add(new Hidden("uploadType", "plugin"));
		form.add(panel);
		add(form);
		loadCompleted = false;
	}
	
	public void loadCompleted() {
		callbackSuccess(true);
		confirmButton.setEnabled(true);
	}
	
	public void submintForm() {
		form.submit();
	}
}
