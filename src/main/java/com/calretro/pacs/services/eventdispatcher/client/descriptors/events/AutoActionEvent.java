/*
 * Builds audit events that describe changes to a worklist's automatic actions. Each static factory
 * picks an event type (enable, disable, edit or update) and creates the event through the
 * protected constructor with the requestor and session. It then builds a readable message from its
 * arguments and passes it to setInformation. The public no-argument constructor creates an event
 * without setting any of these details.
 */
package com.calretro.pacs.services.eventdispatcher.client.descriptors.events;

import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;

public class AutoActionEvent extends LogToFileEvent {
   
   private static final long serialVersionUID = 1L;
      
   public AutoActionEvent() { }
   /**
    * Protected, so outside code gets instances from the factories or from subclasses. It only
    * forwards its arguments to the superclass.
    */
   protected AutoActionEvent(String ident, EventType eventtype, String requestor,
            String requestorsessionid){
      super(ident, eventtype, requestor, requestorsessionid);
      
      
   }
   
   public static AutoActionEvent createEnableEvent(String ident, String requestor,
                                                      String requestorsessionid, String ownerUserName, String listName, String actionName, boolean applyToCurrent, boolean deleteQueue){
      AutoActionEvent result = new AutoActionEvent(ident, EventType.ENABLE_ACTION, requestor, requestorsessionid);
      // Example: requestor "u1", action "Route", list "CT", owner "u2", applyToCurrent true and
      // deleteQueue false give "u1 changed action Route of list CT of owner u2. Enabled=true
      // ApplyToCurrent=true DeleteQueue=false".
      result.setInformation(requestor + " changed "+ "action "  + actionName +" of list " + listName + " of owner "+ ownerUserName + ". Enabled=true ApplyToCurrent=" + applyToCurrent + " DeleteQueue=" + deleteQueue);
      return result;
   }
   
   public static AutoActionEvent createDisableEvent(String ident, String requestor,
         String requestorsessionid, String ownerUserName, String listName, String actionName){
      AutoActionEvent result = new AutoActionEvent(ident, EventType.DISABLE_ACTION, requestor, requestorsessionid);
      // This message always reads ApplyToCurrent=false and leaves out DeleteQueue, since this
      // overload has neither flag.
      result.setInformation(requestor + " changed "+ "action "  + actionName +" of list " + listName + " of owner "+ ownerUserName + ". Enabled=false ApplyToCurrent=false");
      return result;
   }
   
   /**
    * An action that a worklist update switched off (no list owner at hand), in the form of the
    * update event below.
    */
   public static AutoActionEvent createDisableEvent(String ident, String requestor,
         String requestorsessionid, String listName, String actionName){
      AutoActionEvent result = new AutoActionEvent(ident, EventType.DISABLE_ACTION, requestor, requestorsessionid);
      // Unlike the owner overload, the message starts with a space and omits the requestor, which
      // goes only to the constructor.
      result.setInformation(" Action(" + actionName + ") is disabled by worklist ("  + listName + ") update.");
      return result;
   }

   /**
    * An action updated because a field (colid) of its worklist changed.
    */
   public static AutoActionEvent createUpdateEvent(String ident, String requestor,
         String requestorsessionid, String listName, String colid, String actionName, boolean applyToCurrent, boolean deleteQueue){
      AutoActionEvent result = new AutoActionEvent(ident, EventType.UPDATE_ACTION, requestor, requestorsessionid);
      // colid names the worklist field whose change caused the update. A null argument prints as
      // "null" through string concatenation.
      result.setInformation(" Action(" + actionName + ") is updated by field (" + colid + ") change of worklist ("  + listName + ")."
            + " ApplyToCurrent=" + applyToCurrent + " DeleteQueue=" + deleteQueue);
      return result;
   }

   public static AutoActionEvent createEditEvent(String ident, String requestor,
         String requestorsessionid, String ownerUserName, String listName, String actionName, boolean applyToCurrent, boolean deleteQueue){
      AutoActionEvent result = new AutoActionEvent(ident, EventType.EDIT_ACTION, requestor, requestorsessionid);
      // The text matches the enable event exactly, including Enabled=true, so only the EDIT_ACTION
      // type tells the two apart.
      result.setInformation(requestor + " changed "+ "action "  + actionName +" of list " + listName + " of owner "+ ownerUserName + ". Enabled=true ApplyToCurrent=" + applyToCurrent + " DeleteQueue=" + deleteQueue);
      return result;
   }
   
   public static AutoActionEvent createUpdateEvent(String ident, String requestor,
         String requestorsessionid, String listName, String actionName, boolean applyToCurrent, boolean deleteQueue){
      AutoActionEvent result = new AutoActionEvent(ident, EventType.UPDATE_ACTION, requestor, requestorsessionid);
      // Same as the other update overload but without a field id, so it reports the whole worklist
      // update as the cause.
      String info = " Action(" + actionName + ") is updated by worklist ("  + listName + ") update."+" ApplyToCurrent=" + applyToCurrent + " DeleteQueue=" + deleteQueue;
      result.setInformation(info);
      return result;
   }
   
   
}
