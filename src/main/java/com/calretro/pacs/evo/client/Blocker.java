/*
 * Shows and hides a single full-page loading overlay with a CSS opacity fade. show makes the
 * wrapper visible and fades it in; hide fades it out and then polls with a timer until the opacity
 * reads 0, at which point it removes the wrapper from layout with display none.
 */
package com.calretro.pacs.evo.client;

import com.calretro.pacs.modules.gwt.animator.client.Animator;
import com.calretro.pacs.modules.gwt.nyui.client.builder.Builder;
import com.google.gwt.dom.client.Style;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;

import java.util.Arrays;

public class Blocker extends Composite{
	
	/**
	 * Outer element whose opacity and display both show and hide change.
	 */
	private final FlowPanel wrapper;

	/**
	 * Runs 400 ms after hide and checks whether the fade has finished.
	 */
	private final Timer timer;
	
	/**
	 * Created lazily by getInstance, which makes it the one overlay shared by all callers.
	 */
	private static Blocker INSTANCE;
	
	
	protected Blocker(){
		initWidget(
				wrapper = Builder.FlowPanel()
				.styleName("LoadingViewWrapper")
				.add(
						Builder.FlowPanel()
						.styleName("LoadingView")
						.build()
						)
				.build()
				); 
		
		// Animates opacity over 350 ms with no delay, which is shorter than the 400 ms timer, so
		// the fade has normally finished before the first check.
		Animator.addTransitionProperty(wrapper, Arrays.asList( new Animator.Transition ( Animator.CssProperty.OPACITY , new Animator.TransitionTiming(350, 0 ))	)) ;
		

	
		// waits until the fade-out has finished before taking the wrapper out of the layout
		timer = new Timer(){

			@Override
			public void run() {
			 
				// getOpacity returns a string, and setOpacity(0) in hide writes "0", which is why
				// the check compares text.
				if(wrapper.getElement().getStyle().getOpacity().equals("0") ){
					wrapper.getElement().getStyle().setDisplay(Style.Display.NONE);
					// Reading the offset width forces the browser to lay out the element again so
					// that the display change takes effect at once.
					wrapper.getOffsetWidth(); 
				}
				else
				{
					// If show raised the opacity again before this ran, the check fails and the
					// timer keeps polling every 400 ms until a later hide sets it back to 0.
					timer.schedule(400);
				}
				
			}};

	}
	
	
	public static Blocker getInstance()
	{
		if(INSTANCE==null)
		{
			INSTANCE = new Blocker();
		}
		
		return INSTANCE;
	}
	
	

	
	
	public void hide(){
		
		wrapper.getElement().getStyle().setOpacity(0);
		// Starts the 400 ms wait for the 350 ms fade before display none is applied.
		timer.schedule(400); 
		
	}
	
	
	
	
	
	public void show() {
		wrapper.getElement().getStyle().setDisplay(Style.Display.BLOCK);
		// Forces a layout between display block and the opacity change; without it the browser can
		// apply both in one step and skip the fade-in.
		wrapper.getOffsetWidth();
		wrapper.getElement().getStyle().setOpacity(1);
		
	} 

}
