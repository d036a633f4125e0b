/*
 * An attachment tile whose image is loaded from the frame's src path on the current host. An info
 * button, placed before Delete and Close, closes the popup and opens that same URL in a new
 * window. setFrameSize animates the image to a new pixel size, deferring the animation until the
 * tile is attached. removeFromParent slides and fades the image out before detaching the tile.
 */
package com.calretro.pacs.evo.client.list.gui;

import com.calretro.pacs.evo.client.App;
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
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.AttachEvent;
import com.google.gwt.user.client.Window;

import java.util.ArrayList;
import java.util.List;

public class FrameUIOrderAttachment extends FrameUIBase {
    private ImageButton info;
    private ObjectData.Frame frameData;
    /** The size. */
    private Integer size;
    

    public FrameUIOrderAttachment(App app, final String syui, final ObjectData.Frame frame) {
        super();
        frameData = frame;

        image.setUrl(Window.Location.getProtocol() + "//" + Window.Location.getHost() + frame.getSrc());
        
        info = new ImageButton(ImageButtonType.INFO, Messages.INSTANCE.GENERIC_INFO(), new ClickHandler() {
            public void onClick(ClickEvent event) {
                closeActionPopup();
                Window.open(Window.Location.getProtocol() + "//" + Window.Location.getHost() + frame.getSrc(), "Attachment information", null);
            }
        });
        
        getButtonContainer().insert(info,0);
        
    }
    
    
    
    public ObjectData.Frame getFrameData() {
        return frameData;
    }
    
    /**
     * Sets the frame size.
     *
     * @param size the new frame size
     */
    public void setFrameSize(final int size) {
        
        // There is no check against the current size, so calling this with the same size still
        // runs an animation.
        final List<Animation> animations = new ArrayList<Animation>();
        
        // First call example: setFrameSize(128) fades opacity from 0 to 1 and grows from 0 to
        // 128px. A later setFrameSize(64) goes from 128 to 64 without the fade.
        int fromSize = 0;
        if(this.size != null) {
            fromSize = this.size;
        } else {
            animations.add(new OpacityAnimation(0.0, 1.0));
        }
        // Only one dimension is animated: height for portrait frames, width otherwise.
        if(frameData.isPortrait())
            animations.add(new HeightAnimation(new UnitValue(fromSize, Style.Unit.PX), new UnitValue(size, Style.Unit.PX), false));
        else
            animations.add(new WidthAnimation(new UnitValue(fromSize, Style.Unit.PX), new UnitValue(size, Style.Unit.PX), false));
        
        if(isAttached()) {
            animateFrame(animations, size);
        } else {
            // The handler runs on both attach and detach and is not removed, so every later attach
            // or detach replays these same animations.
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
        // Animates the image widget rather than the whole tile.
        Animator.animate(image, animations, new AnimationCallback() {
            public void onBeforeAnimation() {
                
                
            }
            
            public void onAnimationCompleted() {
                
                // size is updated only on completion, so a call made during an animation starts
                // from the previous completed size.
                FrameUIOrderAttachment.this.size = size;
                
                
            }
        });
        
    }
    
    /* (non-Javadoc)
     * @see com.calretro.pacs.evo.client.list.gui.FrameUIBase#removeFromParent()
     */
    public void removeFromParent() {
        if(isAttached()) {
            // The tile is detached only after the image's roll-left fade-out finishes; an
            // unattached tile is removed at once, below.
            Animator.rollLeftFadeOut(image, new AnimationCallback() {
                public void onBeforeAnimation() {
                    
                }
                public void onAnimationCompleted() {
                    FrameUIOrderAttachment.super.removeFromParent();
                }
            });
        } else {
            super.removeFromParent();
        }
    }
    
}
