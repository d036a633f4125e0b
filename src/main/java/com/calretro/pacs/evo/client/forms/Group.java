package com.calretro.pacs.evo.client.forms;

import com.calretro.pacs.modules.gwt.animator.client.Animation;
import com.calretro.pacs.modules.gwt.animator.client.AnimationCallback;
import com.calretro.pacs.modules.gwt.animator.client.Animator;
import com.calretro.pacs.modules.gwt.animator.client.HeightAnimation;
import com.calretro.pacs.modules.gwt.animator.client.UnitValue;
import com.calretro.pacs.modules.gwt.nyui.client.FlowResizePanel;
import com.calretro.pacs.modules.gwt.nyui.client.image.CssImage;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.RequiresResize;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class is doing all the work behind the Nyquist
 * forms API. It takes a set of widgets optionally in
 * key/value pairs, and configuring a liquid UI arround them.
 *
 * Group does not use or support scrolling. It uses
 * flowing layout to elastically adapt to it's containers
 * given width.
 *
 * The order of formating hierarchy in evo is as follows
 * Form -> Group -> Widget
 *
 */
public class Group extends Composite
    implements HasModifiedHandlers, RequiresResize
{

    private final FlowResizePanel base;

    private final HTML captionLabel;

    private final FlowResizePanel rowBase;

    private final CssImage arrow;

    private final List<Animation> animRollUp = new ArrayList<Animation>();
    private final List<Animation> animRollDown = new ArrayList<Animation>();

    private boolean collapsable = false;
    protected boolean collapsed = false;

    private Map<String, Widget> widgetMap = new HashMap<String, Widget>();

    /**
     * Creates a form group that is by default configured
     * for vertical layout (label | field)
     *
     */
    public Group(){
       this(null);
    }

    public Group(String caption){
        base = new FlowResizePanel();
        base.setStyleName("Group");
        final Group self = this;

        arrow = new CssImage("Arrow");
        animRollDown.add(new HeightAnimation(new UnitValue(1, Style.Unit.PX), true)); // animate to auto

       // Caption
        captionLabel = new HTML();

        if (caption != null){

            // An empty caption still gets a caption row, filled with a non-breaking space; a null
            // caption adds no caption row at all.
            if (caption.equals("")){
              captionLabel.setHTML("&nbsp;") ;
            } else
              captionLabel.setText(caption);

            captionLabel.setStyleName("Caption");
            base.add(captionLabel);
        }

        // Bind actions

        ClickHandler collapseHandler = createCollapseHandler();

        arrow.addClickHandler(collapseHandler);
        captionLabel.addClickHandler(collapseHandler);

        rowBase = new FlowResizePanel();
        // collapsable is always false at this point, so the arrow starts hidden until
        // setCollapsable(true) is called.
        if (!collapsable){
            arrow.setVisible(false);
        }

         // Add content row (before the arrow, so arrow can float to the right side with CSS)
        rowBase.addStyleName("Content");
        base.add(rowBase);

        base.add(arrow);

        initWidget(base);
    }

    /**
     * The handler of clicks on the arrow and the caption; by default it toggles the collapse
     * state, which does nothing unless the group is collapsable.
     */
    protected ClickHandler createCollapseHandler() {
        return new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                setCollapseState(!collapsed);
            }
        };
    }

    /**
     * Adds a single widget to group (without any kind of label)
     *
     * @param widget
     */
    public void add(Widget widget){
         add(null, widget);
    }


    /**
     *
     * Adds a labeled form item to the current group
     * according to preset ordering configuration.
     *
     * @param id Key identification for this widget
     *           Must be unique within current context
     * @param widget input widget that will be located next to
     *               label according to current Hor/Ver layout
     */
    public void add(String id, Widget widget){

        // The widget is shown whether or not an id is given; only a non-empty id makes it
        // reachable through getFormItem, isDirty, reset and setAsOriginal.
        rowBase.add(widget);

       // Add to map so values can be accessed at form level
       if (id!=null && !id.isEmpty()){

        // Ids must be unique within the group; when this throws, the widget has already been added
        // to rowBase.
        if (widgetMap.containsKey(id)){
            throw new RuntimeException("Duplicate setting id in form group \""+ (captionLabel.getText().isEmpty()?"(no caption)":captionLabel.getText())+"\" : " + id);
        } else {

            // A KeyValuePair is unwrapped, so the map and the listeners hold the input widget
            // itself while rowBase keeps the wrapper with its label.
            if (widget instanceof KeyValuePair){
                widget = ((KeyValuePair)widget).getValueWidget();
            }

            // Bind listeners to child elements
            final Group self = this;

            ModifiedHandler mh = new ModifiedHandler() {
                @Override
                public void onModified(ModifiedEvent event) {
                    ModifiedEvent.fire(self, event);

                }
            };

            // Modified events are forwarded from the widget itself or from direct children of a
            // FlowPanel; deeper nesting is not searched.
            if (widget instanceof HasModifiedHandlers){
                ((HasModifiedHandlers)widget).addModifiedHandler(mh);
            } else if (widget instanceof FlowPanel){
                 for (int i =0; i < ((FlowPanel)widget).getWidgetCount(); i++){
                    if (((FlowPanel)widget).getWidget(i) instanceof HasModifiedHandlers){
                        ((HasModifiedHandlers)((FlowPanel)widget).getWidget(i)).addModifiedHandler(mh);
                    }
                }
            }

            widgetMap.put(id, widget);
            
        }

       }
    }

    /**
     *
     * @param state The state of whether the label/row is collapsed or not
     */
    public void setCollapseState(boolean state){
        // Collapse requests are ignored while the group is not collapsable, and collapsed then
        // stays unchanged.
        if (collapsable){
            if (!state){
                base.removeStyleName("Collapsed");
                  // Do hight animation only was it was previously collapsed (ie. hight set in inline element )
                if (!base.getElement().getStyle().getHeight().isEmpty()){
                    Animator.animate(base, animRollDown, new AnimationCallback(){
                        @Override
                        public void onBeforeAnimation() {

                        }
                        @Override
                        public void onAnimationCompleted() {
                            // Resetting the inline height to auto after expanding lets later
                            // content changes resize the group again.
                            resetHeight();
                        }
                    });
                }
            } else {
                base.addStyleName("Collapsed");
                // The list is rebuilt on every collapse, so it always holds exactly one roll-up
                // animation to 28 px.
                animRollUp.clear();
                animRollUp.add(new HeightAnimation(new UnitValue(28, Style.Unit.PX), false));
                Animator.animate(base, animRollUp);
            }
            // collapsed changes at once, before any animation finishes, so the next click reverses
            // it.
            collapsed = state;
        }
    }

    // This is key-value pairing option
    /**
     * Set alignment of label to fields.
     *
     * @param horiz <true> label will float
     *              next to form widget.
     *              Otherwise label will progress
     *              above form widget.
     */
    public void setHorizontalAlignment(boolean horiz){
        if (horiz)
            rowBase.addStyleName("Horizontal");
        else
            rowBase.removeStyleName("Horizontal");

    }

    /**
     * @return True if this panel is configured to
     *         collapse
     */
    public boolean isCollapsable() {
        return collapsable;
    }

    /**
     * Set true to show collapse arrow
     * in group header
     * @param collapsable
     */
    public void setCollapsable(boolean collapsable) {
        this.collapsable = collapsable;

        arrow.setVisible(collapsable);
        
        if (collapsable){
            base.addStyleName("Collapsable");
        } else {
            base.removeStyleName("Collapsable");
        }

    }

     /**
     * Return form item according to given id
     * @param id
     * @return
     */
    /**
     * The widgets added with an id, by id.
     */
    public Set<Map.Entry<String, Widget>> getWidgets(){
        return widgetMap.entrySet();
    }

    public Widget getFormItem(String id){
        return widgetMap.get(id);
    }

    /**
     * If widget was used to modify values
     */
    @Override
    public HandlerRegistration addModifiedHandler(ModifiedHandler handler) {
        // Modified events from registered child widgets are re-fired on this group and reach these
        // handlers.
        return addHandler(handler, ModifiedEvent.getType());
    }


    @Override
    public boolean isDirty() {
        return isDirty(false);
    }

    /**
     * Return true if any of the following widgets
     * were changed
     * @return
     */
    public boolean isDirty(boolean flashDirty){

        // Every entry is evaluated with no early exit, so with flashDirty each dirty widget
        // flashes, not just the first.
        boolean dirty = false;

        // Only widgets registered with an id are checked, directly or one FlowPanel level deep,
        // which matches what add() registers.
        for (Map.Entry<String, Widget> entry : widgetMap.entrySet()) {

            if (entry.getValue() instanceof ValueWidget){

                 boolean dirtyWidget = ((ValueWidget) entry.getValue()).isDirty();

                 if (flashDirty && dirtyWidget){
                      ((ValueWidget) entry.getValue()).flash();
                 }

                dirty = dirty || dirtyWidget;

            } else if (entry.getValue() instanceof FlowPanel){

                for (int i =0; i < ((FlowPanel)entry.getValue()).getWidgetCount(); i++){

                    if (((FlowPanel)entry.getValue()).getWidget(i) instanceof ValueWidget){

                        boolean dirtyWidget = ((ValueWidget) ((FlowPanel)entry.getValue()).getWidget(i)).isDirty();

                        if (flashDirty && dirtyWidget){
                            ((ValueWidget) ((FlowPanel)entry.getValue()).getWidget(i)).flash();
                       }

                       dirty = dirty || dirtyWidget;
                    }
                }
            }


            
        }

        return dirty;
    }

    @Override
    public void setDirty() {
        // Do nothing for now

    }

    @Override
    public void clearDirty() {
        // Do nothing for now
    }

    /**
     * Restores the same registered widgets that isDirty inspects, directly or one FlowPanel level
     * deep.
     */
    public void reset(){
        for (Map.Entry<String, Widget> entry : widgetMap.entrySet()) {

            Widget w = entry.getValue();

            if (w instanceof ValueWidget){

                ((ValueWidget)w).resetToOriginal() ;

            } else if (w instanceof FlowPanel){

                for (int i =0; i < ((FlowPanel)w).getWidgetCount(); i++){

                    if (((FlowPanel)w).getWidget(i) instanceof ValueWidget){
                        ((ValueWidget) ((FlowPanel)w).getWidget(i)).resetToOriginal() ;
                    }
                }
            }

        }
    }

    @Override
    public void setAsOriginal() {
        for (Map.Entry<String, Widget> entry : widgetMap.entrySet()) {

            Widget w = entry.getValue();

            if (w instanceof ValueWidget){

                ((ValueWidget)w).setAsOriginal() ;

            } else if (w instanceof FlowPanel){

                for (int i =0; i < ((FlowPanel)w).getWidgetCount(); i++){

                    if (((FlowPanel)w).getWidget(i) instanceof ValueWidget){
                        ((ValueWidget) ((FlowPanel)w).getWidget(i)).setAsOriginal() ;
                    }
                }
            }

        }
    }

    @Override
    public void onResize() {
        base.onResize();
    }

    /**
     * Change caption
     * @param caption
     */
    public void changeCaption(String caption){
         captionLabel.setText(caption);
    }


    public void resetHeight(){
        // Called when the expand animation completes; setHeight on this Composite applies to base.
        setHeight("auto");
    }

    public HTML getCaptionLabel() {
        return captionLabel;
    }
}
