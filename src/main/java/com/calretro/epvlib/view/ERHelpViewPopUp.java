/*
 * Full-screen help overlay with two pages chosen by help_display: 0 hides it, 1 shows one centred
 * sprite, and 2 shows a frame of nine sprites. UpdateViewSelf dims the screen, advances
 * m_fStartupAnimationCoef through AnimateParameters and then draws the page; the coefficient runs
 * from 0 to 1 to grow or slide pieces into place. Moving from page 1 to page 2 first runs the
 * coefficient back down so the centred sprite shrinks away, and only when it reaches 0 does closed
 * flip and the nine-piece frame animate in. ResizeSelf recomputes every sprite size from the
 * widget's aspect ratio, and a release or a touch end steps to the next page.
 */
package com.calretro.epvlib.view;

import com.calretro.epvlib.erbase.ERDoc;
import com.calretro.epvlib.erbase.ERSettings;
import com.calretro.epvlib.math.Vector3f;

public class ERHelpViewPopUp extends ERWidget {

    public ERHelpViewPopUp(ERMobileView host, ERWidget parent, boolean active, boolean visible) {
        super(host, parent, active, visible);
    }

    @Override
    protected void SetRendererChildren() {
    }

    /**
     * 0 is hidden, 1 is the first page and 2 is the second page; MouseUp wraps 3 back to 0.
     */
    protected int help_display = 0;

    /**
     * Restarts the animation from 0 for the requested page. Refreshing the timestamp here matters
     * because UpdateViewSelf stops calling AnimateParameters while hidden, so otherwise the first
     * Elapsed would cover the whole hidden time and jump the coefficient straight to its end.
     */
    public void setHelp(int help) {
        help_display = help;
        closed = false;
        m_AnimTimeStamp.Update();
        m_fStartupAnimationCoef = 0.0f;
    }
    /**
     * Set once the first page's shrink-out has reached exactly 0 on page 2; only setHelp clears it
     * again.
     */
    private boolean closed = false;

    @Override
    protected void AnimateParameters() {
        // Milliseconds since the previous call, because the timestamp is refreshed at the end of
        // every call.
        float passed_ms = m_AnimTimeStamp.Elapsed();
        if (help_display == 1) {
            if (m_fStartupAnimationCoef != 1.0f) {
                // The step can overshoot: 0.9 plus a 0.3 step gives 1.2, which is drawn for one
                // frame and clamped to 1 on the next call.
                if (m_fStartupAnimationCoef >= 1.0f) {
                    m_fStartupAnimationCoef = 1.0f;
                } else {
                    // A POPUP_ANIMATION_SPEED of 0 makes the step 1, so the animation completes in
                    // a single call and no division by zero occurs.
                    m_fStartupAnimationCoef += (ERSettings.POPUP_ANIMATION_SPEED == 0) ? 1.f : passed_ms / ERSettings.POPUP_ANIMATION_SPEED;
                }
            }
        } else if (help_display == 2) {
            if (!closed) {
                // Closing usually takes three calls: the coefficient drops below 0, is clamped to
                // exactly 0 on the next call, and only on the call after that does closed flip;
                // the closed branch then grows it back towards 1 for the second page.
                if (m_fStartupAnimationCoef == 0.0f) {
                    closed = true;
                } else if (m_fStartupAnimationCoef <= 0.0f) {
                    m_fStartupAnimationCoef = 0.0f;
                } else {
                    m_fStartupAnimationCoef -= (ERSettings.POPUP_ANIMATION_SPEED == 0) ? 1.f : passed_ms / ERSettings.POPUP_ANIMATION_SPEED;
                }
            } else {
                if (m_fStartupAnimationCoef != 1.0f) {
                    if (m_fStartupAnimationCoef >= 1.0f) {
                        m_fStartupAnimationCoef = 1.0f;
                    } else {
                        m_fStartupAnimationCoef += (ERSettings.POPUP_ANIMATION_SPEED == 0) ? 1.f : passed_ms / ERSettings.POPUP_ANIMATION_SPEED;
                    }
                }
            }
        }
        m_AnimTimeStamp.Update();
    }

    @Override
    protected void UpdateViewSelf(ERDoc doc) {
        if (help_display == 0) {
            return;
        }
        // The half-opacity background is drawn before the sprites so it dims the view beneath
        // them.
        renderer.RenderSolidRect(ERSettings.BACKGROUND_COLOR, 0.5f);
        AnimateParameters();


        // On page 2 the first page keeps drawing while it shrinks out, so the two pages never
        // appear together.
        if (help_display == 1 || (help_display == 2 && !closed)) {
            firstHelp();
        } else if (help_display == 2 && closed) {
            secondHelp();
        }
    }

    @Override
    protected void UpdateViewChildren(ERDoc doc) {
    }

    @Override
    protected void makeChildren() {
    }
    /**
     * Sizes are in the -1..1 span that the sprite corners use, so the full width or height is 2.
     * The *_max values are caps, while side_height and tb_width are shrunk in place by
     * secondHelpSize and carried into the next resize.
     */
    static float side_height_max = 0.6f;
    float side_height = side_height_max;
    static float tb_width_max = 0.6f;
    float tb_width = tb_width_max;
    float side_width = 0.0f;
    float tb_height = 0.0f;
    float m_width;
    static float first_height_max = 1.0f;
    float first_height = first_height_max;
    float first_width = 0.0f;

    void firstHelpSize() {
        // With m_nWidth 800 and m_nHeight 400 the ratio is 2, so first_width is 1.0 / 2 * 2 = 1.0.
        float ratio = (float) m_nWidth / m_nHeight;

        first_width = first_height / ratio * 2;
    }

    void secondHelpSize() {
        float ratio = (float) m_nWidth / m_nHeight;
        // Top and bottom pieces take their height from their width, and side pieces take their
        // width from their height, scaled by the aspect ratio; at ratio 2 with the maxima this
        // gives tb_height 0.6, side_width 0.15 and m_width 0.6.
        tb_height = tb_width * ratio / 2;
        side_width = side_height / ratio / 2;
        m_width = side_height / ratio * 2;
        // The middle row, made of two side pieces plus the centre piece, must fit within the full
        // width of 2.
        if (side_width * 2 + m_width > 2) {
            float diff = side_width * 2 + m_width - 2;
            diff = diff / 4;
            side_width -= diff;
            side_height -= diff / ratio;
            m_width = side_height / ratio * 2;
        }
        // When the row fits again after an earlier shrink, side_height regrows to the value that
        // makes the row exactly 2 wide, since side_width * 2 + m_width equals 3 * side_height /
        // ratio; it is capped at side_height_max.
        if (side_width * 2 + m_width < 2 && side_height != side_height_max) {
            float max = 2 * ratio / 3;
            if (max > side_height_max) {
                side_height = side_height_max;
            } else {
                side_height = max;
            }
            side_width = side_height / ratio / 2;
            m_width = side_height / ratio * 2;
        }
        // A top piece plus the middle row must fit within the full height of 2.
        if (tb_height + side_height > 2) {
            float diff = tb_height + side_height - 2;
            diff = diff / 4;
            tb_height -= diff;
            tb_width -= diff * ratio;
        }
        // tb_width regrows to the width whose tb_height equals 2 - side_height, again capped at
        // tb_width_max.
        if (tb_height + side_height < 2 && tb_width != tb_width_max) {
            float max = (2 - side_height) * 2 / ratio;
            if (max > tb_width_max) {
                tb_width = tb_width_max;
            } else {
                tb_width = max;
            }
            tb_height = tb_width * ratio / 2;
        }
    }

    void firstHelp() {
        // Corners are listed upper-left, upper-right, lower-left, lower-right as x, y pairs, all
        // scaled by the coefficient so the sprite grows from, or shrinks to, the centre.
        float backgroundcoords[] = new float[]{
            -first_width / 2 * (m_fStartupAnimationCoef),//left
            first_height / 2 * (m_fStartupAnimationCoef),
            first_width / 2 * (m_fStartupAnimationCoef),//right
            first_height / 2 * (m_fStartupAnimationCoef),
            -first_width / 2 * (m_fStartupAnimationCoef),//left
            -first_height / 2 * (m_fStartupAnimationCoef),
            first_width / 2 * (m_fStartupAnimationCoef),//right
            -first_height / 2 * (m_fStartupAnimationCoef)
        };
        renderer.RenderSprite(15, backgroundcoords, ERRendererGlobals.fullTexCoords,0.8f);
    }

    void secondHelp() {

        // The second page is a 3×3 grid of sprites anchored to the edges. Each term multiplied by
        // (1 - coef) pushes a piece outward by half its size, so at coef 0 it sits just past the
        // edge and at 1 it is in place; for this top-left piece with tb_width 0.6, x spans
        // -1.3..-1.0 at coef 0 and -1.0..-0.7 at coef 1.
        float backgroundcoords[] = new float[]{
            -1.0f - tb_width / 2 * (1 - m_fStartupAnimationCoef), //left
            1.0f + tb_height / 2 * (1 - m_fStartupAnimationCoef),
            -1.0f + tb_width / 2 - tb_width / 2*(1-m_fStartupAnimationCoef), //right
            1.0f + tb_height / 2 * (1 - m_fStartupAnimationCoef),
            -1.0f - tb_width / 2 * (1 - m_fStartupAnimationCoef), //left
            1.0f - tb_height / 2 + tb_height / 2*(1-m_fStartupAnimationCoef),
            -1.0f + tb_width / 2 - tb_width / 2*(1-m_fStartupAnimationCoef),
            1.0f - tb_height / 2 + tb_height / 2*(1-m_fStartupAnimationCoef)
        };

        renderer.RenderSprite(7, backgroundcoords, ERRendererGlobals.fullTexCoords, 0.8f);

        // The top-centre piece slides only vertically, from above the top edge down into place.
        backgroundcoords = new float[]{
            -tb_width/2,
            1.0f+tb_height/2 * (1-m_fStartupAnimationCoef),
            tb_width/2,
            1.0f+tb_height/2 * (1-m_fStartupAnimationCoef),
            -tb_width/2,
            1.0f-tb_height/2 + tb_height/2 * (1-m_fStartupAnimationCoef),
            tb_width/2,
            1.0f-tb_height/2 + tb_height/2 * (1-m_fStartupAnimationCoef)
        };

        renderer.RenderSprite(8, backgroundcoords, ERRendererGlobals.fullTexCoords, 0.8f);

        backgroundcoords = new float[]{
            1.0f - tb_width / 2 +(1-m_fStartupAnimationCoef)*tb_width/2,
            1.0f + tb_height/2 * (1-m_fStartupAnimationCoef),
            1.0f+tb_width/2 * (1-m_fStartupAnimationCoef),
            1.0f + tb_height/2 * (1-m_fStartupAnimationCoef),
            1.0f - tb_width / 2 +(1-m_fStartupAnimationCoef)*tb_width/2,
            1.0f - tb_height / 2 + tb_height / 2 * (1-m_fStartupAnimationCoef),
            1.0f+tb_width/2 * (1-m_fStartupAnimationCoef),
            1.0f - tb_height / 2 + tb_height / 2 * (1-m_fStartupAnimationCoef),
        };

        renderer.RenderSprite(9, backgroundcoords, ERRendererGlobals.fullTexCoords, 0.8f);

        // The left side piece slides in horizontally from the left by tb_width / 2 and keeps its
        // vertical position fixed.
        backgroundcoords = new float[]{
            -1.0f-tb_width/2 * (1-m_fStartupAnimationCoef), //left
            side_height/2,
            -1.0f+side_width -tb_width/2 * (1-m_fStartupAnimationCoef), //right
            side_height/2,
            -1.0f-tb_width/2 * (1-m_fStartupAnimationCoef), //left
            -side_height/2,
            -1.0f+side_width -tb_width/2 * (1-m_fStartupAnimationCoef), //right
            -side_height/2
        };

        renderer.RenderSprite(10, backgroundcoords, ERRendererGlobals.fullTexCoords, 0.8f);

        // The centre piece scales about the origin, in the same way as the first page.
        backgroundcoords = new float[]{
            -m_width/2 * (m_fStartupAnimationCoef),
            side_height/2 * (m_fStartupAnimationCoef),
            m_width/2 * (m_fStartupAnimationCoef),
            side_height/2 * (m_fStartupAnimationCoef),
            -m_width/2 * (m_fStartupAnimationCoef),
            -side_height/2 * (m_fStartupAnimationCoef),
            m_width/2 * (m_fStartupAnimationCoef),
            -side_height/2 * (m_fStartupAnimationCoef)
        };

        renderer.RenderSprite(11, backgroundcoords, ERRendererGlobals.fullTexCoords, 0.8f);

        backgroundcoords = new float[]{
            1.0f-side_width+(1-m_fStartupAnimationCoef)*tb_width/2,
            side_height/2,
            1.0f + (1 - m_fStartupAnimationCoef) * tb_width / 2,
            side_height/2,
            1.0f-side_width+(1-m_fStartupAnimationCoef)*tb_width/2,
            -side_height/2,
            1.0f + (1 - m_fStartupAnimationCoef) * tb_width / 2,
            -side_height/2
        };

        renderer.RenderSprite(12, backgroundcoords, ERRendererGlobals.fullTexCoords, 0.8f);

        // The bottom row mirrors the top row, sliding up from below the bottom edge.
        backgroundcoords = new float[]{
            -1.0f - tb_width / 2 * (1 - m_fStartupAnimationCoef),
            -1.0f+tb_height/2 - tb_height/2 * (1-m_fStartupAnimationCoef), //left
            -1.0f+tb_width/2 - tb_width/2 * (1 - m_fStartupAnimationCoef),
            -1.0f+tb_height/2 - tb_height/2 * (1-m_fStartupAnimationCoef), //right
            -1.0f - tb_width / 2 * (1 - m_fStartupAnimationCoef), //left
            -1.0f - tb_height / 2 * (1 - m_fStartupAnimationCoef),
            -1.0f+tb_width/2 - tb_width/2 * (1 - m_fStartupAnimationCoef), //right
            -1.0f - tb_height / 2 * (1 - m_fStartupAnimationCoef)
        };

        renderer.RenderSprite(13, backgroundcoords, ERRendererGlobals.fullTexCoords, 0.8f);

        backgroundcoords = new float[]{

            -tb_width / 2,
            -1.0f + tb_height / 2 - tb_height / 2 * (1 - m_fStartupAnimationCoef), //left
            tb_width / 2,
            -1.0f + tb_height / 2 - tb_height / 2 * (1 - m_fStartupAnimationCoef),
            -tb_width / 2,
            -1.0f - tb_height / 2 * (1 - m_fStartupAnimationCoef),
            tb_width / 2,
            -1.0f - tb_height / 2 * (1 - m_fStartupAnimationCoef)
        };

        renderer.RenderSprite(14, backgroundcoords, ERRendererGlobals.fullTexCoords, 0.8f);

        backgroundcoords = new float[]{
            1.0f - tb_width / 2 + (1 - m_fStartupAnimationCoef) * tb_width / 2,
            -1.0f + tb_height / 2 - tb_height / 2 * (1 - m_fStartupAnimationCoef),
            1.0f + (1 - m_fStartupAnimationCoef) * tb_width / 2,
            -1.0f + tb_height / 2 - tb_height / 2 * (1 - m_fStartupAnimationCoef),
            1.0f - tb_width / 2 + (1 - m_fStartupAnimationCoef) * tb_width / 2,
            -1.0f - tb_height / 2 * (1 - m_fStartupAnimationCoef),
            1.0f + (1 - m_fStartupAnimationCoef) * tb_width / 2,
            -1.0f - tb_height / 2 * (1 - m_fStartupAnimationCoef)
        };

        renderer.RenderSprite(13, backgroundcoords, ERRendererGlobals.fullTexCoords, 0.8f);
    }

    @Override
    public void onButtonEvent(int id, ERClickEvent action, Vector3f pos) {
    }

    @Override
    protected void ResizeSelf() {
        firstHelpSize();
        secondHelpSize();
    }

    @Override
    protected void ResizeChildren() {
    }

    // Each release advances to the next help page; after the second one the help is hidden.
    @Override
    protected boolean MouseUp(int x, int y, int button) {
        help_display++;
        if (help_display == 3) {
            help_display = 0;
        }
        return true;
    }

    @Override
    protected boolean TouchEnd(ERTouchEvent event) {
    // Only the first touch point is used, passed as button 0, so a touch end acts like a mouse
    // release.
    return MouseUp(event.x[0], event.y[0], 0);
    
    }

}
