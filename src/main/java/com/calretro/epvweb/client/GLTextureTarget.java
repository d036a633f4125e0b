/*
 * Texture that also owns a framebuffer handle. Release deletes the framebuffer first, then
 * GLTexture's release deletes the texture.
 */
package com.calretro.epvweb.client;

public class GLTextureTarget extends GLTexture
{

	public int fbHandle;

	@Override
	public void Release()
	{
		((ERRendererGL)m_pCreator).DeleteFrameBuffer(this);
		super.Release();
	}

	public GLTextureTarget(ERRendererGL pCreator)
	{
		super(pCreator);
	}
	
}
