/*
 * A text annotation: a single projected point, dataProj[0], anchors a label drawn to its right.
 * Hit-testing is a distance check against that point, and dragging shifts it. UpdateView builds
 * the projection on first use, then sets the colour and renders. The mouse handlers keep action
 * and last_pos so that each drag step becomes a moveIndex call on point 0, and several overridden
 * hooks are left empty.
 */
package com.calretro.epvlib.annotation;

import com.calretro.epvlib.math.Matrix4x4f;
import com.calretro.epvlib.math.Vector3f;
import com.calretro.epvlib.view.ERMobileView;
import com.calretro.epvlib.view.ERTileView;
import com.calretro.epvlib.view.ERWidget;

public class AnnotationText extends AnnotationBase {
    public AnnotationText(ERMobileView host, ERWidget parent) {
        super(host, parent);
    }

    @Override
    public void UpdateView(ERTileView view) {
        // The projection is built lazily on the first draw, and isThisYours and calculateDeletePos
        // both read dataProj[0] from it.
        if (dataProj == null) makeProj(view); //if i am not defined yet

        // The annotation counts as selected only while being drawn in the editor tile, and only
        // then is the ROI marker drawn at point 0.
        selected = view == editor;
        makeColor(selected);
        if (selected) markROI(0, color, alpha);

        float fCharSize = GetGLCharSizeInches(ERMobileView.CHARSIZE_SMALL,m_Parent,m_Host.m_fOrientationAngle);

        // The text starts ROI_dist to the right of the anchor along x, so it sits beside the
        // marker instead of on it.
        Vector3f dif = new Vector3f(ROI_dist, 0, 0);
        renderer.RenderText(label+sufix, 3, fCharSize, -2, dataProj.get(0).add(dif),pView,mOri, color, 0.99f);
    }

    @Override
    public int isThisYours(Vector3f click, ERTileView view) {
        // A click closer than tolerance to the anchor records usedROI 0 and returns 0, and
        // anything else returns -1.
        float d1 = click.sub(dataProj.get(0)).len();
        if (d1 < tolerance) { usedROI = 0; return 0; }
        else { usedROI = -1; return -1; }
    };

    @Override
    public float isThisYoursDist(Vector3f click, ERTileView view) {
        // This uses the same test but returns the distance itself, so hits on different
        // annotations can be compared; -1 still means a miss.
        float d1 = click.sub(dataProj.get(0)).len();
        if (d1 < tolerance) { usedROI = 0; return d1; }
        else { usedROI = -1; return -1; }
    }

    @Override
    protected Vector3f getNearestPoint(Vector3f v) {
        return null;
    }

    @Override
    public void makeLabel() {

    }

    @Override
    public void calculateDeletePos(){
        // The delete button is placed 0.05 projected units left of the anchor and then mapped to
        // world space through the inverse-orientation projection.
        delete_pos_p = new Vector3f(dataProj.get(0).x-0.05f, dataProj.get(0).y, 0);
        Matrix4x4f p2w = pView.GetProjToWorld(mInvOri);
        delete_pos_w = p2w.tra_h(delete_pos_p);
        no_delete_pos_p = false;
    }

    @Override
    protected void ResizeSelf() {
    }

    @Override
    void Magic() {
    }

    @Override
    void UpdateViewCreation() {
    }

    //-------------------------------------------------------------------------------
    //interactions
    protected boolean MouseDown(int x, int y, int button) {
        // A press that hits enters drag mode 1 and remembers the pointer position in screen
        // pixels.
        if (isThisYours(x, y, editor)!=-1) {
            action = 1;
            last_pos = new int[]{x, y};
        }
        return true;
    }

    protected boolean MouseMove(int x, int y, int button) {
        if (action == 1) {
            // The delta is w2p(previous) minus w2p(current): for example, previous (0.2,0.1) and
            // current (0.25,0.1) pass (-0.05,0). Updating last_pos means each move applies only
            // the step since the last event.
            moveIndex(0,w2p(last_pos[0],last_pos[1]).sub(w2p(x,y)));
            last_pos = new int[]{x, y};
        } else {
            // When not dragging, the hit test still runs so usedROI follows the hovering pointer.
            isThisYours(x, y, editor);
        }
        return true;
    }

    protected boolean MouseUp(int x, int y, int button) {
        action = 0;
        return true;
    }
}
