/*
 * Holds a viewport rectangle, an eye position with orientation basis, and projection size and
 * aspect, and derives the local/world and local/projection matrix pairs from them. Recalc rebuilds
 * both pairs; each setter rebuilds only the pair its input feeds. Both constructors must allocate
 * mLocalToProj before calling Recalc.
 */
package com.calretro.epvlib.jvol;

import com.calretro.epvlib.math.Matrix4x4f;
import com.calretro.epvlib.math.Vector3f;

public class JViewport {

    /* Viewport dims. */
    protected int x,y,width,height;
    /* Position and orientation of the "eye" */
    public Vector3f position;
    
    private Matrix4x4f basis;//rows transposed to give LocalToWorld
    
    /* Local/world transforms, derived from <basis, pos> */
    protected  Matrix4x4f mLocalToWorld, mWorldToLocal;
       /* Local/projection transforms, derived from <size, aspect> */
    protected Matrix4x4f mLocalToProj, mProjToLocal;
    /* Projection type indicator. */
    boolean bPerspective;
    private float fAspect, fSize;

    public JViewport(  int _x, int _y, int _w, int _h, Vector3f _pos, 
                Matrix4x4f _basis, 
                boolean _persp, float _asp, float _siz ) {
        x = _x; y = _y; width = _w; height = _h;
        position = _pos;
        basis = new Matrix4x4f(_basis);

        // CalcProj writes the scale into this matrix in place rather than assigning a new one, so
        // it must exist before Recalc runs.
        mLocalToProj= new Matrix4x4f();
        bPerspective = _persp; fAspect = _asp; fSize = _siz;
        Recalc( );
    }

	public JViewport(JViewport vp) {
        x = vp.x; y = vp.y; width = vp.width; height = vp.height;
        position = vp.position;
        basis = new Matrix4x4f(vp.basis);

        mLocalToProj = new Matrix4x4f(vp.mLocalToProj);
        bPerspective = vp.bPerspective; 
        fAspect = vp.fAspect; fSize = vp.fSize;
        Recalc( );
    }

    void Recalc( ) { 
        CalcWorldAndLocal( );
        CalcProj( );
    }

    public Vector3f BasisR1( ) { return basis.r1( ); } ;
    public Vector3f BasisR2( ) { return basis.r2( ); } ;
    public Vector3f BasisR3( ) { return basis.r3( ); } ;

    public void SetPosition(Vector3f pos) {
        //Copy of the given position
        position = pos.cpy();
        // Only the world/local pair depends on the position, so the projection pair is left as is.
        CalcWorldAndLocal();
    }

    public Vector3f GetPosition() {return position.cpy(); }

    public float GetSize( ) { return fSize; }                   
    public float GetAspect( ) { return fAspect; }               

    /**
     * Size and aspect feed only the projection pair.
     */
    public void SetSize (float f) { fSize = f; CalcProj( );}

    public void SetSizeAndAspect(float f, float a)
    {
        fSize = f;
        fAspect = a;
        CalcProj();
    }

    public void SetBasis(Matrix4x4f m) {basis = new Matrix4x4f(m); Recalc( ); }

    public void CalcWorldAndLocal( ) {
        //  mLocalToWorld is the transpose of the basis, with translation
        this.mLocalToWorld = this.basis.transpose();
        // The translation is added after transposing so the eye position becomes the translation
        // part of local-to-world.
        this.mLocalToWorld.AddLinTranslate(this.position);

        //  mWorldToLocal is the inverse of that
        this.mWorldToLocal = this.mLocalToWorld.inverse(false);
    }

    public void CalcProj( ) {
        // This maps a half-extent of fSize/2 across and fSize*fAspect/2 up to 1. For example,
        // fSize 4 and aspect 0.5 give x scale 0.5 and y scale 1, while z stays 1.
        mLocalToProj.SetLinScaler(new Vector3f(1f/(fSize/2f), 1f/((fSize*fAspect)/2f), 1f));
        mProjToLocal = mLocalToProj.inverse(false);
    }


};
