package com.calretro.pacs.modules.gwt.animator.client;

import com.google.gwt.dom.client.Element;

/**
 * Base for one animated CSS property on one element. Values are UnitValues, so a subclass must
 * convert between its property and a number plus unit.
 */
public abstract class Animation {

    private UnitValue startValue;
    private UnitValue endValue;
    
    /**
     * When true, both animate paths replace the end value with getFitValue() just before the run.
     */
    private boolean fit;
    
    /**
     * CSS timing function used by the CSS-transition path only; the JS path ignores it.
     */
    private String timing = Animator.TransitionTiming.DEFAULT_TIMING_FUNCTION;
    /**
     * Length in ms, read from the default when this object is created, so a later change to the
     * default does not affect it. Only the CSS path and its watchdog use it.
     */
    private int length = com.calretro.pacs.modules.gwt.animator.client.Animator.TransitionTiming.getDefaultAnimationLength();
    
    /**
     * End value minus start value, set by the JS path before each run. Progress 0.25 with start
     * 100 and end 300 gives 100 + 0.25 * 200 = 150.
     */
    private double diff = 0f;
    
    /**
     * This must be overridden in subclasses to apply the animation to the 
     * specified element.
     * 
     * @param elem The element to be animated
     * @param value The actual animation value
     * 
     */
    public abstract void setValue(Element elem, UnitValue value);
    
    /**
     * This must be overridden in subclasses to retrieve the current value of
     * this property on the specified element. 
     * 
     * @param elem The element to be animated
     * @return The current value of this animation's property on the specified 
     * element.
     */
    public abstract UnitValue getCurrentValue(Element elem);
    
    /**
     * This must be overridden in subclasses to determine the 'best-fit' value
     * for this animation on the specified element. For animations that do not
     * support fit animations, (such as opacity for example), this should return
     * null.
     * 
     * @param elem The element to be animated
     * @return The value which will 'fit' this property to its current content 
     */
    public abstract UnitValue getFitValue(Element elem);
    
    /**
     * Sets the starting value for this animation.
     * 
     * @param value The starting value for this animation; may be null.
     */
    public final void setStartValue(UnitValue value) {
        this.startValue = value;
    }

    /**
     * Returns the starting value for this animation as a {@link UnitValue}.
     * 
     * @return the unitValue representing this start value for this animation.
     */
    public final UnitValue getStartValue() {
        return this.startValue;
    }

    /**
     * Sets the ending value for this animation.
     * 
     * @param value The ending value for this animation; may be null
     */
    public final void setEndValue(UnitValue value) {
        this.endValue = value;
    }
    
    /**
     * Returns the ending value for this animation.
     * 
     * @return the unitValue representing this end value for this animation.
     */
    public final UnitValue getEndValue() {
        return this.endValue;
    }
    
    /**
     * Returns the name of the CSS Property this animation animates.
     * @return The name of the CSS property to animate when the animation is
     * applied.
     */
    public abstract String getPropertyName();
    
    /**
     * Returns the element to its default state when this animation is 
     * performed. This is used when the 'fit' version of this animation is used.
     * 
     * @param elem The element to be animated.
     */
    public abstract void clearToDefault(Element elem);
    
    public boolean isFit() {
        return fit;
    }

    public void setFit(boolean fit) {
        this.fit = fit;
    }
    
    public String getTiming() {
        return timing;
    }

    public void setTiming(String timing) {
        this.timing = timing;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public double getDiff() {
        return diff;
    }

    public void setDiff(double diff) {
        this.diff = diff;
    }
    
    /**
     * Reads the browser's computed style, so it reflects stylesheet rules as well as inline style.
     * Property names go to getPropertyValue unchanged.
     */
    public native String getComputedValue(Element elem, String name)
   /*-{
   return $wnd.getComputedStyle(elem,null).getPropertyValue(name) ;
   }-*/;
    
}
