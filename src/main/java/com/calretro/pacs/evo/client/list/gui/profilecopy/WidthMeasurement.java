/*
 * Measures the pixel width of text on a 2D canvas context that is shared and set up once with a
 * bold 13px font stack.
 */
package com.calretro.pacs.evo.client.list.gui.profilecopy;

import com.google.gwt.canvas.client.Canvas;
import com.google.gwt.canvas.dom.client.Context2d;

class WidthMeasurement {
    private static Canvas canvas;
    private static Context2d context;

    static {
        canvas = Canvas.createIfSupported();
        context = canvas.getContext2d();
        context.setFont("bold 13px Open Sans, Arial Unicode MS, Arial, Helvetica, sans-serif");
    }

    /**
     * The width depends on the font set in the static block.
     */
    static double measure(String text) {
        return context.measureText(text).getWidth();
    }
}
