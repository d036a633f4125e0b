/*
 * Shows one MultiStateCheckBox for each right of the chosen right types and turns clicks into
 * changes on an access list. In single mode, clicks edit the AccessList passed to setValue, which
 * getValue returns. Otherwise they record changes in an AccessModifyList, read through
 * getBatchValue. setAvailableRights must run before setValue, because setValue only gives states
 * to checkboxes that already exist. Single-mode clicks also need a non-null list from setValue.
 */
package com.calretro.pacs.evo.client.list.gui.useraccounts;

import com.calretro.pacs.evo.client.forms.ValueWidget;
import com.calretro.pacs.modules.gwt.debug.client.Debug;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.RightDescription;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.user.AllRights;
import com.calretro.pacs.modules.gwt.nyui.client.button.MultiStateCheckBox;
import com.calretro.pacs.modules.gwt.session.right.Access;
import com.calretro.pacs.modules.gwt.session.right.AccessList;
import com.calretro.pacs.modules.gwt.session.right.AccessModifyList;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.calretro.pacs.modules.gwt.session.right.Right;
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

public class RightsWidget extends ValueWidget<AccessList> {

  private static final String STYLE_INHERITED = "Inherited";
  private static final String STYLE_OVERRIDE = "Override";

  private FlowPanel base;
  private Map<Right, MultiStateCheckBox> checkBoxes;
  private AccessList acl;
  /**
   * Created only when isSingle is false; in single mode it stays null.
   */
  protected AccessModifyList aclModify;
  /**
   * The rows follow this set's iteration order.
   */
  private Set<Right.RightType> containingRight;
  protected boolean isSingle;

  public RightsWidget(Set<Right.RightType> containingRight, boolean isSingle) {
    super();
    this.containingRight = containingRight;
    this.isSingle = isSingle;
    if(!isSingle){
      aclModify = new AccessModifyList();
    }
    checkBoxes = new HashMap<Right, MultiStateCheckBox>();
    base = new FlowPanel();
    base.addStyleName("Rights");
    initWidget(base);
  }

  public void setAvailableRights(AllRights allRights) {
    setAvailableRights(allRights, true);
  }

  /**
   * Rebuilds every row: the panel and the right-to-checkbox map are emptied first, so rows from an
   * earlier call do not linger. When support is false, the right whose id matches the Support
   * right is left out.
   */
  public void setAvailableRights(AllRights allRights, boolean support) {
    List<RightDescription> rs = new ArrayList<RightDescription>();

    for(Right.RightType type : containingRight){
      rs.addAll(allRights.getRights(type));
    }
    base.clear();
    checkBoxes.clear();

    for (final RightDescription right : rs) {
      
      if(right.getRight().getId().equals(PacsRight.Support.getId())) {
        if(!support) {
          Debug.console("No support right for user, skipping the support right");
          continue;
        }
      }
      
      
      MultiStateCheckBox chkBox;
      // The assignment inside the call lets the same box be shown in the row and captured by the
      // click handler below.
      RightLine rightLine = new RightLine(right.getDisplayName(), (chkBox = new MultiStateCheckBox()));

      checkBoxes.put(right.getRight(), chkBox);
      chkBox.addClickHandler(new ClickHandler() {
        @Override
        public void onClick(ClickEvent event) {
          // State positions follow the order in which setValue adds states: 0 is undefined, 1
          // allow, 2 restrict and 3 clear existing.
          switch (chkBox.getStatePos()) {
            case 0:
              /*
               * Undefine
               */
              if (isSingle) {
                acl.reset(right.getRight());
              }
              else {
                aclModify.reset(right.getRight());
              }
              break;
            case 1:
              /*
               * Allow
               */
              if (isSingle) {
                acl.allow(right.getRight());
              }
              else {
                aclModify.allow(right.getRight());
              }

              break;
            case 2:
              /*
               * Restricted
               */
              if (isSingle) {
                acl.restrict(right.getRight());
              }
              else {
                aclModify.restrict(right.getRight());
              }

              break;
            // Position 3 is added only to the batch state list, where aclModify exists, so this
            // branch does not check isSingle.
            case 3: {
              /*
               * Clear existing
               */
              aclModify.cleared(right.getRight());
              break;
            }
            default:
          }
        }
      });

      base.add(rightLine);
    }
  }

  @Override
  public AccessList getValue() {
    return acl;
  }

  public AccessModifyList getBatchValue() {
    return aclModify;
  }

  @Override
  public void setValue(AccessList value) {
    setValue(value, false);
  }

  /**
   * A null list is stored and the method returns early, so checkbox states from an earlier call
   * stay as they were. onlyAllow drops the Restricted state in single mode, leaving positions 0
   * and 1.
   */
  public void setValue(AccessList value, boolean onlyAllow) {
    acl = value;
    if (null == acl) {
      return;
    }

    for (Map.Entry<Right, MultiStateCheckBox> entry : checkBoxes.entrySet()) {
      MultiStateCheckBox chkBox = entry.getValue();
      chkBox.resetStates();
      if (isSingle) {
        chkBox.addNextStates(new MultiStateCheckBox.State("Don't care", "UNDEFINED"));
        chkBox.addNextStates(new MultiStateCheckBox.State("Allowed", "TRUE"));
        if (!onlyAllow) {
          chkBox.addNextStates(new MultiStateCheckBox.State("Restricted", "FALSE"));
        }

        Access access = acl.getAccess(entry.getKey());
        // Any access other than ALLOW or RESTRICT maps to position 0, Don't care.
        switch (access) {
          case ALLOW:
            chkBox.setState(1);
            break;
          case RESTRICT:
            chkBox.setState(2);
            break;
          default:
            chkBox.setState(0);
            break;
        }
      }
      else {
        // Batch rows always start at Don't change, whatever the list holds, so only the rights the
        // user clicks are recorded.
        chkBox.addNextStates(new MultiStateCheckBox.State("Don't change", "UNDEFINED"));
        chkBox.addNextStates(new MultiStateCheckBox.State("Allow", "TRUE", STYLE_OVERRIDE));
        chkBox.addNextStates(new MultiStateCheckBox.State("Restrict", "FALSE", STYLE_OVERRIDE));
        chkBox.addNextStates(new MultiStateCheckBox.State("Clear existing", new HashSet<String>(Arrays.asList(STYLE_INHERITED, "FALSE"))));
        chkBox.setState(0);
      }

    }
  }

  @Override
  public boolean isEmpty() {
    return false;
  }

  @Override
  public void setReadOnly(boolean readOnly) {
    super.setReadOnly(readOnly);
    for (Map.Entry<Right, MultiStateCheckBox> checkBox : checkBoxes.entrySet()) {
      checkBox.getValue().setReadOnly(readOnly);
    }
  }

  @Override
  public void setAsOriginal() {
    
  }

  /**
   * No focus or blur handlers are registered; this method and addBlurHandler return null.
   */
  @Override
  public HandlerRegistration addFocusHandler(FocusHandler handler) {
    return null;
  }

  @Override
  public HandlerRegistration addBlurHandler(BlurHandler handler) {
    return null;
  }

}
