/*
 * Builds and drives a GWT form panel for editing a web-service device. The constructor lays out
 * collapsible groups for access control, outbound messages, order triggers, report triggers and
 * prior relevancy, and keeps every control in a field. setStatics fills the choice lists and
 * captions with localized text from a DeviceEditorInfo. setByDevice loads a WebserviceDevice into
 * the controls, and populateDevice writes them back as a fresh list of WSOutbound messages.
 * Whether the URL box is empty decides, through enableOutbounds, whether the trigger and relevancy
 * controls can be used.
 */
package com.calretro.pacs.evo.client.pages.devices.edit;

import com.calretro.pacs.evo.client.forms.BoolWidget;
import com.calretro.pacs.evo.client.forms.MultiChoiceWidget;
import com.calretro.pacs.evo.client.forms.WidgetValuePair;
import com.calretro.pacs.evo.client.forms.builder.FormBuilder;
import com.calretro.pacs.evo.client.forms.builder.FormsBuilder;
import com.calretro.pacs.evo.client.forms.builder.GroupBuilder;
import com.calretro.pacs.evo.client.forms.builder.KeyValuePairBuilder;
import com.calretro.pacs.evo.client.list.gui.useraccounts.IntegerWidget;
import com.calretro.pacs.evo.client.pages.devices.DeviceUsersDropdown;
import com.calretro.pacs.modules.gwt.datastructure.list.KeyValueList;
import com.calretro.pacs.modules.gwt.debug.client.Debug;
import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceEditorInfo;
import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceType;
import com.calretro.pacs.modules.gwt.descriptors.devices.WebserviceDevice;
import com.calretro.pacs.modules.gwt.descriptors.devices.ws.AcquisitionType;
import com.calretro.pacs.modules.gwt.descriptors.devices.ws.CorrectionType;
import com.calretro.pacs.modules.gwt.descriptors.devices.ws.DerivationTriggerEvent;
import com.calretro.pacs.modules.gwt.descriptors.devices.ws.DerivationType;
import com.calretro.pacs.modules.gwt.descriptors.devices.ws.PriorIdentifierType;
import com.calretro.pacs.modules.gwt.descriptors.devices.ws.ReportAcquisitionTriggerEvent;
import com.calretro.pacs.modules.gwt.descriptors.devices.ws.Status;
import com.calretro.pacs.modules.gwt.descriptors.devices.ws.StudyAcquisitionTriggerEvent;
import com.calretro.pacs.modules.gwt.descriptors.devices.ws.StudyCorrectedTriggerEvent;
import com.calretro.pacs.modules.gwt.descriptors.devices.ws.StudyDeletedTriggerEvent;
import com.calretro.pacs.modules.gwt.descriptors.devices.ws.StudyUpdateTriggerEvent;
import com.calretro.pacs.modules.gwt.descriptors.devices.ws.StudyUpdateType;
import com.calretro.pacs.modules.gwt.descriptors.devices.ws.TriggerEvent;
import com.calretro.pacs.modules.gwt.descriptors.devices.ws.WSEventType;
import com.calretro.pacs.modules.gwt.descriptors.devices.ws.WSMessageType;
import com.calretro.pacs.modules.gwt.descriptors.devices.ws.WSOutbound;
import com.calretro.pacs.modules.gwt.descriptors.localization.EnumDescriptor;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.builder.Builder;
import com.calretro.pacs.modules.gwt.nyui.client.builder.LabelBuilder;
import com.calretro.pacs.modules.gwt.nyui.client.button.Button;
import com.calretro.pacs.modules.gwt.nyui.client.textbox.TextArea;
import com.calretro.pacs.modules.gwt.nyui.client.textbox.TextBox;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.http.client.URL;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;

import java.util.ArrayList;
import java.util.List;

public class DeviceWebserviceEditorView extends FlowPanel
  {
    /**
     * Its emptiness is what the change and key-up handlers and setByDevice test to enable or
     * disable the outbound controls.
     */
    private TextBox url;
    /**
     * Starts empty and only gets text in setStatics, from getRedirHelpIp.
     */
    protected Label ipRangeSample;
    protected TextArea ipRangeEditor;
    private DeviceUsersDropdown defaultUserBox;
	private MultiChoiceWidget<AcquisitionType> orderAcquiredTriggers;
	private MultiChoiceWidget<StudyUpdateType> sendStudyUpdateNotification;
	private MultiChoiceWidget<CorrectionType> orderCorrectedTriggers;
	private MultiChoiceWidget<DerivationType> orderDerivedTriggers;
	private MultiChoiceWidget<PriorIdentifierType> priorIdentifier;
	private MultiChoiceWidget<Status> reportStatusTriggers;
	/**
	 * Not a trigger list: when checked, populateDevice adds a separate Delete message, and
	 * setByDevice checks it only if such a message carries a STUDY_DELETED trigger.
	 */
	private BoolWidget deleteNotification;
    /**
     * Gates priorIdentifier and relevancyThreshold; both are enabled only while this is true and
     * the outbound controls are enabled.
     */
    private BoolWidget priorRelevancy;
    /**
     * Limited to 0..100 by the constructor and reset to its starting value of 0 at the start of
     * setByDevice.
     */
    private IntegerWidget relevancyThreshold;
    /**
     * These captions start as raw WSEventType constant names and are replaced with display names
     * in setStatics.
     */
    protected Label studyAcquiredLabel;
	protected Label studyCorrectedLabel;
	protected Label studyDerivedLabel;
	protected Label reportStatusLabel;
    protected Label studyUpdateLabel;

	/**
	 * Opens the IP checker page in a popup for whatever masks are typed at click time.
	 */
	private class IPCheckerClickHandler implements ClickHandler
	  {
		/**
		 * Kept as a reference so each click reads the editor's current value, not a copy taken
		 * when the button was built.
		 */
		TextArea ipRangeEditor;

		public IPCheckerClickHandler(TextArea ipRangeEditor)
			{
			super();
			this.ipRangeEditor = ipRangeEditor;
			}

		@Override
		public void onClick(ClickEvent event)
			{
			// The masks text is encoded with encodePathSegment before being put in the query, so
			// line breaks and separators between several masks survive the request.
			Window.open("/cases/testLocal.jsp?masks="+URL.encodePathSegment(ipRangeEditor.getValue()), "IPChecker", "resizable=yes,scrollbars=yes,width=500,height=580");
			}
	  }

    /**
     * Builds the whole form once; the choice lists are first filled with enum constant names so
     * the view works even before setStatics supplies localized names.
     */
    public DeviceWebserviceEditorView()
      {
      super();
      FormBuilder fb = FormsBuilder.Form();
      fb.styleName("Form"); //$NON-NLS-1$
      fb.setCaption(DeviceType.WEB_SERVICE.getLabel());
      
        {
	    GroupBuilder gbAccessControl = FormsBuilder.FormGroup();
	    gbAccessControl.setCaption(Messages.INSTANCE.WEB_SERVICE_ACCESS_CONTROL());
	    gbAccessControl.collapsable(true);
	    	
	    // The left side stacks the caption, a formats hint and the sample label that setStatics
	    // fills later.
	    FlowPanel labelWidget = new FlowPanel();
	    ipRangeSample = Builder.Label("").build();
	    labelWidget.add(Builder.Label(Messages.INSTANCE.WEB_SERVICE_IP_RANGE()).build());
	    LabelBuilder lbFormats = Builder.Label(Messages.INSTANCE.MELVILOR_DICOMSRV_FORMATS());
	    lbFormats.addStyleName("IPFormat");
	    labelWidget.add(lbFormats.build());
	    labelWidget.add(ipRangeSample);
	    
	    FlowPanel valueWidget = new FlowPanel();
    	ipRangeEditor = new TextArea();
    	ipRangeEditor.setVisibleLines(5);
    	ipRangeEditor.setCharacterWidth(25);
    	valueWidget.add(ipRangeEditor);
    	valueWidget.add(new Button(Messages.INSTANCE.BUTTON_TEST(),new IPCheckerClickHandler(ipRangeEditor)));

    	gbAccessControl.add(new WidgetValuePair(labelWidget, valueWidget));
    	
    	// Loaded and set per device in setByDevice; populateDevice stores the selected user's id
    	// or an empty string.
    	defaultUserBox = new DeviceUsersDropdown();
    	defaultUserBox.setDefaultText(Messages.INSTANCE.WEBSERVICE_USERDROPDOWN_DEFAULT());
    	KeyValuePairBuilder kvpb = FormsBuilder.KeyValuePair(Messages.INSTANCE.WEB_SERVICE_DEFAULT_USER());
    	kvpb.setControl(defaultUserBox);
    	gbAccessControl.add(kvpb.build());
    	
	    fb.add(gbAccessControl.build());
       }
        
        {
    	GroupBuilder gbOutbound = FormsBuilder.FormGroup();
    	gbOutbound.setCaption(Messages.INSTANCE.WEB_SERVICE_OUTBOUND_MESSAGES());
    	gbOutbound.collapsable(true);
    	
    	// URL
      	url = Builder.TextBox().build();
      	url.addStyleName("UrlTextBox");
      	// A change event alone would update only after the box is committed, so a key-up handler
      	// below also recomputes the enabled state on every keystroke.
      	url.addChangeHandler(new ChangeHandler()
			{
			@Override
			public void onChange(ChangeEvent event)
				{
				enableOutbounds(!url.getValue().isEmpty());
				}
			});
		url.addKeyUpHandler(new KeyUpHandler()
		  {
		  public void onKeyUp(KeyUpEvent event)
			{
			enableOutbounds(!url.getValue().isEmpty());			  
			}
		  });
      	KeyValuePairBuilder kvpb = FormsBuilder.KeyValuePair(Messages.INSTANCE.WEB_SERVICE_URL());
      	kvpb.setControl(url);
      	gbOutbound.add(kvpb.build());
      	
      	// Placed in the outbound group, and like the trigger lists it is switched by
      	// enableOutbounds.
      	deleteNotification = new BoolWidget();
      	gbOutbound.add(
				FormsBuilder.KeyValuePair(Messages.INSTANCE.WEB_SERVICE_DELETE_NOTIFICATIONS())
						.setControl(deleteNotification).build());
		
      	fb.add(gbOutbound.build());
        }
      
        {
	    GroupBuilder gbOrderTriggers = FormsBuilder.FormGroup();
	    gbOrderTriggers.setCaption(Messages.INSTANCE.WEB_SERVICE_ORDER_TRIGGERS());
	    gbOrderTriggers.collapsable(true);

      	studyAcquiredLabel = Builder.Label(WSEventType.STUDY_ACQUISITION.name()).build();
      	// Keyed by enum name for now; setStatics rebuilds the list keyed by display name.
      	KeyValueList<String, AcquisitionType> vlAcquired = new KeyValueList<String, AcquisitionType>();
      	for(AcquisitionType e : AcquisitionType.values())
      	  vlAcquired.add(e.name(), e);
      	orderAcquiredTriggers = new MultiChoiceWidget<AcquisitionType>(true);
      	orderAcquiredTriggers.setValue(vlAcquired);
      	// Marks the filled list as the widget's original state; setStatics repeats this after
      	// rebuilding each list.
      	orderAcquiredTriggers.setAsOriginal();

      	gbOrderTriggers.add(new WidgetValuePair(studyAcquiredLabel, orderAcquiredTriggers));

		studyUpdateLabel = Builder.Label(WSEventType.STUDY_UPDATE.name()).build();
		KeyValueList<String, StudyUpdateType> vlStudyUpdates = new KeyValueList<String, StudyUpdateType>();
		for (StudyUpdateType e : StudyUpdateType.values())
			vlStudyUpdates.add(e.name(), e);
		sendStudyUpdateNotification = new MultiChoiceWidget<StudyUpdateType>(true);
		sendStudyUpdateNotification.setValue(vlStudyUpdates);
      	sendStudyUpdateNotification.setAsOriginal();
      	gbOrderTriggers.add(new WidgetValuePair(studyUpdateLabel, sendStudyUpdateNotification));

      	  
      	studyCorrectedLabel = Builder.Label(WSEventType.STUDY_CORRECTED.name()).build();
      	KeyValueList<String, CorrectionType> vlCorrected = new KeyValueList<String, CorrectionType>();
      	for(CorrectionType e : CorrectionType.values())
      	  vlCorrected.add(e.name(), e);
      	orderCorrectedTriggers = new MultiChoiceWidget<CorrectionType>(true);
      	orderCorrectedTriggers.setValue(vlCorrected);
      	orderCorrectedTriggers.setAsOriginal();
      	gbOrderTriggers.add(new WidgetValuePair(studyCorrectedLabel, orderCorrectedTriggers));
      	
      	studyDerivedLabel = Builder.Label(WSEventType.STUDY_DERIVED.name()).build();
      	KeyValueList<String, DerivationType> vlDerived = new KeyValueList<String, DerivationType>();
      	for(DerivationType e : DerivationType.values())
      	  vlDerived.add(e.name(), e);
      	orderDerivedTriggers = new MultiChoiceWidget<DerivationType>(true);
      	orderDerivedTriggers.setValue(vlDerived);
      	orderDerivedTriggers.setAsOriginal();
      	gbOrderTriggers.add(new WidgetValuePair(studyDerivedLabel, orderDerivedTriggers));

      	fb.add(gbOrderTriggers.build());
        }
        
        {
	    GroupBuilder gbReportTriggers = FormsBuilder.FormGroup();
	    gbReportTriggers.setCaption(Messages.INSTANCE.WEB_SERVICE_REPORT_TRIGGERS());
	    gbReportTriggers.collapsable(true);

      	reportStatusLabel = Builder.Label(WSEventType.REPORT_ACQUISITION.name()).build();
      	// Gets no choices here; its options come only from the report statuses passed to
      	// setStatics.
      	reportStatusTriggers = new MultiChoiceWidget<Status>(true);
      	gbReportTriggers.add(new WidgetValuePair(reportStatusLabel, reportStatusTriggers));
      	
      	fb.add(gbReportTriggers.build());      	
        }
        
        {
        GroupBuilder gbPriorRelev = FormsBuilder.FormGroup();
        gbPriorRelev.setCaption(Messages.INSTANCE.WEB_SERVICE_GROUP_PRIOR_RELEVANCY());
        gbPriorRelev.collapsable(true);
        priorRelevancy = new BoolWidget();
        KeyValuePairBuilder kvpRelev = FormsBuilder.KeyValuePair(Messages.INSTANCE.WEB_SERVICE_PRIOR_RELEVANCY());
		kvpRelev.setControl(priorRelevancy);
		gbPriorRelev.add(kvpRelev.build());
		
		// Keeps the dependent controls in step when the user toggles the checkbox. The handler
		// reads priorIdentifier and relevancyThreshold, which are assigned further down; this
		// works because it runs only on later value changes, after the constructor has finished.
		priorRelevancy.addValueChangeHandler(new ValueChangeHandler<Boolean>() {

			@Override
			public void onValueChange(ValueChangeEvent<Boolean> event) {
				priorIdentifier.setEnabled(priorRelevancy.getValue());
				relevancyThreshold.setEnabled(priorRelevancy.getValue());
			}
		});
		
		KeyValueList<String, PriorIdentifierType> vlIdType = new KeyValueList<String, PriorIdentifierType>();
		for(PriorIdentifierType e : PriorIdentifierType.values())
			vlIdType.add(e.name(), e);
		// Constructed with false, unlike the trigger lists, and always given a single default
		// selection.
		priorIdentifier = new MultiChoiceWidget<PriorIdentifierType>(false);
		priorIdentifier.setValue(vlIdType);
		priorIdentifier.setSelected(PriorIdentifierType.getDefault());
		// setByDevice calls resetToOriginal on this widget, so the default selected just above is
		// what each load starts from.
		priorIdentifier.setAsOriginal();
		kvpRelev = FormsBuilder.KeyValuePair(Messages.INSTANCE.PRIOR_RELEVANCY_IDENTIFIER());
		kvpRelev.setControl(priorIdentifier);
		gbPriorRelev.add(kvpRelev.build());
		
		relevancyThreshold = new IntegerWidget();
		// A starting value of 0 inside the 0..100 range; resetToOriginal in setByDevice is called
		// on this widget too.
		relevancyThreshold.setValue(0);
		relevancyThreshold.setConstraints(0, 100);
		kvpRelev = FormsBuilder.KeyValuePair(Messages.INSTANCE.PRIOR_RELEVANCY_THRESHOLD());
		kvpRelev.setControl(relevancyThreshold);
		gbPriorRelev.add(kvpRelev.build());
		
		fb.add(gbPriorRelev.build());
        }
        
	    add(fb.build());
      }

    /**
     * Called from both URL handlers with true exactly when the URL text is non-empty, and from
     * setByDevice. The URL box, the IP range and the default user stay editable whatever is
     * passed. The two relevancy controls need both flags: with enabled true and priorRelevancy
     * false, they end up disabled.
     */
    void enableOutbounds(boolean enabled)
    	{
    	orderAcquiredTriggers.setEnabled(enabled);
     	orderCorrectedTriggers.setEnabled(enabled);
     	orderDerivedTriggers.setEnabled(enabled);
     	reportStatusTriggers.setEnabled(enabled);
     	deleteNotification.setEnabled(enabled);
        priorRelevancy.setEnabled(enabled);
		sendStudyUpdateNotification.setEnabled(enabled);
        priorIdentifier.setEnabled(enabled && priorRelevancy.getValue());
        relevancyThreshold.setEnabled(enabled && priorRelevancy.getValue());
    	}
    
	/**
	 * Clears all trigger and relevancy controls first, so nothing selected for a previously loaded
	 * device stays when the new one lacks that trigger. The reset has to come before the URL
	 * check, because an empty URL returns early and leaves the controls in this reset state.
	 */
	public void setByDevice(WebserviceDevice device)
      {
		Debug.console("DeviceWebServiceEditorView.setByDevice()"); 
     	orderAcquiredTriggers.deselectAll();
     	orderCorrectedTriggers.deselectAll();
     	orderDerivedTriggers.deselectAll();
     	reportStatusTriggers.deselectAll();
     	deleteNotification.setValue(false);
     	priorRelevancy.setValue(false);
     	priorIdentifier.resetToOriginal();
     	relevancyThreshold.resetToOriginal();
		sendStudyUpdateNotification.deselectAll();
		     	
		url.setText(device.getUrl());
		ipRangeEditor.setText(device.getIpRange());

		// With no stored user, the dropdown is initialized with nothing selected and an empty
		// search field; otherwise it is initialized and set to that user.
		if(device.getUser() == null)
		{
			defaultUserBox.initialize();
			defaultUserBox.setSelected(null, false);
			defaultUserBox.resetSearchFieldText();
		}
		else
		{
			defaultUserBox.initializeAndSet(device.getUser());
		}

		// Without a URL the outbound options stay disabled and unset
		if(url.getValue().isEmpty())
			{
			// The return also skips loading the device's prior-relevancy values, so they show as
			// reset while no URL is set.
			enableOutbounds(false);
			return;
			}
		else
			enableOutbounds(true);

		// Collected over all messages and applied once after the loop, so a Delete message
		// anywhere in the list checks the box.
		boolean isDeleteNotification = false;
		List<WSOutbound> messages = device.getOutboundMessages();
		// A null list leaves every trigger unselected and the delete box unchecked.
		if(messages != null)
		  {
		  for(WSOutbound message : messages)
			{
			for(TriggerEvent trigger : message.getTriggerEvents())
			  {
			  // The event type picks the cast, so each case assumes the trigger is the subclass
			  // matching its type.
			  switch(trigger.getEventType())
				{
				case STUDY_ACQUISITION:
				  {
				  StudyAcquisitionTriggerEvent acqEvent = (StudyAcquisitionTriggerEvent)trigger;
				  orderAcquiredTriggers.setSelected(acqEvent.getAcquisitionTypes());
				  break;
				  }
				case STUDY_CORRECTED:
				  {
				  StudyCorrectedTriggerEvent corEvent = (StudyCorrectedTriggerEvent)trigger;
				  orderCorrectedTriggers.setSelected(corEvent.getCorrectionTypes());
				  break;
				  }
				case STUDY_DERIVED:
				  {
				  DerivationTriggerEvent derEvent = (DerivationTriggerEvent)trigger;
				  orderDerivedTriggers.setSelected(derEvent.getDerivationTypes());
				  break;
				  }
				case STUDY_DELETED:
				  {
				  // A STUDY_DELETED trigger counts only inside a Delete message, the same shape
				  // populateDevice writes when the box is checked.
				  if(message.getMessageType() == WSMessageType.Delete)
					{
					isDeleteNotification = true;					
					}

				  break;
				  }
				case REPORT_ACQUISITION:
				  {
				  ReportAcquisitionTriggerEvent rpstEvent = (ReportAcquisitionTriggerEvent)trigger;
				  reportStatusTriggers.setSelected(rpstEvent.getStatusValues());
				  break;
				  }
				case STUDY_UPDATE:
					{
					StudyUpdateTriggerEvent event = (StudyUpdateTriggerEvent) trigger;
					sendStudyUpdateNotification.setSelected(event.getUpdateTypes());
					break;
					}
				// Any other event type is ignored and changes no control.
				default:
				}
			  }
			}
		  }

		deleteNotification.setValue(isDeleteNotification);

		// The enabled state is set directly on the next lines rather than left to the checkbox's
		// value-change handler.
		priorRelevancy.setValue(device.getPriorRelevancy());
		priorIdentifier.setEnabled(priorRelevancy.getValue());
		// A device without a stored identifier type shows the default type.
		priorIdentifier.setSelected(device.getPriorIdType()==null ? 
				PriorIdentifierType.getDefault() : device.getPriorIdType());
		relevancyThreshold.setEnabled(priorRelevancy.getValue());
		relevancyThreshold.setValue(device.getRelevancyThreshold());
      }

    /**
     * Replaces a choice list only when the matching descriptor list is non-null; otherwise the
     * list from the constructor or an earlier call stays. The report statuses are the exception:
     * they are cleared every time, so a null list leaves no report choices. The event-type list is
     * iterated without a null check.
     */
    public void setStatics(DeviceEditorInfo dei)
      {
      Debug.console("DeviceWebServiceEditorView.setStatics()");
      ipRangeSample.setText(dei.getRedirHelpIp());
      // Empties the user dropdown; setByDevice initializes it again for each device.
      defaultUserBox.clearContent();
      
   	  // Clear previous values to prevent dupes.
      {
      List<EnumDescriptor<AcquisitionType>> localizedATypes = dei.getAcquisitionTypes();
      if(localizedATypes != null)
        {
      	orderAcquiredTriggers.clear();

      	KeyValueList<String, AcquisitionType> vlAcquired = new KeyValueList<String, AcquisitionType>();
      	for(EnumDescriptor<AcquisitionType> descriptor : localizedATypes)
      	  vlAcquired.add(descriptor.getDisplayName(), descriptor.getEnumValue());
      	orderAcquiredTriggers.setValue(vlAcquired);
      	orderAcquiredTriggers.setAsOriginal();
        }
      }

      {      
      List<EnumDescriptor<CorrectionType>> localizedCTypes = dei.getCorrectionTypes();
      if(localizedCTypes != null)
        {
      	orderCorrectedTriggers.clear();
      	
      	KeyValueList<String, CorrectionType> vlCorrected = new KeyValueList<String, CorrectionType>();
      	for(EnumDescriptor<CorrectionType> descriptor : localizedCTypes)
      	  vlCorrected.add(descriptor.getDisplayName(), descriptor.getEnumValue());
      	orderCorrectedTriggers.setValue(vlCorrected);
      	orderCorrectedTriggers.setAsOriginal();
        }
      }

      {
      List<EnumDescriptor<DerivationType>> localizedDTypes = dei.getDerivationTypes();
      if(localizedDTypes != null)
        {
      	orderDerivedTriggers.clear();
      	
      	KeyValueList<String, DerivationType> vlDerivation = new KeyValueList<String, DerivationType>();
      	for(EnumDescriptor<DerivationType> descriptor : localizedDTypes)
      	  vlDerivation.add(descriptor.getDisplayName(), descriptor.getEnumValue());
      	orderDerivedTriggers.setValue(vlDerivation);
      	orderDerivedTriggers.setAsOriginal();
        }
      }

	  {
		  List<EnumDescriptor<StudyUpdateType>> studyUpdates = dei.getSendStudyUpdates();
		  if(studyUpdates != null)
		  {
			  sendStudyUpdateNotification.clear();
			  KeyValueList<String, StudyUpdateType> keyValueList = new KeyValueList<String, StudyUpdateType>();
			  for(EnumDescriptor<StudyUpdateType> descriptor : studyUpdates)
				keyValueList.add(descriptor.getDisplayName(), descriptor.getEnumValue());
			  sendStudyUpdateNotification.setValue(keyValueList);
			  sendStudyUpdateNotification.setAsOriginal();
		  }
	  }
	  
      List<EnumDescriptor<WSEventType>> localizedEvents = dei.getEventTypes();
      // Only the five captioned event types update a label; others such as STUDY_DELETED are
      // skipped, and a type missing from the list keeps its earlier caption.
      for(EnumDescriptor<WSEventType> descriptor : localizedEvents)
        {
        if(descriptor.getEnumValue() == WSEventType.STUDY_ACQUISITION)
          studyAcquiredLabel.setText(descriptor.getDisplayName());
        else if(descriptor.getEnumValue() == WSEventType.STUDY_UPDATE)
          studyUpdateLabel.setText(descriptor.getDisplayName());
        else if(descriptor.getEnumValue() == WSEventType.STUDY_CORRECTED)
          studyCorrectedLabel.setText(descriptor.getDisplayName());
        else if(descriptor.getEnumValue() == WSEventType.STUDY_DERIVED)
          studyDerivedLabel.setText(descriptor.getDisplayName());
        else if(descriptor.getEnumValue() == WSEventType.REPORT_ACQUISITION)
          reportStatusLabel.setText(descriptor.getDisplayName());
        }

      {
      List<EnumDescriptor<PriorIdentifierType>> localizedIdTypes = dei.getPriorIdTypes();
      if(localizedIdTypes != null)
        {
      	priorIdentifier.clear();

      	KeyValueList<String, PriorIdentifierType> vlIdTypes = new KeyValueList<String, PriorIdentifierType>();
      	for(EnumDescriptor<PriorIdentifierType> descriptor : localizedIdTypes)
      	  vlIdTypes.add(descriptor.getDisplayName(), descriptor.getEnumValue());
      	priorIdentifier.setValue(vlIdTypes);
      	// Reselects the default after the rebuild so the original state saved next includes it.
      	priorIdentifier.setSelected(PriorIdentifierType.getDefault());
      	priorIdentifier.setAsOriginal();
        }
      }
      
      List<Status> reportStatuses = dei.getReportStatuses();
      reportStatusTriggers.clear();
      if(reportStatuses != null)
        {
    	KeyValueList<String, Status> vlStatus = new KeyValueList<String, Status>();
    	for(Status st : reportStatuses)
    		vlStatus.add(st.getLabel(), st);
    	reportStatusTriggers.setValue(vlStatus);
        reportStatusTriggers.setAsOriginal();
        }
      }

    /**
     * Rebuilds the device's outbound configuration from scratch and replaces its whole list. For
     * example, two acquisition types selected, nothing else selected, and the delete box checked
     * give two messages: an Order message with one StudyAcquisitionTriggerEvent holding both
     * types, then a Delete message.
     */
    public void populateDevice(WebserviceDevice device)
      {
      device.setUrl(url.getText());
      device.setIpRange(ipRangeEditor.getText());
      // No selected user is stored as an empty string, not null.
      if(defaultUserBox.getValue()==null) {
      device.setUser("");
      } else {
      device.setUser(defaultUserBox.getValue().getId());
      }
      List<WSOutbound> configMessages = new ArrayList<WSOutbound>();

      // Order
      WSOutbound orderMessage = new WSOutbound(WSMessageType.Order);

      List<AcquisitionType> acquiredTriggers = orderAcquiredTriggers.getAllSelected();

      if(acquiredTriggers.size() > 0)
        {
      	StudyAcquisitionTriggerEvent triggerEvent = new StudyAcquisitionTriggerEvent();
      	for(AcquisitionType acqType : acquiredTriggers)
      	  triggerEvent.addAcquisitionType(acqType);
      	orderMessage.addTriggerEvent(triggerEvent);
        }
      
      List<CorrectionType> correctedTriggers = orderCorrectedTriggers.getAllSelected();
      
      if(correctedTriggers.size() > 0)
        {
      	StudyCorrectedTriggerEvent triggerEvent = new StudyCorrectedTriggerEvent();
      	for(CorrectionType acqType : correctedTriggers)
      	  triggerEvent.addCorrectionType(acqType);
      	orderMessage.addTriggerEvent(triggerEvent);
        }

      List<DerivationType> derivedTriggers = orderDerivedTriggers.getAllSelected();
      if(derivedTriggers.size() > 0)
      	{
        DerivationTriggerEvent triggerEvent = new DerivationTriggerEvent();
      	for(DerivationType derType : derivedTriggers)
      	  triggerEvent.addDerivationType(derType);
      	orderMessage.addTriggerEvent(triggerEvent);
      	}

	  List<StudyUpdateType> studyUpdateTypes = sendStudyUpdateNotification.getAllSelected();
	  if (!studyUpdateTypes.isEmpty()) {
		  StudyUpdateTriggerEvent studyUpdateTriggerEvent = new StudyUpdateTriggerEvent();
		  for (StudyUpdateType studyUpdateType : studyUpdateTypes) {
			  studyUpdateTriggerEvent.addStudyUpdateType(studyUpdateType);
		  }
		  orderMessage.addTriggerEvent(studyUpdateTriggerEvent);
	  }

      // The Order message is kept only if at least one trigger event was added, so selecting
      // nothing writes no empty Order message.
      if(orderMessage.getTriggerEvents().size() > 0)
        {
        configMessages.add(orderMessage);
        }

      // Delete notification
      if(deleteNotification.getValue())
        {
        WSOutbound deleteMessage = new WSOutbound(WSMessageType.Delete);
        // The Delete message always carries exactly one StudyDeletedTriggerEvent, which
        // setByDevice looks for.
        deleteMessage.addTriggerEvent(new StudyDeletedTriggerEvent());
        configMessages.add(deleteMessage);
        }

      // Report
      List<Status> reportTriggers = reportStatusTriggers.getAllSelected();
      if(!reportTriggers.isEmpty())
        {
        WSOutbound reportMessage = new WSOutbound(WSMessageType.Report);
        ReportAcquisitionTriggerEvent triggerEvent = new ReportAcquisitionTriggerEvent();
        // The selected statuses are handed over as a whole list rather than added one at a time as
        // for the order triggers.
        triggerEvent.setStatusValues(reportTriggers);
        reportMessage.addTriggerEvent(triggerEvent);
        configMessages.add(reportMessage);
        }
      
      device.setOutboundMessages(configMessages);
            
      // Written even while the controls are disabled, so the checkbox, identifier and threshold
      // values reach the device as they stand.
      device.setPriorRelevancy(priorRelevancy.getValue(), priorIdentifier.getSelected(),
    		  relevancyThreshold.getValue());
      }

    /**
     * Reports every input as valid.
     */
    public boolean validate()
      {
        return true;
      }
  }
