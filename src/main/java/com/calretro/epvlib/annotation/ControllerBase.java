/*
 * All annotation controllers share this base. It routes tile mouse and touch events either to the
 * creation handlers, while parent.creation is set, or to the abstract editing handlers that take a
 * button. Editing events go first to the delete button when the annotation is selected; down and
 * up events are then gated by a hit test that also notifies the host. The overloads without a tile
 * all return false. action and last_pos hold the drag mode and the previous pointer, and start,
 * current, upcount and drag hold creation state.
 */
package com.calretro.epvlib.annotation;

import com.calretro.epvlib.erbase.ERWidgetController;
import com.calretro.epvlib.math.Vector3f;
import com.calretro.epvlib.view.ERMobileView;
import com.calretro.epvlib.view.ERTileView;
import com.calretro.epvlib.view.ERTouchEvent;
import com.calretro.epvlib.view.ERWidget;

public abstract class ControllerBase extends ERWidgetController {
    /**
     * 0 means idle; each subclass assigns its own nonzero mode codes.
     */
    protected int action = 0;
    protected int[] last_pos;
    protected AnnotationBase parent;

    public ControllerBase(ERMobileView host, ERWidget view) {
        super(host, view);
        // The view is cast to AnnotationBase, so a controller must be built with an annotation
        // widget.
        parent = (AnnotationBase)view;
    }

    public boolean onMouseDown(int x, int y, int button) {
        return false;
    }
    public boolean onMouseUp(int x, int y, int button) {
        return false;
    }
    public boolean onMouseMove(int x, int y) {
        return false;
    }
    public boolean onMouseWheel(int nWheelNumber, int nDirection, int x, int y) {
        return false;
    }
    public boolean onTouchBegin(ERTouchEvent te) {
        return false;
    }
    public boolean onTouchEnd(ERTouchEvent te) {
        return false;
    }
    public boolean onTouchMove(ERTouchEvent te, ERTouchEvent pte) {
        return false;
    }

    //-------------------------------------------------------------------------------


    public boolean onMouseDown(ERTileView tile, int x, int y, int button) {
        if (parent.creation) {
            MouseDown(x,y);
            return true;
        }
        // The delete button sees the event only when the annotation is selected, and a non-null
        // result consumes it.
        if (parent.selected && parent.deleteButton.onMouseDown(x,y,button)!=null) return true;
        // A press that misses returns false, leaving the event for other handlers.
        if (isThisMine(tile, x, y) == -1) return false;
        MouseDown(x, y, 0);
        return true;
    }

    public boolean onMouseUp(ERTileView tile, int x, int y, int button) {
        if (parent.creation) {
            MouseUp(x, y);
            return true;
        }
        if (parent.selected && parent.deleteButton.onMouseUp(x,y,button)!=null) return true;
        if (isThisMine(tile, x, y) == -1) return false;
        MouseUp(x, y, 0);
        return true;
    }

    public boolean onMouseMove(ERTileView tile, int x, int y, int button) {
        if (parent.creation) {
            MouseMove(x,y);
            return true;
        }
        if (parent.selected && parent.deleteButton.onMouseMove(x,y,button)!=null) return true;
        // Moves have no hit gate, so a drag keeps working after the pointer leaves the annotation;
        // -1 is passed as the button.
        MouseMove(x, y, -1);
        return true;
    }

    public abstract void MouseDown(int x, int y, int button);
    public abstract void MouseUp(int x, int y, int button);
    public abstract void MouseMove(int x, int y, int button);

    /**
     * Touch events use only the first touch point and forward it as button 0.
     */
    public boolean onTouchBegin(ERTileView tile, ERTouchEvent te) { return onMouseDown(tile, te.x[0], te.y[0], 0); }
    public boolean onTouchEnd(ERTileView tile, ERTouchEvent te) { return onMouseUp(tile, te.x[0], te.y[0], 0); }
    public boolean onTouchMove(ERTileView tile, ERTouchEvent te, ERTouchEvent pte) { return onMouseMove(tile, te.x[0], te.y[0], 0); }

    //----------------------------------------------------------------------------------------
    protected int isThisMine(ERTileView tile, int x, int y) {
        int ret = isThisMineCheck(tile, x, y);
        // The host is told of the interaction only when the hit test succeeds.
        if (ret != -1) m_Host.interacted(m_View);
        return ret;
    }

    protected int isThisMineCheck(ERTileView tile, int x, int y) {
        return ((AnnotationBase)m_View).isThisYours(x, y, tile);
    }

    protected boolean isThisMineCheck(int x, int y) { return false; }


    //for annotation creation
    protected Vector3f start = new Vector3f(-1, -1, -1);
    protected Vector3f current = new Vector3f(-1, -1, -1);
    protected Vector3f prev = new Vector3f(-1, -1, -1);
    protected int upcount = 0;
    protected boolean drag = false;

    public void MouseDown(int x, int y) {
        start.x = x - m_View.PosX();
        start.y = y - m_View.PosY();
    }

    public void MouseMove(int x, int y) {
        // start.x == -1 marks that no creation press is in progress.
        if (start.x == -1) return;
        current.x = x - m_View.PosX();
        current.y = y - m_View.PosY();
    }

    public void MouseUp(int x, int y) {
        // Every creation release saves first and then resets the sentinels.
        saveMe();
        start.x = -1;
        current.x = -1;
    }

    protected void saveMe(){
        parent.saveAnnotation();
    }
}
