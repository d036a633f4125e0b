/*
 * Lets the user pick an SSL certificate file and posts it as a multipart form to the fileupload
 * endpoint, tagged with uploadType "sslcert". resetToLoading builds the form and stores it in the
 * fileUpload and form fields. loadCompleted then installs a confirm action that validates the
 * selection and submits that same form. So resetToLoading must run before loadCompleted.
 */
package com.calretro.pacs.evo.client.pages.settings;

import com.calretro.pacs.evo.client.list.gui.BasePopup;
import com.calretro.pacs.evo.client.notificationcenter.AsyncButtonParams;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.bubble.ErrorBubblePopup;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.core.client.JsArray;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FileUpload;
import com.google.gwt.user.client.ui.FormPanel;
import com.google.gwt.user.client.ui.Hidden;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.VerticalPanel;

public class UploadSSLPopupContent extends BasePopup {

	/**
	 * Wraps a browser File object; getFileName returns fileName, or name when fileName is missing
	 * or empty.
	 */
	private static class File extends JavaScriptObject {
		protected File() {
		}

		/**
		 * @return the file name
		 */
		public final native String getFileName()/*-{
			return this.fileName || this.name;
		}-*/;
	}

	private FileUpload fileUpload;
	private FormPanel form;

	@Override
	public String getTitleText() {
		return Messages.INSTANCE.MELVILOR_DICOMSRV_UPLOAD_SSL_CERT();
	}

	@Override
	public void init() {

	}

	public void resetToLoading() {
		close();
		// Drops the form from a previous call before a new one is built and added.
		if (form != null) {
			remove(form);
		}

		Label res = new Label(Messages.INSTANCE.MELVILOR_DICOMSRV_SSL_UPLOAD_PREWARNING());
		res.setStyleName("RestartMedsrv");
		add(res);

		fileUpload = new FileUpload();
		fileUpload.setName("uploadFile");
		fileUpload.setTitle(Messages.INSTANCE.MELVILOR_DICOMSRV_UPLOAD_SSL_SELECT());

		form = new FormPanel();
		form.setEncoding("multipart/form-data");
		form.setMethod("post");
		// The action resolves one directory above the host page's base URL.
		form.setAction(GWT.getHostPageBaseURL() + "../fileupload");
		form.addSubmitCompleteHandler(new FormPanel.SubmitCompleteHandler() {

			@Override
			public void onSubmitComplete(FormPanel.SubmitCompleteEvent event) {
				// Runs when the post returns, whatever the server answered, and clears the
				// notification held in notf.
				NotificationManager.clearNotification(notf);
			}
		});

		VerticalPanel panel = new VerticalPanel();
		panel.setStyleName("uploadbannertable");
		panel.add(fileUpload);
		panel.add(new Hidden("uploadType", "sslcert"));
		form.add(panel);
		add(form);
		loadCompleted = false;
	}

	public void loadCompleted() {
		confirmButtonParams = new AsyncButtonParams<Void>(ImageButtonType.CONFIRM,
				Messages.INSTANCE.BUTTON_CONFIRM()) {

			@Override
			protected boolean validate() {
				// Reads the input element's native files list, since FileUpload exposes only a
				// single file name.
				JsArray<File> files = (JsArray<File>) fileUpload.getElement().getPropertyObject("files");
				if (files.length() == 0) {
					ErrorBubblePopup tbp = new ErrorBubblePopup(Messages.INSTANCE.MELVILOR_DICOMSRV_UPLOAD_NO_FILE());
					tbp.showRelativeTo(fileUpload.getElement());
					return false;
				}
				for (int i = 0; i < files.length(); i++) {
					String fileName = files.get(i).getFileName();
					// The check is case-sensitive, so "cert.PEM" is rejected; a null name skips
					// it.
					if (fileName != null && !fileName.endsWith(".pem")) {
						ErrorBubblePopup tbp = new ErrorBubblePopup(
								Messages.INSTANCE.MELVILOR_DICOMSRV_UPLOAD_SSL_ERROR_FORMAT());
						tbp.showRelativeTo(fileUpload.getElement());
						return false;
					}
				}
				return true;
			}

			@Override
			protected void asyncExecution(AsyncCallback<Void> callback) {
				// The callback is not invoked here; completion is seen only through the
				// submit-complete handler.
				form.submit();
			}

			@Override
			protected void doSuccess(Void result) {
				
			}
		};
		callbackSuccess(true);
		confirmButton.setEnabled(true);
	}
}
