package com.calretro.pacs.evo.client.list.gui.whoom;

import com.calretro.pacs.evo.client.eptypes.Batchable;
import com.calretro.pacs.evo.client.list.ListOper;
import com.calretro.pacs.modules.gwt.animator.client.Animation;
import com.calretro.pacs.modules.gwt.animator.client.AnimationCallback;
import com.calretro.pacs.modules.gwt.animator.client.Animator;
import com.calretro.pacs.modules.gwt.animator.client.HeightAnimation;
import com.calretro.pacs.modules.gwt.animator.client.LeftAnimation;
import com.calretro.pacs.modules.gwt.animator.client.OpacityAnimation;
import com.calretro.pacs.modules.gwt.animator.client.TopAnimation;
import com.calretro.pacs.modules.gwt.animator.client.UnitValue;
import com.calretro.pacs.modules.gwt.animator.client.WidthAnimation;
import com.calretro.pacs.modules.gwt.datastructure.coord.Coord;
import com.calretro.pacs.modules.gwt.debug.client.Debug;
import com.calretro.pacs.modules.gwt.descriptors.list.ToolBar;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButtonFourStateToggle;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.MouseOutEvent;
import com.google.gwt.event.dom.client.MouseOutHandler;
import com.google.gwt.event.dom.client.MouseOverEvent;
import com.google.gwt.event.dom.client.MouseOverHandler;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class WhoomPopup extends PopupPanel {

    private final boolean DEBUG = false;
    
    //Layout
    private static final int GAP = 11;
    private static final int ICON_SIZE = 32;
    private static final int FADE_TIMEOUT = 1000;
    //Content components
    private ToolBarPanel toolBar;
    private ItemSelector itemSelector;
    // Data
    private Map<String, List<Batchable>> objects = new HashMap<>();
    // Panel
    private FlowPanel panel;
    // Header
    private Batchable headerRow;
    //Fade effects
    private boolean weHaveTheMouse = false;
    /**
     * The popup dims to 25% opacity only if the pointer has not come back in the meantime.
     * mouseover cancels this timer.
     */
    private Timer fadeOutTimer = new Timer() {

        @Override
        public void run() {
            if (!weHaveTheMouse) {
                Animator.animateOpacity(WhoomPopup.this, .25, null);
            }
        }
    };
    private ImageButton closeButton = new ImageButton(ImageButtonType.CLOSE, "Clear selection", new ClickHandler() {

        @Override
        public void onClick(ClickEvent event) {
            clearAllItems();
        }
    });

    public WhoomPopup(ListOper oper) {

        // Create main panel
        FlowPanel wrapper = new FlowPanel();
        // The popup auto-hides when the browser history changes.
        setAutoHideOnHistoryEventsEnabled(true);
        //Custom ones
        panel = new FlowPanel();
        // Toolbar
        toolBar = new ToolBarPanel(oper);
        // Item selector
        itemSelector = new ItemSelector(this);
        // Add button component manually
        for (ToolBar.ActionDescriptor actionDescriptor : oper.getToolbar().getActions()) {
            toolBar.add(actionDescriptor);
        }
        // Close toolbar button
        toolBar.add(closeButton);
        // Update icons in toolbar
        toolBar.updateIcons(objects);
        // The final component arrangement
        panel.add(toolBar);
        panel.add(itemSelector);
        wrapper.add(panel);
        // Set the composite's widget
        setWidget(wrapper);
        // Hide popups which box overrun the screen margins
        getElement().getStyle().setOverflow(Style.Overflow.HIDDEN);
        // Setup styling
        setStyleName("WhoomGlass");
        toolBar.setStyleName("ToolBar");
        wrapper.setStyleName("WhoomPopup");
        
        //MouseOver - mouseout handlers
        addDomHandler(new MouseOverHandler() {

            public void onMouseOver(MouseOverEvent event) {
                Debug.console("mouseover");
                // The flag is set before cancelling, so a timer that is already due still sees the
                // mouse and keeps full opacity.
                weHaveTheMouse = true;
                fadeOutTimer.cancel();
                Animator.animateOpacity(WhoomPopup.this, 1d, null);
            }
        }, MouseOverEvent.getType());
        addDomHandler(new MouseOutHandler() {

            public void onMouseOut(MouseOutEvent event) {
                Debug.console("mouseout");
                weHaveTheMouse = false;
                // Leaving the popup starts the countdown again, and the dimming happens
                // FADE_TIMEOUT ms later.
                fadeOutTimer.schedule(FADE_TIMEOUT);
            }
        }, MouseOutEvent.getType());
    }

    /**
     * Method for change content in popup
     *
     * @param oper
     */
    public void recreate(ListOper oper) {
        // The new oper is applied first, then its actions and the close button are added again,
        // with the close button last as in the constructor.
        toolBar.changeOper(oper);
        // Add button component manually
        for (ToolBar.ActionDescriptor actionDescriptor : oper.getToolbar().getActions()) {
            toolBar.add(actionDescriptor);
        }
        // Close toolbar button
        toolBar.add(closeButton);
        // Update icons in toolbar
        toolBar.updateIcons(objects);
    }

    /**
     * Method for setting visibility of Popup
     */
    public void updateVisibility() {
        // Show popup if the number of selected objects is greater than zero
        if (objects.isEmpty() && isShowing()) {
            hidePopup();
        } else if (!objects.isEmpty() && !isShowing()) {
            showPopup();
        } else {
            Animator.animateOpacity(WhoomPopup.this, 1d, null);
            fadeOutTimer.schedule(FADE_TIMEOUT);
        }
    }

    private boolean doesPopupFitsOnRight() {
        // Would the popup overrun the right edge of the window?
        return ((panel.getAbsoluteLeft() + GAP + panel.getOffsetWidth() + 20) > Window.getClientWidth());
    }

    private Coord getPopupCoordinates(Widget widget, Coord offset) {
        // Calculate popup's size after its rendering (the popup is already rendered)
        int width = getOffsetWidth();
        // Calculate popup's resulting position
        int target_left;
        if (doesPopupFitsOnRight()) {
            // Left placement puts the popup's right edge GAP plus the x offset before the widget.
            // Example: widget left 500, GAP 11, offset 0, width 300 gives 500 - 11 - 300 = 189.
            target_left = widget.getAbsoluteLeft() - GAP - ((Integer) offset.getX() + width);
        } else {
            // Right placement starts GAP plus the x offset past the widget's right edge.
            target_left = widget.getAbsoluteLeft() + widget.getOffsetWidth() + GAP + (Integer) offset.getX();
        }
        int target_top = widget.getAbsoluteTop() + (Integer) offset.getY();
        return new Coord(target_left, target_top);
    }

    /**
     * Update toolbar position
     */
    public void updateToolbarPosition(Batchable object) {
        //Update toolbar position
        Coord popupCoordinates = getPopupCoordinates(object.getBatchAnchorWidget(), object.getBatchAnchorOffset());
        // A hidden popup is moved instantly. A visible one slides to the new top and left so it
        // does not jump.
        if (!isShowing()) {
            setPopupPosition((Integer) popupCoordinates.getX(), (Integer) popupCoordinates.getY());
        } else {
            int target_top = (Integer) popupCoordinates.getY();
            int target_left = (Integer) popupCoordinates.getX();
            List<Animation> animations = new ArrayList<Animation>();
            animations.add(new TopAnimation(new UnitValue(target_top, Style.Unit.PX)));
            animations.add(new LeftAnimation(new UnitValue(target_left, Style.Unit.PX)));
            Animator.animate(this, animations);
        }
    }

    /**
     * Method for adding objects to whoom popup
     *
     * @param obj Batchable
     */
    public void add(Batchable obj) {
        //Check if the object has an ID
        String IDcolid = obj.getID();
        if (IDcolid != null) {
            add(IDcolid, obj);
        } else {
            Debug.error("There is no ID colid in this list (" + obj.getBatchType().toString() + ") or ID is null", DEBUG);
        }
    }

    public void addAllIfNotExists(List<Batchable> batchableList) {
        for (Batchable obj : batchableList) {
            String id = obj.getID();
            Debug.console("Object with id '" + id + "' requested to be added", DEBUG);
            // An object without a usable id is deselected and skipped, so it can never stay
            // checked without being tracked.
            if (id == null || id.isEmpty()) {
                obj.clearSelection();
                Debug.console("Provided id was null or empty -> not added", DEBUG);
            } else {
                //check if selected object already contains in map
                if (!objects.containsKey(id)) {
                    List<Batchable> batchables = new ArrayList<Batchable>();
                    objects.put(id, batchables);
                    batchables.add(obj);
                    itemSelector.add(obj);
                    obj.setSelection();

                } else {
                    Debug.console("Object '" + id + "' is already added", DEBUG);
                }
            }
        }
        // The popup and icons are updated once after the whole batch, not once per object.
        updateVisibility();
        toolBar.updateIcons(objects);
    }

    public void add(String id, Batchable obj) {

        Debug.console("Object with id '" + id + "' requested to be added", DEBUG);

        // A null or empty id clears the object's selection instead of adding it.
        if (id == null || id.isEmpty()) {
            obj.clearSelection();
            Debug.console("Provided id was null or empty -> not added", DEBUG);
        } else {
            //look if this object already is in map
            // if not -> lets add it and update whoom popup
            // if yes -> lets add another selected object to map under this id
            List<Batchable> batchables;
            boolean firstWithThisId = false;
            // Several Batchables may share one id. Each is appended to the same list so all of
            // them can be deselected together later.
            if ((batchables = objects.get(id)) == null) {
                firstWithThisId = true;
                batchables = new ArrayList<Batchable>();
                objects.put(id, batchables);
            } else {
                Debug.console("Object '" + id + "' is already added", DEBUG);
            }
            batchables.add(obj);
            //if object is first time added to map -> update whoom popup
            if (firstWithThisId) {
                updateVisibility();
                toolBar.updateIcons(objects);
                itemSelector.add(obj);
            }
            //set check box selection
            obj.setSelection();
        }

    }

    /**
     * Method for adding object if doesn't already exists in map of objects
     */
    public void addIfNotExists(String id, Batchable obj) {
        // An object whose id is already present is ignored entirely. It is not appended to the
        // existing list and its selection is not set.
        if (!objects.containsKey(id)) {
            add(id, obj);
        }
    }

    /**
     * Method for removing objects from whoom popup
     *
     * @param obj
     */
    public void remove(Batchable obj) {
        //Check if the object has an ID
        String IDcolid = obj.getID();
        if (IDcolid != null) {
            remove(IDcolid);
            // Removing a single row leaves the header checkbox in the partial state, whatever is
            // left.
            if (headerRow != null) {
                ((ImageButtonFourStateToggle) headerRow.getBatchCheckBox()).setState(ImageButtonFourStateToggle.State.UNDEFINED);
            }
        } else {
            Debug.error("There is no ID colid in this list (" + obj.getBatchType().toString() + ")", DEBUG);
        }
    }

    public void remove(String id) {
        List<Batchable> toRemove = null;

        // This branch clears the selection and item-selector entry of every object under the id,
        // but leaves the id's list in the map. Use removeFromMap to drop the entry. Because the
        // entry stays, getObjectCount and getItemCount are unchanged afterwards.
        if ((id == null) || id.isEmpty() || (toRemove = objects.get(id)) == null) {
            Debug.error("Invalid id for removal: " + id, DEBUG);
        } else {
            for (Batchable obj : toRemove) {
                itemSelector.remove(obj);
                obj.clearSelection();
            }
        }
    }

    public void removeFromMap(String id) {
        if ((id != null) && !id.isEmpty() && objects.get(id) != null) {
            for (Batchable obj : objects.get(id)) {
                obj.clearSelection();
            }
            objects.remove(id);
            // The header goes to the partial state, and refresh then updates the icons and
            // visibility for the smaller map.
            if (headerRow != null) {
                ((ImageButtonFourStateToggle) headerRow.getBatchCheckBox()).setState(ImageButtonFourStateToggle.State.UNDEFINED);
            }
            refresh();
        }
    }

    /**
     * Method which set objects variable by empty HashMap
     */
    protected void purge() {
        // A new map is assigned rather than clearing the old one. Any list obtained earlier from
        // getSelectedObjects or objects is left untouched.
        objects = new HashMap<String, List<Batchable>>();
        //refresh items in item Selector 
        itemSelector.clear();
        refresh();
    }

    /**
     * Method which remove all selected objects and reset whoom popup. This
     * method is called when close button in whoom popup is pressed
     */
    public void clearAllItems() {

        //Iterate thru map and deselect all objects
        Iterator<Entry<String, List<Batchable>>> iterator = objects.entrySet().iterator();

        while (iterator.hasNext()) {
            Entry<String, List<Batchable>> entry = iterator.next();
            List<Batchable> objList = entry.getValue();
            for (Batchable obj : objList) {
                obj.clearSelection();
            }
        }
        // Selections are cleared before purge, because purge replaces the map and the objects
        // would no longer be reachable.
        purge();
        //set to False state to header row
        if (headerRow != null) {
            ((ImageButtonFourStateToggle) headerRow.getBatchCheckBox()).setState(ImageButtonFourStateToggle.State.NONE);
        }

    }

    /**
     * Method which return the number of selected objects
     */
    public int getObjectCount() {
        // This counts distinct ids, not Batchables. Two selected rows sharing an id count as 1.
        return objects.size();
    }

    /**
     * Method which return the first selected object for each id
     */
    public Map<String, Batchable> getSelectedObjects() {
        Map<String, Batchable> result = new HashMap<String, Batchable>();
        Iterator<Entry<String, List<Batchable>>> iterator = objects.entrySet().iterator();
        while (iterator.hasNext()) {
            Entry<String, List<Batchable>> entry = iterator.next();
            // Every list in the map is created and filled with one object in the same step, so
            // get(0) always has an element here. Only the first object registered for each id is
            // returned.
            result.put(entry.getKey(), entry.getValue().get(0));
        }

        return result;
    }

    public void refresh() {
        toolBar.updateIcons(objects);
        updateVisibility();
    }

    public void showPopup() {
        // Show popup animated
        setPopupPositionAndShow(new PositionCallback() {
            public void setPosition(int offsetWidth, int offsetHeight) {
                List<Animation> animations = new ArrayList<Animation>();
                // The panel is grown in width and faded in while it is shown. setVisible(true)
                // makes it visible before the animation starts.
                animations.add(new WidthAnimation(new UnitValue(0.0, Style.Unit.PX), new UnitValue(1.0, Style.Unit.PX), true));
                animations.add(new OpacityAnimation(0d, 1d));
                setVisible(true);
                Animator.animate(panel, animations, new AnimationCallback() {
                    public void onBeforeAnimation() {
                        // Nothing to do
                    }

                    public void onAnimationCompleted() {
                        // The inline width set by the grow animation is removed so the panel can
                        // size to its content again.
                        panel.getElement().getStyle().clearWidth();
                        // CSS transitions on top and left are added only after the first show
                        // finishes. The initial placement therefore happens without a slide.
                        Animator.addTransitionProperty(getElement(), Arrays.asList(
                                new Animator.Transition(Animator.CssProperty.TOP,
                                new Animator.TransitionTiming(300)),
                                new Animator.Transition(Animator.CssProperty.LEFT,
                                new Animator.TransitionTiming(300))
                        ));

                        fadeOutTimer.schedule(FADE_TIMEOUT);
                    }
                });
            }
        });
    }

    public void hidePopup() {
        List<Animation> animations = new ArrayList<Animation>();
        animations.add(new HeightAnimation(new UnitValue(0.0, Style.Unit.PX), false));
        animations.add(new OpacityAnimation(1d, 0d));
        Animator.animate(panel, animations, new AnimationCallback() {
            public void onBeforeAnimation() {
                // Nothing to do
            }

            public void onAnimationCompleted() {
                panel.getElement().getStyle().clearHeight();
                // The real hide is deferred until the shrink-and-fade animation ends. The inline
                // height is cleared first so the next show starts from natural size.
                WhoomPopup.super.hide();
            }
        });
    }

    /**
     * Method for adding handlers to toolbar components
     *
     * @param obj
     */
    public void addHandlers(final Batchable obj) {
        obj.getBatchCheckBox().addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                // A disabled object is neither added nor removed, but visibility and the header
                // state are still updated and the click is still stopped.
                if (!obj.isDisabled()) {
                    // If the checkbox is now unchecked, remove parent records from the whoom popup list
                    if (!obj.getBatchCheckBox().isDown()) {
                        //Remove object from whoom popup
                        remove(obj);
                        // The selection is cleared again after remove, because remove does nothing
                        // to an object whose id is not in the map.
                        obj.clearSelection();
                    } else {
                        add(obj);
                        // A newly checked row pulls the popup next to it.
                        updateToolbarPosition(obj);
                    }
                }
                // Show whoom popup if used has selected object or hide whoom popup
                // if user doesn't have any selected objects
                updateVisibility();
                // Keep the click from propagating further
                event.stopPropagation();
                //Update the header row check box state
                if (headerRow != null) {
                    ((ImageButtonFourStateToggle) headerRow.getBatchCheckBox()).setState(getItemCount() == 0 ? ImageButtonFourStateToggle.State.NONE : ImageButtonFourStateToggle.State.UNDEFINED);
                }
            }
        });
        // Setup the hover event for the parent record batch toolbar
        obj.getMouseOverTarget().addMouseOverHandler(new MouseOverHandler() {
            public void onMouseOver(MouseOverEvent event) {
                updateToolbarPosition(obj);
            }
        });
    }

    /**
     * Method which set header row and header row add handlers to whoom popup
     * HeaderRow isn't added to objects list and will be never removed from whoom
     * popup
     */
    public void setHeaderRow(Batchable obj) {
        // The header row is kept apart from objects, so it is never counted, listed or removed. It
        // only moves the popup on hover.
        headerRow = obj;
        // Setup the hover event for the parent record batch toolbar
        obj.getMouseOverTarget().addMouseOverHandler(new MouseOverHandler() {
            public void onMouseOver(MouseOverEvent event) {
                updateToolbarPosition(headerRow);
            }
        });
    }

    /**
     * Method which show whoom popup if user has selected minimal one object or
     * doesn't show popup
     */
    public void showIfNeeded() {
        // This shows the popup directly, without the grow animation and fade timer that showPopup
        // uses.
        if (!objects.isEmpty()) {
            show();
        }
    }

    /**
     * Method that return item count that has been added
     */
    public int getItemCount() {
        return objects.size();
    }
}
