/*
 * Abstract callback with a single method that receives a FrameUIImg; subclasses supply the
 * reaction.
 */
package com.calretro.pacs.evo.client.list.gui;

public abstract class ImageLoadedHandler {
    public abstract void onImageLoaded(FrameUIImg image);
}
