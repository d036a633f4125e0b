/*
 * Drives a three-step confirmation of pending changes inside a popup: choose where a code is sent,
 * enter the code (plus one code per contact for contact changes), then see the result. The
 * constructor builds all three page containers at once and immediately asks the server for page
 * data, and gotoPage shows one container at a time by toggling visibility. The page-data, send and
 * check calls share one failure pattern: a TimeoutException calls the popup's timeout and shows an
 * info message, any other error is shown as an exception. A successful code check reloads the
 * whole browser page rather than updating this view.
 */
package com.calretro.pacs.evo.client.pages.multilevelconfirm;

import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.forms.KeyValuePair;
import com.calretro.pacs.evo.client.list.gui.useraccounts.LoginConfirmCodeWidget;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.modules.gwt.animator.client.Animator;
import com.calretro.pacs.modules.gwt.debug.client.Debug;
import com.calretro.pacs.modules.gwt.descriptors.multilevelconfirm.MultilevelConfirmData;
import com.calretro.pacs.modules.gwt.descriptors.multilevelconfirm.PendingContactsEnum;
import com.calretro.pacs.modules.gwt.descriptors.multilevelconfirm.VerifyConfirmCodeParam;
import com.calretro.pacs.modules.gwt.descriptors.settings.user.LoginConfirmationTarget;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.OpToConfirmEnum;
import com.calretro.pacs.modules.gwt.exception.TimeoutException;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButtonConfirmation;
import com.calretro.pacs.modules.gwt.nyui.client.dropdown.DropDown;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Main part for confirm pending changes
 */
public class MultilevelConfirmView extends FlowPanel {

  /**
   * CSS class names for the outer panel, the pending-changes list, single and multi-line labels,
   * and the button rows.
   */
  private static final String CSSSTYLE_MAIN_PANEL = "MultilevelConfirmationPanel";
  private static final String CSSSTYLE_CONTACT_CHANGES_PANEL = "PendingFieldsChangesPanel";
  private static final String CSSSTYLE_ROW = "Row";
  private static final String CSSSTYLE_MULTIROW = "MultiRow";
  private static final String CSSSTYLE_BUTTONPANEL = "ButtonPanel";
  
  
  /**
   * Owning popup; its timeout() is called after a cancel succeeds and whenever a send, check or
   * page-data call fails with a TimeoutException.
   */
  private MultilevelConfirmPopup parent;
  private OpToConfirmEnum operation;
  /**
   * When false, the target label and drop-down and the main code label and field are hidden, and
   * the main code field is not mandatory; its value is still sent on confirm.
   */
  private boolean mfa;
  
  
  private FlowPanel confirmTargetContainer;
  private FlowPanel contactChangesPanel;
  private DropDown<LoginConfirmationTarget> confirmTargetWidget;
  
  private FlowPanel confirmCodeContainer;
  private LoginConfirmCodeWidget confirmCodeWidget;
  
  private FlowPanel resultContainer;
  private Label resultLabel;
  private ImageButton backFromFailureButton;
  
  /**
   * Contacts returned by sendConfirmCode for CONTACT_CHANGE; null until the first send, so the
   * first build of the code page has no per-contact fields.
   */
  private List<LoginConfirmationTarget> contactsToVerify;
  /**
   * Maps each contact id to its code field; it is replaced on every rebuild of the code page, and
   * the confirm handler reads the field at click time, so it always sees the current map.
   */
  private Map<PendingContactsEnum, LoginConfirmCodeWidget> contactConfirmCodeWidgetMap;
  
  
  /**
   * All widgets are built here, so gotoPage and showMultilevelConfirmTarget work right after
   * construction; the page-data request also starts here.
   */
  public MultilevelConfirmView(MultilevelConfirmPopup parent, OpToConfirmEnum operation, boolean mfa) {
    super();
    this.parent = parent;
    this.operation = operation;
    this.mfa = mfa;
    
    makeContents();
  }
  
  
  /**
   * A new handler is made for each delete button. On success the server has dropped the pending
   * changes for this operation, so the popup's timeout path is taken and the notification is
   * cleared; failures only show the exception, with no separate timeout case.
   */
  private ClickHandler createCancelClickHandler() {
    return new ClickHandler() {
      
      @Override
      public void onClick(ClickEvent event) {
        //Cancel pending changes
        RPC.GENERAL_SERVICE.cancelPendingChanges(operation, new AsyncCallback<Void>() {
          public void onSuccess(Void result) {
            Debug.console("GENERAL_SERVICE.cancelPendingChanges returned with success.");
            
            parent.timeout();
            
            NotificationManager.dismissCurrentNotification();
          }
          public void onFailure(Throwable caught) {
            NotificationManager.dismissCurrentNotification();
            NotificationManager.exception(caught);
          }
        });
      }
    };
  }
  
  /**
   * confirmState is captured as final, so each back button returns to the page fixed when it was
   * built: SELECT_TARGET from the code page, CONFIRM_CODE from the result page.
   */
  private ClickHandler createBackClickHandler(final MultilevelConfirmState confirmState) {
    return new ClickHandler() {
      
      @Override
      public void onClick(ClickEvent event) {
        gotoPage(confirmState);
      }
    };
  }
  
  /**
   * Builds the first page. The delete button takes the cancel handler in its constructor, while
   * the send button gets its handler after it is added to the panel.
   */
  private void createConfirmTargetContainer() {
    confirmTargetContainer = new FlowPanel();
    
    //The panel with the pending changes
    contactChangesPanel = new FlowPanel();
    contactChangesPanel.setStyleName(CSSSTYLE_CONTACT_CHANGES_PANEL);
    confirmTargetContainer.add(contactChangesPanel);
    
    
    //The part to choose the target for sending the code
    Label label = new Label(Messages.INSTANCE.EPSERV_LOGINWINDOW_MULTILEVEL_CHOOSETARGET());
    label.addStyleName(CSSSTYLE_ROW);
    label.setVisible(mfa);
    confirmTargetContainer.add(label);

    confirmTargetWidget = new DropDown<LoginConfirmationTarget>();
    confirmTargetWidget.setVisible(mfa);
    confirmTargetContainer.add(confirmTargetWidget);
    
    //The buttons
    ImageButton deleteButton = new ImageButtonConfirmation(ImageButtonType.DELETE, 
                                                           Messages.INSTANCE.MULTILEVELCONFIRM_BUTTON_DELETE(), 
                                                           Messages.INSTANCE.MULTILEVELCONFIRM_BUTTON_DELETE(), 
                                                           createCancelClickHandler());
    
    ImageButton sendButton = new ImageButton(ImageButtonType.ARROW_RIGHT, Messages.INSTANCE.EPSERV_LOGINWINDOW_SEND_BUTTON_TEXT());
   
    FlowPanel buttonPanel = new FlowPanel();
    buttonPanel.setStyleName(CSSSTYLE_BUTTONPANEL);
    buttonPanel.add(deleteButton);
    buttonPanel.add(sendButton);
    
    confirmTargetContainer.add(buttonPanel);
    
    //Handle the click on the send button to signalize something has been sent
    sendButton.addClickHandler(new ClickHandler() {
      
      @Override
      public void onClick(ClickEvent event) {
        //Send the code to the chosen target
        RPC.GENERAL_SERVICE.sendConfirmCode(operation, confirmTargetWidget.getValue(), new AsyncCallback<List<LoginConfirmationTarget>>() {
          public void onSuccess(List<LoginConfirmationTarget> result) {
            // Only contact changes need extra per-contact codes, so only then is the returned list
            // kept and the code page rebuilt; for example, a result of two contacts yields two
            // extra KeyValuePair rows.
            if (OpToConfirmEnum.CONTACT_CHANGE.equals(operation)) {
              Debug.console("GENERAL_SERVICE.sendConfirmCode returned with success. Number contacts to confirm:" + result.size());
              contactsToVerify = result;
              refreshConfirmCodeContainer();
            }
            else {
              Debug.console("GENERAL_SERVICE.sendConfirmCode returned with success.");
            }
            gotoPage(MultilevelConfirmState.CONFIRM_CODE);
          }
          public void onFailure(Throwable caught) {
            if (caught instanceof TimeoutException) {
              parent.timeout();
              NotificationManager.dismissCurrentNotification();
              NotificationManager.info(caught.getMessage());
            }
            else {
              NotificationManager.dismissCurrentNotification();
              NotificationManager.exception(caught);
            }
          }
        });
      }
    });
  }

  /**
   * Clears and rebuilds the whole code page, so it can run again after each send without
   * duplicating widgets. confirmCodeContainer must already exist, which is why
   * createConfirmCodeContainer creates it before calling this.
   */
  private void refreshConfirmCodeContainer() {
    Debug.console("build confirm code page for operation " + operation + " and contact to verify " + contactsToVerify);
    confirmCodeContainer.clear();
    
    //The part to confirm the code
    Label label = new Label(Messages.INSTANCE.EPSERV_LOGINWINDOW_MULTILEVEL_CONFIRMCODE());
    label.setVisible(mfa);
    label.addStyleName(CSSSTYLE_MULTIROW);
    confirmCodeContainer.add(label);
    
    confirmCodeWidget = new LoginConfirmCodeWidget();
    confirmCodeWidget.setVisible(mfa);
    confirmCodeWidget.setMandatory(mfa);
    confirmCodeContainer.add(confirmCodeWidget);

    //Pending contact changes
    contactConfirmCodeWidgetMap = new HashMap<PendingContactsEnum, LoginConfirmCodeWidget>();
    // Per-contact fields appear only for CONTACT_CHANGE with a non-empty list; otherwise the map
    // stays empty and the request carries an empty code map.
    if (OpToConfirmEnum.CONTACT_CHANGE.equals(operation) && contactsToVerify != null && contactsToVerify.size() > 0) {
      Label contactsMessageLabel = new Label(Messages.INSTANCE.MULTILEVELCONFIRM_VERIFYCONTACT());
      contactsMessageLabel.addStyleName(CSSSTYLE_MULTIROW);
      confirmCodeContainer.add(contactsMessageLabel);
      
      for (LoginConfirmationTarget target : contactsToVerify) {
        LoginConfirmCodeWidget contactConfirmCodeWidget = new LoginConfirmCodeWidget();
        // Keyed by contact id: if two targets share an id, the later field replaces the earlier
        // one in the map, so only its code is sent, though both rows are shown.
        contactConfirmCodeWidgetMap.put(target.getId(), contactConfirmCodeWidget);
        
        KeyValuePair kvp = new KeyValuePair(target.getLabel(), contactConfirmCodeWidget);
        confirmCodeContainer.add(kvp);
      }
    }
    
    //The buttons
    ImageButton backButton = new ImageButton(ImageButtonType.ARROW_LEFT, Messages.INSTANCE.BUTTON_BACK(), createBackClickHandler(MultilevelConfirmState.SELECT_TARGET));
    
    ImageButton deleteButton = new ImageButtonConfirmation(ImageButtonType.DELETE, 
                                                           Messages.INSTANCE.MULTILEVELCONFIRM_BUTTON_DELETE(), 
                                                           Messages.INSTANCE.MULTILEVELCONFIRM_BUTTON_DELETE(), 
                                                           createCancelClickHandler());
        
    ImageButton confirmButton = new ImageButton(ImageButtonType.ARROW_RIGHT, Messages.INSTANCE.BUTTON_CONFIRM());
    
    FlowPanel buttonPanel = new FlowPanel();
    buttonPanel.setStyleName(CSSSTYLE_BUTTONPANEL);
    buttonPanel.add(backButton);
    buttonPanel.add(deleteButton);
    buttonPanel.add(confirmButton);
    
    confirmCodeContainer.add(buttonPanel);
    
    
    //Handling confirmButton click
    confirmButton.addClickHandler(new ClickHandler() {
      
      @Override
      public void onClick(ClickEvent event) {
        //Check the entered code
        Map<PendingContactsEnum, String> contactCodes = new HashMap<PendingContactsEnum, String>();
        for (java.util.Map.Entry<PendingContactsEnum, LoginConfirmCodeWidget> entry : contactConfirmCodeWidgetMap.entrySet()) {
          contactCodes.put(entry.getKey(), entry.getValue().getValue());
        }
        VerifyConfirmCodeParam param = new VerifyConfirmCodeParam(operation, confirmCodeWidget.getValue(), contactCodes);
        RPC.GENERAL_SERVICE.checkConfirmCode(param, new AsyncCallback<Boolean>() {
          public void onSuccess(Boolean result) {
            Debug.console("GENERAL_SERVICE.checkConfirmCode returned with success. Result: " + result);
            //Show the result on the result panel
            if (result) {
              resultLabel.setText(Messages.INSTANCE.MULTILEVELCONFIRM_CONFIRMED());
              backFromFailureButton.setVisible(false);
              
              //Refresh the page to continue with the operation
              Window.Location.reload();
            }      
            else {
              resultLabel.setText(Messages.INSTANCE.MULTILEVELCONFIRM_CONFIRM_FAILED());
              // On a wrong code the back button returns to the code page, where the entered values
              // remain because going back does not rebuild that page.
              backFromFailureButton.setVisible(true);
            }
            gotoPage(MultilevelConfirmState.RESULT);
          }
          public void onFailure(Throwable caught) {
            if (caught instanceof TimeoutException) {
              parent.timeout();
              NotificationManager.dismissCurrentNotification();
              NotificationManager.info(caught.getMessage());
            }
            else {
              NotificationManager.dismissCurrentNotification();
              NotificationManager.exception(caught);
            }
          }
        });
      }
    });
    
  }
  
  private void createConfirmCodeContainer() {
    confirmCodeContainer = new FlowPanel();
    // Runs once at startup while contactsToVerify is still null, so only the main code field and
    // buttons exist until a send returns contacts.
    confirmCodeContainer.setStyleName("Form");
    refreshConfirmCodeContainer();
  }

  private void createResultPageContainer() {
    resultContainer = new FlowPanel();
    
    //The label with the result
    resultLabel = new Label("Pending...");
    resultLabel.addStyleName(CSSSTYLE_ROW);
    resultContainer.add(resultLabel);
    
    //The buttons
    backFromFailureButton = new ImageButton(ImageButtonType.ARROW_LEFT, Messages.INSTANCE.BUTTON_BACK(), createBackClickHandler(MultilevelConfirmState.CONFIRM_CODE));
    // Hidden by default and shown only after a failed code check.
    backFromFailureButton.setVisible(false);
    
    FlowPanel buttonPanel = new FlowPanel();
    buttonPanel.setStyleName(CSSSTYLE_BUTTONPANEL);
    buttonPanel.add(backFromFailureButton);
    
    resultContainer.add(buttonPanel);
  }


  /**
   * Order matters: each create method assigns the container fields that the add calls and later
   * handlers use, and refresh comes last so its callback finds every widget in place.
   */
  private void makeContents() {
    
    setStyleName(CSSSTYLE_MAIN_PANEL);
    
    //The part to choose the target for sending the code
    createConfirmTargetContainer();
    add(confirmTargetContainer);
    
    //The part to confirm the code
    createConfirmCodeContainer();
    add(confirmCodeContainer);
    
    //The page showing the result
    createResultPageContainer();
    add(resultContainer);
    
    //Always load the data for page 1
    refresh();
  }


  /**
   * Shows the container that matches the state and hides the other two, then animates the one
   * shown. A state outside the three cases hides all containers and logs an error.
   */
  public void gotoPage(MultilevelConfirmState confirmState) {
    //Set the visibilities
    confirmTargetContainer.setVisible(MultilevelConfirmState.SELECT_TARGET.equals(confirmState));
    confirmCodeContainer.setVisible(MultilevelConfirmState.CONFIRM_CODE.equals(confirmState));
    resultContainer.setVisible(MultilevelConfirmState.RESULT.equals(confirmState));
        
    
    switch (confirmState) {
      case SELECT_TARGET:
        Animator.animateHeight(confirmTargetContainer, 1, true, null);  
        break;
      case CONFIRM_CODE:
        Animator.animateHeight(confirmCodeContainer, 1, true, null);  
        break;
      case RESULT:
        Animator.animateHeight(resultContainer, 1, true, null);  
        break;
        
      default:
        Debug.error("gotoPage " + confirmState.name() + " is not yet implemented");
        break;
    }    
  }


  /**
   * Fills the first page from server data: one label per change message, then the drop-down
   * options keyed by label, selecting each target flagged as selected, and finally shows the
   * SELECT_TARGET page.
   */
  public void showMultilevelConfirmTarget(MultilevelConfirmData pageData) {
    //First show the pending changes
    contactChangesPanel.clear();
    for (String contactChangeMessage : pageData.getMessageList()) {
      Label label = new Label(contactChangeMessage);
      label.addStyleName(CSSSTYLE_ROW);
      contactChangesPanel.add(label);
    }
    
    //Add the targets to the choser
    confirmTargetWidget.clear();
    for (LoginConfirmationTarget target : pageData.getTargetList()) {
      confirmTargetWidget.add(target.getLabel(), target);
      if (target.isSelected()) {
        confirmTargetWidget.setSelected(target.getLabel(), false);
      }
    }
    
    //Show the page
    gotoPage(MultilevelConfirmState.SELECT_TARGET);
  }

  private void refresh() {
    // On success the target page is always filled and shown first; if the server reports a code
    // was already sent, the view moves straight to the code page. contactsToVerify is not set on
    // this path, so no per-contact fields appear there.
    RPC.GENERAL_SERVICE.getMfaConfirmTargetPageData(operation, new AsyncCallback<MultilevelConfirmData>() {
      public void onSuccess(MultilevelConfirmData result) {
        showMultilevelConfirmTarget(result);
        if (result.isCodeSent()) {
          gotoPage(MultilevelConfirmState.CONFIRM_CODE);
        }
      }
      public void onFailure(Throwable caught) {
        if (caught instanceof TimeoutException) {
          parent.timeout();
          NotificationManager.dismissCurrentNotification();
          NotificationManager.info(caught.getMessage());
        }
        else {
          NotificationManager.dismissCurrentNotification();
          NotificationManager.exception(caught);
        }
      }
    });     
  }
  
}
