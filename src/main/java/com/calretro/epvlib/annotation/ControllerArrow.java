/*
 * In the arrow controller, a press with hit index 1 enters rotate mode and any other hit enters
 * move mode. Moves either rotate toward the pointer or shift by the projected delta since the last
 * event.
 */
package com.calretro.epvlib.annotation;

import com.calretro.epvlib.view.ERMobileView;

public class ControllerArrow extends ControllerBase {
    public ControllerArrow(ERMobileView host, AnnotationBase parent) {
        super(host, parent);
    }

    public void MouseDown(int x, int y, int button) {
        int hit = parent.isThisYours(x, y, parent.editor);
        if (hit == 1) {
            action = 1;
        } else if (hit != -1){
            action = 2;
            last_pos = new int[]{x, y};
        }
    }

    public void MouseMove(int x, int y, int button) {
        if (action == 1) {
            ((AnnotationArrow)parent).rotate(x,y);
        } else if (action == 2) {
            ((AnnotationArrow)parent).move(parent.w2p(last_pos[0], last_pos[1]).sub(parent.w2p(x, y)));
            // last_pos is kept only in move mode, because rotate uses the absolute pointer
            // position.
            last_pos = new int[]{x, y};
        } else {
            parent.isThisYours(x, y, parent.editor);
        }
    }

    public void MouseUp(int x, int y, int button) {
        action = 0;
    }
}
