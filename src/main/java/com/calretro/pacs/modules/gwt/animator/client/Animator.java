/*
 * Drives element animations in two ways, chosen by CSS_TRANSITION_SUPPORT: animateCSS writes start
 * values, rewrites the element's inline transition list and then writes end values so the browser
 * interpolates, while animateJS computes each frame itself on a FailSafeAnimation timer. Both
 * first fill a missing start value from the element and, for fit animations, replace the end value
 * with the element's fit value. Transition entries are merged by property name, so a new entry
 * replaces an old one for the same property and the others are kept. The opacity, height and roll
 * helpers only build Animation lists and call animate.
 */
package com.calretro.pacs.modules.gwt.animator.client;

import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.Style;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Animator {

    /**
     * Pairs a CSS property with its timing; addTransitionProperty turns each pair into one
     * transition entry.
     */
    public static class Transition {

        public final CssProperty transitionProperty;
        public final TransitionTiming transitionTiming;

        public Transition(CssProperty property, TransitionTiming timing) {
            this.transitionProperty = property;
            this.transitionTiming = timing;
        }
    }

    /**
     * The constructors without a length read the static default when they run, so
     * setDefaultAnimationLength affects only objects built afterwards.
     */
    public static class TransitionTiming {

        public static final String EASE = "ease";
        public static final String LINEAR = "linear";
        public static final String EASE_INOUT_CIRC = "cubic-bezier(0.785, 0.135, 0.150, 0.860)";
        public static final int DEFAULT_DELAY = 0;
        /**
         * Mutable default in ms; new Animation instances copy it into their length field, and
         * animateJS uses it as its run length.
         */
        private static int DEFAULT_ANIMATION_LENGTH = 500;
        public static final String DEFAULT_TIMING_FUNCTION = EASE_INOUT_CIRC;

        public final int delay;
        public final int length;
        public final String timingFunction;

        public TransitionTiming() {
            this(getDefaultAnimationLength(), DEFAULT_TIMING_FUNCTION, DEFAULT_DELAY);
        }

        /**
         * A single int is the delay, not the length; the two-int form takes the length first.
         */
        public TransitionTiming(int delay) {
            this(getDefaultAnimationLength(), DEFAULT_TIMING_FUNCTION, delay);
        }

        public TransitionTiming(int length, int delay) {
            this(length, DEFAULT_TIMING_FUNCTION, delay);
        }

        /**
         * Constructor with specified transition properties.
         *
         * @param length The length of the transition (in ms, i.e. 1s = 1000).
         *
         * @param timingFunction The timing function of the animation between
         * its start and end states
         *
         * @param delay The delay, in ms, before beginning the transition (i.e.
         * 1s = 1000).
         */
        public TransitionTiming(int length, String timingFunction, int delay) {
            this.delay = delay;
            this.length = length;
            this.timingFunction = timingFunction;
        }

        public static int getDefaultAnimationLength() {
            return DEFAULT_ANIMATION_LENGTH;
        }

        public static void setDefaultAnimationLength(int _DEFAULT_ANIMATION_LENGTH) {
            DEFAULT_ANIMATION_LENGTH = _DEFAULT_ANIMATION_LENGTH;
        }
    }

    /**
     * Each constant's name is the first word of a transition entry and is what
     * addTransitionProperty matches when replacing entries.
     */
    public static enum CssProperty {

        WIDTH("width"),
        HEIGHT("height"),
        FONTSIZE("font-size"),
        BACKGROUND("background"),
        FILTER("filter"),
        MARGIN("margin"),
        WEBKITFILTER("-webkit-filter"),
        TOP("top"),
        RIGHT("right"),
        LEFT("left"),
        MAXWIDTH("max-width"),
        MAXHEIGHT("max-height"),
        OPACITY("opacity"),
        MINWIDTH("min-width"),
        BORDER("border");

        private String prop;

        private CssProperty(String prop) {
            this.prop = prop;
        }

        public String getPropertyName() {
            return this.prop;
        }
    }

    private Map<Element, List<Animation>> inProgress = new HashMap<>();

    public Animator() {
    }

    /**
     * Simple API for registering CSS3 transitions on the widget's element.
     */
    public static void addTransitionProperty(Widget widget, List<Transition> transitions) {
        addTransitionProperty(widget.getElement(), transitions);
    }

    /**
     * Simple API for registering a CSS3 transition on the specified element.
     * This function will automatically ADD the properties that should be 
     * transitioned and overwrite existing ones within that same property.
     */
    public static void addTransitionProperty(Element elem, List<Transition> transitions) {
        // Splitting on "s," cuts after the seconds suffix of each entry's last time, removing that
        // s from every entry but the last. Example: "opacity 0.3s linear 0s, top 1s ease 0s" gives
        // "opacity 0.3s linear 0" and " top 1s ease 0s". An empty transition gives one empty
        // string, which is skipped below.
        String[] elemTransitionCurrent = elem.getStyle().getProperty("transition").split("s,");
        String animateProperties = "";
        for (Transition transition : transitions) {
            for (int i = 0; i < elemTransitionCurrent.length; i++) {
                // Blanks an existing entry whose first word is this property so the new timing
                // replaces it instead of being listed twice.
                if (elemTransitionCurrent[i].trim().split(" ")[0].equals(transition.transitionProperty.getPropertyName())) {
                    elemTransitionCurrent[i] = "";
                }
            }
            // Times go from ms to seconds as floats: length 500 and delay 0 give "width 0.5s
            // <function> 0.0s,".
            animateProperties += transition.transitionProperty.getPropertyName()
                    + " " + (transition.transitionTiming.length / 1000f)
                    + "s " + transition.transitionTiming.timingFunction
                    + " " + (transition.transitionTiming.delay / 1000f)
                    + "s,";
        }
        for (int i = 0; i < elemTransitionCurrent.length; i++) {
            if (!elemTransitionCurrent[i].isEmpty()) {
                // Puts back the s the split removed; the last entry kept its own.
                if (!elemTransitionCurrent[i].endsWith("s")) {
                    elemTransitionCurrent[i] += "s";
                }
                animateProperties += elemTransitionCurrent[i] + ",";
            }
        }

        // Drops the trailing comma, leaving new entries before kept ones. With no transitions and
        // no kept entries the string is empty and substring(0, -1) throws, so one of them must be
        // present.
        elem.getStyle().setProperty("transition", animateProperties.substring(0, animateProperties.length() - 1));
    }

    public static void animate(Widget widget, List<Animation> animations) {
        animate(widget.getElement(), animations, null);
    }

    public static void animate(Widget widget, List<Animation> animations, AnimationCallback callback) {
        animate(widget.getElement(), animations, callback);
    }

    public static void animate(Element elem, final List<Animation> animations) {
        animate(elem, animations, null);
    }

    public static void animate(Element elem, final List<Animation> animations, AnimationCallback callback) {
        if (CSS_TRANSITION_SUPPORT) {
            animateCSS(elem, animations, callback);
        } else {
            animateJS(elem, animations, callback);
        }
    }

    /**
     * Forces a redraw of the specified element. This accesses the
     * getOffsetHeight() property of the element object, which triggers an
     * internal reflow of the DOM hierarchy.
     *
     * @param elem The element to be redrawn.
     */
    public static void requestElementRedraw(Element elem) {
        elem.getOffsetHeight();
    }

    /**
     * Set animation length in ms.
     *
     * @param _DEFAULT_ANIMATION_LENGTH Length used when no length is passed to a constructor.
     */
    public static void setDefaultAnimationLength(int _DEFAULT_ANIMATION_LENGTH) {
        TransitionTiming.setDefaultAnimationLength(_DEFAULT_ANIMATION_LENGTH);
    }

    /**
     * Checks the standard and vendor-prefixed transition keys on the body's style, so the document
     * body must exist when the class is initialised.
     */
    public native static boolean supportsTransitions() /*-{
     return (
     'WebkitTransition' in $doc.body.style
     || 'MozTransition' in $doc.body.style
     || 'OTransition' in $doc.body.style
     || 'transition' in $doc.body.style
     );
     }-*/;

    public static final boolean CSS_TRANSITION_SUPPORT = supportsTransitions();

    /**
     * This version animates using CSS3 transitions, and thus is much smoother
     * if available.
     */
    public static void animateCSS(Element elem, final List<Animation> animations, AnimationCallback callback) {
        // A null callback is replaced by an empty one, so property tracking and watchdogs below
        // always have an object.
        if (callback == null) {
            callback = new AnimationCallback() {
                @Override
                public void onBeforeAnimation() {
                }

                @Override
                public void onAnimationCompleted() {
                }
            };
        }
        String[] elemTransitionCurrent = elem.getStyle().getProperty("transition").split("s,");
        String animateProperties = "";

        callback.onBeforeAnimation();

        for (Animation anim : animations) {
            // A null start is read from the element, so constructors that omit it animate from the
            // current state; a fit animation's end becomes getFitValue, such as a scroll height.
            if (anim.getStartValue() == null) {
                anim.setStartValue(anim.getCurrentValue(elem));
            }
            if (anim.isFit()) {
                anim.setEndValue(anim.getFitValue(elem));
            }
            // The start value is written before the new transition list is set, and
            // requestElementRedraw below makes the browser apply it as the starting point.
            anim.setValue(elem, anim.getStartValue());
            for (int i = 0; i < elemTransitionCurrent.length; i++) {
                if (elemTransitionCurrent[i].trim().split(" ")[0].equals(anim.getPropertyName())) {
                    elemTransitionCurrent[i] = "";
                }
            }
            // The delay is always 0s here and the length comes from each Animation, unlike
            // addTransitionProperty, which uses TransitionTiming.
            animateProperties += anim.getPropertyName()
                    + " " + (anim.getLength() / 1000f)
                    + "s " + anim.getTiming()
                    + " " + 0
                    + "s,";
            // The callback reports completion only after every registered name is marked done; two
            // animations with the same name share one entry.
            callback.addProperty(anim.getPropertyName());
        }
        for (int i = 0; i < elemTransitionCurrent.length; i++) {
            if (!elemTransitionCurrent[i].isEmpty()) {
                if (!elemTransitionCurrent[i].endsWith("s")) {
                    elemTransitionCurrent[i] += "s";
                }
                animateProperties += elemTransitionCurrent[i] + ",";
            }
        }

        // Without this reflow the browser may apply the start and end values together and skip the
        // transition.
        requestElementRedraw(elem);

        // The end listener is attached before the transition and end values are set, so no end
        // event is missed.
        TransitionCompletedHandler tch = new TransitionCompletedHandler(callback, elem);
        registerTransitionEndHandler(elem, tch);
        elem.getStyle().setProperty("transition", animateProperties.substring(0, animateProperties.length() - 1));

        for (Animation anim : animations) {
            anim.setValue(elem, anim.getEndValue());
            String propertyName = anim.getPropertyName();

            AnimationCallback callbackInstance = tch.getAnimationCallbackInstance();

            // The callback creates one watchdog per property name and reuses it if the same
            // callback runs again. It fires 200 ms after the expected end (a 500 ms length gives
            // 700 ms) and completes the property only if no transition end has done so.
            Timer t = callbackInstance.getWatchdog(propertyName);
            t.schedule(anim.getLength() + 200);
        }
    }

    /**
     * This version animates using a more naive Javascript approach, setting
     * properties on a timer. This is much less optimal than the CSS transitions
     * approach, but still works.
     */
    public static void animateJS(Element elem, final List<Animation> animations, AnimationCallback callback) {

        // diff is end minus the value measured right after the start is written, so a frame shows
        // start + progress * diff: start 0px, end 120px gives diff 120 and 60px at progress 0.5. A
        // non-fit animation needs an end value here.
        for (Animation anim : animations) {
            if (anim.getStartValue() == null) {
                anim.setStartValue(anim.getCurrentValue(elem));
            }
            if (anim.isFit()) {
                anim.setEndValue(anim.getFitValue(elem));
            }
            anim.setValue(elem, anim.getStartValue());
            anim.setDiff(anim.getEndValue().getValue() - anim.getCurrentValue(elem).getValue());
        }

        final AnimationCallback finalCallback = callback;

        if (finalCallback != null) {
            finalCallback.onBeforeAnimation();
        }

        FailSafeAnimation fsAnim = new FailSafeAnimation() {
            @Override
            protected void onUpdate(double progress) {

                for (Animation anim : animations) {
                    // Frames carry the start value's unit; the end value's unit is not used.
                    anim.setValue(elem, new UnitValue(anim.getStartValue().getValue() + (progress * anim.getDiff()), anim.getStartValue().getUnit()));
                }
            }

            @Override
            protected void onComplete() {
                // Fit animations clear their inline value, leaving the element at its default
                // size; the others are set to the exact end value.
                for (Animation anim : animations) {
                    if (anim.isFit()) {
                        anim.clearToDefault(elem);
                    } else {
                        anim.setValue(elem, anim.getEndValue());
                    }
                }
                // FailSafeAnimation's backup timer calls onComplete after three times the run
                // length; cancelling it stops onComplete from running twice.
                cancelWatchdog();
                if (finalCallback != null) {
                    finalCallback.onAnimationCompleted();
                }
            }

        };
        // The run always lasts the static default, e.g. 500 ms with a 1500 ms watchdog, whatever
        // each Animation's length.
        fsAnim.run(TransitionTiming.getDefaultAnimationLength());
    }

    /**
     * Keeps the $entry-wrapped function on the handler so removeEventListener can later be given
     * the same function object.
     */
    public static native void registerTransitionEndHandler(Element elem, TransitionCompletedHandler handler) /*-{
     handler.onTransitionCompleted = $entry(handler.@com.calretro.pacs.modules.gwt.animator.client.TransitionCompletedHandler::onTransitionCompleted(Ljava/lang/String;));
     elem.addEventListener( 'webkitTransitionEnd', handler.onTransitionCompleted, false );
     elem.addEventListener( 'transitionend', handler.onTransitionCompleted, false );
     }-*/;

    /**
     * Relies on the function stored by registerTransitionEndHandler, so it must follow that call
     * on the same handler.
     */
    public static native void unRegisterTransitionEndHandler(Element elem, TransitionCompletedHandler handler) /*-{
     elem.removeEventListener( 'webkitTransitionEnd', handler.onTransitionCompleted, false );
     elem.removeEventListener( 'transitionend', handler.onTransitionCompleted, false );
     handler.onTransitionCompleted = null;
     }-*/;

    public static void animateOpacity(Element elem, double startOpacity, double targetOpacity, AnimationCallback callback) {
        List<Animation> animations = new ArrayList<>();
        animations.add(new OpacityAnimation(startOpacity, targetOpacity));
        animate(elem, animations, callback);
    }

    public static void animateOpacity(Widget widget, double startOpacity, double targetOpacity, AnimationCallback callback) {
        animateOpacity(widget.getElement(), startOpacity, targetOpacity, callback);
    }

    public static void animateOpacity(Widget widget, double targetOpacity, AnimationCallback callback) {
        animateOpacity(widget.getElement(), targetOpacity, callback);
    }

    public static void animateOpacity(Element elem, double targetOpacity, AnimationCallback callback) {
        List<Animation> animations = new ArrayList<>();
        // Only the end is given; the start comes from the computed opacity.
        animations.add(new OpacityAnimation(targetOpacity));
        animate(elem, animations, callback);
    }

    public static void animateHeight(Element elem, int targetHeight, boolean autoFit, AnimationCallback callback) {
        List<Animation> animations = new ArrayList<>();
        // The start is left null and read from offsetHeight; with autoFit the target is replaced
        // by the scroll height.
        animations.add(new HeightAnimation(null, new UnitValue(targetHeight, Style.Unit.PX), autoFit));
        animate(elem, animations, callback);
    }

    public static void animateHeight(Widget widget, int targetHeight, boolean autoFit, AnimationCallback callback) {
        animateHeight(widget.getElement(), targetHeight, autoFit, callback);
    }

    public static void rollUpFadeOut(Element elem, AnimationCallback callback) {
        List<Animation> animations = new ArrayList<>();
        animations.add(new HeightAnimation(null, new UnitValue(0.0, Style.Unit.PX), false));
        animations.add(new OpacityAnimation(1.0d, 0.0d));
        animate(elem, animations, callback);
    }

    public static void rollUpFadeOut(Widget widget, AnimationCallback callback) {
        rollUpFadeOut(widget.getElement(), callback);
    }

    public static void rollDownFadeIn(Element elem, AnimationCallback callback) {
        List<Animation> animations = new ArrayList<>();
        // Because fit is true, the 1px end becomes the scroll height, so the element grows to its
        // content while fading in; on the JS path its inline height is cleared at the end.
        animations.add(new HeightAnimation(null, new UnitValue(1.0, Style.Unit.PX), true));
        animations.add(new OpacityAnimation(0.0d, 1.0d));
        animate(elem, animations, callback);
    }

    public static void rollDownFadeIn(Widget widget, AnimationCallback callback) {
        rollDownFadeIn(widget.getElement(), callback);
    }

    public static void rollRightFadeIn(Element elem, AnimationCallback callback) {
        List<Animation> animations = new ArrayList<>();
        // Same as rollDownFadeIn for width: fit replaces 1px with the scroll width.
        animations.add(new WidthAnimation(null, new UnitValue(1.0, Style.Unit.PX), true));
        animations.add(new OpacityAnimation(0.0d, 1.0d));
        animate(elem, animations, callback);
    }

    public static void rollRightFadeIn(Widget widget, AnimationCallback callback) {
        rollRightFadeIn(widget.getElement(), callback);
    }

    public static void rollLeftFadeOut(Element elem, AnimationCallback callback) {
        List<Animation> animations = new ArrayList<>();
        animations.add(new WidthAnimation(null, new UnitValue(0.0, Style.Unit.PX), false));
        animations.add(new OpacityAnimation(1.0d, 0.0d));
        animate(elem, animations, callback);
    }

    public static void rollLeftFadeOut(Widget widget, AnimationCallback callback) {
        rollLeftFadeOut(widget.getElement(), callback);
    }
}
