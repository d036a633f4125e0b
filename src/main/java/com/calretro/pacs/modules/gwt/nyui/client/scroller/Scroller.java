/*
 * Wraps a widget in a scrollable area in one of two modes, fixed per instance by
 * USE_LAME_ARROWS_FOR_SCROLLING. With the flag false, as set, the widget is a plain ScrollPanel,
 * and setWidget, clear, onResize and the size getters delegate to it. With the flag true, the
 * content sits in a holder and is moved by its CSS top. Wheel events step it by 50 px, and
 * hovering the arrow buttons drives a self-rescheduling timer that speeds up while hovered and
 * slows down after. Both paths share scrollPosition, contentHeight and selfHeight, and
 * updateButtonVisibility fades the arrows in or out from them.
 */
package com.calretro.pacs.modules.gwt.nyui.client.scroller;

import com.calretro.pacs.modules.gwt.animator.client.AnimationCallback;
import com.calretro.pacs.modules.gwt.animator.client.Animator;
import com.calretro.pacs.modules.gwt.debug.client.Debug;
import com.calretro.pacs.modules.gwt.nyui.client.button.Button;
import com.calretro.pacs.modules.gwt.nyui.client.resources.Resources;
import com.google.gwt.dom.client.Style.Position;
import com.google.gwt.dom.client.Style.Unit;
import com.google.gwt.event.dom.client.MouseOutEvent;
import com.google.gwt.event.dom.client.MouseOutHandler;
import com.google.gwt.event.dom.client.MouseOverEvent;
import com.google.gwt.event.dom.client.MouseOverHandler;
import com.google.gwt.event.dom.client.MouseWheelEvent;
import com.google.gwt.event.dom.client.MouseWheelHandler;
import com.google.gwt.event.logical.shared.AttachEvent;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.RequiresResize;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.Arrays;

/**
  <p>Scroller wraps a ScrollPanel and forwards setWidget, clear and resizing to it.
  
  <p>When USE_LAME_ARROWS_FOR_SCROLLING is set, it instead turns wheel actions into an
  animated scroll of the content and provides arrows at the top and bottom that scroll
  the content while hovered.
 */
public class Scroller extends Composite implements RequiresResize {

	/**
	 * Direction the content moves: UP lowers scrollPosition to reveal lower content, DOWN raises
	 * it back toward 0.
	 */
	private enum ScrollDirection {
		UP, DOWN
	}
	
	private final boolean DEBUG = false;

	private ScrollPanel sp;
	private Button downButton, upButton;
	private SimplePanel contentHolder;
	private FlowPanel base;
	private Widget content;
	/**
	 * CSS top of the content in px. 0 shows the top, and negative values mean scrolled down, kept
	 * between selfHeight - contentHeight - BUTTON_HEIGHT and 0.
	 */
	private int scrollPosition = 0;
	private ScrollDirection scrollDirection;
	/**
	 * True while an arrow is hovered. It is cleared on mouse out or when a limit is reached, which
	 * switches the timer from speeding up to slowing down.
	 */
	private boolean active;
	private float multiplier = 1;
	private int contentHeight, selfHeight;
	private final int BUTTON_HEIGHT = 32;
	private final double BUTTON_OPACITY = 0.2;
	/**
	 * Each tick moves (int)(multiplier * multiplier / SPEEDUP_CONSTANT) px, then waits
	 * (int)(INITIAL_SPEEDUP_FACTOR / multiplier) ms. At multiplier 1 that is 0 px every 40 ms, and
	 * movement only starts at multiplier 71 (71 * 71 = 5041).
	 */
	private final int INITIAL_SPEEDUP_FACTOR = 40;
	private final int SPEEDUP_CONSTANT = 5000;
	private final int SLOWDOWN_FACTOR = 120;
	private Timer scrollTimer, removeTransitionTimer, offsetTimer;
	private boolean autosize;
	/**
	 * Retry count for the layout poll in onResize, capped at 25.
	 */
	private int offsetOverflow=0;

	private boolean USE_LAME_ARROWS_FOR_SCROLLING = false;
	
	public Scroller() {

		// Only one branch runs, so sp stays null in arrow mode, and base, the buttons, the holder
		// and the timers stay null in ScrollPanel mode.
		if (! USE_LAME_ARROWS_FOR_SCROLLING) {
			initWidget(sp = new ScrollPanel());
		} else {

		Resources.INSTANCE.cssScroller().ensureInjected();

		base = new FlowPanel();
		downButton = new Button();
		upButton = new Button();
		contentHolder = new SimplePanel();
		contentHolder.addStyleName("Content");
		downButton.addStyleName("Down");
		upButton.addStyleName("Up");

		base.add(upButton);
		base.add(downButton);
		base.add(contentHolder);

		initWidget(base);

		addStyleName("Scroller");

		// Clears the transition that the wheel handler adds, so top changes later made by the
		// hover timer apply without animation.
		removeTransitionTimer = new Timer() {

			@Override
			public void run() {
				content.getElement().getStyle().clearProperty("transition");
			}
		};

		downButton.addMouseOverHandler(new MouseOverHandler() {

			@Override
			public void onMouseOver(MouseOverEvent event) {
				active = true;
				// The down arrow moves content UP. Heights are sampled fresh here because the
				// content may have changed since the last resize.
				scrollDirection = ScrollDirection.UP;
				contentHeight = content.getOffsetHeight();
				selfHeight = contentHolder.getOffsetHeight();
				// Runs the first tick at once; each tick then schedules the next.
				scrollTimer.run();
			}
		});

		downButton.addMouseOutHandler(new MouseOutHandler() {

			@Override
			public void onMouseOut(MouseOutEvent event) {
				active = false;
			}
		});

		upButton.addMouseOverHandler(new MouseOverHandler() {

			@Override
			public void onMouseOver(MouseOverEvent event) {
				active = true;
				// Mirrors the down arrow, moving content DOWN toward position 0.
				scrollDirection = ScrollDirection.DOWN;
				contentHeight = content.getOffsetHeight();
				selfHeight = contentHolder.getOffsetHeight();
				scrollTimer.run();
			}
		});

		upButton.addMouseOutHandler(new MouseOutHandler() {

			@Override
			public void onMouseOut(MouseOutEvent event) {
				active = false;
			}
		});

		contentHolder.addDomHandler(new MouseWheelHandler() {

			@Override
			public void onMouseWheel(MouseWheelEvent event) {

				// When the content fits, the event is left alone so the surrounding page still
				// receives it.
				if (selfHeight >= contentHeight)
					return;
				
				event.stopPropagation();
				event.preventDefault();

				Animator.addTransitionProperty(content, Arrays
						.asList(new Animator.Transition(
								Animator.CssProperty.TOP, new Animator.TransitionTiming())));

				// Negative deltaY means wheel up, so the position rises by 50 up to 0. Otherwise
				// it drops by 50 down to the floor; for example, selfHeight 200 and contentHeight
				// 500 give a floor of 200 - 500 - 32 = -332.
				if (event.getDeltaY() < 0) {
					scrollPosition += 50;
					if (scrollPosition > 0) {
						scrollPosition = 0;
					}
				} else {
					scrollPosition -= 50;
					if (scrollPosition < selfHeight - contentHeight
							- BUTTON_HEIGHT) {
						scrollPosition = selfHeight - contentHeight
								- BUTTON_HEIGHT;
					}
				}

				content.getElement().getStyle()
						.setTop(scrollPosition, Unit.PX);
				updateButtonVisibility();
				// Rescheduling a pending GWT Timer replaces it, so the transition is cleared 500
				// ms after the last wheel step.
				removeTransitionTimer.schedule(500);
			}
		}, MouseWheelEvent.getType());

		scrollTimer = new Timer() {

			@Override
			public void run() {

				// Ends the loop once hover has stopped and the decay has taken multiplier below 1,
				// resetting it for the next hover. While active, ticks keep running even when they
				// move 0 px.
				if (!active && multiplier < 1) {
					multiplier = 1;
					return;
				}

				int prevScrollPosition = scrollPosition;

				switch (scrollDirection) {
				case UP: {
					scrollPosition -= (int) (multiplier * (multiplier / SPEEDUP_CONSTANT)); // minus
																							// because
																							// we
																							// start
																							// at
																							// 0
					if (scrollPosition < selfHeight - contentHeight
							- BUTTON_HEIGHT) {
						// Reaching a limit clamps the position and ends the active phase, so later
						// ticks only decay.
						active = false;
						scrollPosition = selfHeight - contentHeight
								- BUTTON_HEIGHT;
					}
					break;
				}
				case DOWN: {
					scrollPosition += (int) (multiplier * (multiplier / SPEEDUP_CONSTANT));
					if (scrollPosition > 0) {
						active = false;
						scrollPosition = 0;
					}
					break;
				}
				default:
					break;
				}

				updateButtonVisibility();

				// Skips the style write on ticks that moved 0 px.
				if (scrollPosition != prevScrollPosition) {
					content.getElement().getStyle()
							.setTop(scrollPosition, Unit.PX);
				}

				// Active ticks add 1; inactive ticks multiply by 119/120. From 100 it therefore
				// takes about 550 ticks to fall below 1, with delays growing as 40 / multiplier.
				if (active) {
					multiplier += 1;
				} else {
					multiplier -= multiplier / SLOWDOWN_FACTOR;
				}

				// The delay is truncated to int, so from multiplier 41 on the next tick is
				// scheduled at 0 ms.
				scrollTimer.schedule((int) (INITIAL_SPEEDUP_FACTOR / multiplier));
			}
		};

		// Starts hidden because the content begins at position 0.
		upButton.setVisible(false);

		// On attach, sizes are measured again; on detach, the hover timer and any layout poll are
		// cancelled.
		addAttachHandler(new AttachEvent.Handler() {

			@Override
			public void onAttachOrDetach(AttachEvent event) {
				Debug.console("Scroller "+Scroller.this.hashCode()+(event.isAttached()?" attached":" detached"), DEBUG, Debug.LogLevel.LOG, true);
				if (event.isAttached()) {
					onResize();
				} else {
					scrollTimer.cancel();
					if (offsetTimer != null) {
						offsetTimer.cancel();
					}
				}
			}
		});
		
		} // else
	}

	/**
	 * Fades the down arrow out (0.2 to 0, then hides it) when the content fits or the floor is
	 * reached. It fades it in when hidden and the content overflows, clearing the inline opacity
	 * afterwards. The up arrow fades out on every call made at position 0 or above, without
	 * checking visibility first. It fades in when scrolled down, hidden, and the content is at
	 * least as tall as the holder.
	 */
	protected void updateButtonVisibility() {

		if (downButton.isVisible()
				&& (contentHeight <= selfHeight || scrollPosition <= selfHeight
						- contentHeight - BUTTON_HEIGHT)) {
			Animator.animateOpacity(downButton, BUTTON_OPACITY, 0.0,
					new AnimationCallback() {

						@Override
						public void onBeforeAnimation() {
						}

						@Override
						public void onAnimationCompleted() {
							downButton.setVisible(false);
						}
					});
		} else if (!downButton.isVisible() && contentHeight > selfHeight) {
			Animator.animateOpacity(downButton, 0.0, BUTTON_OPACITY,
					new AnimationCallback() {

						@Override
						public void onBeforeAnimation() {
							downButton.setVisible(true);
						}

						@Override
						public void onAnimationCompleted() {
							downButton.getElement().getStyle().clearOpacity();
						}
					});
		}

		if (scrollPosition >= 0) {
			Animator.animateOpacity(upButton, BUTTON_OPACITY, 0.0,
					new AnimationCallback() {

						@Override
						public void onBeforeAnimation() {
						}

						@Override
						public void onAnimationCompleted() {
							upButton.setVisible(false);
						}
					});
		} else if (!upButton.isVisible() && contentHeight >= selfHeight) {
			Animator.animateOpacity(upButton, 0.0, BUTTON_OPACITY,
					new AnimationCallback() {

						@Override
						public void onBeforeAnimation() {
							upButton.setVisible(true);
						}

						@Override
						public void onAnimationCompleted() {
							upButton.getElement().getStyle().clearOpacity();
						}
					});
		}
	}

	/**
	 * In arrow mode the widget becomes the scrolled content: relative position with top and left
	 * at 0 lets scrollPosition shift it through top.
	 */
	public void setWidget(Widget w) {
		if (! USE_LAME_ARROWS_FOR_SCROLLING) {
			sp.setWidget(w);
		} else {

		content = w;
		contentHolder.setWidget(w);
		w.getElement().getStyle().setPosition(Position.RELATIVE);
		w.getElement().getStyle().setTop(0.0, Unit.PX);
		w.getElement().getStyle().setLeft(0.0, Unit.PX);
		// Each call adds another attach handler to the given widget. On attach it measures again;
		// with autosize, the scroller takes the content's height under a 300px max-height, and
		// gets a width of 300 px if its width is 0.
		w.addAttachHandler(new AttachEvent.Handler() {
			
			@Override
			public void onAttachOrDetach(AttachEvent event) {
				if (event.isAttached()) {
					Debug.console("Attached widget to scroller", DEBUG, Debug.LogLevel.LOG, true);
					onResize();
					if (isAutosize()) {
						getElement().getStyle().setHeight(content.getOffsetHeight(), Unit.PX);
						getElement().getStyle().setProperty("maxHeight", "300px");
					}
					if (getElement().getOffsetWidth() == 0 && isAutosize()) {
						getElement().getStyle().setWidth(300, Unit.PX);
					}
				}
			}
		});
	} // else
	}

	public void clear() {
		if (! USE_LAME_ARROWS_FOR_SCROLLING) {
			sp.clear();
		} else {
			contentHolder.clear();
		}
	}

	/**
	 * In arrow mode, measures the holder's scroll height and the base's offset height. A height of
	 * 0 means layout has not happened yet, so it polls every 50 ms, at most 25 times (about 1.25
	 * s). When called while detached, it cancels any pending poll.
	 */
	@Override
	public void onResize() {

		if (! USE_LAME_ARROWS_FOR_SCROLLING) {
			sp.onResize();
		} else {
		if (isAttached()) {
			Debug.console(hashCode() + " : contentHeight: " + contentHeight
					+ " // selfHeight: " + selfHeight, DEBUG, Debug.LogLevel.LOG, true);

			contentHeight = contentHolder.getElement().getScrollHeight();
			selfHeight = base.getOffsetHeight();

			// not laid out yet: retry a limited number of times
			if (selfHeight == 0) {
				// Each call that sees a zero height builds a new timer and replaces the stored
				// one.
				offsetTimer = new Timer() {
					@Override
					public void run() {
						if (Scroller.this.isAttached()) {
							offsetOverflow++;
							contentHeight = contentHolder.getElement().getScrollHeight();
							selfHeight = base.getOffsetHeight();
							Debug.console("Trying again..." + Scroller.this.hashCode()
									+ " : contentHeight: " + contentHeight
									+ " // selfHeight: " + selfHeight, DEBUG, Debug.LogLevel.LOG, true);
							if (selfHeight > 0) {
								updateButtonVisibility();
							} else if (offsetOverflow < 25) {
								offsetTimer.schedule(50);
							} else {
								offsetOverflow = 0;
							}
						}
					}
				};
				offsetTimer.schedule(50);
			} else {
				updateButtonVisibility();
			}
		} else if (offsetTimer != null) {
			offsetOverflow = 0;
			offsetTimer.cancel();
		}
		} // else
	}

	/**
	 * Stops the hover timer and jumps to the top. It uses scrollTimer and content, so it needs
	 * arrow mode and a widget already set.
	 */
	public void reset() {
		scrollTimer.cancel();
		scrollPosition = 0;
		content.getElement().getStyle().setTop(scrollPosition, Unit.PX);
		updateButtonVisibility();
	}

	public boolean isAutosize() {
		return autosize;
	}

	public void setAutosize(boolean autosize) {
		this.autosize = autosize;
	}
	/**
	 * In arrow mode, returns 100 while no widget is set; in ScrollPanel mode it reads the panel's
	 * widget directly.
	 */
	public int getContentHeight() {
		if (! USE_LAME_ARROWS_FOR_SCROLLING) {
			return sp.getWidget().getOffsetHeight();
		} else {
			return content != null ? content.getOffsetHeight() : 100;
		}
	}
	public int getContentWidth() {
		if (! USE_LAME_ARROWS_FOR_SCROLLING) {
			return sp.getWidget().getOffsetWidth();
		} else {
			return content != null ? content.getOffsetWidth() : 100;
		}
	}
	public int getClientWidth() {
		if (! USE_LAME_ARROWS_FOR_SCROLLING) {
			return sp.getElement().getClientWidth();
		} else {
			return content != null ? content.getElement().getClientWidth() : 100;
		}
	}
	/**
	 * Reads the ScrollPanel directly, so it applies only in ScrollPanel mode.
	 */
	public int getScrollWidth() {
		return sp.getElement().getScrollWidth();
	}
	/**
	 * Like getScrollWidth, this relies on sp and so works only in ScrollPanel mode.
	 */
	public void scrollToTop() {
		sp.scrollToTop();
	}
}
