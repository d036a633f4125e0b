/*
 * The text controller starts a drag when a press hits the annotation, and each move shifts point 0
 * by the projected delta since the previous event. Hovering re-runs the hit test, and release ends
 * the drag.
 */
package com.calretro.epvlib.annotation;

import com.calretro.epvlib.view.ERMobileView;

public class ControllerText extends ControllerBase {
    public ControllerText(ERMobileView host, AnnotationBase parent) {
        super(host, parent);
    }

    public void MouseDown(int x, int y, int button) {
        if (parent.isThisYours(x, y, parent.editor)!=-1) {
            action = 1;
            last_pos = new int[]{x, y};
        }
    }

    public void MouseMove(int x, int y, int button) {
        if (action == 1) {
            parent.moveIndex(0, parent.w2p(last_pos[0], last_pos[1]).sub(parent.w2p(x, y)));
            last_pos = new int[]{x, y};
        } else {
            parent.isThisYours(x, y, parent.editor);
        }
    }

    public void MouseUp(int x, int y, int button) {
        action = 0;
    }
}
