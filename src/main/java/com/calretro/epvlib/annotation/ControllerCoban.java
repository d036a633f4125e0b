/*
 * The Coban controller turns the hit index into action = hit + 1. A miss gives 0 (idle); 1 to 6
 * drag the special points through moveSpecial, 7 drags the point at index 6, and 8 moves the whole
 * annotation. A press on that point with no movement toggles the angle on release. Creation counts
 * releases and saves after four clicks, or after two releases when the pointer moved before the
 * first release.
 */
package com.calretro.epvlib.annotation;

import com.calretro.epvlib.math.Vector3f;
import com.calretro.epvlib.view.ERMobileView;

public class ControllerCoban extends ControllerBase {
    public ControllerCoban(ERMobileView host, AnnotationBase parent) {
        super(host, parent);
    }

    private boolean labelclick = false;
    public void MouseDown(int x, int y, int button) {
        int hit = parent.isThisYours(x, y, parent.editor);
        // For example, hit 6 gives action 7 and a miss (-1) gives 0.
        action = hit + 1;
        last_pos = new int[]{x, y};
        // This arms the angle toggle, and the first move in mode 7 disarms it.
        if (action == 7) labelclick = true;
    }

    public void MouseMove(int x, int y, int button) {
        if (action == 8) {
            ((AnnotationCoban)parent).move(parent.w2p(last_pos[0], last_pos[1]).sub(parent.w2p(x, y)));
            last_pos = new int[]{x, y};
        } else if (action == 7) {
            parent.moveIndex(6, parent.w2p(last_pos[0], last_pos[1]).sub(parent.w2p(x, y)));
            parent.clearNearestPoint();
            last_pos = new int[]{x, y};
            labelclick = false;
        } else if (action >= 1 && action <=6) {
            ((AnnotationCoban)parent).moveSpecial(action-1,parent.w2p(last_pos[0], last_pos[1]).sub(parent.w2p(x, y)));
            last_pos = new int[]{x, y};
        } else {
            parent.isThisYours(x, y, parent.editor);
        }
    }

    public void MouseUp(int x, int y, int button) {
        action = 0;
        if (labelclick) {
            labelclick = false;
            ((AnnotationCoban)parent).toggleAngle();
        }
    }

    //--------------------------------------------------------
    public void MouseDown(int x, int y) {
        // current starts equal to start, so the shape begins with zero extent.
        current.x = start.x = x - m_View.PosX();
        current.y = start.y = y - m_View.PosY();
    }

    public void MouseMove(int x, int y) {
        if (start.x == -1) return;
        // drag is set only by moves made before the first release.
        if (upcount==0) drag = true;
        current.x = x - m_View.PosX();
        current.y = y - m_View.PosY();
    }

    public void MouseUp(int x, int y) {
        upcount++;
        x = x - m_View.PosX();
        y = y - m_View.PosY();
        Vector3f proj = new Vector3f(((float)x-m_View.Width()/2)/(m_View.Width()/2), -((float)y-m_View.Height()/2)/(m_View.Height()/2), 0);
        check(proj);
        start.x = -1;
        current.x = -1;
    }

    private void check(Vector3f up) {
        // Four plain clicks save on the fourth release; a press, drag and release followed by one
        // more click save on the second release.
        if (upcount == 4 ||(drag && upcount==2)) {
            saveMe();
            upcount = 0;
            drag = false;
        }
    }
}
