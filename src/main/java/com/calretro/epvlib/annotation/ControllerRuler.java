/*
 * The ruler controller maps hit indices to modes. 0 drags ruler point 0, 1 drags point 3, 4 drags
 * the point at index 6 alone, and any other hit moves the whole ruler.
 */
package com.calretro.epvlib.annotation;

import com.calretro.epvlib.view.ERMobileView;

public class ControllerRuler extends ControllerBase {
    public ControllerRuler(ERMobileView host, AnnotationBase parent) {
        super(host, parent);
    }

    public void MouseDown(int x, int y, int button) {
        int hit = parent.isThisYours(x, y, parent.editor);
        if (hit == 0) {
            action = 1;
            last_pos = new int[]{x, y};
        } else if (hit == 1) {
            action = 2;
            last_pos = new int[]{x, y};
        } else if (hit == 4) {
            action = 5;
            last_pos = new int[]{x, y};
        } else if (hit != -1){
            action = 3;
            last_pos = new int[]{x, y};
        }
    }

    public void MouseMove(int x, int y, int button) {
        if (action == 1) {
            ((AnnotationRuler)parent).movePoint(0,parent.w2p(last_pos[0], last_pos[1]).sub(parent.w2p(x, y)));

        } else if (action == 2) {
            ((AnnotationRuler)parent).movePoint(3,parent.w2p(last_pos[0], last_pos[1]).sub(parent.w2p(x, y)));
        } else if (action == 3){
            ((AnnotationRuler)parent).move(parent.w2p(last_pos[0], last_pos[1]).sub(parent.w2p(x, y)));
        } else if (action == 5){
            parent.moveIndex(6, parent.w2p(last_pos[0], last_pos[1]).sub(parent.w2p(x, y)));
            parent.clearNearestPoint();
        } else {
            parent.isThisYours(x, y, parent.editor);
        }
        // last_pos is updated after every move, hovering included, so each drag delta is measured
        // from the latest event.
        last_pos = new int[]{x, y};
    }

    public void MouseUp(int x, int y, int button) {
        action = 0;
    }
}
