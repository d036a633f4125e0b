/*
 * Edits per-right access overrides on top of the access a user inherits from their groups, with
 * one multi-state check box per right. setAvailableRights builds the boxes for the right types
 * given at construction, and refresh then loads each box's states from the current groups and the
 * override list. The rights must therefore be set before setValue or the group calls, or there are
 * no boxes to fill. In single mode clicks write allow, restrict or reset into the AccessList
 * returned by getValue; in batch mode they go into the AccessModifyList from getBatchValue, which
 * adds a cleared state.
 */
package com.calretro.pacs.evo.client.list.gui.useraccounts;

import com.calretro.pacs.evo.client.forms.ValueWidget;
import com.calretro.pacs.modules.gwt.animator.client.Animator;
import com.calretro.pacs.modules.gwt.debug.client.Debug;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.RightDescription;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.user.AllRights;
import com.calretro.pacs.modules.gwt.nyui.client.ClientUtils;
import com.calretro.pacs.modules.gwt.nyui.client.button.MultiStateCheckBox;
import com.calretro.pacs.modules.gwt.session.right.Access;
import com.calretro.pacs.modules.gwt.session.right.AccessList;
import com.calretro.pacs.modules.gwt.session.right.AccessModifyList;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.calretro.pacs.modules.gwt.session.right.Right;
import com.calretro.pacs.modules.gwt.session.user.Group;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.FlowPanel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EffectiveRightsWidget extends ValueWidget<AccessList>{
    private static final String STYLE_INHERITED = "Inherited";
    private static final String STYLE_OVERRIDE  = "Override";

    private FlowPanel                     base;
    /**
     * One box per right currently shown; rebuilt by setAvailableRights and walked by refresh and
     * setReadOnly.
     */
    private Map<Right, MultiStateCheckBox> checkBoxes;
    /**
     * Groups whose access lists decide the inherited state; refresh runs again whenever this set
     * actually changes.
     */
    private Set<Group>                     groups;
    private AccessList                    userOverride;
    private AccessModifyList              userModifyOverride;
    private Set<Right.RightType>          containingRight;
    /**
     * True edits one user's AccessList; false edits a batch change list for several users, which
     * has a fourth check box state.
     */
    protected boolean                     isSingle;

    public EffectiveRightsWidget(Set<Right.RightType> containingRight){
        this(containingRight,true);
    }
    
    public EffectiveRightsWidget(Set<Right.RightType> containingRight, boolean isSingle){
        this.containingRight = containingRight;
        this.isSingle = isSingle;
        if(!isSingle){
            // The batch change list is created only in batch mode, so it stays null for a single
            // user.
            userModifyOverride = new AccessModifyList();
        }
        checkBoxes = new HashMap<Right, MultiStateCheckBox>();
        groups     = new HashSet<Group>();
        base = new FlowPanel();
        base.addStyleName("Rights");
        initWidget(base);
    }
    public void setAvailableRights(AllRights allRights){
        setAvailableRights(allRights,true);
    }
    
    public void setAvailableRights(AllRights allRights, boolean support) {
        List<RightDescription> rs = new ArrayList<RightDescription>();
        // Rights are gathered in the iteration order of the type set, which sets their order on
        // screen.
        for (Right.RightType type : containingRight) {
            rs.addAll(allRights.getRights(type));
        }

        // Clearing both the panel and the map drops the old boxes and their handlers before new
        // ones are built; the new boxes get no states until the next refresh.
        base.clear();
        checkBoxes.clear();

        for (final RightDescription right : rs) {
            // With support false, the support right gets neither a line nor a box, so refresh and
            // the click handlers never touch it.
            if(right.getRight().getId().equals(PacsRight.Support.getId()) && !support){
                Debug.console("No support right for user, skipping the support right");
                continue;
            }
            final MultiStateCheckBox chkBox = new MultiStateCheckBox();
            
            RightLine rightLine = new RightLine(right.getDisplayName(), chkBox);
            Animator.addTransitionProperty(rightLine, Arrays.asList(new Animator.Transition(Animator.CssProperty.BACKGROUND, new Animator.TransitionTiming())));
            checkBoxes.put(right.getRight(), chkBox);
            chkBox.addClickHandlers(
                    new ClickHandler() {
                        @Override
                        public void onClick(ClickEvent event)
                        {
                            // a restrict override on an effectively allowed right continues with the next substate
                            if(isSingle) {
	                            if(chkBox.getStatePos() == 2 && getEffectiveRight(right.getRight())) {
	                                chkBox.setNextSubstatePos(1);
	                            }
                            }
                        }
                    },
                    new ClickHandler() {
                        @Override
                        public void onClick(ClickEvent event)
                        {
                            // Positions follow the order in which refresh adds states: 0 inherited
                            // (don't change in batch mode), 1 forced allow, 2 forced restrict, and
                            // 3 cleared in batch mode only; clicking to position 2 in single mode
                            // calls restrict on the user's list.
                            switch(chkBox.getStatePos()){
                            case 0:
                            {
                            	if(isSingle) {
	                                userOverride.reset(right.getRight());
                            	}else {
                            		userModifyOverride.reset(right.getRight());
                            	}
                            }
                            break;
                            case 1:
                            {
                            	if(isSingle) {
                            		userOverride.allow(right.getRight());
                            	}else {
                            		userModifyOverride.allow(right.getRight());
                            	}
                            }
                            break;
                            case 2:
                            {
                            	if(isSingle) {
	                                userOverride.restrict(right.getRight());
                            	}else {
                            		userModifyOverride.restrict(right.getRight());
                            	}
                            }
                            break;
                            case 3:
                            {
                            	// Position 3 exists only among the batch states, and only batch
                            	// mode creates userModifyOverride.
                            	userModifyOverride.cleared(right.getRight());
                            }
                            break;
                            }
                        }
                    });
            base.add(rightLine);
        }
    }

    /**
     * A right is effectively allowed only if at least one group defines it and every defining
     * group allows it; one restricting group decides, and no defining group means restricted.
     * Groups with ALLOW and DONTCARE give true, and groups with ALLOW and RESTRICT give false.
     */
    private boolean getEffectiveRight(Right r){
        boolean rightWasDefined = false;
        boolean anded           = true;
        for(Group group : groups){
            Access acc = group.getAccessList().getAccess(r);
            if(acc != Access.DONTCARE){
                rightWasDefined = true;
                anded          &= (acc == Access.ALLOW);
            }
        }
        if(rightWasDefined){
            return anded;
        } else {
            return false;
        }
    }

    /**
     * Collects the ids of the groups whose access agrees with the effective result: the allowing
     * groups when the right is allowed, the restricting ones when it is not. The list is empty
     * when no group defines the right.
     */
    private List<String> getDefiningGroups(Right r) {
        List<String> definingGroups = new ArrayList<String>();
        boolean allow = getEffectiveRight(r);
        for(Group group : groups){
            if (allow && Access.ALLOW == group.getAccessList().getAccess(r)) {
                definingGroups.add(group.getId());
            } else if (!allow && Access.RESTRICT == group.getAccessList().getAccess(r)) {
                definingGroups.add(group.getId());
            }
        }
        return definingGroups;
    }

    private String getTitleText(Right r) {
        List<String> definingGroups = getDefiningGroups(r);
        // An empty list means no group defines the right, which matches the false fallback in
        // getEffectiveRight.
        if(definingGroups.size() == 0) {
            return "Defaults to restricted";
        } else {
            return "Inherited from group(s): "+ClientUtils.implode(definingGroups, ", ");
        }
    }

    private void refresh(){
        // Does nothing until setValue has supplied an override list, even in batch mode, where
        // that list is not written to.
        if(null == groups || null==userOverride){
            return;
        }

        for(Map.Entry<Right,MultiStateCheckBox> checkBox : checkBoxes.entrySet()){
            final MultiStateCheckBox chkBox = checkBox.getValue();
            final Right right = checkBox.getKey();

            // States are rebuilt from scratch, so group changes since the last refresh replace the
            // old titles and inherited values.
            chkBox.resetStates();
            if(isSingle) {
	            // Position 0 holds two substates, inherited restricted and inherited allowed, and
	            // both are titled with the groups that decide the right.
	            chkBox.addNextStates(
	                    new MultiStateCheckBox.State(getTitleText(right),    new HashSet(Arrays.asList(STYLE_INHERITED, "FALSE"))),
	                    new MultiStateCheckBox.State(getTitleText(right),    new HashSet(Arrays.asList(STYLE_INHERITED, "TRUE"))));
	            chkBox.addNextStates(
	                    new MultiStateCheckBox.State("Forced allow for user",   "TRUE",  STYLE_OVERRIDE));
	            chkBox.addNextStates(
	                    new MultiStateCheckBox.State("Forced restrict for user", "FALSE", STYLE_OVERRIDE));
	
	            // Picks the inherited substate: with no defining group the plain position 0 is
	            // kept; otherwise substate 1 is chosen when the right is allowed and substate 0
	            // when it is restricted.
	            if(getDefiningGroups(right).size()==0){
	                chkBox.setState(0);
	            } else if(getEffectiveRight(checkBox.getKey()) == Boolean.TRUE) {
	                chkBox.setState(0, 1);
	            } else {
	                chkBox.setState(0, 0);
	            }
            }else {
            	chkBox.addNextStates(
                        new MultiStateCheckBox.State("Don't change",        "UNDEFINED"));
                chkBox.addNextStates(
                        new MultiStateCheckBox.State("Forced allow for users",   "TRUE",  STYLE_OVERRIDE));
                chkBox.addNextStates(
                        new MultiStateCheckBox.State("Forced restrict for users", "FALSE", STYLE_OVERRIDE));
                chkBox.addNextStates(
                        new MultiStateCheckBox.State("Cleared for users",   new HashSet(Arrays.asList(STYLE_INHERITED, "FALSE"))));
                // Batch boxes always start at don't change, since there is no single user's
                // inherited value to show.
                chkBox.setState(0);
            }
        }

        // Stored overrides are applied after the inherited states so they take precedence; rights
        // without a box, such as a skipped support right, are ignored.
        if(isSingle) {
	        for(Right r : userOverride.getAllowedRights()){
	            MultiStateCheckBox chkBox = checkBoxes.get(r);
	            if(null!=chkBox){
	                chkBox.setState(1);
	            }
	        }
	        for(Right r : userOverride.getRestrictedRights()){
	            MultiStateCheckBox chkBox = checkBoxes.get(r);
	            if(null!=chkBox){
	                chkBox.setState(2);
	            }
	        }
        }
    }

    public void addUserGroup(Group group){
        // Set.add returns false for a group that is already present, so a duplicate does not
        // trigger a refresh.
        if(groups.add(group)){
            refresh();
        }
    }

    public void removeUserGroup(Group group){
        if(groups.remove(group)){
            refresh();
        }
    }

    @Override
    public void setValue(AccessList value){
        // The list is held by reference, so the click handlers write directly into the object the
        // caller passed in, which is also what getValue returns.
        userOverride = value;

        refresh();
    }

    @Override
    public AccessList getValue(){
        return userOverride;
    }
    /**
     * Null in single mode, since only batch mode creates this list.
     */
    public AccessModifyList getBatchValue(){
    	return userModifyOverride;
    }
    
    @Override
    public boolean isEmpty(){
        // Always reports a value, even when there are no overrides.
        return false;
    }

    @Override
    public void setReadOnly(boolean readOnly){
        super.setReadOnly(readOnly);

        for (Map.Entry<Right, MultiStateCheckBox> checkBox : checkBoxes.entrySet()) {
            checkBox.getValue().setReadOnly(readOnly);
        }
    }

    @Override
    public void setAsOriginal(){
    }

    @Override
    public HandlerRegistration addFocusHandler(FocusHandler handler){
        return null;
    }

    @Override
    public HandlerRegistration addBlurHandler(BlurHandler handler){
        return null;
    }

    @Override
    public void resetToOriginal() {
        
    }
}
