/*
 * Declares the drawing backend that widgets use. Callers set a viewport, adjust a post-projection
 * matrix for placement and scaling, draw rectangles, lines, sprites and text, then end the frame
 * with Flip. ERMonitorSelectPopUp follows this order: setView, then draw calls with PostProj
 * adjusted for each item, then a reset of PostProj and Flip.
 */
package com.calretro.epvlib.view;

import com.calretro.epvlib.erbase.ERImage;
import com.calretro.epvlib.jvol.JTextureImplementation;
import com.calretro.epvlib.math.Matrix4x4f;
import com.calretro.epvlib.math.Vector3f;

public interface ERRenderer {
	public void setBoundary(Vector3f from, Vector3f to);
	public void applyBoundary();
	public void removeBoundary();
	public void clearBoundary();
	
	public void addPos(int x, int y);
	public void removePos(int x, int y);
	public void setUser(ERTileView user);
	public void setView(int x, int y, int w, int h);
	
	public int type();
	public void Flip();
	/**
	 * The pop-up edits the returned matrix with SetLinScaler and SetLinTranslate between draw
	 * calls and resets it to unit scale and zero offset afterwards.
	 */
	public Matrix4x4f PostProj();
	public void SetPostProj(Matrix4x4f m);
	public float GetGlobalDim();
	public void SetGlobalDim(float finalzoom);
	
	public void ClearScreen( Vector3f clearcolor, float depth );
	public void RenderImage( ERImage img, ERCamera cam, Matrix4x4f orient, float alpha );
	public void RenderText( String text, int style, float scale, float depth, Vector3f anchor,
			ERCamera cam, Matrix4x4f orient, Vector3f color, float alpha );
	public void RenderSprite(int code, float[] _coords,float[] _texcoords, float alpha);
	public void RenderSprite(JTextureImplementation target, float alpha);
	public void RenderSprite(int code, float alpha);
	/**
	 * The pop-up passes the shared border outline with numQuads 4 to draw a rectangle outline
	 * scaled by PostProj.
	 */
	public void RenderLine(float[] _coords,int numQuads, Vector3f color, float alpha );
	public void RenderLineDotted(float[] _coords,float[] _texcoords, Vector3f color, float alpha );
	public void RenderLineDotted(float[] _coords,float[] _texcoords, Vector3f color, float alpha,float b,float c );
	public void RenderSolidRect(float[] _coords, Vector3f color, float alpha );
	/**
	 * The pop-up calls this after resetting PostProj to draw its backdrop, and after scaling it to
	 * fill a hovered monitor or cell.
	 */
	public void RenderSolidRect(Vector3f color, float alpha );

	public void SetDim(int w, int h);	
	/**
	 * Groups the coordinates, quad count, colour and alpha of one draw call into a single object.
	 */
	public class TextRenderParam {
		public float[] _coords, _texcoords;
		public int numQuads; public Vector3f color; public float alpha;
	}
	public JTextureImplementation PrerenderHeader( Object key, ERHeader header, int segments, int orders, JTextureImplementation out );
	public void DeleteFrameBuffer( JTextureImplementation target);
	public JTextureImplementation CreateTexture( Object key, boolean filter, int dimension );	
	public void Release( Object key );
	public void RenderAlphaSprite( int code, float[] _coords, float[] _texcoords, Vector3f color, float alpha );
	public void RenderAlphaSprite( int code, Vector3f color, float alpha );
	public float ScaleWidth( float xSize );
	public float ScaleHeight( float ySize );
	
	public void markROI(Vector3f orig, Vector3f dir, float len);
}
