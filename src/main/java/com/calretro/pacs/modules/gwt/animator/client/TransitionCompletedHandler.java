package com.calretro.pacs.modules.gwt.animator.client;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.dom.client.Element;
import com.google.gwt.event.shared.EventHandler;

/**
 * Storage class for transition completion handler and callback information as well as interface to calling code.
 * <p>
 * Class is fed the container for a shared callback instance between all related handlers as well as
 * the element to which these handlers are registered.
 * <p>
 * A related JavaScriptObject callback instance is also stored within this class.
 */
public class TransitionCompletedHandler implements EventHandler
{
    private JavaScriptObject callbackInstance;
    private AnimationCallback animCallback;
    private Element elem;

    /**
     * CTOR.
     * Contains the shared callback which this handler will use to record its completion.
     * @param animCallback Transition callback object.  Must not be null.
     * Responsible for cancelling watchdogs and recording transition completions.
     * @param elem Element to which this handler is registered
     */
    public TransitionCompletedHandler(AnimationCallback animCallback, Element elem)
    {
        this.animCallback = animCallback;
        // Registers this handler with the shared callback before the element is stored, so the
        // callback can reach it from now on.
        this.animCallback.setTransitionCompletedHandler(this);
        this.elem = elem;
    }

    /**
     * Invoked when a transition completes.  Callback instance will record itself as a completed
     * transition.  If all related transitions for this element have completed, there
     * is some clean up done.
     */
    public void onTransitionCompleted(String type)
    {
        // Cancel watch dog.  Transition finished.
        animCallback.getWatchdog(type).cancel();
        animCallback.setCompleted(type);
        // If all transitions recorded by the callback have completed, unregister this handler.
        if (animCallback.isAllCompleted())
        {
            // Unregisters only once every recorded transition has completed, so the element keeps
            // its listener while any transition is still running.
            Animator.unRegisterTransitionEndHandler(elem, this);

            // Clear 'transition' property from styles.  All animations have completed.
            elem.getStyle().setProperty("transition", "");
        }
        
    }
    
    /** Saves js callback instance for later pick up.
     * 
     * @param cb
     */
    public void storeJSCallbackInstance(JavaScriptObject cb)
    {
    	// Kept so the same JavaScript function can be found again later, for example to remove the
    	// listener it was registered as.
    	this.callbackInstance = cb;
    }
    
    /** Returns the stored js callback instance.
     */
    public JavaScriptObject getJSCallbackInstance()
    {
    	return this.callbackInstance;
    }
    
    public AnimationCallback getAnimationCallbackInstance()
    {
    	return animCallback;
    }

}
