/*
 * Keeps a scrollable list of SummaryBox widgets, one per study UID, and tracks which one is
 * selected. updateContent reconciles the list against a fresh map of records: it updates known
 * boxes, adds new ones and drops any missing from the map. setBox moves the highlight and detail
 * display to another box. Only a click-driven selection also updates the PatientFolderPanel
 * viewer, refreshes that box's details and fires a value change event.
 */
package com.calretro.pacs.evo.client.list.gui.box.prelude;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.modules.gwt.debug.client.Debug;
import com.calretro.pacs.modules.gwt.descriptors.prior.PriorRec;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.HasValueChangeHandlers;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ScrollPanel;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PriorSummary extends FlowPanel implements ClickHandler, HasValueChangeHandlers<SummaryBox>{

	/**
	 * Forwards to the selected box; does nothing when no box is selected.
	 */
	void refreshDetails() {
	    if(actBox!=null)
		actBox.refreshDetails();
	}
    private SummaryBox actBox;
    private PatientFolderPanel detail;
    private FlowPanel itemBase;
    private ScrollPanel scroll;
    private SummaryBox baseBox;
    private final App app;

    /**
     * Keyed by study UID; each entry matches a widget inside itemBase.
     */
    private Map<String, SummaryBox> boxes = new HashMap<String, SummaryBox>();

    public PriorSummary(App app,PatientFolderPanel pfp) {
        this.app=app;
        setDetailPanel(pfp);
        scroll = new ScrollPanel();
        itemBase = new FlowPanel();
        itemBase.setStyleName("Items");
        scroll.setStyleName("Scroll");
        scroll.setWidget(itemBase);
        Label partial=new Label(Messages.INSTANCE.GROUPMEMBERS_PARTIALRESULT());
        partial.setStyleName("PartialResults");
        final Label title= new Label(Messages.INSTANCE.EPSERV_PRIORSUMMARY_EXAMINATIONS());
        title.setStylePrimaryName(" epserv-sum-box-title");
        title.addStyleName("epserv-sum-box");
        add(title);
        add(partial);
        add(scroll);
    }

    /**
     * Any key not present in the new map is removed. For example, if the boxes are {A, B} and the
     * map is {B, C}, then B is updated, C is added and A is removed.
     */
    public void updateContent(Map<String, PriorRec> priorMap) {
    	Debug.console("updating boxes");
        Set<String> updateBoxes = new HashSet<String>(boxes.keySet());
        for (Map.Entry<String, PriorRec> entry : priorMap.entrySet()) {
            SummaryBox box = boxes.get(entry.getKey());
            if (box != null) {
                box.updatePriorRec(entry.getValue());
            }
            else {
                addBox(entry.getValue());
            }
            updateBoxes.remove(entry.getKey());
        }
        for (String studyUID : updateBoxes) {
            removeBox(studyUID);
        }
    }

    /**
     * A box whose record is marked as base becomes the one selectBase selects.
     */
    public void addBox(PriorRec priorRec) {
        SummaryBox box = new SummaryBox(app, this, priorRec);
        itemBase.add(box);
        if (priorRec.isBase()) {
            baseBox = box;
        }
        boxes.put(priorRec.getStudyUID(), box);
    }

    /**
     * An unknown UID is ignored.
     */
    public void removeBox(String studyUID) {
        SummaryBox box = boxes.get(studyUID);
        if (box == null) {
            return;
        }
        itemBase.remove(box);
        boxes.remove(studyUID);
    }

    /**
     * Selects without the click path, so the viewer is left alone and no event fires.
     */
    public void selectBase() {
        setBox(baseBox,false);        
    }

    /**
     * Choosing the box that is already selected returns at once, so clicking the current box
     * neither refreshes nor fires an event. Errors while moving the highlight are swallowed, but
     * the click steps below still run.
     */
    public void setBox(final SummaryBox box,boolean click) {
        if (actBox == box) {
            return;
        }
        try {
            if(actBox!=null){
            	actBox.removeStyleName("epserv-sum-boxSelected");
            	actBox.hideDetails();
            }
            actBox = box;
            actBox.addStyleName("epserv-sum-boxSelected");
            actBox.showDetails();
            actBox.getElement().scrollIntoView();
        } catch (Exception e) {
            // failures while switching the highlighted box are ignored
        }
        if(click){
        	setViewerState(box.getPriorRec());
        	box.refreshDetails();
        	ValueChangeEvent.fire(PriorSummary.this, actBox);
        }
    }
    
    /**
     * Closes a visible viewer only when autoOpenViewer reports that it did not open one for this
     * record.
     */
    public void setViewerState(PriorRec record) {
    	if(!(getDetailPanel().autoOpenViewer(record))){
    		if(getDetailPanel().isViewerVisible()){
    			getDetailPanel().closeViewer();
    		}
    	}
    }

    @Override
    public void onClick(ClickEvent event) {
        if (event.getSource() instanceof SummaryBox) {
            setBox((SummaryBox)event.getSource(),true);
        }
    }

    public PatientFolderPanel getDetailPanel() {
        return detail;
    }

    public void setDetailPanel(PatientFolderPanel pfp) {
    	detail = pfp;
    }

    public SummaryBox getBaseBox() {
        return baseBox;
    }

    public void setBaseBox(SummaryBox baseBox) {
        this.baseBox = baseBox;
    }

    @Override
    public HandlerRegistration addValueChangeHandler(
    		ValueChangeHandler<SummaryBox> handler) {
        return addHandler(handler, ValueChangeEvent.getType());
       
    }

    public SummaryBox getActBox() {
        return actBox;
    }

	/**
	 * Requires a selected box; PriorDetail uses it to decide whether to auto-open a viewer.
	 */
	public String getSelectedSYUI() {
		return actBox.getID();
	}

	/**
	 * Unregisters every box's poll callbacks.
	 */
	public void unRegister() {
		for (Map.Entry<String, SummaryBox> box : boxes.entrySet()) {
			box.getValue().unRegister();
		}
	}
}
