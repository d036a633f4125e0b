package com.calretro.pacs.modules.gwt.nyui.client.button;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.HasClickHandlers;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.SimplePanel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A CheckBox with 3- or more states
 * eg.
 * A, B, C, D, E.. where we have A -> B -> C -> D -> E -> A
 * States are registered with addNextStates; each click switches
 * to the next state before the registered ClickHandler is called.
 * The styles of a state correspond to style names.
 *
 */
public class MultiStateCheckBox extends SimplePanel implements HasClickHandlers {



	/**
	 * A state represents a CSS State.
	 * One may assign a Parent Styling for the CheckBox
	 * 
	 *
	 */
	public static class State {
		protected String title;
		private Set<String> styleNames;
		private Set<String> parentStyleNames;
		
		/**
		 * Construct a state with only the {@link CheckBox} state set.
		 * 
		 * @param title   - The Tooltip of the {@link CheckBox}
		 * @param styleName - The style {@link CheckBox}
		 */
		public State(String title, String styleName) {
			// The single style name is wrapped in a mutable HashSet, so a null name becomes a
			// one-element set holding null.
			this(title, new HashSet<String>(Arrays.asList(styleName)));
		}
		
		/**
		 * Construct a state with only the {@link CheckBox} state set to
		 * the given state
		 * @param title - The Tooltip of the {@link CheckBox}
		 * @param styleNames - The styles of the {@link CheckBox}
		 */
		public State(String title, Set<String> styleNames) {
			// An empty parent set means setState adds no style to the parent widget, though it
			// still sets the parent's title.
			this(title, styleNames, new HashSet<String>());
		}
		
		/**
		 * Construct a state with the {@link CheckBox#element} and 
		 * the {@link CheckBox#parent} element state set
		 * @param title  - The Tooltip of the {@link CheckBox}
		 * @param styleName - The style of the {@link CheckBox}
		 * @param parentStyleName - The style of the parent element
		 */
		public State(String title, String styleName, String parentStyleName) {
			this(title, new HashSet<String>(Arrays.asList(styleName)), 
					new HashSet<String>(Arrays.asList(parentStyleName)));
		}
		
		/**
		 * The given sets are stored as they are, not copied, so later changes by the caller show
		 * up in this state.
		 */
		public State(String title, Set<String> styleNames, Set<String> parentStyleNames) {
			this.title  = title;
			setStyleNames(styleNames);
			setParentStyleNames(parentStyleNames);
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public Set<String> getStyleNames() {
			return styleNames;
		}

		public void setStyleNames(Set<String> styleNames) {
			this.styleNames = styleNames;
		}

		public Set<String> getParentStyleNames() {
			return parentStyleNames;
		}

		public void setParentStyleNames(Set<String> parentStyleNames) {
			this.parentStyleNames = parentStyleNames;
		}

	}



	/**
	 * Each inner list is one step of the click cycle; its entries are alternative substates for
	 * that step.
	 */
	protected List<List<State>> states;
	protected int statePos;
	protected int substatePos;
	protected HandlerRegistration hr;
	protected boolean readOnly;
	protected ClickHandler internalCh;


	/**
	 * The empty handler installs internalCh at once, so clicks cycle states even if no handler is
	 * ever added.
	 */
	public MultiStateCheckBox() {
		super();
		setStyleName("ThreeStateCheckBox");
		
		// Replaced by any later addClickHandler or addClickHandlers call, because only one DOM
		// handler is kept in hr.
		this.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
			}
		});

	}

	public void addNextStates(State... newStates) {
		if (states == null) {
			states = new ArrayList<List<State>>();
		}
		List<State> stateList = new ArrayList<State>();
		for (State s : newStates) {
			stateList.add(s);
		}
		states.add(stateList);
	}
	
	/**
	 * Only one handler is live at a time: the previous registration is removed before the new one
	 * is added.
	 */
	public HandlerRegistration addClickHandler(final ClickHandler handler) {
		if (hr != null) {
			hr.removeHandler();
		}
		internalCh = new ClickHandler() {
			public void onClick(ClickEvent event) {
				// In read-only mode the click neither changes the state nor reaches the caller's
				// handler.
				if (!readOnly) {
					// The state advances before the handler runs, so the handler sees the new
					// state.
					setState(getNext());
					handler.onClick(event);
				}
			}
		};

		hr = this.addDomHandler(internalCh,
				ClickEvent.getType());
		return hr;
	}
	
	/**
	 * Add a ClickHandler and performs an action
	 * before the state is changed and one afterwards
	 * 
	 * @param preStateHandler
	 * @param postStateHandler
	 * @return
	 */
	public HandlerRegistration addClickHandlers(final ClickHandler preStateHandler, final ClickHandler postStateHandler) {
		if (hr != null) {
			hr.removeHandler();
		}
		internalCh = new ClickHandler() {
			public void onClick(ClickEvent event) {
				if (!readOnly) {
					preStateHandler.onClick(event);
					setState(getNext());
					postStateHandler.onClick(event);
				}
			}
		};

		hr = this.addDomHandler(internalCh,
				ClickEvent.getType());
		return hr;
	}

	
	/**
	 * Set a state, replacing the currently set stylestates in all
	 * significant elements contained
	 * @param state
	 */
	public void setState(State state) {
		
		// remove all present styles in all presettings
		// and parent settings in all presettings
		for (List<State> list : states) {
			// Styles of every registered state are removed first, so styles shared between states
			// stay only if the new state has them.
			for (State s : list) {
				for (String style : s.getStyleNames()) {
					removeStyleName(style);
				}
				for (String style : s.getParentStyleNames()) {
					getParent().removeStyleName(style);
				}
			}
		}

		for (String style : state.getStyleNames()) {
			addStyleName(style);
		}
		for (String style : state.getParentStyleNames()) {
			getParent().addStyleName(style);
		}
		
		// A null title clears the tooltip on both this widget and its parent.
		String title = state.getTitle();
		if (title != null) {
			setTitle(title);
			getParent().setTitle(title);
		} else {
			setTitle("");
			getParent().setTitle("");			
		}
	}
	
	/**
	 * Util to simulate a click.
	 */
	public void click(ClickEvent event) {
		// Runs internalCh directly, so the read-only check and the state change apply just as for
		// a real click.
		event.setRelativeElement(getElement());
		internalCh.onClick(event);
	}



	/**
	 * Wraps around: with 3 steps and statePos 2, the next step is 0. Fails if no states were
	 * added.
	 */
	public State getNext() {
		statePos=(statePos + 1) % states.size();
		
		// set substatePos to nextSubstatePos if it exists in the next state,
		// otherwise set substate to 0.
				
		substatePos = states.get(statePos).size() > nextSubstatePos ? nextSubstatePos : 0;
		
		// reseting
		
		nextSubstatePos = 0; 
		
		
		return states.get(statePos).get(substatePos);
	}
	
	protected int nextSubstatePos = 0;
	
	/**
	 * Set the next substate pos.
	 * The setting of the pos will be reset after one call.
	 * 
	 * @param nextSubstatePos
	 */
	public void setNextSubstatePos(int nextSubstatePos) {
		this.nextSubstatePos = nextSubstatePos;
	}

	public int getStatePos() {
		return statePos;
	}

	public void setState(int statePos) {
		setState(statePos, 0);
	}

	/**
	 * Out-of-range indexes fall back to 0 instead of failing; a negative index is passed through
	 * and fails in get().
	 */
	public void setState(int statePos, int substatePos) {
		this.statePos = states.size() > statePos ? statePos : 0;
		this.substatePos = states.get(this.statePos).size() > substatePos ? substatePos : 0;
		setState(states.get(this.statePos).get(this.substatePos));
	}

	/**
	 * Set this CheckBox to be readonly which simply makes
	 * it unselectable
	 * 
	 * @param readOnly
	 */
	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
		if(readOnly) {
			addStyleName("disabled");
		} else {
			removeStyleName("disabled");
		}
	}

	/**
	 * After this, getNext and setState fail until addNextStates is called again.
	 */
	public void resetStates() {
		states = null;
	}


}
