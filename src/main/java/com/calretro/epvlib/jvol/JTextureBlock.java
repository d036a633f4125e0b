package com.calretro.epvlib.jvol;

import com.calretro.epvlib.math.Matrix4x4f;
import com.calretro.epvlib.math.Vector3f;

/*!
    //Class JTextureBlock:
    //  A representation of one rectangular (2D) or prismatic (3D) subarray of a volume.
    //  Each block keeps per-cache state for up to 5 simultaneous caches.
    //*/
public class JTextureBlock {

    /*
         * Pointer to the object containing this texture block.
         */
    public JVolume owner;
    /*
         * Zero-based ordinal index of this texture block.
         */
    public int ordinal;
    /*
         * Pointer to the raw data. It may be null if the texture
         * has already been released.
         */
    public Object pData;
    public int pData2;
    /*
         * Cache object associated with this texture block.
         */
    public Object pCache;
    public Object[] pCache_a;

    /**
     * Number of references by renderers.
     */
    protected long references = 0;
    /**
     * Per-cache reference counts, indexed by cache 0..4 like m_bMapped_a, pTex_a and pCache_a; a
     * count above zero makes LockTextureBlock skip the slot.
     */
    protected long[] references_a = new long[5];
    /*
         * status:
         *      0: not yet downloaded, or downloaded and discarded
         *      2: downloaded.
         *      3: downloaded, mapped caches need to be refreshed.
         */
    public int status = 0;
    /*
         * Ordinal dimensions of the data portion of the texture
         * block.
         */
    public Vector3f data_size;
    /*
         * Ordinal dimensions of the texture portion of the texture
         * block.
         */
    public Vector3f texture_size;
    /**
     * The position of the texture block within the volume, expressed in terms of
     * the textures, not the data.
     */
    public Vector3f tile_pos;
    /*
         * Minimum coordinates for the image, in world space.
         */
    public Vector3f offset_w;
    /*
         * Whether the block is mapped into a texture, overall and per cache.
         */
    public boolean m_bMapped = false;
    public boolean[] m_bMapped_a = new boolean[5];
    /*
         * The manager that is responsible for this block, if the block is
         * in the mapped portion.
         */
    protected JTextureManager m_pManager;
    /*
         * A pointer to the JTextureImplementation that encapsulates the
         * texture for this block.
         */
    public JTextureImplementation pTex;
    public JTextureImplementation[] pTex_a;
    /*
         * A matrix representation of the transform from this array's voxel-unit
         * space to world coordinate space.
         */
    public Matrix4x4f UnitsToWorldCoords;
    /*
         * A matrix representation of the transform from this array's voxel-unit
         * space to the corresponding 3D image texture coordinate.
         */
    public Matrix4x4f UnitsToTextureCoords;

    /*
         * Drops the references to the block's data and caches.
         */
    public void delete() {
        this.pData = null;
        this.pCache = null;
        if (this.pCache_a != null) {
            for (int i = 0; i < this.pCache_a.length; i++) {
                this.pCache_a[i] = null;
            }
        }
        pCache_a = null;
    }

    /**
     * Resets one cache slot. An index outside 0..4, or arrays already cleared by delete(), throws,
     * and the catch turns the call into a no-op.
     */
    public void lostChild(int cache) {
        try {
            m_bMapped_a[cache] = false;
            references_a[cache] = 0;
            pTex_a[cache] = null;
            pCache_a[cache] = null;
        } catch (Exception e) {

        }
    }

    /**
     * The ordinal stays -1 until assigned, and all five cache slots start unmapped with no
     * references.
     */
    JTextureBlock(JVolume _owner) {
        owner = _owner;
        ordinal = -1;
        pData = null; pData2 = 0; pCache = null;  status = 0; pTex = null;
        pTex_a = new JTextureImplementation[5];
        pCache_a = new Object[5];
        for (int i = 0; i < 5; i++) {
            m_bMapped_a[i] = false;
            references_a[i] = 0;
            pTex_a[i] = null;
            pCache_a[i] = null;
        }
    }

    /**
     * Scales the unit cube by data_size before applying the owner's volume-to-world matrix, then
     * shifts by offset_w. The multiplication order decides which transform acts first.
     */
    Matrix4x4f GetU2W() {
        Matrix4x4f mat;
        Matrix4x4f scl = new Matrix4x4f();
        scl.SetLinScaler(data_size);
        mat = owner.GetV2WMatrix().multiply(scl);

        mat.AddLinTranslate(offset_w);
        return mat;
    }

    /**
     * Maps unit coordinates to texel centres. With data 100 and texture 128, 0 maps to 0.5/128 ≈
     * 0.0039 and 1 maps to 99.5/128 ≈ 0.777, the centres of the first and last data texels.
     */
    Matrix4x4f GetU2T() {
        //  scale from data size (larger) to image size
        float[] tm = new float[] {
            (data_size.x - 1) / texture_size.x, 0, 0, 0.5f / (texture_size.x),
            0, (data_size.y - 1) / texture_size.y, 0, 0.5f / (texture_size.y),
            0, 0, (data_size.z - 1) / texture_size.z, 0.5f / (texture_size.z),
            0, 0, 0, 1
        };
        return new Matrix4x4f(tm);
    }


    public boolean IsDownloaded() {
       
        // Status 3 also counts as downloaded; it only means mapped caches still need a refresh.
        return status >= 2;
    }

    public boolean IsWaiting() {
        return status == 0;
    }

    /**
     * Call again after data_size, texture_size, offset_w or the owner's matrix changes. The
     * matrices are not recomputed on their own.
     */
    void RefreshMatrices()
    {
        this.UnitsToWorldCoords = this.GetU2W();
        this.UnitsToTextureCoords = this.GetU2T();
    }

    /**
     * The manager is stored first so that Map, reached through the manager, can call
     * CreateTextureImplForBlock. The result can be null if that slot never got an implementation.
     */
    public Object LockTextureBlock(JTextureManager tm, int cache) {
        m_pManager = tm;
        tm.LockTextureBlock(this, cache);

        //return the object associated with this block
        return this.pTex_a[cache];
    }

    public void ReleaseTextureBlock() {
        if (this.m_pManager != null)
            this.m_pManager.ReleaseTextureBlock(this);
    }

    /**
     * Creation runs under the owner's image mutex. The slot is marked mapped only when creation
     * reports success, so a failed attempt is retried on the next call.
     */
    void Map(int cache) {
        if (m_bMapped_a[cache] == false) {
            boolean done = false;
            //lock the image mutex in the owner
            this.owner.LockImageMutex();
            if (this.m_pManager != null) {
                done = this.m_pManager.CreateTextureImplForBlock(this);
            }
            this.owner.UnlockImageMutex();
            if (done) {
                this.m_bMapped_a[cache] = true;
            }
        }
    }

    /**
     * Acts on the overall m_bMapped flag and pTex, not on the per-cache slots. Clearing m_pManager
     * makes a later ReleaseTextureBlock do nothing.
     */
    public void Unmap() {
        if (this.m_bMapped) {
            this.pTex.Release();
            this.pTex = null;

            this.m_pManager = null;
        }
        this.m_bMapped = false;
    }

    void RemoveFromManager(JTextureManager tm) {
        tm.DiscardBlock(this);
    }

    //
    //  GetSizeInBytes: Report the number of bytes of the texture.
    //
    public int GetSizeInBytes() {
       // Float sizes are truncated to int before multiplying, and the product is an int. For
       // example, 512 x 512 x 512 x 4 bytes is 536,870,912.
       return ((int)(this.texture_size.x) * (int)(this.texture_size.y) * (int)(this .texture_size.z) * this.owner.m_nBytesPerVoxel);
    }

    public int GetDataSizeInBytes() {
        return ((int)(data_size.x) * (int)(data_size.y) * (int)(data_size.z)) * this.owner.m_nBytesPerVoxel;
    }

    //	Cache window-level/contrast information.
    float fLastRenderedWithWindow = -1000000.0f;
    float fLastRenderedWithLevel = -1000000.0f;

    public boolean IsCachedWL(float window, float level) {
      return ((this.fLastRenderedWithWindow == window) && (this.fLastRenderedWithLevel == level ));
    }

    public void CachedWL(float window, float level) {
        fLastRenderedWithWindow = window;
        fLastRenderedWithLevel = level;
    }

}
