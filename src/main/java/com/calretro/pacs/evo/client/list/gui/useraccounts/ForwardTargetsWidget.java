/*
 * A multi-choice list of forwarding targets that, when built with a handler, reacts to each value
 * change by locking or unlocking entries in itself and in a list of sibling widgets. Choosing the
 * use-group entry loads the stored group targets, and choosing the all-devices entry selects every
 * device. Otherwise, selected category entries are expanded through the category map into device
 * sets that are pushed to the siblings.
 */
package com.calretro.pacs.evo.client.list.gui.useraccounts;

import com.calretro.pacs.evo.client.forms.MultiChoiceWidget;
import com.calretro.pacs.modules.gwt.datastructure.list.KeyValueList;
import com.calretro.pacs.modules.gwt.datastructure.list.SimpleEntry;
import com.calretro.pacs.modules.gwt.debug.client.Debug;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.string.EPTypeSharedfw;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ForwardTargetsWidget extends MultiChoiceWidget<String> {

    private final static boolean debug = false;
    private Set<String> m_groupTargets = null;
    private Map<String, HashSet<String>> m_categoryTargets = null;
    private List<ForwardTargetsWidget> m_brotherFWidgets = null;
    /** Set once use-group or all-devices is selected, which locks the other entries. */
    private boolean stopSelected = false;
    
    public ForwardTargetsWidget(boolean needHandler) {
	super(true);
	
	multiChoiceBase.addStyleName("ForwardTargets");
	
	// Without the handler this widget never runs setInclusiveCheckboxes itself, but a sibling can
	// still change its selection and enabled state.
	if (needHandler) {
	    ValueChangeHandler<KeyValueList<String, String>> vh = new ValueChangeHandler<KeyValueList<String, String>>() {

		@Override
		public void onValueChange(ValueChangeEvent<KeyValueList<String, String>> event) {
		    Debug.console("Value changed starts", debug);
		    setInclusiveCheckboxes();    
		    Debug.console("Value changed ends", debug);
		}
	    };
	    
	    this.addValueChangeHandler(vh);
	}
    }
    
    /**
     * Sets the group targets; the all-devices entry is removed and the use-group entry is added.
     */
	public void setGroupTargets(Set<String> targets) {
		// Stores the caller's set itself, so the removal and addition below also change that set
		// for the caller.
		m_groupTargets = targets;
		m_groupTargets.remove(EPTypeSharedfw.ALLDEVS);
		m_groupTargets.add(EPTypeSharedfw.USEGROUP);
		return;
	}
	
   private  void setInclusiveCheckboxes() {
	   // The branches are checked in order, so use-group takes precedence over all-devices, and
	   // category expansion runs only when neither is selected.
	   if (isSelectedMulti(Messages.INSTANCE.PREFERENCES_SETTINGS_USE_GROUP())) {
		    Debug.console("Use Groups is selected", debug);
			if (m_groupTargets != null) {
			    Debug.console("Group Targets is not null", debug);
			    initializeSelected(m_groupTargets);
			}
			setEnabledExcept(false, Messages.INSTANCE.PREFERENCES_SETTINGS_USE_GROUP());
			
			// Siblings receive the same group targets and the same setEnabledExcept call, so all
			// linked widgets show the same locked selection.
			if (m_brotherFWidgets != null) {
			    for (ForwardTargetsWidget bro : m_brotherFWidgets) {
				if (m_groupTargets != null) {
				    bro.initializeSelected(m_groupTargets);
				}
				bro.setEnabledExcept(false, Messages.INSTANCE.PREFERENCES_SETTINGS_USE_GROUP());
			    }
			}
			Debug.console("Use Groups set ends", debug);

			stopSelected = true;
		}
		else if (isSelectedMulti(Messages.INSTANCE.MELVILOR_USERS_FORWARD_ALL())) {
		    Debug.console("all devices is selected", debug);
		   // Selecting comes before disabling, and each sibling is handled the same way, selecting
		   // from its own element list.
		   selectAllDevices();
		   Debug.console("own devices set to selected", debug);
		   setEnabledExcept(false, Messages.INSTANCE.MELVILOR_USERS_FORWARD_ALL());

		   if (m_brotherFWidgets != null) {
		       for (ForwardTargetsWidget bro : m_brotherFWidgets) {
			   bro.selectAllDevices();
			   bro.setEnabledExcept(false, Messages.INSTANCE.MELVILOR_USERS_FORWARD_ALL());
		       }
		   }

		   Debug.console("all devices value change ends", debug);
		   stopSelected = true;
		}
		else if (m_categoryTargets != null) {
		    // Enables this widget again first, since an earlier use-group or all-devices choice
		    // may have disabled its entries.
		    setEnabled(true);
		    
		    KeyValueList<String, String> allSelected = getSelectedCheckboxes();
		    Set<String> devicesToSet = new HashSet<String> ();
		    
		    for (Iterator iterator = allSelected.iterator(); iterator.hasNext();) {
			SimpleEntry<String, String> entry = (SimpleEntry<String, String>) iterator.next();
			// Only values with the _cat_ prefix are categories; each one is looked up in the
			// category map and its device set is merged, so categories mapped to d1,d2 and to
			// d2,d3 give d1,d2,d3.
			if (entry.getValue().startsWith("_cat_")) {
			    Debug.console("category selected:"+entry.getValue(), debug);
			    devicesToSet.addAll(m_categoryTargets.get(entry.getValue()));
			}
			}
		    // When any devices were collected, each sibling has them selected and gets the same
		    // set passed to setEnabledOnlyThese; when none were, the siblings are simply enabled
		    // again.
		    if (devicesToSet.size()>0) {
			if (m_brotherFWidgets != null) {
			    for (ForwardTargetsWidget bro : m_brotherFWidgets) {		       
				bro.setSelected(devicesToSet, true, true);
				bro.setEnabledOnlyThese(false, devicesToSet);
			    }
			}
		    }
		    else {
			if (m_brotherFWidgets != null) {
			    for (ForwardTargetsWidget bro : m_brotherFWidgets) {		       
				bro.setEnabled(true);
			    }
			}
		    }		   
		}
		else {
		    // Without a category map nothing is expanded; this widget and its siblings are just
		    // enabled.
		    setEnabled(true);
		    
		    if (m_brotherFWidgets != null) {
			for (ForwardTargetsWidget bro : m_brotherFWidgets) {		       
			    bro.setEnabled(true);
			}
		    }
		}
	   
		
	}
	
	public void selectAllDevices() {

		List<String> selectedItems = new ArrayList<String>();
		
		for (Iterator iterator = elements.iterator(); iterator.hasNext();) {
			SimpleEntry<String, String> entry = (SimpleEntry<String, String>) iterator.next();
			Debug.console("selectAllDevices entry-key:"+entry.getKey()+" entry-value:"+entry.getValue(), debug);
			String okey = entry.getKey();
			// Picks every entry with a non-null key except the one keyed by the use-group label,
			// so all-devices never also turns on use-group; the entry values, not the keys, are
			// passed on.
			if (okey != null && !(Messages.INSTANCE.PREFERENCES_SETTINGS_USE_GROUP().equals(okey))){
				selectedItems.add(entry.getValue());
			}
		}
		
		initializeSelected(selectedItems);
	}

	public List<ForwardTargetsWidget> getBrotherFWidgets() {
		return m_brotherFWidgets;
	}

	/**
	 * The list is kept by reference, and setInclusiveCheckboxes reads it on every change.
	 */
	public void setBrotherFWidgets(List<ForwardTargetsWidget> brotherFWidgets) {
		m_brotherFWidgets = brotherFWidgets;
	}

	public Map<String, HashSet<String>> getCategoryTargets() {
		return m_categoryTargets;
	}

	public void setCategoryTargets(Map<String, HashSet<String>> categoryTargets) {
		m_categoryTargets = categoryTargets;
	}
	
	
}
