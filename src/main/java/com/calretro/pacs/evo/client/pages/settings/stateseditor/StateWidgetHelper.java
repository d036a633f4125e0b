/*
 * Pairs a named state with two vertical Drag handles that hold the minimum and maximum of its
 * value range, and keeps that name per locale. The constructor binds mouse handlers to both
 * handles. A press captures the mouse, each move clamps the handle between bounds that leave room
 * for the preceding and following states, pushes neighbouring states' handles so the ranges stay
 * adjacent, and redraws their labels. Release snaps the handle to the pixel of its value. Pixel
 * and value conversions go through StateSliderCalculator's static methods. Handle size and left
 * coordinates are static fields shared by every instance, while the parent StateSlider is found
 * through the widget tree and cached per instance.
 */
package com.calretro.pacs.evo.client.pages.settings.stateseditor;

import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.HasMouseDownHandlers;
import com.google.gwt.event.dom.client.HasMouseMoveHandlers;
import com.google.gwt.event.dom.client.HasMouseOverHandlers;
import com.google.gwt.event.dom.client.HasMouseUpHandlers;
import com.google.gwt.event.dom.client.MouseDownEvent;
import com.google.gwt.event.dom.client.MouseDownHandler;
import com.google.gwt.event.dom.client.MouseEvent;
import com.google.gwt.event.dom.client.MouseMoveEvent;
import com.google.gwt.event.dom.client.MouseMoveHandler;
import com.google.gwt.event.dom.client.MouseOverEvent;
import com.google.gwt.event.dom.client.MouseOverHandler;
import com.google.gwt.event.dom.client.MouseUpEvent;
import com.google.gwt.event.dom.client.MouseUpHandler;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.ui.AbsolutePanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Class StateWidgetHelper contains the set of elements that constitutes the 
 * "range" of the State, and its methods help to move and set the range of 
 * a particular State together with the neighbouring States.
 * The object of this class contains:
 * - The name of the State, also kept per locale.
 * - Two moving Drags that are responsible for changing the range of the 
 *   State (minimum value and maximum value).
 * - Two Boolean values, stateFirstHighBoundary and disabledFontForDate,
 *   shown in the State label.
 */
public class StateWidgetHelper implements Comparable<StateWidgetHelper> {
  // String literals
  private static final String GRAB = "grab";
  /**
   * CSS cursor values applied by setCursorType: GRAB on hover, GRABBER while a handle is held,
   * DEFAULT after release.
   */
  private static final String GRABBER = "grabbing";
  private static final String DEFAULT = "default";
  /**
   * Suffixes that getOtherPropertiesString appends to the label when the matching flag is set.
   */
  private static final String STAT_FIRST_HIGH_BOUNDARY_TEXT = "SFHB";
  private static final String DISABLED_FONT_FOR_DATE_TEXT = "DFFD"; 
  
  private String stateName;
  private Drag stateRangeMinDrag;
  private Drag stateRangeMaxDrag;
  private boolean bStatFirstHighBoundary;
  private boolean bDisabledFontForDate;
  /**
   * Scale position of the pointer, relative to the handle, recorded on mouse down. Each move
   * measures its delta against this value and adds it to the handle's current top.
   */
  private int mouseDownPosition;
  /**
   * True only between mouse down and mouse up. It gates move handling and suppresses the hover
   * cursor change.
   */
  private boolean inDrag;
  
  /**
   * Cached on the first move or positioning call and never cleared. While it is null, moves only
   * reposition the dragged handle.
   */
  private StateSlider parentSs;
  /**
   * Maps locale to state name. It stays null until the first put, which creates a TreeMap, so
   * setStateName scans locales in sorted key order.
   */
  private Map<String, String> localeStateRangeNameMap;
  
  /**
   * Handle size, measured once for the whole class. A value of -1 means not measured yet.
   */
  private static int dragOffsetHeight = -1;
  private static int dragOffsetWidth = -1;
  /**
   * Left x coordinates used by setDragPosition, picked by whether the parent slider reports
   * isHl7StateSlider. Both stay -1 until their static setters are called.
   */
  private static int epRangeDragLeftPositon = -1;
  private static int hl7RangeDragLeftPositon = -1;
  
  
  /**
   * Passes a null map, so a map is created only if the name is non-empty.
   */
  public StateWidgetHelper(String stateName, int rangeMinCurrentValue, 
      int rangeMaxCurrentValue) {
    this(stateName, rangeMinCurrentValue, rangeMaxCurrentValue, null);    
  }


  /**
   * Constructor for our StateWidgetHelper. 
   *  
   * @param stateNameToDisplay
   *    name of the state
   * @param rangeMinCurrentValue
   *    min value of the state
   * @param rangeMaxCurrentValue
   *    max value of the state
   * @param localeStateRangeNameMap
   *    names of the state per locale, used to keep and return the same 
   *    names as they were set
   */
  StateWidgetHelper(String stateNameToDisplay, int rangeMinCurrentValue, 
      int rangeMaxCurrentValue, Map<String, String> localeStateRangeNameMap) {
    this.stateName = stateNameToDisplay;
    // The type strings "rangeMin" and "rangeMax" are how the handlers, which are shared by both
    // handles, tell the handles apart.
    stateRangeMinDrag = new Drag("rangeMin", rangeMinCurrentValue);
    stateRangeMaxDrag = new Drag("rangeMax", rangeMaxCurrentValue);
    this.parentSs = null;
    this.bDisabledFontForDate = false;
    this.bStatFirstHighBoundary = false;
    // Only the first instance measures; later instances reuse the class-wide size.
    if (dragOffsetHeight == -1 || dragOffsetWidth == -1) {
      setDragOffsetHeightAndWidth(stateRangeMaxDrag);
    }
    
    inDrag = false;
    this.localeStateRangeNameMap = localeStateRangeNameMap;
    // Registration must come after the map field is assigned, and bind runs last, once both
    // handles exist.
    putDisplayedStateNameToMap();
    bind();
  }  

  /**
   * Records the display name under the "missing" key unless some locale already maps to it, so a
   * name supplied for a real locale is not duplicated. Example: with {en: "Low"}, the name "Low"
   * leaves the map unchanged, while "High" adds missing -> "High". Null or empty names are
   * ignored.
   */
  private void putDisplayedStateNameToMap() {
    if (stateName == null || stateName.isEmpty()) {
      return;
    }
    if (localeStateRangeNameMap == null 
          || ! localeStateRangeNameMap.containsValue(stateName)) {      
      putToLocaleStateRangeNameMap("missing", stateName);
    }
  }
  
  /**
   * Only stores the flags; the label text picks them up the next time addStateLabelToPanel runs.
   */
  public void setOtherProperties(boolean bStatFirstHighBoundary, 
      boolean bDisabledFontForDate) {
    this.bStatFirstHighBoundary = bStatFirstHighBoundary;
    this.bDisabledFontForDate = bDisabledFontForDate;
  }
  
  void setStatFirstHighBoundary(boolean bStatFirstHighBoundary) {
    this.bStatFirstHighBoundary = bStatFirstHighBoundary;
  }
  
  void setDisabledFontForDate(boolean bDisabledFontForDate) {
    this.bDisabledFontForDate = bDisabledFontForDate;
  }

  public boolean isStatFirstHighBoundary() {
    return bStatFirstHighBoundary;
  }

  public boolean isDisabledFontForDate() {
    return bDisabledFontForDate;
  }

  /**
   * Creates the map lazily; a second put for the same locale replaces its name.
   */
  void putToLocaleStateRangeNameMap(String locale, String rangeName) {
    if (localeStateRangeNameMap == null) {
      localeStateRangeNameMap = new TreeMap<String, String>();
    }
    localeStateRangeNameMap.put(locale, rangeName);
  }
  
  /**
   * Returns the live map, which is null if no name was ever stored.
   */
  Map<String, String> getLocaleStateRangeNameMap() {
    return localeStateRangeNameMap;
  }

  /**
   * Example: name "Low", values 0 and 10, with only the first flag set, gives "Low [0; 10]: SFHB".
   * With both flags set it gives "Low [0; 10]: SFHB, DFFD", and with neither it gives "Low [0;
   * 10]".
   */
  private String getStateLabelText() {
    return stateName + " [" + getStateRangeMinDrag().getCurrentValue()
       + "; " + getStateRangeMaxDrag().getCurrentValue() + "]"
       + getOtherPropertiesString();
  }
  
  private String getOtherPropertiesString() {
    StringBuilder sb = new StringBuilder();
    if (bStatFirstHighBoundary) {
      sb.append(STAT_FIRST_HIGH_BOUNDARY_TEXT);
    }
    if (bDisabledFontForDate) {
      if (sb.length() > 0) {
        sb.append(", ");
      }
      sb.append(DISABLED_FONT_FOR_DATE_TEXT);
    }
    // The colon separator is added only when at least one flag contributed text.
    if (sb.length() > 0) {
      sb.insert(0, ": ");
    }
    return sb.toString();
  }

  /**
   * Resizes the label panel to the given height when it differs, then derives the label row's
   * height and bottom from the handles' pixel positions. The label is added only when the panel is
   * an AbsolutePanelWithContextMenu.
   */
  void addStateLabelToPanel(AbsolutePanel statesLabelPanel, int height, 
      boolean bHl7StateSlider) {
    if (statesLabelPanel == null) {
      return;
    }
    if (statesLabelPanel.getOffsetHeight() != height) {
      statesLabelPanel.setHeight(height + "px");
    }
    
    int minDragPosition = getDragPosition(stateRangeMinDrag);
    int maxDragPosition = getDragPosition(stateRangeMaxDrag);
    // Row height is the pixel distance from the min handle to the max handle.
    int rowHeight = maxDragPosition - minDragPosition;    
    
    // A state whose minimum equals the range minimum also covers the area above the scale.
    // Example: start position 10, min at 0 and max at 50 gives 50 + 10 + 0 = 60.
    if (stateRangeMinDrag.getCurrentValue() == StateSliderCalculator.getRangeMinimum()) {
      rowHeight += StateSliderCalculator.getStartPosition() + minDragPosition; 
    }
    
    if (statesLabelPanel instanceof AbsolutePanelWithContextMenu) {
      // The row's bottom lies one step past the max handle's value, converted back to pixels and
      // shifted by the start position.
      int maxPos = StateSliderCalculator.getStartPosition() 
        + StateSliderCalculator.clcAbsPositionByValue(
              StateSliderCalculator.clcValueByAbsPosition(maxDragPosition)
              + StateSliderCalculator.getOneStepValue());
      ((AbsolutePanelWithContextMenu) statesLabelPanel).addPanelToStateRangeSCVisual(
          rowHeight, maxPos, getStateLabelText()); 
    }
  }

  public String getStateName() {
    return stateName;
  }

  /**
   * Ignores null, empty or unchanged names. It moves the old name's locale entry over to the new
   * name; when no locale holds the old name, or that locale starts with "#", the new name is
   * stored under "missing". Example: with {en: "Low"} and the current name "Low", renaming to
   * "Minor" removes en and puts en -> "Minor".
   */
  void setStateName(String pStateName) {
    if (pStateName == null || pStateName.isEmpty()
         || (stateName != null && stateName.equals(pStateName))) {
      return;
    }
    String locale = "missing";
    if (localeStateRangeNameMap != null && localeStateRangeNameMap.containsValue(stateName)) {
      Set<String> localeSet = localeStateRangeNameMap.keySet();
      for (String currLocale : localeSet) {
        if (currLocale == null) {
          continue;
        }
        String currStateName = localeStateRangeNameMap.get(currLocale);
        if (currStateName != null && currStateName.equals(stateName)) {
          if (! currLocale.startsWith("#")) {
            locale = currLocale;
          }
          // The loop breaks right after the remove, so the key-set iterator is never advanced on
          // the modified map.
          localeStateRangeNameMap.remove(currLocale);
          break;
        }
      }
    }
    putToLocaleStateRangeNameMap(locale, pStateName);    
    this.stateName = pStateName;
  }


  /**
   * Changes only the values; the handles' widget positions are not updated here.
   */
  void setStateRangeMinMaxValue(int minValue, int maxValue) {
    stateRangeMinDrag.setCurrentValue(minValue);
    stateRangeMaxDrag.setCurrentValue(maxValue);
  }
  
  static void setEpRangeDragLeftPositon(int dragLeftPosition) {
    epRangeDragLeftPositon = dragLeftPosition; 
  }
  
  static int getEpRangeDragLeftPositon() {
    return epRangeDragLeftPositon; 
  }
  
  static void setHl7RangeDragLeftPositon(int dragLeftPosition) {
    hl7RangeDragLeftPositon = dragLeftPosition; 
  }
  
  static int getHl7RangeDragLeftPositon() {
    return hl7RangeDragLeftPositon; 
  }
  
  Drag getStateRangeMinDrag() {
    return stateRangeMinDrag;
  }

  Drag getStateRangeMaxDrag() {
    return stateRangeMaxDrag;
  }
  
  public int getStateRangeMinValue() {
    return stateRangeMinDrag.getCurrentValue();
  }
  
  public int getStateRangeMaxValue() {
    return stateRangeMaxDrag.getCurrentValue();
  }
  
  /**
   * The panel must be an AbsolutePanel, because getDragPosition and setDragPosition later cast the
   * handle's parent to one.
   */
  void addStateRangeMinDrag(AbsolutePanel absPanel, int left, int top) {
    absPanel.add(stateRangeMinDrag, left, top);
  }
  
  void addStateRangeMaxDrag(AbsolutePanel absPanel, int left, int top) {
    absPanel.add(stateRangeMaxDrag, left, top);
  }
  
  /**
   * Measures on demand, using a temporary handle, when no instance has measured yet.
   */
  static int getDragOffsetHeight() {
    if (dragOffsetHeight == -1 || dragOffsetWidth == -1) {
      setDragOffsetHeightAndWidth(null);
    }
    return dragOffsetHeight;
  }
  
  static int getDragOffsetWidth() {
    if (dragOffsetHeight == -1 || dragOffsetWidth == -1) {
      setDragOffsetHeightAndWidth(null);      
    }
    return dragOffsetWidth;
  }

  /**
   * Measures the given handle, or a freshly created one when given null, and stores both
   * dimensions together.
   */
  static void setDragOffsetHeightAndWidth(Drag drag) {
    Drag tmpDrag = drag; 
    if (tmpDrag == null) {
      tmpDrag = new Drag("rangeMin", 1);
    }
    dragOffsetHeight = tmpDrag.getOffsetHeight();
    dragOffsetWidth = tmpDrag.getOffsetWidth();
  }
    
  /**
   * Takes the pointer's y relative to the handle, minus the scale's start position and half the
   * handle height, so the handle's centre serves as the reference.
   */
  private int getMousePositionScale(MouseEvent<?> event, Drag drag) {
    return event.getRelativeY(drag.getElement()) - StateSliderCalculator.getStartPosition() 
        - drag.getOffsetHeight() / 2; // to calculate the position of the de facto scale
  }
  
  /**
   * Skips the event when no calculator instance exists, the calculator's maximum is not positive,
   * or the source is not a Drag. Otherwise it ends the drag and snaps the handle: its pixel top
   * becomes a value and that value becomes the exact pixel again.
   */
  private void onDragMouseUp(MouseUpEvent event) {
    Object eventSource = ((Object) event.getSource());
    if ((StateSliderCalculator.isInstanceNull()) 
          || (StateSliderCalculator.getMaxValue() <= 0)
          || !(eventSource instanceof Drag)) {
      return;
    }
    Drag drag = (Drag) eventSource;
    inDrag = false;
    setCursorType(DEFAULT, drag);
    event.preventDefault();
    event.stopPropagation();
    // Ends the capture taken in onDragMouseDown so mouse events route normally again.
    DOM.releaseCapture(drag.getElement());    
    int currentValue = StateSliderCalculator.clcValueByAbsPosition(
        getDragPosition(drag));
    drag.setCurrentValue(currentValue);
    setDragPosition(drag, StateSliderCalculator.clcAbsPositionByValue(currentValue));        
  }
  
  /**
   * Capturing the mouse keeps move and up events coming to this handle even when the pointer
   * leaves it. Without the capture, a fast drag would lose its mouse-up and leave inDrag set.
   */
  private void onDragMouseDown(MouseDownEvent event) {    
    Object eventSource = ((Object) event.getSource());
    if ((StateSliderCalculator.isInstanceNull()) 
          || (StateSliderCalculator.getMaxValue() <= 0)
          || !(eventSource instanceof Drag)) {
      return;
    }
    Drag drag = (Drag) eventSource;      
    event.preventDefault();
    event.stopPropagation();
    DOM.setCapture(drag.getElement());        
    inDrag = true;
    setCursorType(GRABBER, drag);    
    mouseDownPosition = getMousePositionScale(event, drag);
  }
  
  /**
   * Moves the dragged handle by the pointer delta, clamps it to bounds that leave room for the
   * neighbouring states, then cascades pushes to neighbours on the side it moves toward and
   * redraws the affected labels.
   */
  private void onDragMouseMove(MouseMoveEvent event) {
    Object eventSource = ((Object) event.getSource());    
    if ((StateSliderCalculator.isInstanceNull()) 
          || (StateSliderCalculator.getMaxValue() <= 0)
          || !(eventSource instanceof Drag)) {
      return;
    }
    event.preventDefault();    
    Drag drag = (Drag) eventSource;    
    if (!inDrag) {
      return;
    }    
    boolean bMinDrag = drag.getDragType().equals("rangeMin"); 
    int newMouseUpDownPosition = getMousePositionScale(event, drag);    
    int mouseUpDownPositionDelta = newMouseUpDownPosition - mouseDownPosition;
    if (parentSs == null) {
      parentSs = getParentStateSlider(drag);           
    }
    // checkAbsPosition keeps the proposed pixel within the scale before any value logic runs.
    int absPosition = StateSliderCalculator.checkAbsPosition(getDragPosition(drag) + mouseUpDownPositionDelta);
    if (parentSs == null) {
      setDragPosition(drag, absPosition);
      return;
    }
        
    StateWidgetHelper[] allPrecendingSwh = parentSs.getAllPrecendingSwh(this); 
    StateWidgetHelper[] allFollowingSwh = parentSs.getAllFollowingSwh(this);
    // Either array being null stops the move before anything is repositioned.
    if (allPrecendingSwh == null || allFollowingSwh == null) {
      return;
    }     
    // Each neighbour needs two steps of room. Example with range 0..100 and step 1: a min handle
    // with 2 preceding states gets a minimum of 0 + 2*2 = 4, and a max handle with 3 following
    // states gets a maximum of 100 - 3*2 = 94.
    int possibleMinimum = getPossibleMinimumMaximumForDrag(drag, 
        allPrecendingSwh.length, true);
    int possibleMaximum = getPossibleMinimumMaximumForDrag(drag,
        allFollowingSwh.length, false);
    int currentValue = StateSliderCalculator.clcValueByAbsPosition(absPosition);
    // This branch is taken when the value is below the bound, or when the bound is the range
    // minimum itself, which happens for the first state's min handle.
    if (possibleMinimum == StateSliderCalculator.getRangeMinimum() 
         || currentValue < possibleMinimum) {      
      boolean bDecremented = false;
      int dragPrevValue = drag.getCurrentValue();
      int oneStepValue = StateSliderCalculator.getOneStepValue();
      // The bound is lowered by the last-step increment only when it is at least one step above
      // the range minimum; bDecremented remembers this for the pixel comparison below.
      if (StateSliderCalculator.getRangeMinimum() <= possibleMinimum - oneStepValue) {
        possibleMinimum -= StateSliderCalculator.getLastStepIncrement(); 
        bDecremented = true;
      }
      // Returns without moving when the previous value is already within one step of the bound, or
      // when the previous value and the undecremented bound round to the same pixel value.
      if (dragPrevValue > possibleMinimum - oneStepValue 
            && dragPrevValue < possibleMinimum + oneStepValue
            && Math.abs(dragPrevValue - possibleMinimum) < oneStepValue) {
        return;
      } else if (StateSliderCalculator.clcValueByAbsPosition(
            StateSliderCalculator.clcAbsPositionByValue(dragPrevValue), false) ==
          StateSliderCalculator.clcValueByAbsPosition(StateSliderCalculator.clcAbsPositionByValue(
              bDecremented ? possibleMinimum + StateSliderCalculator.getLastStepIncrement() : 
                 possibleMinimum), false)) {
        return;
      }
      int position = StateSliderCalculator.clcAbsPositionByValue(possibleMinimum);
      int minValue = StateSliderCalculator.clcValueByAbsPosition(position, false); 
      // Also returns when the new value is within (step - 1) of the bound or the handle already
      // sits on the bound's pixel value; only a value clearly below the bound is clamped.
      if (currentValue >= possibleMinimum - (StateSliderCalculator.getOneStepValue() - 1)
            || StateSliderCalculator.clcValueByAbsPosition(getDragPosition(drag), false)
                 == minValue) {
        return;
      }
      currentValue = possibleMinimum;              
    } else if (possibleMaximum == StateSliderCalculator.getRangeMaximum() 
             || currentValue > possibleMaximum) {
      // Clamps to the upper bound. When that bound equals the range maximum, which happens for the
      // last state's max handle, the handle is pinned there.
      currentValue = possibleMaximum;
    }
    setDragPosition(drag, StateSliderCalculator.clcAbsPositionByValue(currentValue));
    
    // The handle adjacent to the dragged one: a min handle touches the previous state's max, and a
    // max handle touches the next state's min. Index 0 of each array is the direct neighbour.
    Drag connectedDrag = null; 
    if (bMinDrag && allPrecendingSwh.length > 0) {    
      connectedDrag = allPrecendingSwh[0].getStateRangeMaxDrag();      
    } else if (!bMinDrag && allFollowingSwh.length > 0) {
      connectedDrag = allFollowingSwh[0].getStateRangeMinDrag();
    }
    // Null means neither direction could be established, so nothing is cascaded.
    Boolean bMovesToMin = isDragMovesToMinimum(this, drag, connectedDrag);
    if (bMovesToMin == null) {
      return;
    }
    StateWidgetHelper swhReference = this; 
    // Moving down walks the preceding states nearest first, pushing each in turn. The walk stops
    // at the first state that needed no change, because states beyond it cannot be affected.
    if (bMovesToMin) {
      if (! bMinDrag) {
        reSetStateLabel(allFollowingSwh[0]);
      }
      else {
        reSetStateLabel(swhReference);
      }
      for (StateWidgetHelper swhToSet : allPrecendingSwh) {
        boolean bDragPositionChanged = setOtherDragsIfDragMovesToMin(swhToSet, swhReference, bMinDrag);
        if (! bMinDrag) {
          reSetStateLabel(swhReference);
        }
        else {
          reSetStateLabel(swhToSet);
        }
        swhReference = swhToSet;
        if (! bDragPositionChanged) {
          break;
        }
      }
      if (! bMinDrag) {
        reSetStateLabel(swhReference);
      }
    }
    else {
      if (bMinDrag) {
        reSetStateLabel(allPrecendingSwh[0]);
      }
      else {
        reSetStateLabel(swhReference);
      }      
      
      // Moving up walks the following states in the same way.
      for (StateWidgetHelper swhToSet : allFollowingSwh) {
        boolean bDragPositionChanged = setOtherDragsIfDragMovesToMax(swhToSet, swhReference, bMinDrag);
        if (bMinDrag) {
          reSetStateLabel(swhReference);
        }
        else {
          // When max handles are pushed upward, the last state's max value is reset to the range
          // maximum so the final range always ends there.
          StateWidgetHelper lastSwh = parentSs.getLastStateWidgetHelper();
          if (lastSwh.equals(swhToSet)) {
            swhToSet.getStateRangeMaxDrag().setCurrentValue(
                StateSliderCalculator.getRangeMaximum());
          }
          reSetStateLabel(swhToSet);
        }
        swhReference = swhToSet;
        if (! bDragPositionChanged) {
          break;
        }
      }
      if (bMinDrag) {
        reSetStateLabel(swhReference);
      }
    }
  }
  
  /**
   * Redraws one state's label on the parent slider's label panel. An isHl7StateSlider slider uses
   * the associated slider's panel height, falling back to its own offset height when that is
   * negative. Rows after the first start at the state's min handle top; if the panel's
   * initializeForReSet rejects the row, nothing is drawn.
   */
  private void reSetStateLabel(StateWidgetHelper swh) {
    if (parentSs != null) {
      AbsolutePanel statesLabelPanel = parentSs.getStatesLabelPanel();
      if (statesLabelPanel == null) {
        return;
      }
      int statesLabelPanelHeight = -1;
      if (parentSs.isHl7StateSlider()) {
        statesLabelPanelHeight = parentSs.getAssociatedSliderStatesLabelPanelHeight();
      }
      if (statesLabelPanelHeight < 0) {
        statesLabelPanelHeight = parentSs.getOffsetHeight();
      }
      StateWidgetHelper[] precSwhArray = parentSs.getAllPrecendingSwh(swh);
      if (precSwhArray == null) {
        return;
      }
      int rowIndex = precSwhArray.length; 
      if (statesLabelPanel instanceof AbsolutePanelWithContextMenu) {
        int usedHeight = 0;
        if (rowIndex > 0) {
          usedHeight = StateSliderCalculator.getStartPosition() 
            + getDragPosition(swh.stateRangeMinDrag);
        }
        boolean initOk = ((AbsolutePanelWithContextMenu) statesLabelPanel)
          .initializeForReSet(usedHeight, rowIndex);
        if (! initOk) {
          return;
        }
      }
      swh.addStateLabelToPanel(statesLabelPanel, statesLabelPanelHeight, parentSs.isHl7StateSlider());
    }      
  }
  
  /**
   * Returns TRUE for a downward move, FALSE for an upward one, or null when undecided. A min
   * handle reaching its own max gives FALSE, but the neighbour check runs afterwards and overrides
   * it. Example with step 1: a min value of 10 above a previous max of 5 exceeds 5 + 1, so the
   * previous max is moved to 9 and FALSE is returned. The max-handle case mirrors this.
   */
  private Boolean isDragMovesToMinimum(StateWidgetHelper swh, Drag drag, Drag connectedDrag) {
    Boolean bMovesToMinimum = null;
    int dragCurrValue = drag.getCurrentValue();
    int oneStepValue = StateSliderCalculator.getOneStepValue();
    if (drag.getDragType().equals("rangeMin")) {
      if (dragCurrValue >= swh.getStateRangeMaxDrag().getCurrentValue()) {
        bMovesToMinimum = Boolean.FALSE;
      }      
      if (connectedDrag != null) {
        if (dragCurrValue <= connectedDrag.getCurrentValue()) {
          bMovesToMinimum = Boolean.TRUE;
        }          
        else if (dragCurrValue > connectedDrag.getCurrentValue() + 1) {        
          setDragPosition(connectedDrag, 
              StateSliderCalculator.clcAbsPositionByValue(dragCurrValue - oneStepValue), oneStepValue - 1);
          bMovesToMinimum = Boolean.FALSE;
        }
      }      
    }
    else {
      if (dragCurrValue <= swh.getStateRangeMinDrag().getCurrentValue()) {
        bMovesToMinimum = Boolean.TRUE;
      }            
      if (connectedDrag != null) {
        if (dragCurrValue >= connectedDrag.getCurrentValue()) {
          bMovesToMinimum = Boolean.FALSE;
        }
        else if (dragCurrValue < connectedDrag.getCurrentValue() - 1) {        
          setDragPosition(connectedDrag, 
              StateSliderCalculator.clcAbsPositionByValue(dragCurrValue + oneStepValue), -1 * (oneStepValue - 1));
          bMovesToMinimum = Boolean.TRUE;
        }
      }
    }

    return bMovesToMinimum;
  }
  
  
  /**
   * Pushes one preceding state's handle down when the reference handle comes within two values of
   * it, then realigns the connected handle so no gap or overlap stays. For a min handle,
   * swhToSet's min is pushed to two steps below the reference and its max is placed one step
   * below. Returns true when something was pushed, which tells the caller to continue to the next
   * state.
   */
  private boolean setOtherDragsIfDragMovesToMin(StateWidgetHelper swhToSet, 
      StateWidgetHelper swhReference, boolean bMinDrag) {
    boolean bPositionChange = false;
    int oneStepValue = StateSliderCalculator.getOneStepValue(); 
    int dragCurrValue;
    int connectedDragCurrValue;
    int connectedDragOffsetValue = oneStepValue - 1;
    Drag drag, dragToSet, connectedDrag;
    if (bMinDrag) {
      drag = swhReference.getStateRangeMinDrag();
      dragToSet = swhToSet.getStateRangeMinDrag();
      connectedDrag = swhToSet.getStateRangeMaxDrag();
      dragCurrValue = drag.getCurrentValue();
      connectedDragCurrValue = dragCurrValue - oneStepValue;
    }
    else
    {
      drag = swhReference.getStateRangeMaxDrag();
      dragToSet = swhToSet.getStateRangeMaxDrag();
      connectedDrag = swhReference.getStateRangeMinDrag();
      dragCurrValue = drag.getCurrentValue();
      connectedDragCurrValue = dragToSet.getCurrentValue() + oneStepValue;
      connectedDragOffsetValue *= -1;
    }
    int dragPosition = getDragPosition(drag); 
    int dragToSetPosition = getDragPosition(dragToSet);
    int calcDragCurrValue = StateSliderCalculator.clcValueByAbsPosition(dragPosition, false);
    int calcDragToSetCurrValue = StateSliderCalculator.clcValueByAbsPosition(dragToSetPosition, false);
    boolean bSet = false;
    // Values are compared as rounded from pixel positions, so the push triggers on what is
    // displayed rather than on stored values.
    if (calcDragCurrValue <= calcDragToSetCurrValue + 2) {
      bSet = true;
      setDragPosition(dragToSet, 
          StateSliderCalculator.clcAbsPositionByValue(dragCurrValue - 2 * oneStepValue), oneStepValue - 1);    
      if (! bMinDrag) {
        connectedDragCurrValue = dragCurrValue - oneStepValue;                
        connectedDragOffsetValue -= (connectedDragCurrValue 
            + connectedDragOffsetValue - (dragToSet.getCurrentValue() + 1));
      }
      else {
        if (swhReference.getStateRangeMaxDrag().getCurrentValue() != 
            StateSliderCalculator.getRangeMaximum()) {
          int offset = (connectedDragCurrValue 
              + connectedDragOffsetValue - (drag.getCurrentValue() - 1));
          connectedDragOffsetValue += offset; 
          if (connectedDrag.getCurrentValue() == 
                connectedDragCurrValue + connectedDragOffsetValue) {
            connectedDrag.setCurrentValue(connectedDragCurrValue + connectedDragOffsetValue - 1);
          }
        }
      }            
      bPositionChange = true; 
    }        
    // For min handles the connected handle is rechecked even without a push. The delay term adds
    // the difference between the requested value and the value its pixel position rounds back to,
    // so the offset absorbs the rounding.
    if ((bSet || bMinDrag) && connectedDrag.getCurrentValue() != 
          connectedDragCurrValue + connectedDragOffsetValue) {
      int connectedDragPosition = 
          StateSliderCalculator.clcAbsPositionByValue(connectedDragCurrValue);
      int delay = connectedDragCurrValue - 
          StateSliderCalculator.clcValueByAbsPosition(connectedDragPosition);                
      connectedDragOffsetValue += delay; 
      setDragPosition(connectedDrag, 
          StateSliderCalculator.clcAbsPositionByValue(connectedDragCurrValue),
          connectedDragOffsetValue);
      if (bSet) {
        bPositionChange = true;
      }
    }
    
    return bPositionChange;
  }
  
  /**
   * Mirror of setOtherDragsIfDragMovesToMin for upward moves. The handle being pushed goes to at
   * least two steps above the reference handle, and the connected handle is then realigned; it
   * returns true when something was pushed.
   */
  private boolean setOtherDragsIfDragMovesToMax(StateWidgetHelper swhToSet, 
      StateWidgetHelper swhReference, boolean bMinDrag) {
    boolean bPositionChange = false;
    int oneStepValue = StateSliderCalculator.getOneStepValue();
    int connectedDragOffsetValue = oneStepValue - 1;
    int dragCurrValue;
    int connectedDragCurrValue;
    Drag drag, dragToSet, connectedDrag;
    if (bMinDrag) {
      drag = swhReference.getStateRangeMinDrag();
      dragToSet = swhToSet.getStateRangeMinDrag();
      connectedDrag = swhReference.getStateRangeMaxDrag();
      dragCurrValue = drag.getCurrentValue();
      connectedDragCurrValue = dragToSet.getCurrentValue() - oneStepValue;   
    }
    else {
      drag = swhReference.getStateRangeMaxDrag();
      dragToSet = swhToSet.getStateRangeMaxDrag();
      connectedDrag = swhToSet.getStateRangeMinDrag();
      dragCurrValue = drag.getCurrentValue();
      int dragPosition = getDragPosition(drag);
      int calcDragCurrValue = StateSliderCalculator.clcValueByAbsPosition(dragPosition);
      connectedDragCurrValue = calcDragCurrValue + oneStepValue;
      connectedDragOffsetValue = (dragCurrValue + 1) - connectedDragCurrValue;
    }
    int dragPosition = getDragPosition(drag); 
    int dragToSetPosition = getDragPosition(dragToSet);
    int calcDragCurrValue = StateSliderCalculator.clcValueByAbsPosition(dragPosition, false);
    int calcDragToSetCurrValue = StateSliderCalculator.clcValueByAbsPosition(dragToSetPosition, false);
    boolean bSet = false;
    boolean bIncrement = false;
    // bIncrement marks a max handle that has caught up with the connected min handle; that min
    // handle is then recomputed from the max handle's pixel value plus one.
    if (calcDragCurrValue >= calcDragToSetCurrValue - 2) {
      bSet = true;
      int tmpDragToSetValue = dragCurrValue + 2 * oneStepValue;
      int tmpDragToSetOffset = (oneStepValue - 1) * -1;
      int tmpDragToSetPosition = StateSliderCalculator.clcAbsPositionByValue(tmpDragToSetValue);
      calcDragToSetCurrValue = StateSliderCalculator.clcValueByAbsPosition(tmpDragToSetPosition, false);
      if (! bMinDrag) {
        int tmpConnectedDragPosition = 
            StateSliderCalculator.clcAbsPositionByValue(connectedDragCurrValue + connectedDragOffsetValue);
        int calcConnectedDragCurrValue = 
            StateSliderCalculator.clcValueByAbsPosition(tmpConnectedDragPosition, false);        
        if (calcDragCurrValue >= calcConnectedDragCurrValue) {
          bIncrement = true;
        }
      }
      // Keeps adding one step until the rounded pixel value is at least two above the reference.
      // Example with step 1 and a reference at 20: if 22 rounds to 21, the loop tries 23, and so
      // on.
      while (calcDragCurrValue > calcDragToSetCurrValue - 2) {
        tmpDragToSetValue += oneStepValue;
        tmpDragToSetOffset -= (oneStepValue - 1);
        tmpDragToSetPosition = StateSliderCalculator.clcAbsPositionByValue(tmpDragToSetValue);
        calcDragToSetCurrValue = StateSliderCalculator.clcValueByAbsPosition(tmpDragToSetPosition, false);
      }
      setDragPosition(dragToSet, tmpDragToSetPosition, tmpDragToSetOffset);             
      if (bMinDrag) {
        connectedDragCurrValue = tmpDragToSetValue - oneStepValue;
        connectedDragOffsetValue = (dragToSet.getCurrentValue() - 1) - connectedDragCurrValue;                
      }
      else {        
        if (bIncrement) {
          connectedDragCurrValue = StateSliderCalculator.clcValueByAbsPosition(dragPosition, false);
          // adjust connected drag position for min drag
          connectedDragCurrValue = StateSliderCalculator.convertSliderValueToRangeValue(
              connectedDragCurrValue + 1);  
        }
        int offset = (drag.getCurrentValue() + 1) - connectedDragCurrValue;
        connectedDragOffsetValue = offset;
      }   
      bPositionChange = true; 
    }
    // For max handles the connected min handle is always rechecked, and bIncrement forces a
    // reposition even when its value already matches.
    if ((bSet || ! bMinDrag) && ((connectedDrag.getCurrentValue() != connectedDragCurrValue + connectedDragOffsetValue) 
           || bIncrement)) {
      int position = StateSliderCalculator.clcAbsPositionByValue(connectedDragCurrValue);
      int value = StateSliderCalculator.clcValueByAbsPosition(position);                
      connectedDragOffsetValue = connectedDragCurrValue + connectedDragOffsetValue - value; 
      setDragPosition(connectedDrag, 
          StateSliderCalculator.clcAbsPositionByValue(connectedDragCurrValue),
          connectedDragOffsetValue);
      if (bSet) {
        bPositionChange = true;
      }
    }
    
    return bPositionChange;
  }

  /**
   * Computes how far a handle may go while leaving two steps per neighbouring state. Example with
   * range 0..100 and step 5, for n neighbours: a min handle gets 0 + n*10 and 100 - (n*10 + 5),
   * and a max handle gets 0 + n*10 + 10 and 100 - n*10.
   */
  private int getPossibleMinimumMaximumForDrag(Drag drag, int numberOfprecOrFollSwh, 
      boolean bGetPossibleMinimum) {
    int possibleMinOrMax;    
    int oneStepValue = StateSliderCalculator.getOneStepValue();
    if (drag.getDragType().equals("rangeMin")) {
      if (bGetPossibleMinimum) {
        possibleMinOrMax = StateSliderCalculator.getRangeMinimum() 
            + numberOfprecOrFollSwh * (2 * oneStepValue);
      }
      else {
        possibleMinOrMax = StateSliderCalculator.getRangeMaximum() 
            - (numberOfprecOrFollSwh * 2 * oneStepValue + oneStepValue);        
      }      
    }
    else {
      if (bGetPossibleMinimum) {
        possibleMinOrMax = StateSliderCalculator.getRangeMinimum() 
            + (numberOfprecOrFollSwh * (2 * oneStepValue) + 2 * oneStepValue);          
      }
      else {
        possibleMinOrMax = StateSliderCalculator.getRangeMaximum() 
            - numberOfprecOrFollSwh * 2 * oneStepValue;
      }
    }    
    return possibleMinOrMax;
  }

  /**
   * Expects the chain Drag -> AbsolutePanel -> StateSlider and returns null for any other layout.
   */
  private StateSlider getParentStateSlider(Drag drag) {
    StateSlider resultSs = null; 
    Widget parent = drag.getParent();
    // we can use getParent() -- it returns AbsolutePanel which we want to have,
    // and use getParent() again:
    if (parent != null && parent instanceof AbsolutePanel) {
      parent = parent.getParent();
    }
    if (parent != null && parent instanceof StateSlider) {
      resultSs = (StateSlider) parent;            
    }
    else {
      return null;
    }
    return resultSs;
  }
  
  /**
   * Shows the grab cursor on hover, except while a drag is in progress, so the grabbing cursor is
   * not overwritten.
   */
  private void onDragMouseOver(MouseOverEvent event) { 
    Object eventSource = ((Object) event.getSource());    
    if ((StateSliderCalculator.getMaxValue() <= 0)
          || !(eventSource instanceof Drag) || inDrag) {
      return;
    }
    Drag drag = (Drag) eventSource;      
    setCursorType(GRAB, drag);
  }
  
  private void setCursorType(String cursorType, Widget drag) {
    Style style = drag.getElement().getStyle();
    style.setProperty("cursor", cursorType);
  }
  
  /**
   * Pixel top within the parent panel minus the start position, so 0 is the top of the scale. The
   * handle must already be added to an AbsolutePanel.
   */
  private int getDragPosition(Drag drag) {
    return ((AbsolutePanel) drag.getParent()).getWidgetTop(drag)
            - StateSliderCalculator.getStartPosition();         
  }
  
  private void setDragPosition(Drag drag, int position) {
    setDragPosition(drag, position, 0);
  }       
  
  /**
   * Stores the value derived from the pixel position, together with the offset, before moving the
   * widget. The stored value and the drawn position therefore come from the same pixel.
   */
  private void setDragPosition(Drag drag, int position, int offsetValue) {
    drag.setCurrentValue(StateSliderCalculator.clcValueByAbsPosition(position),
          offsetValue);
    position = StateSliderCalculator.getStartPosition() + position;    
    if (parentSs == null) {
      parentSs = getParentStateSlider(drag);            
    }
    int currDragLeftPosition = ((parentSs != null) && parentSs.isHl7StateSlider()) ? 
        hl7RangeDragLeftPositon : epRangeDragLeftPositon;        
    ((AbsolutePanel) drag.getParent()).setWidgetPosition(drag, currDragLeftPosition, 
        position);
  }
    
  /**
   * Registers the same four handlers on both handles. Each handler identifies the handle from the
   * event source, so one set of instance methods serves both.
   */
  private void bind() {    
    Drag[] drags = {stateRangeMinDrag, stateRangeMaxDrag};
    for (Drag currDrag : drags) {
      ((HasMouseUpHandlers) currDrag).addMouseUpHandler(new MouseUpHandler() {
        @Override
        public void onMouseUp(MouseUpEvent event) {
          onDragMouseUp(event);      
        }
      });
      ((HasMouseDownHandlers) currDrag).addMouseDownHandler(new MouseDownHandler() {
        @Override
        public void onMouseDown(MouseDownEvent event) {
          onDragMouseDown(event);
        }
      });
      ((HasMouseMoveHandlers) currDrag).addMouseMoveHandler(new MouseMoveHandler() {        
        @Override
        public void onMouseMove(MouseMoveEvent event) {
          onDragMouseMove(event);      
        }
      });  
      ((HasMouseOverHandlers) currDrag).addMouseOverHandler(new MouseOverHandler() {        
        @Override
        public void onMouseOver(MouseOverEvent event) {
          onDragMouseOver(event);      
        }
      });
    }
  }

  /**
   * Orders states by min value, then max value, then name. Because equals compares names only, two
   * states with the same name compare as 0 whatever their ranges.
   */
  @Override
  public int compareTo(StateWidgetHelper o) {
    if (equals(o)) {
      return 0;
    }
    int result = stateRangeMinDrag.getCurrentValue() - o.stateRangeMinDrag.getCurrentValue();
    if (result == 0) {
      result = stateRangeMaxDrag.getCurrentValue() - o.stateRangeMaxDrag.getCurrentValue();
    }
    if (result == 0) {
      result = stateName.compareTo(o.stateName);
    }
    return result;
  }

  /**
   * Uses only the name, matching equals.
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((stateName == null) ? 0 : stateName.hashCode());
    return result;
  }

  /**
   * Two helpers are equal when they are of the same class and have equal names, with two null
   * names counting as equal.
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    StateWidgetHelper other = (StateWidgetHelper) obj;
    if (stateName == null) {
      if (other.stateName != null)
        return false;
    } else if (!stateName.equals(other.stateName))
      return false;
    return true;
  } 
  
   
}
