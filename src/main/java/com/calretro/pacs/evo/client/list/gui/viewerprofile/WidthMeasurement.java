/*
 * Measures the pixel width of text drawn in bold 13px Open Sans, with fallback fonts, using one
 * shared canvas 2D context. The font is set once in the static initializer, so every call to
 * measure uses it.
 */
package com.calretro.pacs.evo.client.list.gui.viewerprofile;

import com.google.gwt.canvas.client.Canvas;
import com.google.gwt.canvas.dom.client.Context2d;
import com.google.gwt.canvas.dom.client.TextMetrics;

public class WidthMeasurement {

    static private Canvas canvas = Canvas.createIfSupported();
    static private Context2d context = canvas.getContext2d();

    static {
        // font used when measuring text widths
        String font = "bold 13px Open Sans, Arial Unicode MS, Arial, Helvetica, sans-serif";
        context.setFont(font);
    }

    static public double measure(String text) {
        TextMetrics metrics = context.measureText(text);
        return metrics.getWidth();
    }
}
