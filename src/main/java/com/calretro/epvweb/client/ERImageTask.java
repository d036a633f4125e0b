/*
 * Schedulable unit pairing an ERImageGLn with an integer priority; Run and Finished do nothing
 * here, so subclasses supply the work.
 */
package com.calretro.epvweb.client;

import com.calretro.epvlib.erbase.ERSchedulable;

public class ERImageTask extends ERSchedulable
{

	protected ERImageGLn	m_pImage = null;
	public	ERImageGLn		GetImage	( )		{ return m_pImage; }

	/**
	 * IsLess and IsMore compare priority numbers inversely: with priorities 5 and 1, the 5 task
	 * IsLess than the 1 task. Both cast T, so T must be an ERImageTask.
	 */
	public boolean IsLess (Object T)
	{
		return ( m_nPriority > ((ERImageTask)T).m_nPriority );
	}

	public boolean IsMore (Object T)
	{
		return ( m_nPriority < ((ERImageTask)T).m_nPriority );
	}

	// class constructor
	public ERImageTask( ERImageGLn pImage, int nPriority )
	{
		m_pImage = pImage;
		m_nPriority = nPriority;
	}
	
	// virtual functions follow ....
	public void Run()
	{
		// implementation must be provided by inheriting class
	}
	
	@Override
	public void Finished()
	{
	}

}
