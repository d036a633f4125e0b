/*
 * Texture implementation carrying a GL handle. Release asks the creating renderer to delete the
 * GPU texture before the base class release runs.
 */
package com.calretro.epvweb.client;

import com.calretro.epvlib.jvol.JTextureImplementation;

public class GLTexture extends JTextureImplementation
{
	
	public int handle;
	
	public GLTexture(ERRendererGL pCreator)
	{
		super(pCreator);
	}

	@Override
	public void Release()
	{
		//Delete the texture on the gpu
		m_pCreator.DeleteTextureImpl(this);
		
		super.Release();
	}
}
