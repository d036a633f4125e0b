/*
 * Ellipse annotation of type 2 whose label is either a Hounsfield label taken from the image or
 * two numbers the image computes from two of the ellipse's points.
 */
package com.calretro.epvlib.annotation;

import com.calretro.epvlib.math.Vector3f;
import com.calretro.epvlib.view.ERMobileView;
import com.calretro.epvlib.view.ERWidget;

public class AnnotationEllipseLight extends AnnotationEllipse {
    public AnnotationEllipseLight(ERMobileView host, ERWidget parent){
        super(host, parent);
        this.annotationType = 2;
    }

    /**
     * Needs at least nine world points; packs points 0 and 8, converted to voxel space, as x, y, z
     * of the first and then x, y, z of the second.
     */
    private float [] getEllipseData() {
        final Vector3f c1 = m_Image.WorldSpaceToVoxelSpace(this.dataWorld.get(0));
        final Vector3f c2 = m_Image.WorldSpaceToVoxelSpace(this.dataWorld.get(8));
        return new float[]{c1.x, c1.y, c1.z, c2.x, c2.y, c2.z};
    }

    @Override
    public void makeLabel() {
        if(label == "") {
            label = m_Image.getPSgHounsfieldLabel();
        } else {
            // This placeholder stays as the label when getLightData returns null.
            label = ". . .";
            m_Image.m_bKeepUncompressed = true;
            final float [] labelFields = m_Image.getLightData(getEllipseData());
            if(labelFields != null) {
                label = roundFloat(labelFields[0], 2) + "|" + roundFloat(labelFields[1], 2);
            }
        }
    }
}
