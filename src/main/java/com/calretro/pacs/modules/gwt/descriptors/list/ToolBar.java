/*
 * Describes a list's toolbar as an ordered list of action descriptors plus one default action.
 * Each descriptor ties a list action to a button mode, a column id, a special behaviour with its
 * own column id, and a display message. The main constructors take the message from the action
 * type's hover text, so the action must be non-null there.
 */
package com.calretro.pacs.modules.gwt.descriptors.list;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ToolBar implements Serializable {

	private static final long serialVersionUID = 1L;

	public static enum ButtonMode {
		SINGLE, BATCH, ALWAYS, HIDDEN;
	}

	public static enum SpecBehav {
		NONE, NOT_ADMIN_NO_GROUP, NO_DIFF_VALUE;
	}

	public static class ActionDescriptor implements Serializable {

		private static final long serialVersionUID = 1L;
		private ListAction action;
		private ButtonMode mode;
		private SpecBehav specBehav;
		private String loc;
		private String colId;
		private String specColId;

		public ActionDescriptor() {
		}

		public ActionDescriptor(ListAction action, ButtonMode mode, String colId, SpecBehav specBehav, String specColId) {
			setAction(action);
			setMode(mode);
			setDisplayMessage(action.getType().getHoverText());
			setColId(colId);
			// A null behaviour becomes NONE, so descriptors built by this constructor and its two
			// shorter forms never report a null behaviour.
			this.specBehav = specBehav == null ? SpecBehav.NONE : specBehav;
			this.specColId = specColId;
		}

		public ActionDescriptor(ListAction action, ButtonMode mode, String colId) {
			this(action, mode, colId, SpecBehav.NONE, null);
		}

		public ActionDescriptor(ListAction action, ButtonMode mode, String colId, SpecBehav specBehav) {
			this(action, mode, colId, specBehav, null);
		}

		/**
		 * Takes the message text directly and leaves specBehav and specColId unset. Descriptors
		 * built this way, or by the no-argument constructor, return null from getSpecBehav.
		 */
		@Deprecated
		public ActionDescriptor(ListAction action, ButtonMode mode, String messageId, String colId) {
			setAction(action);
			setMode(mode);
			setDisplayMessage(messageId);
			setColId(colId);
		}

		public ListAction getAction() {
			return action;
		}

		public void setAction(ListAction action) {
			this.action = action;
		}

		public ButtonMode getMode() {
			return mode;
		}

		public void setMode(ButtonMode mode) {
			this.mode = mode;
		}

		public String getDisplayMessage() {
			return loc;
		}

		public void setDisplayMessage(String loc) {
			this.loc = loc;
		}

		public String getColId() {
			return colId;
		}

		public void setColId(String colId) {
			this.colId = colId;
		}

		public SpecBehav getSpecBehav() {
			return specBehav;
		}

		public String getSpecColId() {
			return specColId;
		}
	}

	/**
	 * Starts as an empty list, and setActions replaces it whole.
	 */
	private List<ActionDescriptor> actions = new ArrayList<ActionDescriptor>();
	private ListAction defaultAction;

	public List<ActionDescriptor> getActions() {
		return actions;
	}

	public void setActions(List<ActionDescriptor> actions) {
		this.actions = actions;
	}

	public ListAction getDefaultAction() {
		return defaultAction;
	}

	public void setDefaultAction(ListAction defaultAction) {
		this.defaultAction = defaultAction;
	}
}
