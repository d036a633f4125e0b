/*
 * Keeps a 2D image-viewing camera on top of a viewport, holding a current value and a "want"
 * target for position, size, window/level, rotation angle and X/Y flips. Callers animate by
 * reading the gap (GetPosChangeNeeded, GetSizeChangeNeeded, GetWantWLWindowChange, NeedToTurn,
 * NeedMirrorChange) and stepping toward it. LookAtSlice aims the camera at an image plane and
 * CalculateFit fills the per-orientation fit sizes that SetFit and ChangeZoom depend on. Until
 * CalculateFit runs those sizes are zero, so zoom limits collapse to zero. Rotation and flips are
 * combined by RefreshTransform into a matrix placed between world-to-local and
 * local-to-projection.
 */
package com.calretro.epvlib.view;

import com.calretro.epvlib.erbase.ERImage;
import com.calretro.epvlib.erbase.ERSettings;
import com.calretro.epvlib.jvol.JViewport;
import com.calretro.epvlib.jvol.JVolume;
import com.calretro.epvlib.math.JMathUtils;
import com.calretro.epvlib.math.Matrix4x4f;
import com.calretro.epvlib.math.Vector3f;

public class ERCamera extends JViewport {

    public Matrix4x4f GetWorldToLocal() {
        return mWorldToLocal;
    }

    public Matrix4x4f GetLocalToProj() {
        return mLocalToProj;
    }

    /**
     * Current window and level; the m_fWant* fields below are their targets, and setters copy the
     * target over at once only when not animating.
     */
    float m_fWindow;
    float m_fLevel;
    Vector3f m_vWantPosition;
    float m_fWantSize;
    float m_fWantWindow;
    float m_fWantLevel;
    float m_fRotateAngle;
    float m_fWantRotateAngle;
    /**
     * Flip factors are kept at +1 or -1 and multiply the axes in RefreshTransform.
     */
    float m_fYFlip;
    float m_fXFlip;
    float m_fWantXFlip;
    float m_fWantYFlip;
    /**
     * Flip times rotation, rebuilt by RefreshTransform; the inverse is used by ChangeRotation and
     * GetProjToWorld to undo it.
     */
    Matrix4x4f m_mTransform;
    Matrix4x4f m_mInvTransform;

    /**
     * Starts with window 256, level 128, no rotation and no flips, with all fit sizes zero; the
     * wanted position is a copy of _pos, so no pan is pending.
     */
    public ERCamera(int _x, int _y, int _w, int _h, Vector3f _pos, Matrix4x4f _basis, boolean _persp, float _asp, float _siz) {
        super(_x, _y, _w, _h, _pos, _basis, _persp, _asp, _siz);
        for (int i = 0; i < 4; i++) {
            pfSizeFitOrientation[i] = 0.f;
        }
        m_fWantWindow = 256.f;
        m_fWindow = 256.f;
        m_fWantLevel = 128.f;
        m_fLevel = 128.f;
        m_vWantPosition = _pos.cpy();
        m_fWantSize = _siz;
        m_fRotateAngle = 0.f;
        m_fWantRotateAngle = 0.f;
        m_fXFlip = 1.f;
        m_fYFlip = 1.f;
        m_fWantXFlip = 1.f;
        m_fWantYFlip = 1.f;
        m_mTransform = new Matrix4x4f();
        m_mInvTransform=new Matrix4x4f();
    }

    public void ChangeCanvasSize(int _x, int _y, int w, int h, float aspect) {
        // A negative aspect asks for the aspect to be derived as height over width.
        if (aspect < 0) {
            aspect = ((float) h) / ((float) w);
        }

        // Scales the size by the width ratio so the pixel scale is kept, e.g. size 2 at width 400
        // becomes 4 at width 800; it must be read before width is overwritten.
        float newSize = GetSize() / this.width * w;
        this.m_fWantSize = newSize;
        this.x = _x;
        this.y = _y;
        this.width = w;
        this.height = h;
        SetSizeAndAspect(newSize, aspect);

    }

    /**
     * Fit size per orientation index 0 to 3, filled by CalculateFit, where indexes 0 and 2 share
     * one value and 1 and 3 another.
     */
    float[] pfSizeFitOrientation = new float[4];

    public float GetGLCharSizeInches(float fInches, boolean bScaleForScreenSize, float fOrientationAngle) {
        float fPixels = fInches * ERSettings.PPI;
        return GetGLCharSizePixels(fPixels, bScaleForScreenSize, fOrientationAngle);
    }

    /**
     * Returns the size in GL units, where half the pixel rows spans one unit, optionally enlarged
     * for larger screens; it also stores the last text scaler in m_fTextScaler.
     */
    public float GetGLCharSizePixels(float fPixels, boolean bScaleForScreenSize, float fOrientationAngle) {
        float fPixelRows;

        if (fOrientationAngle == 0.0f) {
            fPixelRows = height;
        } else {
            float fCos, fSin;
            fCos = JMathUtils.JAbs(JMathUtils.JCos(fOrientationAngle));
            fSin = JMathUtils.JAbs(JMathUtils.JSin(fOrientationAngle));
            // Blends height and width by |cos| and |sin| of the angle, so a quarter turn gives the
            // width and 45 degrees gives their mean.
            fPixelRows = (fCos * height + fSin * width) / (fCos + fSin);
        }

        // For example, 20 pixels on 800 rows gives 20 / 400 = 0.05.
        float fCharSize = fPixels / (fPixelRows / 2.0f);

        if (bScaleForScreenSize) {
            float fScreenDiagonalSize;
            if (width > height) {
                fScreenDiagonalSize = (width + height / 2) / ERSettings.PPI;
            } else {
                fScreenDiagonalSize = (height + width / 2) / ERSettings.PPI;
            }

            // Above 3.5 inches the scaler grows by 0.09 per inch, e.g. 5.5 inches gives 1.18.
            if (fScreenDiagonalSize > 3.5f) {
                m_fTextScaler = 1.0f + 0.09f * (fScreenDiagonalSize - 3.5f);
            } else {
                m_fTextScaler = 1.0f;
            }

            fCharSize *= m_fTextScaler;
        }

        return fCharSize;
    }

    public int GetPixelCharSizeInches(float fInches, boolean bScaleForScreenSize, float fOrientationAngle) {
        float fGLSize = GetGLCharSizeInches(fInches, bScaleForScreenSize, fOrientationAngle);
        // Converts back to pixels by multiplying by half the height; the cast truncates.
        return (int) (fGLSize * height / 2.0f);
    }

    /**
     * Gives 0 at the old orientation's angle and 1 at the new one, e.g. angle 45 degrees between 0
     * and 90 gives 0.5; if both differences are zero the result is 0/0.
     */
    public float OrientationTransitionFromAngle(int nOrientation, int nNewOrientation, float fAngle) {
        float d0, d1;
        d0 = JMathUtils.JAbs(JMathUtils.AngleDiff(fAngle, pfOrientationAngle[nOrientation]));
        d1 = JMathUtils.JAbs(JMathUtils.AngleDiff(fAngle, pfOrientationAngle[nNewOrientation]));
        return d0 / (d1 + d0);

    }

    /**
     * uWhat is a bit mask: 1 aims at the slice, 2 fits size, 4 sets the image's default
     * window/level, and 8 resets only the wanted rotation and flips, which the animation then
     * applies.
     */
    public void ResetToSlice(ERImage pImg, int nOrientation, int uWhat, boolean bAnimate) {
        if ((uWhat & 1) > 0) {
            LookAtSlice(pImg, bAnimate);
        }

        if ((uWhat & 2) > 0) {
            SetFit(nOrientation, bAnimate, -1, 0.f);
        }

        if ((uWhat & 4) > 0) {
            SetWindowLevelForImage(pImg, bAnimate);
        }

        if ((uWhat & 8) > 0) {
            m_fWantRotateAngle = 0.f;
            m_fWantXFlip = 1.f;
            m_fWantYFlip = 1.f;
        }
    }

    public void SetWindowLevelForImage(ERImage pImg, boolean bAnimate) {
        if (pImg == null) {
            return;
        }

        float fWindow, fLevel;

        fWindow = pImg.GetDefaultWLWindow();
        fLevel = pImg.GetDefaultWLLevel();

        SetWindowLevel(fWindow, fLevel, bAnimate);
    }

    /**
     * Negates the current window, not the wanted one, keeping the current level.
     */
    public void InvertWindowLevel(boolean bAnimate) {
        SetWindowLevel(-m_fWindow, m_fLevel, bAnimate);
    }

    /**
     * Set by SetFit and cleared only by unFit; nothing else in this class changes it.
     */
    private boolean fit=false;
    public boolean isFit() {
        return fit;
    }
    
    public void unFit() {
        fit=false;
    }
    
    
    /**
     * With nNewOrientation negative the fit of nOrientation is used alone; otherwise the two fits
     * are blended, e.g. fTransition 0.25 between 100 and 200 gives 125.
     */
    public void SetFit(int nOrientation, boolean bAnimate, int nNewOrientation, float fTransition) {
        if (nNewOrientation < 0) {
            m_fWantSize = pfSizeFitOrientation[nOrientation];
        } else {
            m_fWantSize = (1.0f - fTransition) * pfSizeFitOrientation[nOrientation]
                    + fTransition * pfSizeFitOrientation[nNewOrientation];
        }

        if (!bAnimate) {
            SetSize(m_fWantSize);
        }
        fit=true;
    }

    public void SetWindowLevel(float w, float l, boolean bAnimate) {
        this.m_fWantWindow = w;
        this.m_fWantLevel = l;
        if (!bAnimate) {
            this.m_fWindow = this.m_fWantWindow;
            this.m_fLevel = this.m_fWantLevel;
        }
    }

    public float GetWLWindow() {
        return this.m_fWindow;
    }

    public float GetWLLevel() {
        return this.m_fLevel;
    }

    public float GetWantWLWindowChange() {
        return this.m_fWantWindow - this.m_fWindow;
    }

    public float GetWantWLLevelChange() {
        return this.m_fWantLevel - this.m_fLevel;
    }

    /**
     * Snaps each value to its target once within 1 unit, so stepwise animation ends exactly on the
     * target, e.g. window 255.4 with target 256 becomes 256.
     */
    public void ChangeWindowLevel(float dw, float dl) {
        this.m_fWindow += dw;
        this.m_fLevel += dl;

        if (Math.abs(this.m_fWindow - this.m_fWantWindow) < 1) {
            this.m_fWindow = this.m_fWantWindow;
        }
        if (Math.abs(this.m_fLevel - this.m_fWantLevel) < 1) {
            this.m_fLevel = this.m_fWantLevel;
        }
    }

    /**
     * Offset between the camera and the old image's standard view, as set by the last
     * LookAtSliceFixOrientation call.
     */
    public Vector3f diff = new Vector3f(0,0,0);
    /**
     * Moves to the new image while keeping the camera's offset from the old image's standard view,
     * so a pan carries over between slices; oldimg is read without a null check.
     */
    public void LookAtSliceFixOrientation(ERImage oldimg, ERImage pImg, boolean bAnimate){
        if (pImg == null) {
            return;
        }

        JVolume pVol = (JVolume) pImg;
        Vector3f currentposition=position.cpy();
        Vector3f oldwantposition=oldimg.GetCenter().cpy();
        
        // Builds the view basis from the image basis: rows are normalised, the third row is r1
        // cross r2 taken before r2 is negated, so the negation flips only the second axis.
        Matrix4x4f m = oldimg.GetBasis().transpose();
        Vector3f r1 = m.r1(); r1.nrm();
        Vector3f r2 = m.r2(); r2.nrm();
        Vector3f r3 = r1.crs(r2);
        r2.scl(-1);
        m.r1(r1);
        m.r2(r2);
        m.r3(r3);
        // The old basis must be set first so that BasisR3 below returns the old view axis when
        // backing off from the old center.
        SetBasis(m);
        oldwantposition.dec(BasisR3().mul(100));
        
        //The new info       
        m_vWantPosition = pVol.GetCenter().cpy();

        m = pVol.GetBasis().transpose();
        r1 = m.r1(); r1.nrm();
        r2 = m.r2(); r2.nrm();
        r3 = r1.crs(r2);
        r2.scl(-1);
        m.r1(r1);
        m.r2(r2);
        m.r3(r3);
        SetBasis(m);
        
        // diff is computed before the new view position is adjusted, then added to it so the same
        // offset applies.
        diff=currentposition.sub(oldwantposition);
        m_vWantPosition.dec(BasisR3().mul(100));        
        m_vWantPosition.inc(diff);
        SetPosition(m_vWantPosition);
        
        
        CalculateFit(pImg);
    }
    
    /**
     * Aims the camera at the image center along its basis, then recomputes fit sizes; with
     * bAnimate the target is set and the position left for the animation.
     */
    public void LookAtSlice(ERImage pImg, boolean bAnimate) {
        if (pImg == null) {
            return;
        }

        JVolume pVol = (JVolume) pImg;
        m_vWantPosition = pVol.GetCenter().cpy();

        Matrix4x4f m = pVol.GetBasis().transpose();
        Vector3f r1 = m.r1();
        r1.nrm();
        Vector3f r2 = m.r2();
        r2.nrm();
        Vector3f r3 = r1.crs(r2);
        r2.scl(-1);
        m.r1(r1);
        m.r2(r2);
        m.r3(r3);

        this.SetBasis(m);
        // The camera sits 100 units back along the view axis; ChangePosition adds the 100 back to
        // find the point on the image plane.
        m_vWantPosition.dec(BasisR3().mul(100));
        if (!bAnimate) {
            SetPosition(m_vWantPosition);
        }

        CalculateFit(pImg);
    }

    /**
     * Rotation angle for each orientation index 0 to 3: 0, 3π/2, π and π/2.
     */
    static float[] pfOrientationAngle = {0.f, 1.5f * JMathUtils.PI, JMathUtils.PI, 0.5f * JMathUtils.PI};

    /**
     * Fit sizes compare the viewport aspect with the slice's height over width; e.g. a 200x100
     * slice (0.5) in aspect 0.75 gives 200 for orientations 0 and 2, and since 1/0.75 is also
     * above 0.5, 200/0.75 ≈ 266.7 for 1 and 3.
     */
    public void CalculateFit(ERImage pImg) {
        if (pImg == null) 
            return;
        
        JVolume pVol = (JVolume) pImg;

        float fViewportSize, fSliceAspect;
        float fCorrectedAspect;

        Vector3f slsize = pVol.GetDimension();
        fSliceAspect = slsize.y / slsize.x;
        fCorrectedAspect = this.GetAspect();

        if (fCorrectedAspect > fSliceAspect) {
            fViewportSize = slsize.x;
        } else {
            fViewportSize = slsize.y * (1.f / this.GetAspect());
        }

        pfSizeFitOrientation[2] = pfSizeFitOrientation[0] = fViewportSize;

        fCorrectedAspect = (1.f / this.GetAspect());
        if (fCorrectedAspect > fSliceAspect) {
            fViewportSize = slsize.x * (1.f / this.GetAspect());
        } else {
            fViewportSize = slsize.y;
        }

        pfSizeFitOrientation[3] = pfSizeFitOrientation[1] = fViewportSize;

    }

    /**
     * Maps interleaved pixel x,y pairs in place to -1..1 with y pointing up; coords must hold at
     * least 2·nNumCoords values, e.g. x 600 on width 800 gives 0.5 and y 0 gives 1.
     */
    public void PixelToViewport(float[] coords, int nNumCoords) {
        for (int i = 0; i < nNumCoords; i++) {
            coords[i * 2 + 0] = (coords[0 + i * 2] - this.width / 2.f) / (this.width / 2.f);
            coords[i * 2 + 1] = -(coords[1 + i * 2] - this.height / 2.f) / (this.height / 2.f);
        }
    }

    //Scaling there is done in x pixels, and y pixels, with flip and rotation separate, so that image is always drawn correctly.
    //Anchor is Top-Left: 0    Top-Middle: 1    Top-Right: 2
    //                    Mid-Left:  3    Mid-Middle:4     Mid-Right: 5
    //                    Bot-Left:  6    Bot-Middle:7     Bot-Right: 8
    public void PositionAndScale(int nAnchor, float fTargX, float fTargY, float fTargW, float fTargH, float[] coords, int nNumCoords, float fSrcW, float fSrcH, Matrix4x4f postScaleTransform) {
        //offsets, for anchoring point within box
        float acw = 1.f, ach = 1.f;

        // Near 1 when the transform's first row is along x and near 0 at a quarter turn, so the
        // aspect correction below blends 1/aspect and aspect.
        float cosAlpha = Math.abs((new Vector3f(1, 0, 0)).dot(postScaleTransform.r1()));

        //Calculate aspect ratio that is correct and needed
        float aspectCorrection = cosAlpha * (1.f / this.GetAspect()) + (1.f - cosAlpha) * this.GetAspect();

        //Wants to fit height to screen
        if (fTargH < 0) {
            // A negative height asks for a height derived from the width at the source aspect,
            // capped by |fTargH|: e.g. width 1, source 200x100, correction 1 and fTargH -0.8 gives
            // 0.5, which fits.
            float tmp = (fTargW * fSrcH / fSrcW);
            if (-(tmp * aspectCorrection) > fTargH) {
                fTargH = tmp;
                ach = aspectCorrection;
            } else {
                fTargH = -fTargH;
            }
        }

        //Wants to fit width to screen
        if (fTargW < 0) {
            // Same for a negative width, with the derived width capped by |fTargW| after dividing
            // by the correction.
            float tmp = fTargH * fSrcW / fSrcH;
            if (-(tmp * 1.f / aspectCorrection) > fTargW) {
                fTargW = tmp;
                acw = (1.f / aspectCorrection);
            } else {
                fTargW = -fTargW;
            }
        }

        // Anchor splits into column and row, e.g. 5 gives column 2 (right) and row 1 (middle).
        int nHAnchor = nAnchor % 3;
        int nVAnchor = nAnchor / 3;

        switch (nVAnchor) {
            case 0://top
                fTargY -= fTargH * ach;
                break;
            case 1://middle
                fTargY -= (fTargH * ach) / 2.f;
                break;
            case 2://bottom 
                fTargY -= 0.f;
                break;
        }

        switch (nHAnchor) {
            case 0: //left
                fTargX -= 0.f;
                break;
            case 1: //middle
                fTargX -= (fTargW * acw) / 2.f;
                break;
            case 2: //right
                fTargX -= fTargW * acw;
                break;
        }

        // Each point is scaled into the target box, offset by the anchored origin, then passed
        // through postScaleTransform, keeping only x and y.
        for (int i = 0; i < nNumCoords; i++) {
            coords[0 + i * 2] = coords[0 + i * 2] / fSrcW * (fTargW * acw) + fTargX;
            coords[1 + i * 2] = -coords[1 + i * 2] / fSrcH * (fTargH * ach) + fTargY;

            Vector3f v = new Vector3f(coords[0 + i * 2], coords[1 + i * 2], 0);

            Vector3f tmpv = postScaleTransform.tra(v);
            coords[0 + i * 2] = tmpv.x;
            coords[1 + i * 2] = tmpv.y;
        }
    }

    /**
     * Ignores drags shorter than 0.00001; otherwise both points are mapped back through the
     * inverse orientation and inverse rotation/flip, and the change in their atan2 angles is
     * subtracted from the rotation.
     */
    public void ChangeRotation(Matrix4x4f mInvOrientTransfrom, Vector3f from, Vector3f to) {
        if (((to.sub(from)).len()) < 0.00001f) {
            return;
        }

        Matrix4x4f projToLocal = m_mInvTransform.multiply(mInvOrientTransfrom.multiply(mProjToLocal));

        Vector3f u1 = projToLocal.tra_h(from);
        Vector3f u2 = projToLocal.tra_h(to);
        u1.nrm();
        u2.nrm();

        float angle = ((float) Math.atan2((double) u2.y, (double) u2.x) - (float) Math.atan2((double) u1.y, (double) u1.x));

        m_fRotateAngle -= angle;

        RefreshTransform();
        // The wanted angle becomes -1, so NeedToTurn measures against -1 until SnapRotation or a
        // finalizing SetRotation sets a target.
        m_fWantRotateAngle = -1.f;
    }

    /**
     * Picks the orientation angle nearest the current rotation; toTurn starts at 3π, so the first
     * candidate wins for any difference smaller than that.
     */
    public void SnapRotation() {

        float toTurn = 3.f * JMathUtils.PI;
        int orient = -1;
        for (int i = 0; i < 4; i++) {

            float angle = JMathUtils.AngleDiff(pfOrientationAngle[i], (m_fRotateAngle));
            if (Math.abs(angle) < Math.abs(toTurn)) {
                toTurn = angle;
                orient = i;
            }
        }

        m_fWantRotateAngle = pfOrientationAngle[orient];
    }

    public float NeedToTurn() {
        return JMathUtils.AngleDiff(m_fWantRotateAngle, (m_fRotateAngle));
    }

    public void SetRotation(float angle, boolean bFinalize) {
        m_fRotateAngle = angle;
        if (bFinalize) {
            m_fWantRotateAngle = m_fRotateAngle;
        }

        RefreshTransform();
    }

    /**
     * Sets only the wanted flip from the current one, so calling twice before the flip is applied
     * leaves the same target.
     */
    public void FlipX() {
        m_fWantXFlip = -1.f * m_fXFlip;
    }

    public void FlipY() {
        m_fWantYFlip = -1.f * m_fYFlip;
    }

    public boolean NeedMirrorChange() {
        return (m_fWantXFlip != m_fXFlip) || (m_fWantYFlip != m_fYFlip);
    }

    /**
     * Rotates about z by m_fRotateAngle, then scales by the flip factors; both the matrix and its
     * inverse are replaced together.
     */
    public void RefreshTransform() {
        Matrix4x4f rot = Matrix4x4f.createRotationMatrix(0, 0, m_fRotateAngle);

        Matrix4x4f flip = new Matrix4x4f();
        flip.AddLinScaler(m_fXFlip, m_fYFlip, 1);
        this.m_mTransform = flip.multiply(rot);
        m_mInvTransform = m_mTransform.inverse(true);
    }

    //coordinates are from 1 to -1 on screen
    public void Move2DProj(Matrix4x4f mInvOrientTransfrom, Vector3f deltaProj, ERImage pImg) {
        if (pImg == null) {
            return;
        }

        // The world step is the current position minus the world point of deltaProj;
        // ChangePosition then applies the pan limits.
        Vector3f deltaWorld = GetPosition().sub(GetProjToWorld(mInvOrientTransfrom).tra_h(deltaProj));

        ChangePosition(deltaWorld, pImg, false);
    }

    //The local is supposed to be 3D, but the Z value will be ignored for now.
    public Matrix4x4f GetProjToWorld(Matrix4x4f mInvOrientTransfrom) {
        // Undoes each stage of GetWorldToProjected in reverse order: projection to local,
        // orientation, rotation and flip, then local to world.
        return mLocalToWorld.multiply(m_mInvTransform.multiply(mInvOrientTransfrom.multiply(mProjToLocal)));
    }

    public Matrix4x4f GetWorldToProjected(Matrix4x4f mOrientTransform) {
        return mLocalToProj.multiply(mOrientTransform.multiply(m_mTransform.multiply(mWorldToLocal)));
    }

    /**
     * Zooms so the projected fixpoint stays in place; e.g. fZ 2 from size 4 to 2 maps p = (0.5, 0)
     * to (1, 0) and pans by (-0.5, 0); the size after clamping is used and non-positive fZ is
     * ignored.
     */
    public void Zoom2DFactor(Matrix4x4f mInvOrientTransfrom, Vector3f fixpointProj, float fZ, ERImage pImg) {
        if (fZ > 0) {
            float fOldSize = GetSize();
            ChangeZoom(1.0f / fZ, false);
            Vector3f p = fixpointProj.cpy();
            Vector3f newp = p.mul((fOldSize / GetSize()));
            Vector3f delta = p.sub(newp);
            Move2DProj(mInvOrientTransfrom, delta, pImg);
        }
    }

    /**
     * Limits relative to the fit sizes: the ALLOWED pair bounds the size set at once, the other
     * pair bounds the wanted size, so a zoom may overshoot and settle back.
     */
    static float MIN_ZOOM_SIZE = 0.05f;
    static float MAX_ZOOM_SIZE = 3.f;
    static float ALLOWED_MIN_ZOOM_SIZE = 0.03f;
    static float ALLOWED_MAX_ZOOM_SIZE = 4.f;
    
    /**
     * E.g. with fit sizes 100 and 150, a new size of 2 is clamped to 3 (0.03·100) and applied,
     * while the target becomes 5 (0.05·100); while animating the target only snaps to the size
     * once within 0.0001.
     */
    public void ChangeZoom(float fFactor, boolean bAnimating) {
        float fNewSize = GetSize() * fFactor;
        float fNeedSize;
        float fMinSize = Math.min(pfSizeFitOrientation[0], pfSizeFitOrientation[1]);
        float fMaxSize = Math.max(pfSizeFitOrientation[0], pfSizeFitOrientation[1]);

        if (fNewSize < ALLOWED_MIN_ZOOM_SIZE * fMinSize) {
            fNeedSize = fNewSize = (ALLOWED_MIN_ZOOM_SIZE * fMinSize);
        } else {
            fNeedSize = fNewSize;
        }

        if (fNewSize > ALLOWED_MAX_ZOOM_SIZE * fMaxSize) {
            fNeedSize = fNewSize = ALLOWED_MAX_ZOOM_SIZE * fMaxSize;
        } else {
            fNeedSize = fNewSize;
        }

        SetSize(fNewSize);

        if (fNeedSize < MIN_ZOOM_SIZE * fMinSize) {
            fNeedSize = fMinSize * (MIN_ZOOM_SIZE);
        }
        if (fNeedSize > MAX_ZOOM_SIZE * fMaxSize) {
            fNeedSize = fMaxSize * MAX_ZOOM_SIZE;
        }

        if (!bAnimating) {
            m_fWantSize = fNeedSize;
        } else if (Math.abs(m_fWantSize - GetSize()) < 0.0001f) {
            m_fWantSize = GetSize();
        }
    }

    /**
     * Panning may go this fraction of the volume extent past each edge; anything past an edge also
     * sets a target that pulls back inside.
     */
    static float PAN_TOLERANCE = 0.3f;

    public void ChangePosition(Vector3f delta, ERImage pImg, boolean bAnimating) {
        if (pImg == null) {
            return;
        }
        JVolume pVol = (JVolume) pImg;
        Vector3f newPosition = GetPosition().add(delta);
        // Adds back the 100-unit offset so the limits apply to the point on the image plane, not
        // the camera.
        Vector3f posInImagePlane = newPosition.add(BasisR3().mul(100));

        //from here on corner of the image is at 0,0,0
        Vector3f posVoxel = pVol.WorldSpaceToVoxelSpace(posInImagePlane);
        Vector3f volSize = pVol.GetSize().cpy();
        Vector3f vPosCorrectionNeeded = new Vector3f(0, 0, 0);

        //a flat volume gets unit depth so the division below stays finite
        if (volSize.z < 0.001f) {
            volSize.z = 1;
        }

        // Divides by the volume size so the volume spans 0 to 1 on each axis.
        Vector3f posVoxel2 = posVoxel.div(volSize);

        // E.g. x at -0.5 is clamped to -0.3, and the correction then records +0.3 to return to the
        // edge.
        if (posVoxel2.x < -PAN_TOLERANCE) {
            posVoxel2.x = -PAN_TOLERANCE;
        }
        if (posVoxel2.x < 0) {
            vPosCorrectionNeeded.x = (-posVoxel2.x);
        }
        if (posVoxel2.y < -PAN_TOLERANCE) {
            posVoxel2.y = -PAN_TOLERANCE;
        }
        if (posVoxel2.y < 0) {
            vPosCorrectionNeeded.y = (-posVoxel2.y);
        }
        if (posVoxel2.z < -PAN_TOLERANCE) {
            posVoxel2.z = -PAN_TOLERANCE;
        }
        if (posVoxel2.z < 0) {
            vPosCorrectionNeeded.z = (-posVoxel2.z);
        }
        if (posVoxel2.x > 1 + PAN_TOLERANCE) {
            posVoxel2.x = 1 + PAN_TOLERANCE;
        }
        if (posVoxel2.x > 1) {
            vPosCorrectionNeeded.x = (-(posVoxel2.x - 1));
        }
        if (posVoxel2.y > 1 + PAN_TOLERANCE) {
            posVoxel2.y = 1 + PAN_TOLERANCE;
        }
        if (posVoxel2.y > 1) {
            vPosCorrectionNeeded.y = (-(posVoxel2.y - 1));
        }
        if (posVoxel2.z > 1 + PAN_TOLERANCE) {
            posVoxel2.z = 1 + PAN_TOLERANCE;
        }
        if (posVoxel2.z > 1) {
            vPosCorrectionNeeded.z = (-(posVoxel2.z - 1));
        }

        posVoxel = posVoxel2.mul(volSize);


        // Converts the clamped point back to world space and backs off 100 along the view axis
        // again.
        SetPosition(pVol.VoxelSpaceToWorldSpace(posVoxel).sub(BasisR3().mul(100)));

        if (!bAnimating) {
            if (vPosCorrectionNeeded.len() < 0.0001f) {
                m_vWantPosition = GetPosition();
            } else {
                // The correction is scaled back to voxels and turned into a world vector, so the
                // target is the clamped position moved back inside the volume.
                Vector3f tmp = vPosCorrectionNeeded.mul(volSize);
                Vector3f needdelta = pVol.VoxelToWorld_VecNoMod(tmp);

                m_vWantPosition = GetPosition().add(needdelta);
            }
        } else if (( (GetPosition().sub(m_vWantPosition)).len() < 0.0001f)) {
            m_vWantPosition = GetPosition();
        }
    }

    /**
     * Ratio of wanted to current size, 1 when no zoom is pending.
     */
    public float GetSizeChangeNeeded() {
        return m_fWantSize / GetSize();
    }

    public Vector3f GetPosChangeNeeded() {
        return m_vWantPosition.sub(GetPosition());
    }

    /**
     * Last scaler computed by GetGLCharSizePixels with screen scaling, 1 until then.
     */
    float m_fTextScaler = 1.0f;

    public float GetPixelRows(int nOrientation) {
        // Odd orientations are quarter turns, so rows run along the width.
        if ((nOrientation % 2) == 1) {
            return width;
        }
        return height;
    }
}
