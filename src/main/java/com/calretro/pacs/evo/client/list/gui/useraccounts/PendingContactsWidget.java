/*
 * Edits a pending contact-change setting with an email editor holding three addresses and a phone
 * editor holding two numbers, each shown in its own labelled row. Values come in through
 * loadFromSetting and go back out through updateToSetting. The dirty, empty, reset and validation
 * state of the widget is built from both editors. Change events from either editor are fired again
 * with this widget as their source, and both editors are read-only while the setting is pending.
 */
package com.calretro.pacs.evo.client.list.gui.useraccounts;

import com.calretro.pacs.evo.client.forms.KeyValuePair;
import com.calretro.pacs.evo.client.forms.ModifiedEvent;
import com.calretro.pacs.evo.client.forms.ModifiedHandler;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingPendingContacts;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.OpToConfirmEnum;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.FlowPanel;

import java.util.ArrayList;
import java.util.List;

public class PendingContactsWidget extends PendingFieldsWidget<SettingPendingContacts> {
	private EmailEditor	emailEditor;
	private PhoneNumberEditor	phoneEditor;

	public PendingContactsWidget(SettingPendingContacts setting) {
		super(OpToConfirmEnum.CONTACT_CHANGE);
		setValue(setting);
		// The editors are created here, so this call must come before loadFromSetting, which would
		// otherwise use null fields.
		makeContents(setting);
		loadFromSetting(setting);
	}

	private void makeContents(SettingPendingContacts setting) {
		FlowPanel editorPanel = new FlowPanel();
		emailEditor = new EmailEditor();
		emailEditor.setReadOnly(setting.isPending());
		KeyValuePair kvp = new KeyValuePair(setting.getEmail().getLocalizedLabel(), emailEditor, true);
		kvp.addStyleName(setting.getEmail().getId());
		editorPanel.add(kvp);
		
		phoneEditor = new PhoneNumberEditor();
		phoneEditor.setReadOnly(setting.isPending());
		kvp = new KeyValuePair(setting.getPhone().getLocalizedLabel(), phoneEditor, true);
		kvp.addStyleName(setting.getPhone().getId());
		editorPanel.add(kvp);
		
		// One shared handler, so listeners on this widget hear about changes in either editor.
		ModifiedHandler mh = new ModifiedHandler() {
			@Override
			public void onModified(ModifiedEvent event) {
				ModifiedEvent.fire(PendingContactsWidget.this, event);
			}
		};
		
		emailEditor.addModifiedHandler(mh);
		phoneEditor.addModifiedHandler(mh);
		
		makeContents(editorPanel);
	}
	
	public void loadFromSetting(SettingPendingContacts setting) {
		emailEditor.setValue(setting.getEmail().getEmail1(), setting.getEmail().getEmail2(), setting.getEmail().getEmail3());
		phoneEditor.setValue(setting.getPhone().getPhone1(), setting.getPhone().getPhone2());
	}

	/**
	 * Writes into the given setting in place. Indexes 0 to 2 for email and 0 to 1 for phone follow
	 * the order used in loadFromSetting.
	 */
	public void updateToSetting(SettingPendingContacts setting) {
		setting.getEmail().setEmail1(emailEditor.getValue()[0]);
		setting.getEmail().setEmail2(emailEditor.getValue()[1]);
		setting.getEmail().setEmail3(emailEditor.getValue()[2]);
		setting.getPhone().setPhone1(phoneEditor.getValue()[0]);
		setting.getPhone().setPhone2(phoneEditor.getValue()[1]);
	}

	@Override
	public void resetToOriginal() {
		emailEditor.resetToOriginal();
		phoneEditor.resetToOriginal();
	}

	@Override
	public void setAsOriginal() {
		emailEditor.setAsOriginal();
		phoneEditor.setAsOriginal();
	}

	@Override
	public boolean isDirty() {
		// The widget is dirty as soon as either editor has changed.
		return emailEditor.isDirty() || phoneEditor.isDirty();
	}

	@Override
	public HandlerRegistration addFocusHandler(FocusHandler handler) {
		// Focus and blur handlers are attached only to the email editor.
		return emailEditor.addFocusHandler(handler);
	}

	@Override
	public HandlerRegistration addBlurHandler(BlurHandler handler) {
		return emailEditor.addBlurHandler(handler);
	}

	@Override
	public boolean isEmpty() {
		// The widget counts as empty only when both editors are empty.
		return emailEditor.isEmpty() && phoneEditor.isEmpty();
	}

	@Override
	public List<String> validate() {
		// Email messages come before phone messages, and an empty list means both editors passed.
		List<String> result = new ArrayList<String>();
		result.addAll(emailEditor.validate());
		result.addAll(phoneEditor.validate());
		return result;
	}

	@Override
	protected void setPending(boolean pending) {
		// The superclass state is updated first, then both editors are locked or unlocked to match
		// it, as the constructor does.
		super.setPending(pending);
		emailEditor.setReadOnly(pending);
		phoneEditor.setReadOnly(pending);
	}
}
