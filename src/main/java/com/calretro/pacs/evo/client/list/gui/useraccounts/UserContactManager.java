/*
 * Keeps up to three e-mail contacts keyed by contact ID and turns them into selectable
 * login-confirmation targets. updateEmail refreshes the map from form input. recreateContacts
 * builds targets from it and marks those whose ID string is in the selected list, and
 * inititalizeWidget loads targets into a multi-choice widget.
 */
package com.calretro.pacs.evo.client.list.gui.useraccounts;

import com.calretro.pacs.evo.client.forms.MultiChoiceWidget;
import com.calretro.pacs.modules.gwt.datastructure.list.KeyValueList;
import com.calretro.pacs.modules.gwt.descriptors.settings.user.LoginConfirmationTarget;
import com.calretro.pacs.modules.gwt.descriptors.settings.user.LoginConfirmationTarget.ID;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserContactManager {

	private Map<ID, String> contactMap = new HashMap<ID, String>();
	
	public UserContactManager() {}
	
	public void updateEmail(String[] emailArray){
		for(int i = 0; i < emailArray.length; i++){
			ID id = ID.EMAIL1;
			switch(i){
			case 0: id = ID.EMAIL1; break;
			case 1: id = ID.EMAIL2; break;
			case 2: id = ID.EMAIL3; break;
			}
			// Null or empty entries drop that slot, so clearing a field removes its contact
			// instead of keeping an empty target.
			if((emailArray[i] != null) && (!"".equals(emailArray[i]))){
				contactMap.put(id, emailArray[i]);
			}
			else {
				contactMap.remove(id);
			}
		}
	}
	
	public static void selectContacts(List<LoginConfirmationTarget> contacts, List<String> selectedList){
		for(int i = 0; i < contacts.size(); i++){
			LoginConfirmationTarget contact = contacts.get(i); 
			// Matching is by the ID's string form, so selectedList must hold the same strings that
			// inititalizeWidget uses as keys.
			contact.setSelected(selectedList.contains(contact.getId().toString()));
		}
	}
	
	public List<LoginConfirmationTarget> recreateContacts(List<String> selectedList){
		List<LoginConfirmationTarget> contacts = new ArrayList<LoginConfirmationTarget>();
		// HashMap iteration order is not fixed, so the returned list may come back in any order.
		for(ID id : contactMap.keySet()){
			contacts.add(new LoginConfirmationTarget(id, contactMap.get(id), null));
		}
		selectContacts(contacts, selectedList);
		return contacts;
	}
	
	public static void inititalizeWidget(MultiChoiceWidget<String> widget, List<LoginConfirmationTarget> contacts){
		KeyValueList<String, String> items = new KeyValueList<String, String>();
		// With null contacts the widget is left unchanged.
		if(contacts != null){
			List<String> selectedItems = new ArrayList<String>();
			for(int i = 0; i < contacts.size(); i++){
				String key = contacts.get(i).getId().toString();
				String value = contacts.get(i).getTarget();
				items.add(value, key);
				if(contacts.get(i).isSelected()){
					selectedItems.add(key);
				}
			}
			widget.setValue(items);
			widget.initializeSelected(selectedItems);
		}
	}
}
