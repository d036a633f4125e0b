/*
 * Manages the recipient choice of the messaging dashlet: a list of chosen names beside a drop-down
 * for adding more. Of the known candidates in targets, removed holds the names currently chosen
 * and added holds those still available. Each add or removal moves a name and its members between
 * these lists, updates the drop-down's ignore list and asks the parent to find the thread for the
 * new recipient set. Picking the everyone group clears other choices and locks the drop-down until
 * that group is removed.
 */
package com.calretro.pacs.evo.client.pages.dashboard.dashlet.messages;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.pages.dashboard.dashlet.DashletMessagesContent;
import com.calretro.pacs.evo.client.pages.dashboard.dashlet.MessagingRecipientDropDown;
import com.calretro.pacs.modules.gwt.debug.client.Debug;
import com.calretro.pacs.modules.gwt.descriptors.messaging.UserGroupName;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.session.user.Group;
import com.google.gwt.dom.client.Style;
import com.google.gwt.user.client.ui.LayoutPanel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/** 
 * Recipient selection panel of the messaging dashlet
 */
public class MessageTargetPanel extends LayoutPanel implements MessagingTargetInterface {
  
  private DashletMessagesContent parent;
  private App app;
  private final MessagingRecipientDropDown namesDrop;
  private final TargetListPanel targetList;
  /**
   * Every candidate recipient known to the panel, kept in step by updateTargets.
   */
  private List<UserGroupName> targets=new ArrayList<UserGroupName>();
  /**
   * Names currently chosen, including members of chosen groups.
   */
  private List<UserGroupName> removed=new ArrayList<UserGroupName>();
  /**
   * Names not chosen; resetTargeting refills it from targets.
   */
  private List<UserGroupName> added=new ArrayList<UserGroupName>();
  private List<UserGroupName> scheduledTargets=null;
  
  public MessageTargetPanel(  App app,   DashletMessagesContent parent){
    this.parent=parent;
    this.app=app;
    setStyleName( "MessageInput");
    targetList=new TargetListPanel( this);
    namesDrop=new MessagingRecipientDropDown( this,  Messages.INSTANCE.MESSAGING_RECIPIENT());
    namesDrop.initialize();
    add( targetList);
    setWidgetTopBottom( targetList,  5.0,  Style.Unit.PX,  5.0,  Style.Unit.PX);
    // The list stops 138 px from the right, where the drop-down (133 px wide, starting 5 px in)
    // ends, so the two abut.
    setWidgetLeftRight( targetList,  5.0,  Style.Unit.PX,  138.0,  Style.Unit.PX);
    add( namesDrop);
    setWidgetTopBottom( namesDrop,  5.0,  Style.Unit.PX,  5.0,  Style.Unit.PX);
    setWidgetRightWidth( namesDrop,  5.0,  Style.Unit.PX,  133.0,  Style.Unit.PX);
  }
  
  public void addTarget(  UserGroupName t){
    // The everyone group replaces any other selection and disables further picking.
    if (t.id.equals( "#" + Group.EVERYONE_GROUP_ID)) {
      resetTargeting();
      targetList.addTarget( t);
      namesDrop.addIgnoreItem( t);
      namesDrop.setEnabled( false);
      parent.tryFindThread( targetList.getTargets());
      return;
    }
    removed.add( t);
    added.remove( t);
    // Members of a chosen group are marked chosen too.
    for (int i=0; i < t.members.size(); i++) {
      removed.add( (UserGroupName)(t.members.get( i)));
      added.remove( t.members.get( i));
    }
    namesDrop.addIgnoreItem( t);
    targetList.addTarget( t);
    parent.tryFindThread( targetList.getTargets());
  }
  
  public void targetRemoved(  UserGroupName t){
    if (t.id.equals( "#" + Group.EVERYONE_GROUP_ID)) {
      namesDrop.setEnabled( true);
      parent.tryFindThread( targetList.getTargets());
      return;
    }
    if (removed.contains( t)) {
      removed.remove( t);
      // On removal, ids starting with "#", like the everyone group's, go to the front of added and
      // others go to the end.
      if (t.id.startsWith( "#")) {
        added.add( 0,  t);
      }
 else {
        added.add( t);
      }
      // Members return to the available names, except the current user.
      UserGroupName my=new UserGroupName( app.getSession().getUser().getUserId(),  "");
      for (int i=0; i < t.members.size(); i++) {
        if (!((UserGroupName)(t.members.get( i))).equals( my)) {
          removed.remove( t.members.get( i));
          added.add( (UserGroupName)(t.members.get( i)));
        }
      }
      namesDrop.removeIgnoreItem( t);
    }
 else {
      // A name the panel never marked chosen is only logged, but the parent is still asked for a
      // thread.
      Debug.console( "Target not in list");
    }
    parent.tryFindThread( targetList.getTargets());
  }
  
  public List<UserGroupName> getTargets(){
    return targetList.getTargets();
  }
  
  /**
   * Returns the display name, adding " (id)" when any other entry of l shares that name; two
   * entries shown as "Smith" with ids a and b give "Smith (a)" for the first.
   */
  public static String checkAmbigousFull(  UserGroupName n,  List<UserGroupName> l){
    String ret=n.display();
    for (int i=0; i < l.size(); i++) {
      if (!l.get( i).equals( n)) {
        if (n.display().equals( l.get( i).display())) {
          return n.display() + " (" + n.id + ")";
        }
      }
    }
    return ret;
  }
  
  /**
   * Looks only at the neighbours of index i, so duplicates are caught only when l is sorted by
   * display name; ["Ann","Smith","Smith"] at index 1 gives "Smith (id)".
   */
  public static String checkAmbigous(  List<UserGroupName> l,  int i){
    UserGroupName userName=l.get( i);
    if (i > 0) {
      if (userName.display().equals( l.get( i - 1).display())) {
        return userName.display() + " (" + userName.id + ")";
      }
    }
    if (i < l.size() - 1) {
      if (userName.display().equals( l.get( i + 1).display())) {
        return userName.display() + " (" + userName.id + ")";
      }
    }
    return userName.display();
  }
  
  /**
   * Clears the chosen list and both bookkeeping lists; the candidates in targets stay.
   */
  public void reloadMsgRecipients(){
    Debug.console( "Reloading messages recipients");
    targetList.clear();
    removed.clear();
    added.clear();
  }
  
  /**
   * An empty list leaves everything as it was. Otherwise targets is made to match the given list,
   * new names not in either list become available, and added and removed drop anything no longer
   * offered.
   */
  public void updateTargets(  List<UserGroupName> targets){
    if (this.targets == null) {
    }
 else     if (targets.size() == 0) {
    }
 else {
      for (      UserGroupName n : targets) {
        if (!this.targets.contains( n)) {
          this.targets.add( n);
        }
      }
      for (Iterator<UserGroupName> it=this.targets.iterator(); it.hasNext(); ) {
        UserGroupName n=it.next();
        if (!targets.contains( n)) {
          it.remove();
        }
      }
      boolean changed=false;
      for (      UserGroupName n : targets) {
        if (!added.contains( n) && !removed.contains( n)) {
          added.add( n);
          changed=true;
        }
      }
      for (Iterator<UserGroupName> it=added.iterator(); it.hasNext(); ) {
        UserGroupName n=it.next();
        if (!targets.contains( n)) {
          it.remove();
          changed=true;
        }
      }
      if (changed) {
        changed=false;
      }
      for (Iterator<UserGroupName> it=removed.iterator(); it.hasNext(); ) {
        UserGroupName n=it.next();
        if (!targets.contains( n)) {
          it.remove();
        }
      }
    }
  }
  
  public void setTargets(  List<UserGroupName> t){
    if (targets == null) {
      Debug.console( "Messaging target panel can't set targets yet, scheduling");
      scheduledTargets=t;
      return;
    }
    // A list holding only the everyone group shows just that group and locks the drop-down; with
    // other names present it falls through to the normal path.
    if (t != null && t.contains( new UserGroupName( "#" + Group.EVERYONE_GROUP_ID,  ""))) {
      if (t.size() == 1) {
        namesDrop.setEnabled( false);
        targetList.clear();
        targetList.addTarget( t.get( 0));
        return;
      }
    }
    namesDrop.setEnabled( true);
    resetTargeting();
    String userid=app.getSession().getUser().getUserId();
    if (t != null) {
      for (int i=0; i < t.size(); i++) {
        // The current user is never listed. Other names found among the available ones move to
        // chosen, and every other name is shown.
        if (!t.get( i).id.equals( userid)) {
          if (added.contains( t.get( i))) {
            removed.add( t.get( i));
            added.remove( t.get( i));
          }
          targetList.addTarget( t.get( i));
        }
      }
    }
    // The drop-down hides chosen names and the current user.
    Set<UserGroupName> ignoreItems=new HashSet<UserGroupName>( removed);
    ignoreItems.add( new UserGroupName( userid));
    namesDrop.setIgnoreItems( ignoreItems);
  }
  
  /**
   * Empties the selection and makes every known candidate available again.
   */
  private void resetTargeting(){
    targetList.clear();
    added.clear();
    removed.clear();
    for (int i=0; i < targets.size(); i++) {
      added.add( targets.get( i));
    }
  }
  
  public void setEnabled(  boolean b){
    namesDrop.setEnabled( b);
    targetList.setEnabled( b);
  }
}
