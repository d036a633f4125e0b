package com.calretro.pacs.modules.gwt.nyui.client.overridable;

import com.calretro.pacs.modules.gwt.animator.client.Animator;
import com.calretro.pacs.modules.gwt.nyui.client.ComputedStyle;
import com.calretro.pacs.modules.gwt.nyui.client.builder.Builder;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButtonToggle;
import com.calretro.pacs.modules.gwt.nyui.client.resources.Resources;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.AttachEvent;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.Arrays;

/**
 * Class qui agit en tant que composite aux endroits ou un override peut être appliqué. Le composite
 * est toggle par le bouton ImageButtonToggle et si actif, montre 
 * la box d'overide, sinon, retourne à la défaut.
 * 
 *
 */
public class OverridableWidget extends Composite {
    private final FlowPanel base;
    private final FlowPanel slideContainer;
    private final FlowPanel slider;
    private final ImageButtonToggle chkOverride;
    private final Widget defaultWidget;
    private final Widget overrideWidget;
    private Widget containerParent;
    
    private boolean layoutSetted = false;
    private boolean overrided = false;
    private int itemWidth = 0;
    
    /**
     * Base constructor
     * 
     * @param defaultWidget
     *              Default value box.
     * @param overrideWidget
     *              Override value box.
     */
    public OverridableWidget(Widget defaultWidget, Widget overrideWidget) {
        this.defaultWidget = defaultWidget;
        this.overrideWidget = overrideWidget;
        containerParent = null;
        
        Resources.INSTANCE.cssOverridable().ensureInjected();
        // The slider holds the default and override widgets side by side. The container shows one
        // at a time by shifting the slider's left offset.
        base = Builder.FlowPanel().styleName("Overridable")
            .add(chkOverride = Builder.ImageButtonToggle(ImageButtonType.TOGGLE_OVERRIDE_VALUE, "Use default value").build())
            .add(slideContainer = Builder.FlowPanel().styleName("SlideContainer")
                .add(slider = Builder.FlowPanel().styleName("Slider")
                    .add(defaultWidget)
                    .add(overrideWidget)
                .build())
            .build())
        .build();
        
        chkOverride.addValueChangeHandler(new ValueChangeHandler<Boolean>() {
            @Override
            public void onValueChange(ValueChangeEvent<Boolean> event) {
                if (event.getValue()) {
                    chkOverride.setTitle("Override value");
                }
                else {
                    chkOverride.setTitle("Use default value");
                }
            }
        });
        
        Animator.addTransitionProperty(slider, Arrays.asList(
            new Animator.Transition(Animator.CssProperty.LEFT, new Animator.TransitionTiming())
            ));
        
        // Calcule la mise en page lors du premier attachement
        overrideWidget.addAttachHandler(new AttachEvent.Handler() {
            @Override
            public void onAttachOrDetach(AttachEvent event) {
                if (!layoutSetted) {
                    itemWidth = overrideWidget.getOffsetWidth();
                    
                    slideContainer.getElement().getStyle().setHeight(overrideWidget.getOffsetHeight(), Style.Unit.PX);
                    slideContainer.getElement().getStyle().setWidth(itemWidth, Style.Unit.PX);
                    // The slider is twice one item's width so both widgets fit in a row. For
                    // example, a 120 px override widget gives a 120 px window over a 240 px
                    // slider.
                    slider.getElement().getStyle().setWidth(itemWidth * 2, Style.Unit.PX);
                    slider.getElement().getStyle().setLeft(0, Style.Unit.PX);
                    
                    // Ajoute le style necessaire
                    defaultWidget.getElement().getStyle().setWidth(itemWidth, Style.Unit.PX);
                    // The override widget's margin is moved onto the container and then zeroed, so
                    // the measured width stays exact for sliding.
                    slideContainer.getElement().getStyle().setProperty("margin", ComputedStyle.getStyleProperty(overrideWidget.getElement(), "margin"));
                    overrideWidget.getElement().getStyle().setMargin(0, Style.Unit.PX);
                    
                    // Applies any state chosen before the layout existed, now that itemWidth is
                    // known.
                    setOverride(overrided);
                    layoutSetted = true;
                }
            }
        });
        
        chkOverride.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                setOverride(!overrided);
            }
        });
        
        initWidget(base);
    }
    
    private void setOverride(boolean overrided) {
        this.overrided = overrided;
        
        if (overrided) {
            // Shifting left by one item width brings the override widget into view.
            slider.getElement().getStyle().setLeft(-itemWidth, Style.Unit.PX);
        }
        else {
            slider.getElement().getStyle().setLeft(0, Style.Unit.PX);
        }
    }
    
    /**
     * Force the position of the slide overridable.
     * 
     * @param overrided
     *              If click on override or default button.
     */
    public void setOverrideBox(boolean overrided) {
        if (this.overrided == overrided) {
            return;
        }
        
        // Goes through a simulated click so the toggle's own state, title and the slide all change
        // together.
        chkOverride.click();
    }
    
    /**
     * Returns the position of the slide overridable.
     * 
     * @return If override is apply or default.
     */
    public boolean isOverride() {
        return overrided;
    }
    
    /**
     * Returns the default box.
     * 
     * @return defaultWidget
     */
    public Widget getDefaultValueWidget() {
        return defaultWidget;
    }
    
    /**
     * Returns the override box.
     * 
     * @return overrideWidget
     */
    public Widget getOverrideValueWidget() {
        return overrideWidget;
    }
    
    /**
     * Returns the parent container which the overridable widget is inside.
     * 
     * @return The widget container parent
     */
    public Widget getContainerParent() {
        return containerParent;
    }
    
    /**
     * Set the parent container which the overridable widget is inside.
     * 
     * @param containerParent
     *          The widget container parent 
     */
    public void setContainerParent(Widget containerParent) {
        this.containerParent = containerParent;
    }
}
