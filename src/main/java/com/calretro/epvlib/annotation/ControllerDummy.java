/*
 * Controller whose editing handlers do nothing, so a hit annotation absorbs down and up events
 * unchanged, while creation still uses the base handlers.
 */
package com.calretro.epvlib.annotation;

import com.calretro.epvlib.view.ERMobileView;

public class ControllerDummy extends ControllerBase {
    public ControllerDummy(ERMobileView host, AnnotationBase parent) {
        super(host, parent);
    }

    @Override
    public void MouseDown(int x, int y, int button) {}

    @Override
    public void MouseUp(int x, int y, int button) {}

    @Override
    public void MouseMove(int x, int y, int button) {}
}
