/*
 * Bundles the task pages' stylesheet and images as a GWT ClientBundle, and INSTANCE is the
 * generated implementation used to reach them.
 */
package com.calretro.pacs.evo.client.pages.tasks.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.CssResource;
import com.google.gwt.resources.client.DataResource;
import com.google.gwt.resources.client.ImageResource;

public interface Resources extends ClientBundle
{
    public static final Resources INSTANCE = GWT.create(Resources.class);
    public static String imageDir = "images/";

    /**
     * cssCommon declares no class-name accessors, so NotStrict lets the stylesheet's classes
     * compile without them.
     */
    @CssResource.NotStrict
    @Source("style/main.css")
    public CssResource cssCommon();

    @Source(imageDir + "pixel_weave.png")
    public DataResource backgroundImage();

    @Source(imageDir + "start.gif")
    public ImageResource imgStart();

    @Source(imageDir + "running.gif")
    public ImageResource imgRunning();

    @Source(imageDir + "eradLogo44.png")
    public ImageResource eradLogo44();

    @Source(imageDir + "eradLogo44White.png")
    public ImageResource eradLogo44White();

}
