/*
 * Builds a popup that uploads an image file as a banner or a logo, chosen by the type string given
 * to the constructor. resetToLoading replaces any earlier form with a new multipart POST form
 * holding a file input and a hidden uploadType field. loadCompleted then sets up the confirm
 * button: its validation checks the selected file names, and its execution submits the form. When
 * the submission completes, the handler clears the notification in notf and asks the app to
 * refresh its banner. resetToLoading must run before loadCompleted, because validation and
 * submission use the fileUpload and form fields it sets.
 */
package com.calretro.pacs.evo.client.pages.settings;

import com.calretro.pacs.evo.client.App;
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
import com.google.gwt.user.client.ui.VerticalPanel;

/**
 * Upload banner popup.
 *
 */
public class UploadBannerPopupContent extends BasePopup {

  /**
   * JavaScript overlay for one entry of the input element's files list. Java code only reads its
   * fileName property.
   */
  private static class File extends JavaScriptObject {

    /**
     * GWT overlay types need a protected no-argument constructor, and instances come only from
     * JavaScript.
     */
    protected File() {
    }

    /**
     * The name of the file (does not include path).
     */
    public final native String getFileName() /*-{
		return this.fileName;
    }-*/;
  }

  public static final String TYPE_BANNER = "banner";
  public static final String TYPE_LOGO = "logo";

  @Override
  public String getTitleText() {
    // Comparing on the constant is null-safe. Any type other than "banner", including null, gets
    // the logo title.
    if (TYPE_BANNER.equals(m_type)) {
      return Messages.INSTANCE.MELVILOR_DICOMSRV_UPLOAD_BANNER();
    } else {
      return Messages.INSTANCE.MELVILOR_DICOMSRV_UPLOAD_LOGO();
    }
  }

  private String m_type;

  public static final String BANNER_FILENAME = "MessageCenter.banner";
  public static final String LOGO_FILENAME = "Logo.logo";

  /**
   * The file upload widget
   */
  private FileUpload fileUpload;

  /**
   * Form that is submitted
   */
  private FormPanel form;

  public UploadBannerPopupContent(String type) {
    m_type = type;
  }

  public void init() {
  }

  public void resetToLoading() {
    close();

    // Clear form
    if (form != null) {
      remove(form);
    }

    // A new input is created on each reset, so a file picked earlier does not carry over.
    fileUpload = new FileUpload();
    // Sets the name of the multipart part that carries the file content.
    fileUpload.setName("uploadFile");
    fileUpload.setTitle(Messages.INSTANCE.MELVILOR_DICOMSRV_UPLOAD_BANNER_SELECT());

    form = new FormPanel();
    form.setEncoding(FormPanel.ENCODING_MULTIPART);
    form.setMethod(FormPanel.METHOD_POST);
    // The action resolves one directory above the host page's base URL.
    form.setAction(GWT.getHostPageBaseURL() + "../fileupload");

    // Add a 'submit complete' handler
    form.addSubmitCompleteHandler(new FormPanel.SubmitCompleteHandler() {

      @Override
      public void onSubmitComplete(FormPanel.SubmitCompleteEvent event) {
        NotificationManager.clearNotification(notf);

        App.getInstance().updateBanner();
      }
    });

    VerticalPanel panel = new VerticalPanel();
    panel.setStyleName("uploadbannertable");
    panel.add(fileUpload);
    // Sends the popup type with the file, so one endpoint can tell banner uploads from logo
    // uploads.
    panel.add(new Hidden("uploadType", m_type));
    form.add(panel);
    add(form);

    loadCompleted = false;
  }

  public void loadCompleted() {
    confirmButtonParams = new AsyncButtonParams<Void>(ImageButtonType.CONFIRM, Messages.INSTANCE.BUTTON_CONFIRM()) {

      @Override
      protected boolean validate() {
        // Reads the DOM files property of the input element as an array of File overlays.
        JsArray<File> files = (JsArray<File>) fileUpload.getElement().getPropertyObject("files");

        // no files selected
        if (files.length() == 0) {
          ErrorBubblePopup tbp = new ErrorBubblePopup(Messages.INSTANCE.MELVILOR_DICOMSRV_UPLOAD_NO_FILE());
          tbp.showRelativeTo(fileUpload.getElement());
          return false;
        }

        for (int i = 0; i < files.length(); i++) {
          File actFile = files.get(i);

          String fileName = actFile.getFileName();
          if (fileName != null) {
            String name = fileName;
            // The suffix check is case-sensitive: "a.png" passes and "a.PNG" is rejected. Names
            // that come back null are skipped, so they pass.
            if (!(name.endsWith(".gif") || name.endsWith(".png") || name.endsWith(".jpg"))) {
              ErrorBubblePopup tbp = new ErrorBubblePopup(Messages.INSTANCE.MELVILOR_DICOMSRV_UPLOAD_BANNER_ERROR_FORMAT());
              tbp.showRelativeTo(fileUpload.getElement());
              return false;
            }
          }
        }
        return true;
      }

      @Override
      protected void asyncExecution(AsyncCallback<Void> callback) {
        // The callback is not called here; completion is handled by the form's submit complete
        // handler set up in resetToLoading.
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
