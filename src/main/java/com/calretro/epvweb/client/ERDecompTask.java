/*
 * Decompresses one image on its image's thread path, carrying an IQ flag, and notifies its
 * scheduler once when finished.
 */
package com.calretro.epvweb.client;

public class ERDecompTask extends ERImageTask
{
	boolean m_bIQ;
	
	public boolean IsIQ()
	{
		return m_bIQ;
	}
	public ERDecompTask(ERImageGLn pImage, boolean bIQ, int nPriority)
	{
		super(pImage, nPriority);
		m_bIQ = bIQ;
	}
	
	public void Run()
	{
		m_pImage.DecompressInThread(this);
	}
	
	public void Finished()
	{
		m_pScheduler.ScratchOne();
	}
}
