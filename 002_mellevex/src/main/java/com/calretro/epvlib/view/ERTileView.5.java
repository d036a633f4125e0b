package com.calretro.epvlib.view;

import com.calretro.epvlib.erbase.ERDoc;
import com.calretro.epvlib.erbase.ERImage;
import com.calretro.epvlib.erbase.ERSettings;
import com.calretro.epvlib.erbase.ERTimeStamp;
import com.calretro.epvlib.jvol.JVolume;
import com.calretro.epvlib.math.JMathUtils;
import com.calretro.epvlib.math.Matrix4x4f;
import com.calretro.epvlib.math.Vector3f;

public class ERTileView extends ERWidget {

    boolean show_annotations = ERSettings.SHOW_ANNOTATIONS;

    ERDoc m_pDoc;
    ERImage m_pImage;

    int m_nOrientation;
    int m_nNewOrientation;

    ERCamera m_pERViewport;

    ERMobileView parent;

    ERTimeStamp m_AnimTimeStamp = null;

    float m_fTimeSinceLastUpdate;

    // ORIENTATION
    float m_fOrientationAngle;
    float m_fTimeToNewOrientation;
    Matrix4x4f m_OrientationTransform;
    Matrix4x4f m_InvOrientationTransform;

    // SLICE / SELECTOR
    float m_fSliceToSelectorTransition;
    float m_fSliceToSelectorSpeed;

    float m_fStartRow;

    float m_fSliceToSliceTransition;
    float m_fSliceToSliceSpeed;

    // correction speeds of the running animations
    float sfStartRowSpeed = 0;
    float sfZoomCorrectionSpeed = 0;
    float sfPanCorrectionSpeed = 0;
    float sfWLCorrectionSpeed = 0;

    float dws;
    float dls;

    // DISPLAY MODE
    public ERMobileView.EDisplayMode m_DisplayMode;

    ERWidget m_wSeriesHeader;

    protected boolean bVertScroll = true;


    @Override
    protected void AnimateParameters() {
        if (m_pDoc == null) {
            return;
        }
        float passed_ms = m_AnimTimeStamp.Elapsed();
        m_fTimeSinceLastUpdate = passed_ms;

        if (m_pERViewport == null) {
            return;
        }

        // ANIMATING ROTATION
        if (m_nNewOrientation != m_nOrientation) {
            m_fTimeToNewOrientation -= passed_ms;

            if (m_fTimeToNewOrientation <= 0) {
                // ANIMATION DONE
                LayoutParams lp = LayoutParamsForOrientation(m_nOrientation);
                // The start row may be fractional mid-scroll; only its whole part is kept when the
                // orientation switch completes.
                int nStart = (int) JMathUtils.JFloor(m_fStartRow);

                // REFRESH OLD STARTING POSITION
                int nOldStartPosition = nStart * lp.nVirtCols;

                // REFRESH NEW STARTING POSITION
                lp = LayoutParamsForOrientation(m_nNewOrientation);
                // Converts the first visible row between layouts so the same first tile stays in
                // view: with 4 columns, row 3 starts at tile 12; in a 3-column layout that becomes
                // row floor(12 / 3) = 4.
                m_fStartRow = (float) JMathUtils.JFloor((float) nOldStartPosition / (float) lp.nVirtCols);

                m_nOrientation = m_nNewOrientation;
                m_fTimeToNewOrientation = 0;
                m_OrientationTransform = Matrix4x4f.createRotationMatrix(0, 0, ERCamera.pfOrientationAngle[m_nOrientation]);
                // The inverse is rebuilt together with the forward transform so the two never
                // drift apart.
                m_InvOrientationTransform = m_OrientationTransform.inverse(true);
                // INVALIDATE EVERYTHING
                GeometryChanged();
            } else {
                // STILL MORE ANIMATION TO GO
                float fToTurn = JMathUtils.AngleDiff(ERCamera.pfOrientationAngle[m_nNewOrientation], m_fOrientationAngle);

                // Turns a share of the remaining angle proportional to the elapsed time over the
                // time left. Clamping passed_ms to the time left keeps the last step from
                // overshooting the target angle.
                m_fOrientationAngle += fToTurn / m_fTimeToNewOrientation * JMathUtils.JMin(passed_ms, m_fTimeToNewOrientation);
                m_OrientationTransform = Matrix4x4f.createRotationMatrix(0, 0, m_fOrientationAngle);
                m_InvOrientationTransform = m_OrientationTransform.inverse(true);
                // INVALIDATE EVERYTHING
                GeometryChanged();
            }
        }

        // ANIMATING SMOOTH ROTATION
        if (m_pERViewport.m_fRotateAngle != m_pERViewport.m_fWantRotateAngle && !IsActive()) {
            // A negative wanted angle is snapped before the remaining turn is measured.
            if (m_pERViewport.m_fWantRotateAngle < 0) {
                m_pERViewport.SnapRotation();
            }
            float toTurn = m_pERViewport.NeedToTurn();
            // Within 0.05 of the target the angle is set outright so the animation ends instead of
            // creeping forever.
            if (JMathUtils.JAbs(toTurn)<=0.05f){
                m_pERViewport.SetRotation( m_pERViewport.m_fWantRotateAngle, true);
            }
            else{
                float rotation = m_pERViewport.m_fRotateAngle;
                float rotationAbs;
                float speed;
                if (ERSettings.POPUP_ANIMATION_SPEED == 0){ speed = JMathUtils.PI / 2;}
                else { speed = ((JMathUtils.PI / 2) / (ERSettings.POPUP_ANIMATION_SPEED));}
                // The step never exceeds the remaining turn, so the angle cannot overshoot. A
                // POPUP_ANIMATION_SPEED of 0 is treated as a divisor of 1, here and in every later
                // branch, avoiding division by zero.
                rotationAbs = JMathUtils.JMin(speed * passed_ms, JMathUtils.JAbs(toTurn));
                rotation += (toTurn < 0) ? -rotationAbs : rotationAbs;
                m_pERViewport.SetRotation(rotation, false);
                GeometryChanged();
            }
        }

        // ANIMATING SMOOTH MIRRORING
        if (m_pERViewport.NeedMirrorChange() && !IsActive()) {
            float dx = m_pERViewport.m_fWantXFlip - m_pERViewport.m_fXFlip;
            float dy = m_pERViewport.m_fWantYFlip - m_pERViewport.m_fYFlip;
            if (JMathUtils.JAbs(dx)<=0.05f){
                m_pERViewport.m_fXFlip = m_pERViewport.m_fWantXFlip;
            }
            else{
                float change;
                float speed;
                if (ERSettings.POPUP_ANIMATION_SPEED == 0){ speed = 2.0f;}
                else { speed = (2.0f / (ERSettings.POPUP_ANIMATION_SPEED));}
                change = JMathUtils.JMin(speed * passed_ms, JMathUtils.JAbs(dx));
                // A step of exactly 1.0 is cut to 0.99; a flip factor passes from 1 to -1, and a
                // full step would otherwise land it on 0, a degenerate scale for that axis.
                if (change == 1.0f){
                    change = 0.99f;
                }
                if (dx < 0){
                    change *= (-1);
                }
                m_pERViewport.m_fXFlip += change;
            }
            if (JMathUtils.JAbs(dy)<=0.05f){
                m_pERViewport.m_fYFlip = m_pERViewport.m_fWantYFlip;
            }
            else{
                float change;
                float speed;
                if (ERSettings.POPUP_ANIMATION_SPEED == 0){ speed = 2.0f;}
                else { speed = (2.0f / (ERSettings.POPUP_ANIMATION_SPEED));}
                change = JMathUtils.JMin(speed * passed_ms, JMathUtils.JAbs(dy));
                if (change == 1.0f){
                    change = 0.99f;
                }
                if (dy < 0){
                    change *= (-1);
                }
                m_pERViewport.m_fYFlip += change;
            }


            // The viewport transform is rebuilt only after both flip factors are updated, so one
            // refresh covers both axes.
            m_pERViewport.RefreshTransform();
            GeometryChanged();
        }

        // SLICE TO SELECTOR TRANSITION
        if (JMathUtils.JAbs(m_fSliceToSelectorSpeed) > 1e-5f) {
            float factor = 0.0001f;

            if (m_fSliceToSelectorSpeed < 0) {
                float stress = (1.0f - m_fSliceToSelectorTransition);

                // The speed only serves as a direction flag and a stop guard; its magnitude grows
                // with the distance still to go but the transition itself moves by elapsed time
                // alone.
                m_fSliceToSelectorSpeed -= stress * factor * passed_ms;
                if (ERSettings.POPUP_ANIMATION_SPEED == 0) { m_fSliceToSelectorTransition -= passed_ms; }
                else { m_fSliceToSelectorTransition -= (passed_ms / (ERSettings.POPUP_ANIMATION_SPEED)); }
            } else {
                float stress = m_fSliceToSelectorTransition;

                m_fSliceToSelectorSpeed += stress * factor * passed_ms;
                if (ERSettings.POPUP_ANIMATION_SPEED == 0) { m_fSliceToSelectorTransition += passed_ms; }
                else { m_fSliceToSelectorTransition += (passed_ms / (ERSettings.POPUP_ANIMATION_SPEED)); }
            }

            // Finishing toward the slice side switches to slice mode, hides and deactivates every
            // child, and leaves only the series header visible and active.
            if (m_fSliceToSelectorSpeed < 0 && m_fSliceToSelectorTransition <= 0) {
                // ANIMATION DONE
                m_fSliceToSelectorTransition = 0;
                m_fSliceToSelectorSpeed = 0;
                m_DisplayMode = ERMobileView.EDisplayMode.DMSlice;

                for (int i = 0; i < children.size(); i++) {
                    children.get(i).setVisible(false);
                    children.get(i).setActive(false);
                }
                m_wSeriesHeader.setVisible(true);
                m_wSeriesHeader.setActive(true);


            }
            // Finishing toward the selector side only clamps the state; the display mode is left
            // as it is.
            if (m_fSliceToSelectorSpeed > 0 && m_fSliceToSelectorTransition >= 1) {
                // ANIMATION DONE
                m_fSliceToSelectorTransition = 1;
                m_fSliceToSelectorSpeed = 0;
            }
        }
        // SELECTOR SWIPE FIX
        if (!IsActive()) {
            float floor;
            // Vertical scrolling uses getFloor for the row base, while horizontal scrolling uses a
            // plain floor.
            if (bVertScroll) floor = getFloor(m_fStartRow);
            else floor = JMathUtils.JFloor(m_fStartRow);

            float fracRow = m_fStartRow - floor;
            if (fracRow > 0.001f) {
                float factor = 0.005f;
                // Stress is 0 at a whole row and 1 halfway between rows, for example fracRow 0.25
                // gives 0.5.
                float stress = (0.5f - JMathUtils.JAbs(fracRow - 0.5f)) / 0.5f;
                // The snap speed is seeded only once, from the first frame's stress and time, and
                // then stays constant until the row is whole again.
                if (JMathUtils.JAbs(sfStartRowSpeed) < 0.0001f) {
                    sfStartRowSpeed += factor * stress * passed_ms;
                }
                if (fracRow < 0.5f) {
                    // nearer to previous
                    float fNewStartRow = (m_fStartRow - sfStartRowSpeed);
                    // The lower bound is the row base, so snapping back never passes below the
                    // current row.
                    m_fStartRow = JMathUtils.JMax(getFloor(m_fStartRow), fNewStartRow);
                } else {
                    // nearer to next
                    float fNewStartRow = (m_fStartRow + sfStartRowSpeed);
                    // The upper bound is the next whole row, so snapping forward never passes it.
                    m_fStartRow = JMathUtils.JMin(1 + floor, fNewStartRow);
                }
            } else
                sfStartRowSpeed = 0;
            // The start row is never left negative.
            if( m_fStartRow < 0 )
                m_fStartRow = 0;
        }

        // SLICE TO SLICE TRANSITION
        if (JMathUtils.JAbs(m_fSliceToSliceSpeed) > 1e-5f) {
            float factor = 0.0001f;
            float stress = JMathUtils.JAbs(m_fSliceToSliceTransition);

            if (m_fSliceToSliceSpeed < 0) {
                // Unlike the selector transition, the speed change here ignores the elapsed time.
                m_fSliceToSliceSpeed -= stress * factor;
                if (ERSettings.POPUP_ANIMATION_SPEED == 0){ m_fSliceToSliceTransition -= passed_ms; }
                else { m_fSliceToSliceTransition -= (passed_ms / (ERSettings.POPUP_ANIMATION_SPEED));}
            } else {
                m_fSliceToSliceSpeed += stress * factor;
                if (ERSettings.POPUP_ANIMATION_SPEED == 0){ m_fSliceToSliceTransition += passed_ms; }
                else { m_fSliceToSliceTransition += (passed_ms / (ERSettings.POPUP_ANIMATION_SPEED));}
            }

            // Completing in either direction resets the transition to 0 and moves to the
            // neighbouring series by ordinal; SetSeries replaces the current image.
            if (m_fSliceToSliceSpeed < 0 && m_fSliceToSliceTransition <= -1) {
                // ANIMATION DONE
                m_fSliceToSliceTransition = 0;
                m_fSliceToSliceSpeed = 0;
                SetSeries(m_pImage.GetParentSeries().nOrdinal - 1);
            }
            if (m_fSliceToSliceSpeed > 0 && m_fSliceToSliceTransition >= 1) {
                // ANIMATION DONE
                m_fSliceToSliceTransition = 0;
                m_fSliceToSliceSpeed = 0;
                SetSeries(m_pImage.GetParentSeries().nOrdinal + 1);
            }
        }

        // ANIMATING ZOOM CORRECTION
        if (!IsActive()) {
            float zoom = m_pERViewport.GetSizeChangeNeeded();

            if (JMathUtils.JAbs(zoom - 1) > 1e-6f) {
                float factor = 0.0005f;

                // The zoom error is taken as a base-10 logarithm so enlarging and shrinking by the
                // same factor are corrected symmetrically, for example 2x and 0.5x give +0.301 and
                // -0.301.
                float e = JMathUtils.JLog(zoom) / JMathUtils.LOG10;
                float stress = JMathUtils.JMin(10f, JMathUtils.JAbs(e) / 0.01f) / 10f;

                if (ERSettings.POPUP_ANIMATION_SPEED == 0) { sfZoomCorrectionSpeed += passed_ms; }
                else { sfZoomCorrectionSpeed += (passed_ms / (ERSettings.POPUP_ANIMATION_SPEED));}
                if (e < 0) {
                    // The correction speed grows with elapsed time and caps how much of the log
                    // error is applied in this frame; it is reset once the zoom is within
                    // tolerance.
                    e = JMathUtils.JMax(e, -sfZoomCorrectionSpeed);
                } else {
                    e = JMathUtils.JMin(e, sfZoomCorrectionSpeed);
                }
                zoom = JMathUtils.JExp(e * JMathUtils.LOG10);
                m_pERViewport.ChangeZoom(zoom, true);
                GeometryChanged();
            } else {
                sfZoomCorrectionSpeed = 0;
            }
        }

        // ANIMATING PAN CORRECTION
        if (!IsActive()) {
            Vector3f delta = m_pERViewport.GetPosChangeNeeded();
            float l = delta.len();

            if (l > 1e-5f) {
                if (m_pImage != null) {
                    JVolume pVol = m_pImage;
                    if (pVol != null) {
                        Vector3f volDim = pVol.GetDimension();
                        float R = JMathUtils.JMin(1.0f, l / volDim.len());
                        float factor = 0.005f;

                        if (ERSettings.POPUP_ANIMATION_SPEED == 0){ sfPanCorrectionSpeed += passed_ms; }
                        else { sfPanCorrectionSpeed += (passed_ms / (ERSettings.POPUP_ANIMATION_SPEED));}
                        // The applied fraction of the pending pan grows over time and is capped at
                        // 1, so a correction never moves past its target.
                        delta.scl(JMathUtils.JMin(1, sfPanCorrectionSpeed));
                        m_pERViewport.ChangePosition(delta, m_pImage, true);
                        GeometryChanged();
                    }
                }
            } else {
                sfPanCorrectionSpeed = 0;
            }
        }

        // ANIMATING WINDOWING CORRECTION
        if (!IsActive() && m_pImage != null) {
            float dw = m_pERViewport.GetWantWLWindowChange();
            float dl = m_pERViewport.GetWantWLLevelChange();

            if ((JMathUtils.JAbs(dw) > 1e-4f) || (JMathUtils.JAbs(dl) > 1e-4f)) {
                // remember the initial change when a correction starts
                if (sfWLCorrectionSpeed == 0) {
                    dws = dw;
                    dls = dl;
                }
                float factor = 0.0005f;
                float stressw = 0;
                if (JMathUtils.JAbs(dws) > 1e-4f) stressw = dw / dws;
                float stressl = 0;
                if (JMathUtils.JAbs(dls) > 1e-4f) stressl = dl / dls;
                float stress = JMathUtils.JMax(0.01f, JMathUtils.JMax(stressw, stressl));

                if (ERSettings.POPUP_ANIMATION_SPEED == 0) { sfWLCorrectionSpeed += passed_ms; }
                else { sfWLCorrectionSpeed += (passed_ms / (ERSettings.POPUP_ANIMATION_SPEED));}
                // As with panning, only a time-grown fraction of the pending window and level
                // change is applied, up to the whole of it.
                dw *= JMathUtils.JMin(1.0f, sfWLCorrectionSpeed);
                dl *= JMathUtils.JMin(1.0f, sfWLCorrectionSpeed);

                m_pERViewport.ChangeWindowLevel(dw, dl);
            } else {
                sfWLCorrectionSpeed = 0;
            }
        }


        // SIDEBAR ANIMATION
        if (m_Host.bSidebarOrientation) {
            if (!m_Host.b_sidebarOpen && m_Host.m_nSidebarWidth != 0) {
                // The sidebar closes by a quarter of its current size per frame and snaps to 0
                // once under an eighth of the maximum or once the integer step would be 0, which
                // would otherwise stall it.
                m_Host.m_nSidebarWidth -= m_Host.m_nSidebarWidth / 4;
                if (m_Host.m_nSidebarWidth < m_Host.maxSidebarWidth / 8 || m_Host.m_nSidebarWidth / 4 == 0) {
                    m_Host.m_nSidebarWidth = 0;
                    TriggerAnimation();
                }
                m_Host.ResizeChildren();
            } else if (m_Host.b_sidebarOpen && m_Host.m_nSidebarWidth != m_Host.maxSidebarWidth) {
                // Opening closes a quarter of the remaining gap per frame with the same snapping
                // rules, here toward the maximum.
                m_Host.m_nSidebarWidth += (m_Host.maxSidebarWidth - m_Host.m_nSidebarWidth) / 4;
                if (m_Host.m_nSidebarWidth > m_Host.maxSidebarWidth - m_Host.maxSidebarWidth / 8 || (m_Host.maxSidebarWidth - m_Host.m_nSidebarWidth) / 4 == 0) {
                    m_Host.m_nSidebarWidth = m_Host.maxSidebarWidth;
                    TriggerAnimation();
                }
                if (m_Host.getSidebarTile() != null) {
                    m_Host.CreateSidebar();
                }

                m_Host.ResizeChildren();
            }
        } else {
            if (!m_Host.b_sidebarOpen && m_Host.m_nSidebarHeight != 0) {
                m_Host.m_nSidebarHeight -= m_Host.m_nSidebarHeight / 4;
                if (m_Host.m_nSidebarHeight < m_Host.maxSidebarHeight / 8 || m_Host.m_nSidebarHeight / 4 == 0) {
                    m_Host.m_nSidebarHeight = 0;
                    TriggerAnimation();
                }
                m_Host.ResizeChildren();
            } else if (m_Host.b_sidebarOpen && m_Host.m_nSidebarHeight != m_Host.maxSidebarHeight) {
                m_Host.m_nSidebarHeight += (m_Host.maxSidebarHeight - m_Host.m_nSidebarHeight) / 4;
                if (m_Host.m_nSidebarHeight > m_Host.maxSidebarHeight - m_Host.maxSidebarHeight / 8 || (m_Host.maxSidebarHeight - m_Host.m_nSidebarHeight) / 4 == 0) {
                    m_Host.m_nSidebarHeight = m_Host.maxSidebarHeight;
                    TriggerAnimation();
                }
                if (m_Host.getSidebarTile() != null) {
                    m_Host.CreateSidebar();

                }
                m_Host.ResizeChildren();
            }
        }

        // The timestamp is reset only at the very end; the early returns above leave it untouched,
        // so elapsed time keeps accumulating until a full pass runs.
        m_AnimTimeStamp.Update();
    }


    public boolean m_bAnimating = false;

    public void TriggerAnimation() {
        m_Host.m_bAnimationTrigger = true;
    }

    /**
     * Mirrors the conditions tested in AnimateParameters so the caller keeps animating while any
     * of them is pending. The sidebar checks return without updating m_bAnimating.
     */
    public boolean IsAnimating() {
        if (m_pDoc == null || m_pERViewport == null) {
            m_bAnimating = false;
            return false;
        }

        if (m_nNewOrientation != m_nOrientation) {
            m_bAnimating = true;
            return true;
        }

        if (m_pERViewport.m_fRotateAngle != m_pERViewport.m_fWantRotateAngle && !IsActive()) {
            m_bAnimating = true;
            return true;
        }

        if (m_pERViewport.NeedMirrorChange() && !IsActive()) {
            m_bAnimating = true;
            return true;
        }


        if (JMathUtils.JAbs(m_fSliceToSelectorSpeed) > 1e-5f) {
            m_bAnimating = true;
            return true;
        }

        if (!IsActive()) {
            float floor;
            if (bVertScroll) floor = getFloor(m_fStartRow);
            else floor = JMathUtils.JFloor(m_fStartRow);

            float fracRow = m_fStartRow - floor;
            if (fracRow > 0.001f) {
                m_bAnimating = true;
                return true;
            }
        }

        if (JMathUtils.JAbs(m_fSliceToSliceSpeed) > 1e-5f) {
            m_bAnimating = true;
            return true;
        }

        if (!IsActive()) {
            float zoom = m_pERViewport.GetSizeChangeNeeded();

            if (JMathUtils.JAbs(zoom - 1) > 1e-6f) {
                m_bAnimating = true;
                return true;
            }
        }

        if (!IsActive()) {
            Vector3f delta = m_pERViewport.GetPosChangeNeeded();
            float l = delta.len();

            if (l > 1e-5f) {
                m_bAnimating = true;
                return true;
            }
        }
        if (!IsActive() && m_pImage != null) {
            float dw = m_pERViewport.GetWantWLWindowChange();
            float dl = m_pERViewport.GetWantWLLevelChange();

            if ((JMathUtils.JAbs(dw) > 1e-4f) || (JMathUtils.JAbs(dl) > 1e-4f)) {
                m_bAnimating = true;
                return true;
            }
        }

        // The header is cast to ERSeriesHeader; its startup animation counts only while its menu
        // is open.
        if (((ERSeriesHeader) m_wSeriesHeader).m_fStartupAnimationCoef != 1.0f && ((ERSeriesHeader) m_wSeriesHeader).menuopen) {
            m_bAnimating = true;
            return true;
        }

        // SIDEBAR ANIMATION
        if (m_Host.bSidebarOrientation) {
            if (!m_Host.b_sidebarOpen && m_Host.m_nSidebarWidth != 0) {
                return true;
            } else if (m_Host.b_sidebarOpen && m_Host.m_nSidebarWidth != m_Host.maxSidebarWidth) {
                return true;
            }
        } else {
            if (!m_Host.b_sidebarOpen && m_Host.m_nSidebarHeight != 0) {
                return true;
            } else if (m_Host.b_sidebarOpen && m_Host.m_nSidebarHeight != m_Host.maxSidebarHeight) {
                return true;
            }
        }
        m_bAnimating = false;
        return false;
    }

    public boolean m_bIsSidebar = false;


    /**
     * Switches to the first image of the series at the given ordinal in the same study. Returns
     * early with no current image.
     */
    public void SetSeries(int nSelection) {
        if (m_pImage == null) return;
        m_pImage = m_pImage.GetParentSeries().GetParentStudy().GetSeries(nSelection).GetImage(0);

        // The viewport is reset to the new image in the current orientation before any parsing.
        if (m_pERViewport != null)
            m_pERViewport.ResetToSlice(m_pImage, m_nOrientation, 15, false);

        // Each parse runs once per image; the flag is set after parsing so later switches to the
        // same image skip it.
        if (!m_pImage.isImaParsed()) {
            parseImaLibs(m_pImage);
            m_pImage.setImaParsed(true);

        }


        if (!m_pImage.isPSgParsed()) {
            parsePSgLibs(m_pImage);
            m_pImage.setPSgParsed(true);

        }

        if (show_annotations) {
            checkAndSetAnnotationIndex();
        }

        ImageViewPriorities();
    }


    /**
     * Adds the thumbnail if absent, removes it if present, and reports whether anything is still
     * selected.
     */
    boolean ToggleSelection(ERThumbnail pImg) {
        if (!parent.selection.contains(pImg)) {
            parent.selection.add(pImg);
        } else {
            parent.selection.remove(pImg);
        }
        return parent.numSelected() > 0;
    }

    void ClearSelection() {
        parent.selection.clear();
    }


    public void SetLinking(boolean l) {
        m_bLinking = l;
    }

    /**
     * This overload toggles linking instead of setting it.
     */
    public void SetLinking() {
        m_bLinking = !m_bLinking;
    }

    private boolean m_bLinking = ERSettings.DEFAULT_LINKING;

    public boolean Linking() {
        return m_bLinking;
    }
}
