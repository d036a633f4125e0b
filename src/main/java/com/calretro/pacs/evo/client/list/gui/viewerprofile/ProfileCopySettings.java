/*
 * Panel that shows which profile settings can be copied. It has a header with an
 * expand/collapse-all button and a search box, and a content area that setData fills with a
 * settings tree or with warning labels. setData parses the composed and simple profile XML from
 * the page data. It builds a PCSettingsElement root only when the settings list and the composed
 * XML are both usable, and otherwise leaves root null. Selection checks, marked labels and tags,
 * search and expand are passed on to root, and each of them does nothing while root is null. One
 * of the setData overloads must run before the tree exists.
 */
package com.calretro.pacs.evo.client.list.gui.viewerprofile;

import com.calretro.pacs.evo.client.forms.ModifiedHandler;
import com.calretro.pacs.modules.gwt.debug.client.Debug;
import com.calretro.pacs.modules.gwt.descriptors.settings.ProfileCopyPageData;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingProfileParam;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingProfileTypeElemBase;
import com.calretro.pacs.modules.gwt.descriptors.settings.user.profile.UserType;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.OwnXMLParser;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagRoot;
import com.calretro.pacs.modules.gwt.exception.OwnXMLParseException;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.TextBox;

import java.util.ArrayList;
import java.util.List;

public class ProfileCopySettings extends FlowPanel {
	private static final boolean debug = false;

	/**
	 * Last data given to setData; the message overload resets it to null.
	 */
	private ProfileCopyPageData profileCopyData;
	
	private FlowPanel contentPanel;
	/**
	 * Settings tree built by setData; null until then and whenever the data could not be used,
	 * which is why the public queries check it first.
	 */
	private PCSettingsElement root;
	private String id;
	private UserType type;
	
	private FlowPanel searchFlowPanel;
	private TextBox searchBox;

	private ImageButton expandButton;
	/**
	 * Tracks which action the expand button does next; reset to false whenever root is dropped, so
	 * the button shows expand-all again.
	 */
	private boolean expanded = false;
	/**
	 * Passed on to the settings tree so that changes made there reach the owner of this panel.
	 */
	private ModifiedHandler handler; 
	
	
	public ProfileCopySettings(String id, UserType type, ModifiedHandler handler) {
		this.handler = handler;
		this.id = id;
		this.type = type;
		makeContents();
	}
	
	/**
	 * False when no tree is shown, so callers treat missing data as no selection.
	 */
	public boolean isAnySelected() {
		if (root == null) return false;
		return root.isAnySelected();
	}

	public boolean isResetSelected(){
		if (root == null)return false;
		return root.isResetSelected();
	}
	
	
	/**
	 * Fills the caller's list in place from tree entries marked with the given action image; the
	 * list is left untouched when no tree exists.
	 */
	public void getLabelsMarkedForAction(ImageButtonType image, List<String> labels) {
		if (root != null)
			root.getLabelsMarkedForAction(image, labels);
	}
	
	public void getTagsMarkedForAction(ImageButtonType image, SettingProfileParam selList) {
		if (root != null)
			root.getTagsMarkedForAction(image, selList);
	}
	
	/**
	 * Toggles between expand-all and collapse-all. The icon and tooltip are set to the opposite of
	 * the action just done, and the flag is flipped last so the next click reverses it.
	 */
	private void expand() {
		if (root == null) return; 
		if (!expanded) {
			expandButton.setIcon(ImageButtonType.LIST_COLLAPSE_ALL);
			expandButton.setTitle(Messages.INSTANCE.BUTTON_COLLAPSE_ALL());
			root.expandAll(false);
		}
		else {
			expandButton.setIcon(ImageButtonType.LIST_EXPAND_ALL);
			expandButton.setTitle(Messages.INSTANCE.BUTTON_EXPAND_ALL());
			root.expandAll(true);
		}
		expanded = !expanded;
	}
	
	/**
	 * Builds the fixed header once, from the constructor; contentPanel is created last and is the
	 * only part setData replaces.
	 */
	private void makeContents() {
		FlowPanel topPanel = new FlowPanel();
		topPanel.setStyleName("profile-copy-header");
		add(topPanel);

		expandButton = new ImageButton(ImageButtonType.LIST_EXPAND_ALL, Messages.INSTANCE.BUTTON_EXPAND_ALL());
		expandButton.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				expand();
			}
		});
		
		FlowPanel fp = new FlowPanel();
		fp.setStyleName("profile-copy-subheader");
		fp.addStyleName("server-default");
		fp.add(expandButton);
		topPanel.add(fp);
		
		fp = new FlowPanel();
		fp.setStyleName("profile-copy-subheader");
		fp.addStyleName("server-default");
		
		Label l = new Label(Messages.INSTANCE.PROFILE_CPY_SETTINGS_SEARCH());
		l.setStyleName("profile-copy-header-label");
		fp.add(l);
		searchBox = new TextBox();
		searchBox.setStyleName("profile-copy-setting-search");
		// Search runs on every key release, so the tree is filtered while the user types.
		searchBox.addKeyUpHandler(new KeyUpHandler() {
			@Override
			public void onKeyUp(KeyUpEvent event) {
				searchSettings();
			}
		});
		fp.add(searchBox);
		ImageButton clear = new ImageButton(ImageButtonType.CANCEL, Messages.INSTANCE.PROFILE_CPY_SETTINGS_SEARCH_CLEAR());
		clear.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				searchClear();					
			}
		});
		fp.add(clear);

		// Kept so toggleSummary can hide the whole search row at once.
		searchFlowPanel = fp;
		topPanel.add(fp);
		
		contentPanel = new FlowPanel();
		contentPanel.setStyleName("profile-copy-content");
		add(contentPanel);
	}
	
	/**
	 * Clears the tree's search state before emptying the box; the box is emptied even when there
	 * is no tree.
	 */
	private void searchClear() {
		if (root != null)
			root.searchClear();
		searchBox.setText("");
	}
	
	
	/**
	 * Collapses everything before each search so expansion from an earlier search or from
	 * expand-all does not carry over into the new result.
	 */
	private void searchSettings() {
		String s = searchBox.getText();
		if (root == null || s == null || s == "") {
			if (root != null && (s == null || s == "")) {
				searchClear();
			}
			return;
		}
		
		root.collapseAll();
		root.search(s);
	}
	
	
	/**
	 * Replaces the content with warnings and, when possible, a new settings tree. Problems are
	 * collected as messages instead of thrown: an unparsable composed XML, a null or empty simple
	 * XML, or a simple XML parse error each add one warning.
	 */
	public void setData(ProfileCopyPageData data) {
		profileCopyData = data;
		contentPanel.clear();
		
		//config values
		List<SettingProfileTypeElemBase> copyProfileSettingList = null;
		TagRoot parsedComposedProfileXml = null;
		TagRoot parsedSimpleProfileXml = null;
		
		//messages for ui
		List<String> messageList = new ArrayList<String>();

		//data config checking
		if (profileCopyData == null) {
			Debug.console("Profile copy data input is null!");
		}else{
			
			//settings list check
			copyProfileSettingList = profileCopyData.getCopyProfileSettingList();
			if(copyProfileSettingList == null){
				Debug.console("Profile settings list is null!");
			}else if(copyProfileSettingList.size()==0){
				Debug.console("Profile settings list is empty!");
			}
			
			//composed profile check
			if (profileCopyData.getComposedProfileXml() == null) {
				Debug.console(type.name() + " "+id+" composed profile xml is null!");
			}
			else{
				try {
					// Parse errors are caught here so one bad XML only adds a warning and the rest
					// of the page still renders.
					parsedComposedProfileXml = new OwnXMLParser(profileCopyData.getComposedProfileXml()).parse(false); 
				}catch(OwnXMLParseException e){
					Debug.console("Failed to parse " + type.name() + " "+id+" composed profile xml: " + e.getMessage());
					messageList.add(Messages.INSTANCE.PROFILE_CPY_SETTINGS_COMPOSED_PROFILE_ERROR());
				}
			}
			
			if (profileCopyData.getSimpleProfileXml() == null) {
				Debug.console(type.name() + " "+id+" simple profile xml is null", false);
				
				messageList.add(Messages.INSTANCE.PROFILE_CPY_SETTINGS_SIMPLE_PROFILE_EMPTY());
			}
			else {
				// An empty simple XML is not parsed; the tree can still be built later, with a
				// null simple profile.
				if (profileCopyData.getSimpleProfileXml().isEmpty()) {
					Debug.console(type.name() + " "+id+" simple profile xml is empty", false);
					
					messageList.add(Messages.INSTANCE.PROFILE_CPY_SETTINGS_SIMPLE_PROFILE_EMPTY());
				}
				else {
					try {
						parsedSimpleProfileXml = new OwnXMLParser(profileCopyData.getSimpleProfileXml()).parse(false); 
					}catch(OwnXMLParseException e){
						Debug.console("Failed to parse " + type.name() + " "+id+" simple profile xml: " + e.getMessage());
						messageList.add(Messages.INSTANCE.PROFILE_CPY_SETTINGS_SIMPLE_PROFILE_ERROR());
					}
				}
			}
			
		}
		
		//put settings messages (if applicable)
		if(copyProfileSettingList == null || copyProfileSettingList.size()==0 || profileCopyData.getComposedProfileXml()==null || 
				profileCopyData.getComposedProfileXml().isEmpty() || parsedComposedProfileXml==null){
			messageList.add(Messages.INSTANCE.PROFILE_CPY_SETTINGS_EMPTY());
		}
		
		// Warnings are added before the tree, so they appear above it.
		for(String message : messageList){
			Label messageLabel = new Label(message);
			messageLabel.setStyleName("ViewerProfileWarning");
			contentPanel.add(messageLabel);
		}
		
		
		// An empty but non-null settings list still builds a tree, shown under the empty-settings
		// warning; only a null list or an unparsed composed XML drops it.
		if (copyProfileSettingList == null || parsedComposedProfileXml == null) {
			root = null;	
			// Resetting icon, title and flag keeps the button in step with expanded for when a
			// later setData enables it again.
			expandButton.setIcon(ImageButtonType.LIST_EXPAND_ALL);
			expandButton.setTitle(Messages.INSTANCE.BUTTON_EXPAND_ALL());
			expandButton.setEnabled(false);
			expanded = false; 
		}else{
			root = new PCSettingsElement(copyProfileSettingList, handler,
	                  Messages.INSTANCE.PROFILECONFIG_ALL_SETTINGS(),parsedComposedProfileXml, parsedSimpleProfileXml);
			contentPanel.add(root);
			expandButton.setEnabled(true);
		}
	}
	
	
	/**
	 * Shows a single warning in place of the tree and disables the tree controls in the same way
	 * as the no-data branch of the other overload.
	 */
	public void setData(String message) {
		profileCopyData = null;
		root = null;
		contentPanel.clear();

		Label messageLabel = new Label(message);
		messageLabel.setStyleName("ViewerProfileWarning");
		contentPanel.add(messageLabel);
		
		expandButton.setIcon(ImageButtonType.LIST_EXPAND_ALL);
		expandButton.setTitle(Messages.INSTANCE.BUTTON_EXPAND_ALL());
		expandButton.setEnabled(false);
		expanded = false;
	}


	/**
	 * Summary mode hides the header controls and passes the mode on to the tree; root is used
	 * directly here, so a tree must be present.
	 */
	public void toggleSummary(boolean summaryMode) {
		expandButton.setVisible(!summaryMode);
		searchFlowPanel.setVisible(!summaryMode);
		root.toggleSummary(summaryMode);
	}
}
