/*
 * Builds a notification-center panel that uploads attachment files for a study as a multipart
 * POST. init fetches the upload options over RPC, and on success it builds the form. The form
 * holds a type drop-down, a multi-file picker that hints image and PDF types, optional hub,
 * modality and date drop-downs for PACS orders, and hidden fields carrying study, user and order
 * data. The confirm button stays disabled until files are chosen. When clicked, it checks file
 * extensions, adds the type and any modality and date as hidden fields, and submits, first
 * resolving the hub's host for PACS-order image uploads. When the submit completes, the
 * notification is cleared and an info message is posted.
 */
package com.calretro.pacs.evo.client.list.gui;

import com.calretro.epvweb.client.ERStringResource;
import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.forms.Form;
import com.calretro.pacs.evo.client.forms.LabeledControl;
import com.calretro.pacs.evo.client.forms.builder.FormsBuilder;
import com.calretro.pacs.evo.client.forms.builder.GroupBuilder;
import com.calretro.pacs.evo.client.notificationcenter.Notification;
import com.calretro.pacs.evo.client.notificationcenter.NotificationActionWidget;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.evo.shared.resources.Resources;
import com.calretro.pacs.modules.gwt.debug.client.Debug;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.UploadAttachmentData;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.UploadAttachmentTypeData;
import com.calretro.pacs.modules.gwt.helper.ClientToolbox;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.bubble.ErrorBubblePopup;
import com.calretro.pacs.modules.gwt.nyui.client.builder.Builder;
import com.calretro.pacs.modules.gwt.nyui.client.builder.DropDownBuilder;
import com.calretro.pacs.modules.gwt.nyui.client.button.Button;
import com.calretro.pacs.modules.gwt.nyui.client.dropdown.DropDown;
import com.calretro.pacs.modules.gwt.nyui.client.statusbar.StatusBar;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.core.client.Callback;
import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.core.client.JsArray;
import com.google.gwt.dom.client.Document;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.CloseEvent;
import com.google.gwt.event.logical.shared.CloseHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FileUpload;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.FormPanel;
import com.google.gwt.user.client.ui.Hidden;
import com.google.gwt.user.client.ui.Label;

import java.util.List;

public class UploadAttachmentWidget extends FlowPanel implements NotificationActionWidget
{

    /**
     * JavaScript overlay for one entry of the file input's native files list. getFileName reads
     * the entry's name property.
     */
    static private class File extends JavaScriptObject
    {
        /**
         * Overlay instances are never created from Java; they come only from the native files
         * array.
         */
        protected File()
        {

        }

        public final native String getFileName() /*-{
            return this.name;
        }-*/;
    }

    /**
     * Returned by isLoadCompleted. It starts true and is set true again once init has built the
     * form.
     */
    private boolean loadCompleted = true;

    private String titleText = Messages.INSTANCE.UPLOAD_ALT_TEXT();
    /**
     * Set by setNotificationCallback. It gets onSuccess with notf after the form is added, but
     * only if it was set before the RPC answer arrived.
     */
    Callback<Notification, Throwable> callback;
    private Notification notf;
    
    private com.calretro.pacs.evo.client.notificationcenter.Notification.ButtonParams confirmButtonParams;
        
    private com.calretro.pacs.evo.client.notificationcenter.Notification.ButtonParams cancelButtonParams;
    
    private Button confirmButton;
    private Button cancelButton;
    
    /**
     * Shows the number of chosen files only when needNumLabel is true; otherwise it is created
     * empty and never updated.
     */
    private Label numOfSelectedFilesLabel;

    protected FormPanel form;
    protected Form innerForm;

    protected DropDown<UploadAttachmentTypeData> typesDropDown;
    /**
     * The hub, modality and date controls stay null unless this is a PACS order and the RPC
     * returned a non-empty list for them, so every use checks for null first.
     */
    protected DropDown<String> hubsDropDown;
    protected LabeledControl hubControl;
    protected DropDown<String> modsDropDown;
    protected LabeledControl modControl;
    protected DropDown<String> datesDropDown;
    protected LabeledControl dateControl;
    protected FileUpload fileUpload;

    private final String SELECT_NUM_LABEL = Messages.INSTANCE.UPLOAD_ATTACH_COUNT() + ": ";

    /**
     * True on MSIE or Edge, where the widget shows its own count of selected files.
     */
    private boolean needNumLabel=false;

    protected List<Button> additionalButtons;

    private String studyIUID;
    private boolean pacsOrder;
    private String userId;

    @Override
    public void setAdditionalButtons(List<Button> additionalButtons)
    {
        this.additionalButtons = additionalButtons;
    }

    /**
     * Stores the study, order flag and user id, injects the widget CSS and prepares the confirm
     * and cancel button params. The form and its fields are built only later, in init's RPC
     * callback.
     */
    public UploadAttachmentWidget(App app, String studyIUID, boolean pacsOrder)
    {
        this.studyIUID = studyIUID;
        this.pacsOrder = pacsOrder;
        this.userId = app.getSession().getUser().getUserId();

        Resources.INSTANCE.cssNotificationWidgets().ensureInjected();

        setStyleName("UploadAttachmentPanel");
        setTitle(Messages.INSTANCE.EPSERV_LISTACTION_STUDY_UPLOAD_ATTACHMENT());

        needNumLabel=app.getBrowserInfo().isMSIE() || app.getBrowserInfo().isMSEdge();
        
        this.confirmButtonParams = new Notification.ButtonParams(ImageButtonType.CONFIRM, Messages.INSTANCE.BUTTON_CONFIRM(), new ClickHandler() {

            @Override
            public void onClick(ClickEvent event)
            {
                // fileUpload is created in init, so this handler depends on init having succeeded.
                JsArray<File> files = (JsArray<File>) fileUpload.getElement().getPropertyObject("files");

                // Each chosen file must end in one of six extensions, compared case-insensitively.
                // The first file that fails shows an error bubble at the picker and aborts the
                // submit: scan.PNG passes as scan.png, while notes.docx stops everything.
                for(int i = 0; i < files.length(); i++)
                {
                    String fileName = files.get(i).getFileName().toLowerCase();

                    if(fileName != null) {
                        fileName = fileName.toLowerCase();
                        if (!fileName.endsWith(".jpg") && !fileName.endsWith(".pdf") && !fileName.endsWith(".tif")
                                && !fileName.endsWith(".tiff") && !fileName.endsWith(".png") && !fileName.endsWith(".bmp"))
                        {
                            ErrorBubblePopup tbp = new ErrorBubblePopup(Messages.INSTANCE.UPLOAD_ATTACH_ERROR_FORMAT());
                            tbp.showRelativeTo(fileUpload.getElement());
                            return;
                        }
                    }
                }

                UploadAttachmentTypeData attachment = typesDropDown.getValue();

                // Hidden fields added to innerForm here are sent with the POST alongside those set
                // up in init.
                innerForm.add(FormsBuilder.FormGroup().add( new Hidden("type", attachment.getType())).build());

                // Modality and study date are sent only for image types on PACS orders, and only
                // when their drop-downs exist.
                if(pacsOrder && attachment.isImage())
                {
                    if(modsDropDown != null ) {
                        innerForm.add(FormsBuilder.FormGroup().add(new Hidden("modality", modsDropDown.getValue())).build());
                    }

                    if(datesDropDown != null) {
                        innerForm.add(FormsBuilder.FormGroup().add(new Hidden("studyDate", datesDropDown.getValue())).build());
                    }
                }


                // image uploads of a PACS order go to the host of the selected hub
                if(pacsOrder && attachment.isImage() && hubsDropDown != null) {
                    // The hub's host is resolved asynchronously. The action is set and the form
                    // submitted only in the callback, so the hub host replaces the action set in
                    // init.
                    String selectedHub = hubsDropDown.getValue();

                    ClientToolbox.getHostForHub(selectedHub, new ClientToolbox.GetHostForAnyCallback()
                    {
                        @Override
                        public void onResponseReceived(String host, String parentSession)
                        {
                            Debug.console("returned: " + host);
                            form.setAction(host + "/fileupload");
                            form.submit();
                        }

                        @Override
                        public String getErrorPrefix() {
                            return ERStringResource.webviewer_network_error();
                        }
                    });
                }else {
                    // Other uploads go to the action chosen in init: the page-relative fileupload
                    // URL for PACS orders, or the study host found by getHostForStudy.
                    form.submit();
                }

                // Runs right after the submit or the host lookup starts, so a second click cannot
                // start another upload.
                confirmButton.setEnabled(false);

            }

        });

        // autoClose is turned off for confirm; clearing notf happens in the submit-complete
        // handler instead.
        confirmButtonParams.autoClose = false;

        // Cancel has no click handler of its own.
        this.cancelButtonParams = new Notification.ButtonParams(ImageButtonType.CANCEL, Messages.INSTANCE.BUTTON_CANCEL(), null );
    }

    @Override
    public void init()
    {
        // All widgets are built inside onSuccess. On failure only the stack trace is printed, and
        // fields such as fileUpload, typesDropDown and form stay null.
        RPC.GENERAL_SERVICE.getUploadAttachmentData(new AsyncCallback<UploadAttachmentData>() {
            @Override
            public void onSuccess(UploadAttachmentData result)
            {
                // Name of the type flagged uploadDef. If several types are flagged, the last one
                // in the list wins.
                String defaultLabel = null;
                DropDownBuilder<UploadAttachmentTypeData> typeBuilder = Builder.DropDown(UploadAttachmentTypeData.class).fixedSize(100);
                for(UploadAttachmentTypeData attachment : result.getTypeData()) {
                    typeBuilder.item(attachment, attachment.getName());
                    if(attachment.isUploadDef()) {
                        defaultLabel = attachment.getName();
                    }

                }

                if(needNumLabel) {
                    numOfSelectedFilesLabel = new Label(SELECT_NUM_LABEL+"0");
                }else {
                    numOfSelectedFilesLabel = new Label();
                }

                fileUpload = new FileUpload();
                fileUpload.setName("uploadFile");
                fileUpload.setTitle(Messages.INSTANCE.GENERIC_SELECT() + "...");
                // multiple lets the user pick several files, and accept only narrows the picker;
                // the extension check on confirm still applies.
                fileUpload.getElement().setPropertyBoolean("multiple", true);
                fileUpload.getElement().setAttribute("accept", "image/jpeg, application/pdf, image/tiff, image/png, image/bmp");
                fileUpload.addChangeHandler(new ChangeHandler() {
                    @Override
                    public void onChange(ChangeEvent event)
                    {
                    	JsArray<File> files = (JsArray<File>) fileUpload.getElement().getPropertyObject("files");
                        // Enables confirm only when at least one file is chosen. The button must
                        // have been passed in through setConfirmButton before this runs.
                        confirmButton.setEnabled(files.length() == 0 ? false : true);

                        if(needNumLabel) {
                            numOfSelectedFilesLabel.setText(SELECT_NUM_LABEL + files.length());
                        }
                    }
                });

                // typesDropDown is assigned inline here, so later code in this callback can use
                // it.
                GroupBuilder groupBuilder = ((GroupBuilder)FormsBuilder.FormGroup().addStyleName("Attachmentupload"))
                        .add(FormsBuilder.LabeledControl(Messages.INSTANCE.UPLOAD_ATTACH_TYPE() + ": ").setHorizontal(true).setControl(typesDropDown = typeBuilder.build()).build())
                        .add(FormsBuilder.LabeledControl(Messages.INSTANCE.UPLOAD_ATTACH_LIST() + ": ").setHorizontal(true).setControl(fileUpload).build())
                        .add(numOfSelectedFilesLabel);

                // The hub choice is offered only for PACS orders whose RPC data lists at least one
                // hub.
                if(pacsOrder && !result.getHubs().isEmpty()) {
                    DropDownBuilder<String>  hubsBuilder = Builder.DropDown(String.class);
                    for(String hub : result.getHubs()) {
                        hubsBuilder.item(hub, hub);
                    }

                    groupBuilder.add( hubControl = FormsBuilder.LabeledControl(Messages.INSTANCE.UPLOAD_ATTACH_HUB() + ": ").setHorizontal(true).setControl(hubsDropDown = hubsBuilder.build()).build() );

                }

                if(pacsOrder && !result.getModalities().isEmpty()) {
                    DropDownBuilder<String>  modsBuilder = Builder.DropDown(String.class);
                    for(String mod : result.getModalities()) {
                        modsBuilder.item(mod, mod);
                    }

                    groupBuilder.add( modControl = FormsBuilder.LabeledControl(Messages.INSTANCE.UPLOAD_ATTACH_MODALITY() + ": ").setHorizontal(true).setControl(modsDropDown = modsBuilder.build()).build() );

                }

                if(pacsOrder && !result.getDates().isEmpty()) {
                    DropDownBuilder<String>  datesBuilder = Builder.DropDown(String.class);
                    for(String date : result.getDates()) {
                        datesBuilder.item(date, date);
                    }

                    groupBuilder.add( dateControl = FormsBuilder.LabeledControl(Messages.INSTANCE.UPLOAD_ATTACH_STUDYDATE() + ": ").setHorizontal(true).setControl(datesDropDown = datesBuilder.build()).build() );

                }

                // Fixed hidden fields that go with every upload; seriesUID is always sent empty.
                groupBuilder.add(new Hidden("uploadType", "attachment"))
                        .add(new Hidden("studyIUID", studyIUID))
                        .add(new Hidden("seriesUID", ""))
                        .add(new Hidden("userId", userId))
                        .add(new Hidden("pacsOrder", pacsOrder ? "true" : "false"));

                if(result.getTimeZone() != null) {
                    groupBuilder.add(new Hidden("timeZone", result.getTimeZone()));
                }

                // For PACS orders, an image type shows the hub, modality and date controls and
                // applies the type's default modality and date and whether each can be edited,
                // while a non-image type hides them. For other orders these controls are null, so
                // nothing changes.
                typesDropDown.addChangeHandler(new ChangeHandler() {
                    @Override
                    public void onChange(ChangeEvent event) {

                        if(pacsOrder) {
                            UploadAttachmentTypeData type = typesDropDown.getValue();

                            if(type.isImage()) {
                                if (hubControl != null) {
                                    hubControl.setVisible(true);
                                }
                                if (modControl != null) {
                                    modControl.setVisible(true);
                                    modsDropDown.setSelected(type.getModDef());
                                    modsDropDown.setEnabled(type.isModEdit());
                                }
                                if (dateControl != null) {
                                    dateControl.setVisible(true);
                                    datesDropDown.setSelected(type.getDateDef());
                                    datesDropDown.setEnabled(type.isDateEdit());
                                }
                            }else
                            {

                                if (hubControl != null) {
                                    hubControl.setVisible(false);
                                }
                                if (modControl != null) {
                                    modControl.setVisible(false);
                                }
                                if (dateControl != null) {
                                    dateControl.setVisible(false);
                                }
                            }
                        }
                    }
                });

                // Without a default type, value-change and native change events are fired so the
                // handler above runs for the type shown first.
                if(defaultLabel != null) {
                    typesDropDown.setSelected(defaultLabel);
                }else {
                    ValueChangeEvent.fire(typesDropDown, typesDropDown.getValue());
                    ChangeEvent.fireNativeEvent(Document.get().createChangeEvent(), typesDropDown);
                }

                // The group is wrapped in a form, and then in a FormPanel so that it can be posted
                // as multipart.
                innerForm =  FormsBuilder.Form().add( groupBuilder.build() ).build();

                form = new FormPanel();
                form.setEncoding(FormPanel.ENCODING_MULTIPART);
                form.setMethod(FormPanel.METHOD_POST);
                form.add( innerForm );

                if(pacsOrder) {
                    // PACS orders post to fileupload one level above the page base, so a base of
                    // /app/ gives /app/../fileupload.
                    form.setAction(GWT.getHostPageBaseURL() + "../fileupload" );
                }else {

                    // The host for the study is resolved asynchronously. Until it answers, the
                    // action stays unset, and the ParentSession hidden field is added only once
                    // the answer arrives.
                    ClientToolbox.getHostForStudy(studyIUID, new ClientToolbox.GetHostForAnyCallback()
                    {
                        @Override
                        public void onResponseReceived(String host, String parentSession)
                        {
                            form.setAction(host + "/fileupload");
                            innerForm.add(FormsBuilder.FormGroup().add( new Hidden("ParentSession", parentSession)).build());
                        }

                        @Override
                        public String getErrorPrefix() {
                            return ERStringResource.webviewer_network_error();
                        }
                    });
                }

                form.addSubmitCompleteHandler(new FormPanel.SubmitCompleteHandler() {
                    @Override
                    public void onSubmitComplete(FormPanel.SubmitCompleteEvent event)
                    {
                        // The notification is cleared and a separate info message reports that the
                        // upload has started.
                        NotificationManager.clearNotification(notf);
                        NotificationManager.info(Messages.INSTANCE.UPLOAD_ATTACH_STARTED());
                    }
                });

                UploadAttachmentWidget.this.add(form);

                // Marks loading as done and then hands notf back to the notification callback, if
                // one was registered.
                loadCompleted = true;
                if (callback != null)
                {
                    callback.onSuccess(notf);
                }
            }

            @Override
            public void onFailure(Throwable caught)
            {
                caught.printStackTrace();
            }
        });
    }

    @Override
    public boolean isLoadCompleted() {
        return loadCompleted;
    }

    @Override
    public void onShow()
    {
    }

    @Override
    public void setNotificationCallback(Callback<Notification, Throwable> callback, Notification notf)
    {
        this.callback = callback;
        this.notf = notf;
    }

    @Override
    public String getTitleText()
    {
        return titleText;
    }

    @Override
    public Notification.ButtonParams getConfirmButtonParams() {
        return confirmButtonParams;
    }

    @Override
    public Notification.ButtonParams getCancelButtonParams() {
        return cancelButtonParams;
    }

    @Override
    public HandlerRegistration addCloseHandler(CloseHandler<Boolean> handler) {
        // Registers the handler for CloseEvent on this widget's own handler manager.
        return addHandler(handler, com.google.gwt.event.logical.shared.CloseEvent.getType());
    }

    @Override
    public void setStatusBar(StatusBar statusBar) {
    }

    @Override
    public List<Notification.ButtonParams> getAdditionalButtons()
    {
        // No additional button params are returned.
        return null;
    }

    @Override
    public void setConfirmButton(Button confirm)
    {
        this.confirmButton = confirm;
        // Confirm starts disabled until the file picker reports at least one file.
        confirmButton.setEnabled(false);
    }

    @Override
    public void setCancelButton(Button cancel)
    {
        this.cancelButton = cancel;
    }
}
