package com.calretro.pacs.evo.client.list.gui;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.list.gui.viewer.WebViewer;
import com.calretro.pacs.modules.gwt.animator.client.Animation;
import com.calretro.pacs.modules.gwt.animator.client.AnimationCallback;
import com.calretro.pacs.modules.gwt.animator.client.Animator;
import com.calretro.pacs.modules.gwt.animator.client.HeightAnimation;
import com.calretro.pacs.modules.gwt.animator.client.OpacityAnimation;
import com.calretro.pacs.modules.gwt.animator.client.UnitValue;
import com.calretro.pacs.modules.gwt.animator.client.WidthAnimation;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.techview.ObjectData;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.google.gwt.dom.client.Node;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.AttachEvent;
import com.google.gwt.http.client.URL;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Label;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class FrameUIImg.
 */
public class FrameUIImg extends FrameUIBase {
	private ImageButton open;
	private ImageButton info;

	private ImageLoadedHandler imageLoadedHandler;

	private ObjectData.Frame frameData;
	
	/** The size. */
	private Integer size;
	
	/** The label. */
	private Label label;
	
	/** The src. */
	private String imgSrc;
	
	/**
	 * Instantiates a new frame ui img.
	 *
	 * @param app the app
	 * @param syui the syui
	 * @param frame the frame
	 */
	public FrameUIImg(App app, final String syui, final ObjectData.Frame frame) {
		this(app, syui, frame, null);
	}
	
	/**
	 * Instantiates a new frame ui img.
	 *
	 * @param app the app
	 * @param syui the syui
	 * @param frame the frame
	 * @param ilh the ilh
	 */
	public FrameUIImg(final App app, final String syui, final ObjectData.Frame frame, final ImageLoadedHandler ilh) {
		super();
		
		// Thumb size setting is read as "<width>x<height>", e.g. "128x128" gives 128. With no 'x',
		// substring throws StringIndexOutOfBoundsException, which is not caught.
		final String initialThumbSize = App.getInstance().getSettings().getQvThumbSize();
		try {
			size = Integer.valueOf(initialThumbSize.substring(0, initialThumbSize.indexOf('x')));
		} catch (NumberFormatException nfe) {
			size = 64;
		}
		frameData = frame;
		imageLoadedHandler = ilh;

		imgSrc = Window.Location.getProtocol() + "//" + Window.Location.getHost() + "/cases/" + frame.getSrc();
		
		// The plain image is dropped; createCanvas draws the thumbnail into the base element
		// instead.
		base.remove(image);
		// Replaces the last three characters of the source path with "ei4" and adds the encoded
		// origin as ReferrerHost. E.g. "x.jpg" becomes "x.ei4&ReferrerHost=...".
		imgSrc = imgSrc.substring(0, imgSrc.length() - 3) + "ei4&ReferrerHost=" + URL.encode(Window.Location.getProtocol() + "//" + Window.Location.getHost());

		createCanvas(this, base.getElement(), size, imgSrc, ilh, 0);

		info = new ImageButton(ImageButtonType.INFO, Messages.INSTANCE.GENERIC_INFO(), new ClickHandler() {
			public void onClick(ClickEvent event) {
				closeActionPopup();
				Window.open(Window.Location.getProtocol() + "//" + Window.Location.getHost() + "/cases/qvwin.jsp?cStudy=" + syui + "&cFile=" + frame.getFName() + "&cI=" + frame.getFrameNo() + "&cX=" + frame.getCols() + "&cY=" + frame.getRows(), "Object information", null);
			}
		});

		getButtonContainer().insert(info,0);

		// The view button is added only for sessions with the Open right; it is inserted at 0, so
		// it comes before Info.
		if(app.getSession().getRights().hasRight(PacsRight.Open)) {
			open = new ImageButton(ImageButtonType.QUICKVIEW, Messages.INSTANCE.BUTTON_VIEW(), new ClickHandler() {
				public void onClick(ClickEvent event) {
					closeActionPopup();
					WebViewer wv = new WebViewer(app);
					wv.initViewer();
					wv.openKeyImage(app, syui, frame.getFName(), frame.getFrameNo());
				}
			});

			getButtonContainer().insert(open,0);
		}
		
		label = new Label();
		label.setStyleName("FrameNo");
		base.add(label);
	}
	
	/**
	 * Sets the pos no.
	 *
	 * @param pos the new pos no
	 */
	public void setPosNo(final int pos) {
		// pos is zero based; the label shows pos + 1.
		label.setText(String.valueOf(pos + 1));
	}
	
	/**
	 * Gets the frame data.
	 *
	 * @return the frame data
	 */
	public ObjectData.Frame getFrameData() {
		return frameData;
	}
	
	/**
	 * Sets the frame size.
	 *
	 * @param size the new frame size
	 */
	public void setFrameSize(final int size) {
		// Integer compared with int unboxes this.size. size is set in the constructor, so the null
		// branch below runs only if it is cleared elsewhere.
		if(this.size == size) {
			return;
		}

		final List<Animation> animations = new ArrayList<Animation>();

		int fromSize = 0;
		if(this.size != null) {
			fromSize = this.size;
		} else {
			// Fades in only when there was no previous size, starting from 0.
			animations.add(new OpacityAnimation(0.0, 1.0));
		}
		animations.add(new WidthAnimation(new UnitValue(fromSize, Style.Unit.PX), new UnitValue(size, Style.Unit.PX), false));
		animations.add(new HeightAnimation(new UnitValue(fromSize, Style.Unit.PX), new UnitValue(size, Style.Unit.PX), false));

		if(isAttached()) {
			animateFrame(animations, size);
		} else {
			// Animation is deferred until attach. The handler is never removed, so it also runs on
			// detach and every later attach.
			addAttachHandler(new AttachEvent.Handler() {
				public void onAttachOrDetach(AttachEvent event) {
					animateFrame(animations, size);
				}
			});
		}
	}
	
	/**
	 * Animate frame.
	 *
	 * @param animations the animations
	 * @param size the size
	 */
	private void animateFrame(final List<Animation> animations, final int size) {
		Animator.animate(this, animations, new AnimationCallback() {
			public void onBeforeAnimation() {
			}

			public void onAnimationCompleted() {
				// Clears the inline height left by the animation, then redraws the canvas at the
				// new size once the size field is updated.
				setHeight("");
				FrameUIImg.this.size = size;
				createCanvas(FrameUIImg.this, base.getElement(), size, imgSrc, imageLoadedHandler, 0);
			}
		});
	}
	
	/* (non-Javadoc)
	 * @see com.calretro.pacs.evo.client.list.gui.FrameUIBase#removeFromParent()
	 */
	public void removeFromParent() {
		// Detached widgets are removed at once, because the animation would not play.
		if(isAttached()) {
			Animator.rollLeftFadeOut(this, new AnimationCallback() {
				public void onBeforeAnimation() {
				}
				public void onAnimationCompleted() {
					FrameUIImg.super.removeFromParent();
				}
			});
		} else {
			super.removeFromParent();
		}
	}
	
	/**
	 * Creates the canvas.
	 *
	 * @param self the self
	 * @param e the e
	 * @param size the size
	 * @param src the src
	 * @param ilh the ilh
	 * @param delay the delay
	 */
	public static native void createCanvas(FrameUIImg self, final Node e, final int size, final String src, final ImageLoadedHandler ilh, final int delay) /*-{
																																							var volume = $wnd.tk.eRad.Tools.NrrdImage.getInstance();
																																							var env = this;
																																							if(!env.retries) {
																																								env.retries = {};
																																							}
																																							if(!env.retries[src]) {
																																								env.retries[src] = 0;
																																							}
																																							$wnd.setTimeout(function() {
																																								if(volume.preloadImage(e, src, size, size, function(err, result) {
																																									if(ilh != null) {
																																										ilh.@com.calretro.pacs.evo.client.list.gui.ImageLoadedHandler::onImageLoaded(Lcom/calretro/pacs/evo/client/list/gui/FrameUIImg;)(self);
																																									}
																																								}) == 2) {
																																									++env.retries[src];
																																									if(env.retries[src] < 50) {
																																										$wnd.setTimeout(
																																											function() { @com.calretro.pacs.evo.client.list.gui.FrameUIImg::createCanvas(Lcom/calretro/pacs/evo/client/list/gui/FrameUIImg;Lcom/google/gwt/dom/client/Node;ILjava/lang/String;Lcom/calretro/pacs/evo/client/list/gui/ImageLoadedHandler;I)(self, e, size, src, ilh, delay * 2 + 1) }
																																											, delay * 2 + 1);
																																									} else {
																																										$wnd.console.log('Gave up on loading: ' + src);
																																									}
																																								} else {
																																									env.retries[src] = 0;
																																								}
																																							}, delay);
																																					}-*/;

		/**
		 * clears ImageLoadedHandler
		 */
		public void clearImageLoadedHandler(){
			this.imageLoadedHandler = null;
		}
		
		/**
		 * sets ImageLoadedHandler
		 * @param imageLoadedHandler the image loaded handler
		 */
		public void setImageLoadedHandler(ImageLoadedHandler imageLoadedHandler){
			this.imageLoadedHandler = imageLoadedHandler;
		}
		
}
