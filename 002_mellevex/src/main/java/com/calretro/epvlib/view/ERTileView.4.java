package com.calretro.epvlib.view;

import com.calretro.epvlib.annotation.AnnotationBase;
import com.calretro.epvlib.erbase.ERArray;
import com.calretro.epvlib.erbase.ERImage;
import com.calretro.epvlib.erbase.ERSettings;
import com.calretro.epvlib.jvol.JVolume;
import com.calretro.epvlib.math.JMathUtils;
import com.calretro.epvlib.math.Matrix4x4f;
import com.calretro.epvlib.math.Vector3f;

public class ERTileView extends ERWidget {

	boolean show_annotations = ERSettings.SHOW_ANNOTATIONS;
	
	float m_fGlobalAlpha;
	float m_fTextAlpha;

	ERImage m_pImage; // non-null if this is showing an image.
	int m_nOrientation;

	int numThumbTiles=0;
	ThumbnailTile[] thumbtiles;
	ERCamera m_pERViewport;

	ERMobileView parent;

	public float[] coords = new float[ERMobileView.GEOMETRY_BUFFER_SIZE];

	float m_fOrientationAngle;
	Matrix4x4f m_OrientationTransform;
	Matrix4x4f m_InvOrientationTransform;

	/**
	 * Checks only the first visible tiles plus one.
	 */
	public boolean CheckInitialThumbnailTileRender() // returns true if ready
														// to render series
														// header
	{
		LayoutParams lp;
		lp = LayoutParamsForOrientation(m_nOrientation);
		// One tile more than the virtual grid holds, capped below at numThumbTiles; a null slot
		// ends the scan early and counts as ready.
		int nTiles = (lp.nVirtCols * lp.nVirtRows) + 1;
		int nToDraw;
		ThumbnailTile ptile;

		nToDraw = JMathUtils.JMin(nTiles, numThumbTiles);
		for (int cSeries = 0; cSeries < nToDraw; cSeries++) {
			ptile = thumbtiles[cSeries];
			if (ptile==null) break;
			if (ptile.thumbnail != null) {
				// Any thumbnail whose textures are not yet set makes the header wait;
				// parent.bInitiallyRendered mirrors the returned value.
				if (!ptile.thumbnail.GetImage().GetThumbnail().m_bTexturesInitSet) {
					parent.bInitiallyRendered=false;
					return false;
				}
			}
		}
		parent.bInitiallyRendered=true;
		return true;
	}

	private void DrawImageOverlayTextForImage(ERImage pImg, ERCamera pView) {
		String sText = " ";
		float fCharSize;
		float fLineSpacing;
		Vector3f color;
		int line = 0;

		if (pView == null)
			return;
		if (pImg == null)
			return;

		color = ERSettings.IMAGE_OVERLAYS_COLOR;
		fCharSize = GetGLCharSizeInches(ERMobileView.CHARSIZE_SMALL, this,
				m_fOrientationAngle);
		fLineSpacing = 1.5f * fCharSize;

		{

			sText = Integer.toString(pImg.nOrdinal + 1) + "/"
					+ Integer.toString(pImg.GetParentSeries().NumImages());

			renderer.RenderText(sText, Anchor.TL, fCharSize, -2.0f, new Vector3f(
					-0.95f, 0.95f - line * fLineSpacing, 0), pView,m_OrientationTransform, color,
					m_fTextAlpha);

		}
	
		{
			float fWindow = pView.GetWLWindow();
			float fLevel = pView.GetWLLevel();
			// The window is shown negated for images that look like MONOCHROME1, where low values
			// are bright.
			if (pImg.IsProbablyMonochrome1())
				fWindow *= -1.0;
			// Wide default windows show whole numbers; narrow ones keep the fraction, which
			// truncation would lose.
			if (Math.abs(pImg.GetDefaultWLWindow()) > 5.0f) {
				sText = Integer.toString((int) fWindow) + "/"
						+ Integer.toString((int) fLevel);
			} else {
				sText = Float.toString(fWindow) + "/"
						+ Float.toString(fLevel);
			}
			renderer.RenderText(sText, Anchor.TR, fCharSize, -2.0f, new Vector3f(
					0.95f, 0.95f - line * fLineSpacing, 0), pView,m_OrientationTransform, color,
					m_fTextAlpha);

		}
		
	}

	String form(float f) {
		String ret = String.valueOf(f);
		// keep at most three digits after the decimal point
		ret = ret.substring(0, Math.min(ret.length(), ret.indexOf(".") + 4));
		return ret;
	}
	
	public int seriesHeaderHeight = 55;
	
	enum EPIPPosition {
		PIP_BOTTOMLEFT, PIP_NONE, PIP_BOTTOMRIGHT
	};
	static Vector3f PIPOrigin  = new Vector3f(-0.75f, -0.75f, 0);
	static Vector3f PIPScaler = new Vector3f(0.25f, 0.25f, 1.0f);
	EPIPPosition m_PIPPos;
	{
		m_PIPPos = EPIPPosition.PIP_BOTTOMLEFT;
	}

	private void RenderSlice() {
		
		{ // initial rendering of image
			ERImage oldImg;// only valid during transitions
			ERArray<AnnotationBase> annotations;
			renderer.setView(m_nPosX,m_nPosY+seriesHeaderHeight,  m_nWidth,m_nHeight-seriesHeaderHeight);

			
			{
				// Shifts the current image left by twice the transition in projected units, which
				// span 2 across the view; it is undone at line 156 so the PIP and overlay text
				// stay put.
				renderer.PostProj().AddLinTranslate((float)(-2.0 * m_fSliceToSliceTransition), 0, 0);
				// Alpha falls from 1 at rest to 0 at a full transition of magnitude 1, and the
				// outgoing image gets the complementary alpha further down.
				m_fTextAlpha = m_fGlobalAlpha = 1.f - JMathUtils.JAbs(m_fSliceToSliceTransition);
				renderer.RenderImage(m_pImage, m_pERViewport,m_OrientationTransform, m_fGlobalAlpha);
			if(show_annotations){
				// A selectedAnnIndex of -2 is replaced with the overlay count before annotations
				// are drawn.
				if (m_pImage.selectedAnnIndex == -2) {
					m_pImage.selectedAnnIndex = m_pImage.getOverlayCnt();
				}
				annotations = m_pImage.getAnnotationsRELOADED();
				if(annotations != null){
					for (int i = 0; i < annotations.size(); i++) {
						// annOrdinal is set on the image before each annotation updates, so
						// UpdateViewGC sees which index is being drawn.
						m_pImage.annOrdinal = i;
						annotations.get(i).SetRenderer(renderer);
						annotations.get(i).Resize(m_nPosX,m_nPosY+seriesHeaderHeight,  m_nWidth,m_nHeight-seriesHeaderHeight);
						annotations.get(i).setCameraAndOrientation(m_pERViewport, m_OrientationTransform, m_InvOrientationTransform);
						annotations.get(i).UpdateViewGC(this);
						// A label ending in "|0" asks for another animation frame.
						if(annotations.get(i).getLabel().endsWith("|0"))
							TriggerAnimation();
					}
				}
			}
				renderer.PostProj().AddLinTranslate((float)(2.0 * m_fSliceToSliceTransition), 0, 0);
				if(!parent.isOtherLocalizer(this, false))
					RenderPIPForImage(m_pImage, m_pERViewport, m_PIPPos);
				DrawImageOverlayTextForImage(m_pImage, m_pERViewport);
				DrawOrientationInfoForImage(m_pImage, m_pERViewport);
				this.parent.CheckForLocalizer(this, false);
			}
			// With zero speed no transition is running, so only the current image is drawn.
			if (m_fSliceToSliceSpeed == 0.0)
				return;

			// A negative transition pairs with the series one ordinal lower, a positive one with
			// the series one higher, always taking image 0. Example: at -0.25 the current image
			// sits at +0.5 and the other at -1.5, two units apart.
			if (m_fSliceToSliceTransition < 0.0) {
				oldImg = m_pImage.GetParentSeries().GetParentStudy()
						.GetSeries(m_pImage.GetParentSeries().nOrdinal - 1).GetImage(0);
				renderer.PostProj().AddLinTranslate((float)(-2.0 - (2.0 * m_fSliceToSliceTransition)), 0, 0);
			} else {
				oldImg = m_pImage.GetParentSeries().GetParentStudy()
						.GetSeries(m_pImage.GetParentSeries().nOrdinal + 1).GetImage(0);
				renderer.PostProj().AddLinTranslate((float)( 2.0 - (2.0 * m_fSliceToSliceTransition)), 0, 0);
			}
			// Complementary to line 137: at 0.25 the current image shows at 0.75 and this one at
			// 0.25.
			m_fTextAlpha = m_fGlobalAlpha = JMathUtils.JAbs(m_fSliceToSliceTransition);
			renderer.RenderImage(oldImg, m_pERViewport,m_OrientationTransform, m_fGlobalAlpha);
			if(this.show_annotations){
				annotations = oldImg.getAnnotationsRELOADED();
				if(annotations != null){
					for (int i = 0; i < annotations.size(); i++) {
						annotations.get(i).SetRenderer(renderer);
						annotations.get(i).Resize(m_nPosX,m_nPosY+seriesHeaderHeight,  m_nWidth,m_nHeight-seriesHeaderHeight);
						annotations.get(i).setCameraAndOrientation(m_pERViewport, m_OrientationTransform, m_InvOrientationTransform);
						annotations.get(i).UpdateGeometry();
						annotations.get(i).UpdateView(this);
					}
				}
			}
			// Reverts the offset pushed for the other image before its PIP and text are drawn.
			renderer.PostProj().RedoLastTranslate();
			RenderPIPForImage(oldImg, m_pERViewport, m_PIPPos);
			DrawImageOverlayTextForImage(oldImg, m_pERViewport);
		}
	}

	private void RenderPIPForImage(ERImage pImg, ERCamera pView,
			EPIPPosition PIPPos) {
		ERImage pip;
		if (PIPPos == EPIPPosition.PIP_NONE)
			return;
		// A negative m_nPIP means the series has no PIP image.
		if (pImg.GetParentSeries().m_nPIP < 0)
			return;
		pip = pImg.GetParentSeries().m_PIPs[pImg.GetParentSeries().m_nPIP];
		if (pip == null)
			return;

		// When the two planes are within about 18 degrees of parallel (normals' |dot| above 0.95),
		// the localizer line would be meaningless, so no PIP is drawn.
		if (JMathUtils.JAbs(pImg.GetUntransformedNormal().dot(
				pip.GetUntransformedNormal())) > 0.95f)
			return;

		{

			// PostProj is overwritten with the inset translate and scale, so it is copied here and
			// restored after drawing.
			Matrix4x4f transformOrig = new Matrix4x4f(renderer.PostProj());

			Vector3f targetTranslate = PIPOrigin.cpy();
			// Mirroring x moves the inset from (-0.75,-0.75) to (0.75,-0.75); at 0.25 scale it
			// fills the outer quarter of the view.
			if (PIPPos == EPIPPosition.PIP_BOTTOMRIGHT)
				targetTranslate.x = targetTranslate.x * -1;
			renderer.PostProj().SetLinTranslate(targetTranslate);
			renderer.PostProj().SetLinScaler(PIPScaler);

			Matrix4x4f mOrient = new Matrix4x4f();

			mOrient.r1(1.0f, 0, 0);
			mOrient.r2(0, 1.0f, 0);
			mOrient.r3(0, 0, 1.0f);

			Vector3f pos = new Vector3f(0, 0, -100.0f);
			// A separate identity-oriented camera fits the PIP slice without touching the main
			// viewport's pan, zoom or window/level.
			ERCamera vp = new ERCamera(m_nPosX, m_nPosY,
					m_nWidth, m_nHeight, pos, mOrient, false,
					(float) m_nHeight / m_nWidth, 512.0f);
			vp.LookAtSlice(pip, false);
			vp.SetWindowLevelForImage(pip, false);
			vp.SetFit(m_nOrientation, false, -1, 0.0f);

			renderer.RenderImage(pip.GetThumbnail(), vp,m_OrientationTransform, m_fGlobalAlpha);
			RenderLocalizerLine(pip, vp, pImg);

			renderer.SetPostProj(transformOrig);
		}

	}

	private void DrawOrientationInfoForImage(ERImage pImg, ERCamera pView) {
		float cSize = GetGLCharSizeInches(ERMobileView.CHARSIZE_SMALL, this,
				m_fOrientationAngle);
		cSize *= 1.1f;
		// o equals cSize, so labels sit cSize image sizes outside each edge; with cSize 0.05 and
		// height 512, the top label is 25.6 voxels above the image.
		float o = cSize * 2 / 2.0f;
		Vector3f s = pImg.GetSize();
		Vector3f imgTop = pImg.VoxelSpaceToWorldSpace(new Vector3f(s.x / 2.0f,
				-o * s.y, 0));
		Vector3f imgLeft = pImg.VoxelSpaceToWorldSpace(new Vector3f(-o * s.x,
				s.y / 2.0f, 0));
		Vector3f imgBottom = pImg.VoxelSpaceToWorldSpace(new Vector3f(
				s.x / 2.0f, (1 + o) * s.y, 0));
		Vector3f imgRight = pImg.VoxelSpaceToWorldSpace(new Vector3f(
				(1 + o) * s.x, s.y / 2.0f, 0));

		Matrix4x4f tra = pView.GetWorldToProjected(m_OrientationTransform); 

		Vector3f point = tra.tra_h(imgTop); 
		// Keeps each label at least two character sizes inside the [-1,1] projected box, so it
		// stays on screen when the edge is off view.
		ClampVector(point, (float) (1 - 2 * cSize));
		String sText = pImg.GetOrientationText(0); 
		renderer.RenderText(sText, Anchor.MC, cSize, -2.0f, point, pView, m_OrientationTransform,
				ERSettings.IMAGE_OVERLAYS_COLOR, m_fTextAlpha);

		point = tra.tra_h(imgBottom); 
		ClampVector(point, (float) (1 - 2 * cSize));
		sText = pImg.GetOrientationText(2); 
		renderer.RenderText(sText, Anchor.MC, cSize, -2.0f, point, pView, m_OrientationTransform,
				ERSettings.IMAGE_OVERLAYS_COLOR, m_fTextAlpha);

		point = tra.tra_h(imgLeft); 
		ClampVector(point, (float) (1 - 2 * cSize));
		sText = pImg.GetOrientationText(3); 
		renderer.RenderText(sText, Anchor.MC, cSize, -2.0f, point, pView, m_OrientationTransform,
				ERSettings.IMAGE_OVERLAYS_COLOR, m_fTextAlpha);

		point = tra.tra_h(imgRight); 
		ClampVector(point, (float) (1 - 2 * cSize));
		sText = pImg.GetOrientationText(1); 
		renderer.RenderText(sText, Anchor.MC, cSize, -2.0f, point, pView, m_OrientationTransform,
				ERSettings.IMAGE_OVERLAYS_COLOR, m_fTextAlpha);
	}

	/**
	 * Clamps each component of v to [-l, l] in place; l is assumed non-negative.
	 */
	static void ClampVector(Vector3f v, float l) {
		if (v.x < -l)
			v.x = -l;
		if (v.y < -l)
			v.y = -l;
		if (v.z < -l)
			v.z = -l;
		if (v.x > l)
			v.x = l;
		if (v.y > l)
			v.y = l;
		if (v.z > l)
			v.z = l;
	}

	float m_fSliceToSliceTransition;
	float m_fSliceToSliceSpeed;

	public void RenderLocalizerLineFull(ERImage pImg, ERCamera pView,
			ERImage pToReference) {
		if ((pImg == null) || (pToReference == null))
			return;
		JVolume host = (JVolume) pImg;
		JVolume toRef = (JVolume) pToReference;
		Vector3f[] pointAndDir = new Vector3f[2];
		// Returns without drawing when the two image planes have no intersection line.
		if (!JMathUtils.IntersectPlanesFaster(pointAndDir,
				host.GetTransformedBasis().inverse(true), host.GetPosition(),
				toRef.GetTransformedBasis().inverse(true), toRef.GetPosition()))
			return;
		// Pushes the intersection line 20000 world units each way from its point, beyond any view,
		// so that after projection the 2D clip yields the visible segment.
		final float bignum = 20000.0f;
		Vector3f w1 = pointAndDir[0].add(pointAndDir[1].mul(bignum));
		Vector3f w2 = w1.sub(pointAndDir[1].mul(2 * bignum));
		Matrix4x4f mToCam = pView.GetWorldToLocal();

		Matrix4x4f mInCam1 = pView.m_mTransform;
		Matrix4x4f mInCam2 = this.m_OrientationTransform;
		Matrix4x4f mProj = pView.GetLocalToProj();
		// Order matters: world to camera-local, then camera transform, then tile orientation, then
		// projection; matrices apply right to left.
		Matrix4x4f mW2P = mProj.multiply(mInCam2.multiply(mInCam1
				.multiply(mToCam)));
		Vector3f p1 = mW2P.tra_h(w1);
		Vector3f p2 = mW2P.tra_h(w2);
		coords[0]=p1.x;coords[1]=p1.y;
		coords[2]=p2.x;coords[3]=p2.y;
		// Clips the segment to the [-1,1] square in place within coords, which RenderLine reads.
		JMathUtils.ClipLine2D(coords, -1.0f, -1.0f, 1.0f, 1.0f);
		renderer.RenderLine(coords, 1, ERSettings.IMAGE_OVERLAYS_COLOR, 0.99f);

		return;
	}

	void RenderLocalizerLine(ERImage pImg, ERCamera pView,
			ERImage pToReference) {
		if ((pImg == null) || (pToReference == null))
			return;
		JVolume host = (JVolume) pImg;
		JVolume toRef = (JVolume) pToReference;
		Vector3f[] pointAndDir = new Vector3f[2];
		if (!JMathUtils.IntersectPlanesFaster(pointAndDir,
				host.GetTransformedBasis().inverse(true), host.GetPosition(),
				toRef.GetTransformedBasis().inverse(true), toRef.GetPosition()))
			return;

		final float bignum = 20000.0f;

		Vector3f w1 = pointAndDir[0].add(pointAndDir[1].mul(bignum));
		Vector3f w2 = w1.sub(pointAndDir[1].mul(2 * bignum));

		Matrix4x4f mToCam = pView.GetWorldToLocal();

		Matrix4x4f mInCam1 = pView.m_mTransform;
		Matrix4x4f mInCam2 = this.m_OrientationTransform;
		Matrix4x4f mProj = pView.GetLocalToProj();
		Matrix4x4f mW2P = mProj.multiply(mInCam2.multiply(mInCam1
				.multiply(mToCam)));

		Vector3f p1 = mW2P.tra_h(w1);
		Vector3f p2 = mW2P.tra_h(w2);
		coords[0]=p1.x;coords[1]=p1.y;
		coords[2]=p2.x;coords[3]=p2.y;
		JMathUtils.ClipLine2D(coords, -1.0f, -1.0f, 1.0f, 1.0f);

		renderer.RenderLine(coords, 1,ERSettings.IMAGE_OVERLAYS_COLOR,0.99f);

		return;
	}

}
