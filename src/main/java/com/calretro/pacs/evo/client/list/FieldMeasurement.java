/*
 * Sizes every element of each given CSS class to the widest text among them. The text is measured
 * on a shared off-screen canvas whose font is set once in the static initializer. doSizing walks
 * the class names, doTheHarlemShake measures one class, and doTheRealSizing writes the result as
 * both min and max width.
 */
package com.calretro.pacs.evo.client.list;

import com.google.gwt.canvas.client.Canvas;
import com.google.gwt.canvas.dom.client.Context2d;
import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.Element;

import java.util.List;

public class FieldMeasurement {
    private static Canvas canvas = Canvas.createIfSupported();
    private static Context2d context = canvas.getContext2d();

    static {
        // Measurements use this font, not the elements' computed style.
        context.setFont("small Open Sans, Arial Unicode MS, Arial, Helvetica, sans-serif");
    }

    public static void doSizing(final List<String> classIdList, final int unique, final boolean force) {
        for (final String classId : classIdList) {
            doTheHarlemShake(classId, unique);
        }

        // force refresh layout
        Document.get().getBody().getOffsetWidth();
    }


    private static void doTheHarlemShake(String classId, int unique) {
        // Starts at 1 so an empty class or blank text still yields 1px. Example: texts measuring
        // 42.5 and 80.25 give "80.25px".
        double max = 1;

        for (final Element e : getElementsByClassName(classId)) {
            // calculate width
            double w = context.measureText(e.getInnerText()).getWidth();
            if (w > max) {
                max = w;
            }

        }

        doTheRealSizing(classId, (max)+"px");
    }


    private static native Element[] getElementsByClassName(final String classId) /*-{
        return $doc.querySelectorAll("."+classId);
    }-*/;


    /**
     * Cells whose parent is marked expanded="1" get an 80px to 300px range instead of the measured
     * width; all others are pinned to exactly the measured size.
     */
    private static native void doTheRealSizing(String classId, String size) /*-{
        var p = $doc.querySelectorAll("."+classId);
        for (var i=0;i<p.length ; i++) {
            if(p[i].parentNode.getAttribute('expanded') != "1") {
              p[i].style.minWidth=size;
              p[i].style.maxWidth=size;
            } else {
                // expanded field - set default size
              p[i].style.minWidth="80px";
              p[i].style.maxWidth="300px";
            }
        }
    }-*/;
}
