/*
 * JVolume holds a voxel grid's geometry and value mapping. ReCalc turns the size, voxel spacing
 * and orientation axes into a basis matrix (axes scaled by spacing) and its inverse. The
 * voxel/world conversions combine that basis with the modifier transform and translation set by
 * SetModifiers. voxel2mod and mod2voxel map stored values to modality values through minVoxel,
 * rescaleIntercept and rescaleSlope. The constructor and Resize call ReCalc before
 * InitBlockDescriptors, because block offsets go through VoxelSpaceToWorldSpace, which reads
 * basis; InitBlockDescriptors then splits the grid into texture blocks that share one voxel of
 * overlap.
 */
package com.calretro.epvlib.jvol;

import com.calretro.epvlib.math.JMathUtils;
import com.calretro.epvlib.math.Matrix4x4f;
import com.calretro.epvlib.math.Vector3f;

public class JVolume
{
	protected int sizeX, sizeY, sizeZ;
	protected int m_nBytesPerVoxel;
	protected int numTimeFrames;
	protected Vector3f resolution; //! The resolution, in mm, of the volume
	protected Matrix4x4f orientation;
	protected boolean orientationReset = false;
	protected Vector3f position; //! The position of the volume in 3D space
	/**
	 * Their order sets the sign of the slope in voxel2mod; without global rescale the constructor
	 * overwrites them with 0 and 1.
	 */
	protected int minVoxel, maxVoxel;
	protected float rescaleIntercept, rescaleSlope;
	protected boolean orthonormal; //is matrix orthonormal?
	protected JTextureBlock m_pBlockDescriptor[]; // textureblocks
	
	Vector3f dimension; // In mm
	Vector3f skewer;
	public Vector3f corner[] = new Vector3f[8]; // in world space
	Vector3f m_vTranslate; // modifier translation, in world space
	Matrix4x4f m_mTransform; // modifier transformation matrix
	Matrix4x4f basis;
	Matrix4x4f basisInv; // basis matrices include the resolution scale
	
	int m_pHistogram[];
	boolean m_bHaveHistogram;
	int m_nHistoMin, m_nHistoMax, m_nRawMax, m_nHistoSum;
	
	protected int nBlocks; // number of 3D texBlocks
	Vector3f cube[] = new Vector3f[8];
	Vector3f texcorner[] = new Vector3f[8];
	/**
	 * Upper bound on a texture block's edge in voxels, set to 128 by the constructor.
	 */
	int c_nMaxEdge;
	
	float fVolModMin, fVolModMax;
	boolean bGlobalRescale, bNeed32bits, bFailed32bits;
	boolean m_bJustASlice;
	public Object pTexels = null;
	public Object pCompressed = null;

	/**
	 * blockcols counts the blocks defined on the last x run; BlockAt uses both counts to index the
	 * flat block array.
	 */
	protected int blockrows,blockcols;
	
	public JVolume(
			int nBytesPerVoxel,                               
			int x,                               
			int y,                              
			int z,                               
			int timeFrames,            //3D/4D designation
			Vector3f spacing, //voxel spacing in mm
			Matrix4x4f axes,                 
			Vector3f origin,                 
			int min,                           
			int max,                           
			float intercept, 
			float slope,                       
			float modMin,   
			float modMax, 
			boolean globalRescale)
	{
		sizeX = x;
		sizeY = y;
		sizeZ = z;
		numTimeFrames = timeFrames;
		resolution = spacing.cpy();
		position = origin.cpy();
		
		// fall back to default axes when they are not unit length or not perpendicular
		if (JMathUtils.JAbs(axes.r1().len() - 1) > 0.01 || JMathUtils.JAbs(axes.r2().len() - 1) > 0.01 || (axes.r1().dot(axes.r2()) > 0.01) || (axes.r1().dot(axes.r2()) < -0.01))
		{
			// This writes into the caller's matrix before the copy below is taken; r3 keeps the
			// caller's value unless the volume is a single slice.
			axes.r1( new Vector3f(1,0,0));
			axes.r2( new Vector3f(0,1,0));
			orientationReset = true;
		}
		orientation = new Matrix4x4f(axes); // copy, not a reference to the caller's matrix
		                     
		if (sizeZ < 2) // For single slice volume
		{
			// For a single slice, r3 becomes the normalized cross product of the in-plane axes,
			// which ReCalc then scales by resolution.z.
			Vector3f normal = axes.r1().crs(axes.r2());
			normal.nrm(); //normalize
			orientation.r3(normal);
		}
		minVoxel = min;
		maxVoxel = max;
		rescaleIntercept = intercept;
		rescaleSlope = slope;
		
		//part for if matrix is orthonormal
		if (      (axes.r1().dot(axes.r2()) < 0.0001f)
		       && (axes.r2().dot(axes.r3()) < 0.0001f)
		       && (axes.r1().dot(axes.r3()) < 0.0001f))
			    orthonormal = true;
			else
			    orthonormal = false;
		
		m_vTranslate = new Vector3f(0,0,0);
		m_mTransform = new Matrix4x4f();
		
		//histogram stuff
		m_bHaveHistogram = false;
		m_pHistogram = null;
		
		// ReCalc needs resolution and orientation, which are both set above.
		ReCalc();
		
		fVolModMin = modMin;
		fVolModMax = modMax;
		bGlobalRescale = globalRescale;
		bNeed32bits = false;
		bFailed32bits = false;
		// Without global rescale, stored values are offsets from modMin: with minVoxel 0 and slope
		// 1, voxel2mod(v) is v + modMin, so modMin -1024 and v 1024 give 0. A range above 65535
		// sets bNeed32bits, which makes VoxelToTexel divide by that range.
		if (bGlobalRescale == false)
		{
			if ((fVolModMax - fVolModMin) > 65535)
			     bNeed32bits = true;
			minVoxel = 0;
			maxVoxel = 1;
			rescaleIntercept = fVolModMin;
			rescaleSlope = 1;
		}
		
		else
		{
			// With global rescale, texel normalization uses the fixed 16-bit range.
			fVolModMin = 0;
			fVolModMax = 65535;
		}
		
		m_nBytesPerVoxel = nBytesPerVoxel;
		m_pBlockDescriptor = null;
		c_nMaxEdge = 128;  //must be a power of 2!
		// -1 makes InitBlockDescriptors set up every block.
		InitBlockDescriptors(-1); 
	}
	
	public void Resize(int x, int y, int z)
	{
		// Spacing scales inversely with the count so that the physical extent is kept: 256 voxels
		// at 1 mm resized to 128 become 2 mm, still 256 mm.
		resolution.x *= (float) sizeX / x;
		resolution.y *= (float) sizeY / y;
		resolution.z *= (float) sizeZ / z;
		
		sizeX = x;
		sizeY = y;
		sizeZ = z;
		ReCalc();
		InitBlockDescriptors(-1);
	}
	
	//given sizeX, sizeY, sizeZ and resolution : calculate dimension, skewer and basis
	void ReCalc()
	{
		if (dimension == null)
			dimension = new Vector3f();
		
			dimension.x = sizeX * resolution.x;
			dimension.y = sizeY * resolution.y;
			dimension.z = sizeZ * resolution.z;
		
		if (skewer == null)
			skewer = new Vector3f();
		
			// Reciprocal spacing, in voxels per mm.
			skewer.x = 1/resolution.x;
			skewer.y = 1/resolution.y;
			skewer.z = 1/resolution.z;
		
		// The rows of tmp become the columns of basis, so basis.tra maps a voxel index to a mm
		// offset: identity axes with spacing (0.5, 0.5, 2) send voxel (10, 10, 3) to (5, 5, 6).
		Matrix4x4f tmp = new Matrix4x4f();
		tmp.r1( orientation.r1().mul(resolution.x));
		tmp.r2( orientation.r2().mul(resolution.y));
		tmp.r3( orientation.r3().mul(resolution.z) );
		basis = tmp.transpose();
		this.basisInv = basis.inverse(true);
	}
	
	float voxel2mod(int v)
	{
		// A minVoxel above maxVoxel negates the slope. With intercept -1024, slope 1 and minVoxel
		// 0, v = 1024 maps to 0.
		float signum = (minVoxel < maxVoxel) ? 1 : -1;
		float intercept = rescaleIntercept + (float) minVoxel * rescaleSlope;
		float slope = signum * rescaleSlope;

		return v * slope + intercept;
	}
	
	int mod2voxel(float v)
	{
		float signum = (minVoxel < maxVoxel) ? 1 : -1;
		float intercept = rescaleIntercept + (float) minVoxel * rescaleSlope;
		float slope = signum * rescaleSlope;
		// Inverse of voxel2mod; the int cast truncates toward zero, so 10.7 becomes 10.
		int value = (int) ((v - intercept) / slope);
		return value;
	}

	int GetRawMax() {
		return m_nRawMax;
	}
	
	public int SizeX() { return sizeX; }
	public int SizeY() { return sizeY; }
	public int SizeZ() { return sizeZ; }
	public Vector3f GetPosition() {return position;}
	public Vector3f GetDimension() {return dimension;}
	public Vector3f GetSkewer() {return skewer;}
	
	public Vector3f GetSize()
	{
		return new Vector3f(sizeX, sizeY, sizeZ);
	}
	
	public Vector3f GetResolution()
	{
		return resolution;
	}
	
	public boolean IsOrthonormal()
	{
		return orthonormal;
	}
	
	public Matrix4x4f GetBasis()
	{
		return basis;
	}
	
	public Matrix4x4f GetTransformedBasis()
	{
		// The modifier transform is applied after basis, so it acts on mm-scaled axes.
		return m_mTransform.multiply(basis);
	}
	
	public Matrix4x4f GetModifierTransform()
	{
		return m_mTransform;
	}
	
	public Vector3f GetModifierTranslate()
	{
		return m_vTranslate;
	}
	
	public Matrix4x4f GetV2WMatrix()
	{
		Matrix4x4f m = GetTransformedBasis(); 
		// Same translation as VoxelSpaceToWorldSpace: position plus the modifier translation.
		m.AddLinTranslate(position.add(m_vTranslate)); // add position and modifier translation to the matrix
		return m;
	}
	
	public Vector3f VoxelSpaceToWorldSpace(Vector3f vecVoxel)
	{
		Matrix4x4f volFrame = GetTransformedBasis();
		Vector3f vecWorld = volFrame.tra(vecVoxel);   //in world units already
		vecWorld.inc(position);
		vecWorld.inc(m_vTranslate);
		return vecWorld;
	}
	
	public Vector3f VoxelToWorld_VecNoMod(Vector3f vecVoxel)
	{
		// Uses neither position nor modifiers, so the result is a mm offset from the volume
		// origin.
		return basis.tra(vecVoxel); // ignores modifier transforms
	}
	
	public Vector3f WorldToVoxel_VecNoMod(Vector3f vecWorld)
	{
		return basisInv.tra(vecWorld); // ignores modifier transforms
	}
	
	public Vector3f GetUntransformedNormal()
	{
		return orientation.r3();
	}
	
	public Vector3f GetTransformedNormal()
	{
		// Unlike GetUntransformedNormal, this includes the modifier transform and the resolution
		// scale.
		return GetTransformedBasis().inverse(true).r3();
	}
	
	public Vector3f WorldSpaceToVoxelSpace(Vector3f vecWorld)
	{
		Vector3f tmp = vecWorld.sub(position);
		tmp.dec(m_vTranslate);
		// Reverses VoxelSpaceToWorldSpace: both translations are removed first, then the
		// transformed basis is inverted.
		return GetTransformedBasis().inverse(true).tra(tmp);
	}
	
	public Vector3f GetCenter()
	{
		// Half the voxel counts give the centre index, e.g. (128, 128, 50) for 256x256x100.
		return VoxelSpaceToWorldSpace( GetSize().mul(.5f) );
	}
	
	public void SetModifiers(Matrix4x4f transform, Vector3f translate)
	{
		// Both are stored by reference, so later changes to these objects by the caller alter
		// every conversion.
		m_mTransform = transform;
		m_vTranslate = translate;
	}
	
	public boolean inbounds(Vector3f v)
	{
		// v is in mm relative to the volume origin. It must be at least 0.05 on each axis and stay
		// 1.05 voxels short of the far face: 256 voxels at 1 mm allow x up to 254.95.
		if (     (v.x < 0.05f)
		      || (v.y < 0.05f)  
		      || (v.z < 0.05f)  
		      || (v.z > dimension.z - (1.05f*resolution.z))
		      || (v.y > dimension.y - (1.05f*resolution.y))
		      || (v.x > dimension.x - (1.05f*resolution.x))     )
		{
			return false;
		}
		return true;
	}

	public boolean inboundsSKW(Vector3f v)
	{
		// Same test in voxel index units: sizeX 256 allows x from 0.05 to 254.95.
		if (     (v.x < 0.05f)
		      || (v.y < 0.05f)  
		      || (v.z < 0.05f)  
		      || (v.z > sizeZ - (1.05f))
		      || (v.y > sizeY - (1.05f))
		      || (v.x > sizeX - (1.05f))   )
		{
			return false;
		}
		return true;
	}
	
	public boolean inboundsSKW2D(Vector3f v)
	{
		// z is not tested, which suits single-slice volumes.
		if (     (v.x < 0.05f)
		      || (v.y < 0.05f)  
		      || (v.y > sizeY - (1.05f))
		      || (v.x > sizeX - (1.05f))   )
		{
			return false;
		}
		return true;
	}
	
	public boolean inboundsWorld(Vector3f vecWorld)
	{
	        // Goes through WorldSpaceToVoxelSpace, so position and both modifiers are applied
	        // before the index test.
	        Vector3f vecVox = this.WorldSpaceToVoxelSpace(vecWorld);
	        return this.inboundsSKW(vecVox);
	}
	
	public boolean inboundsWorld2D(Vector3f vecWorld)
	{
	        Vector3f vecVox = this.WorldSpaceToVoxelSpace(vecWorld);
	        return this.inboundsSKW2D(vecVox);
    }
		
	public int GetNumBlocks() { return nBlocks; }
	public int BytesPerVoxel() { return m_nBytesPerVoxel; }
	
	public boolean TrueVolume()
	{
		return !m_bJustASlice;
	}
	
	// no locking is done
	public void LockImageMutex() { }
	public void UnlockImageMutex() {  }
	public JTextureBlock GetBlockDescriptor(int nBlock)
	{
		 if (m_pBlockDescriptor == null)
			 return null;
		 
		 return m_pBlockDescriptor[nBlock];
	}
	
	public float GetBlackVoxelValue(float window, float level)
	{
		// The lower window edge is converted to a stored value: window 400 and level 40 give -160,
		// which becomes voxel 864 with intercept -1024, slope 1 and minVoxel 0.
		return mod2voxel(level - window/2);
	}
	
	public float GetWhiteVoxelValue(float window, float level)
	{
		return mod2voxel(level + window/2);
	}
	
	public float VoxelToTexel(float v)
	{ // normalize a voxel value to the texel range
		// In 32-bit mode values are divided by the modality range; otherwise by the full range of
		// 8-bit or 16-bit storage.
		if (bNeed32bits) return v / (fVolModMax - fVolModMin);
		if (m_nBytesPerVoxel == 2) return v / 65535;
		return v / 255;
	}
	
	public void DiscardTextures()
	{
		if (m_pBlockDescriptor != null)
		{
			// Each block is unmapped and released before the array is dropped; GetBlockDescriptor
			// then returns null, though nBlocks keeps its value.
			for (int i = 0; i < nBlocks; ++i)
			{
				m_pBlockDescriptor[i].Unmap();
				m_pBlockDescriptor[i].ReleaseTextureBlock();
			}
			
			m_pBlockDescriptor = null;
		}
	}
	
	// splits the volume into overlapping texture blocks; nBlock < 0 sets up all blocks
	void InitBlockDescriptors(int nBlock)
	{
		int blockz = sizeZ, z = 0, dz = 0;
		int overlap = 1;
		// Blocks advance 127 voxels along each axis, so size/127 + 1 bounds the count per axis:
		// sizeX 300 gives widths 128, 128 and 46, which is 3 blocks.
		int nExpectedBlocks = (sizeZ / (c_nMaxEdge - overlap) + 1) * (sizeY / (c_nMaxEdge - overlap) + 1)
			* (sizeX / (c_nMaxEdge - overlap) + 1);
		
		m_pBlockDescriptor = new JTextureBlock[nExpectedBlocks];
		
		for (int i = 0; i < nExpectedBlocks; i++)
		{
			m_pBlockDescriptor[i] = null;
		}
		
		int cBlock = 0; 
		
		// A single slice forces one pass of the z loop with a texture depth starting at 1.
		// Otherwise any axis of 8 or fewer voxels yields no blocks.
		m_bJustASlice = (sizeZ == 1);
		
		while ((blockz > 8) || m_bJustASlice)
		{
			int depth = Math.min(c_nMaxEdge, blockz), t_depth;
			// Texture extents double from the start value until they cover the data: 100 becomes
			// 128, 46 becomes 64, and a slice keeps depth 1.
			if (m_bJustASlice) t_depth = 1; else t_depth = 8;
			
			while (t_depth < depth) t_depth <<= 1;
			
			int blocky = sizeY, y = 0, dy = 0;
			
			while (blocky > 8)
			{
				int height = Math.min(c_nMaxEdge, blocky), t_height = 8;
				while (t_height < height) t_height <<= 1;
				
				int blockx = sizeX, x = 0, dx = 0;
				blockcols = 0;
				
				while (blockx > 8)
				{
					int width = Math.min(c_nMaxEdge, blockx), t_width = 8;
					while (t_width < width) t_width <<= 1;

					// cBlock advances over every block even when only nBlock is defined, so
					// ordinals match a full setup.
					if ((nBlock < 0) || (nBlock == cBlock))
					{
						// This is a redefine/new
						if (m_pBlockDescriptor[cBlock] == null)
							m_pBlockDescriptor[cBlock] = new JTextureBlock(this);
						
						m_pBlockDescriptor[cBlock].tile_pos = new Vector3f(x, y, z);
						// The offset adds the block's index along each axis to its start voxel,
						// and it is stored relative to position.
						m_pBlockDescriptor[cBlock].offset_w   = VoxelSpaceToWorldSpace( new Vector3f(x + dx, y + dy, z + dz) ).sub(position);
						
						m_pBlockDescriptor[cBlock].data_size   = new Vector3f(width, height, depth);
						m_pBlockDescriptor[cBlock].texture_size = new Vector3f(t_width, t_height, t_depth);
						m_pBlockDescriptor[cBlock].ordinal     = cBlock;
						m_pBlockDescriptor[cBlock].RefreshMatrices();
						
						blockcols++;
					}
					
					cBlock++;
					// Neighbouring blocks share one voxel: a block covering 0 to 127 is followed
					// by one starting at 127.
					blockx -= width - 1;
					x      += width - 1;
					dx++;
				}
				
				blocky -= height - 1;
				y += height - 1;
				dy++;
			}
			
			blockz -= depth - 1;
			
			// A slice stops after its single z pass.
			if (m_bJustASlice) break;
			
			z += depth - 1;
			dz++;
		}
		
		nBlocks = cBlock;
		// blockrows is the total block count divided by the blocks defined on the last x run.
		if(blockcols==0)  // avoid divide by zero
		    blockrows=0;
		else
		    blockrows=nBlocks/blockcols;
	}
	
	protected JTextureBlock BlockAt(int x, int y)
	{
		// x and y count blocks, not voxels; values outside the grid return null.
		if ((x < 0) || (x >= blockcols) || (y < 0) || (y >= blockrows) ) return null;

		// blocks are stored row by row
		int i = y * blockcols + x;

		return ( m_pBlockDescriptor[i] );
	};
	
}
