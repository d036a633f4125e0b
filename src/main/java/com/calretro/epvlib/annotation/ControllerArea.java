/*
 * An area annotation is edited and created through this controller. A press picks a mode: it
 * checks the last projected point first (action 2, which moves that point alone), then the
 * second-to-last point (action 1, which moves the whole area), then asks createCheck for an
 * outline point index (action 4). Moves apply the incremental projected delta for that mode, and
 * releasing after a point drag calls deleteCheck. During creation, a press restarts dataProj with
 * the press position, and saveMe appends two derived points before saving.
 */
package com.calretro.epvlib.annotation;

import com.calretro.epvlib.erbase.ERArray;
import com.calretro.epvlib.erbase.ERSettings;
import com.calretro.epvlib.math.Vector3f;
import com.calretro.epvlib.view.ERMobileView;

public class ControllerArea extends ControllerBase {
    /**
     * Outline point index returned by createCheck, used only while action is 4.
     */
    int point;
    public ControllerArea(ERMobileView host, AnnotationBase parent) {
        super(host, parent);
    }

    @Override
    public void MouseDown(int x, int y, int button) {
        if (parent.isNearPoint(parent.w2p(x,y), parent.dataProj.get(parent.dataProj.size()-1))) {
            action = 2;
            last_pos = new int[]{x, y};
        } else if (parent.isNearPoint(parent.w2p(x,y), parent.dataProj.get(parent.dataProj.size()-2))) {
            action = 1;
            last_pos = new int[]{x, y};
        } else {
            int ret = 0;
            ret = ((AnnotationArea)parent).createCheck(parent.w2p(x,y));
                 if (ret != -1) {
                    action = 4;
                     point = ret;
                    last_pos = new int[]{x, y};
                }
        }
    }

    @Override
    public void MouseMove(int x, int y, int button) {
        if (action == 1) {
            ((AnnotationArea)parent).move(parent.w2p(last_pos[0], last_pos[1]).sub(parent.w2p(x, y)));
            last_pos = new int[]{x, y};
        } else if (action == 2) {
            parent.moveIndex(parent.dataProj.size()-1, parent.w2p(last_pos[0], last_pos[1]).sub(parent.w2p(x, y)));
            parent.clearNearestPoint();
            last_pos = new int[]{x, y};
        } else if (action == 4){
            ((AnnotationArea)parent).moveIndex(point,parent.w2p(last_pos[0], last_pos[1]).sub(parent.w2p(x, y)));
            parent.makeLabel();
            parent.clearNearestPoint();
            last_pos = new int[]{x, y};
        } else {
            parent.isThisYours(x, y, parent.editor);
        }
    }

    @Override
    public void MouseUp(int x, int y, int button) {
        if (action == 4) {
            ((AnnotationArea) parent).deleteCheck(parent.w2p(x, y));
        }
        action = 0;
    }

    //---------------------------------------------------------

    @Override
    public void MouseDown(int x, int y) {
        // The pixel position becomes view-local, then maps to -1..1 with y flipped: with a width
        // of 200, local x 150 gives (150-100)/100 = 0.5.
        start.x = x-m_View.PosX();
        start.y = y-m_View.PosY();
        ((AnnotationBase)m_View).dataProj = new ERArray<Vector3f>();
        ((AnnotationBase)m_View).dataProj.add(new Vector3f((start.x-m_View.Width()/2)/(m_View.Width()/2), -(start.y-m_View.Height()/2)/(m_View.Height()/2), 0));
    }


    protected void saveMe(){
        ERArray<Vector3f> data = ((AnnotationBase)m_View).dataProj;
        // c sums all points to get their centroid, and b ends as the point with the smallest y.
        Vector3f c = data.get(0).cpy();
        Vector3f b = data.get(0).cpy();
        for (int i = 1; i < data.size(); i++){
            Vector3f t = data.get(i).cpy();
            c.inc(t);
            if (t.y < b.y) b = t;
        }
        // Dividing by the count gives the centroid; its x is kept before c is reused as a
        // direction.
        c.scl(1f/data.size());
        float x = c.x;
        // c becomes the unit direction from the centroid to the first point.
        c = data.get(0).sub(c);
        c.nrm();
        // The length is ERSettings.PPI divided by the view height; for example, PPI 160 and height
        // 800 give 0.2.
        float inchd = ERSettings.PPI/m_View.Height();
        c.scl(inchd);
        // The order matters, because MouseDown finds these points as size-2 (the first point
        // pushed outward, used for moving the whole area) and size-1 (a point at the centroid x,
        // that length below the lowest point).
        data.add(data.get(0).add(c));
        data.add(new Vector3f(x, b.y-inchd,0));
        parent.saveAnnotation();
    };
}
