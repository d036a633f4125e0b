/*
 * Study-status type that keeps its status domain in EPTypeSharedst; the no-argument constructor
 * passes null.
 */
package com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.enumeration;

import com.calretro.pacs.modules.gwt.descriptors.domain.DomainStatus;

/**
 * EPTypeShared - study status.
 */
public class EPTypeSharedSTAT extends EPTypeSharedst
{
   private static final long serialVersionUID = 1L;

	public EPTypeSharedSTAT()
	{
		this( null );
	}

	public EPTypeSharedSTAT( DomainStatus _domain )
	{
		super(_domain);
	}

}
