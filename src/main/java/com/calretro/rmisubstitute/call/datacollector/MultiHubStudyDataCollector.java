/*
 * Gets multi-hub data for one study. On a DB-only device, it asks the devices that hold the study
 * and skips its own lookup. On any other device, it asks no peers and returns only its own
 * phonebook result. Both overrides test isSelfDbOnly, so they pick the same path.
 */
package com.calretro.rmisubstitute.call.datacollector;

import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.RmiSubstituteStub;
import com.calretro.rmisubstitute.param.multihub.MHStudyData;

import java.util.LinkedList;

public class MultiHubStudyDataCollector extends AbstractDataCollector<MHStudyData>
{
	private static final long serialVersionUID = 1L;

	public static final String CALLNAME = CALLPREFIX+"MultiHubStudyData";

	private final String m_study;
	
	public MultiHubStudyDataCollector( String study )
	{
		m_study = study;
	}
	
	@Override
	protected Iterable<String> getPeerDevices( RMIContext context ) throws Exception {
		if( DOTCOMHELPER.isSelfDbOnly() )
		{
			return DOTCOMHELPER.getDevicesHavingStudy( m_study );
		}
		else
		{
			return new LinkedList<String>();
		}
	}

	@Override
	protected boolean skipThisServer() {
		return DOTCOMHELPER.isSelfDbOnly();
	}
	
	@Override
	protected MHStudyData runSingle( RMIContext context ) throws Exception {
		return  RmiSubstituteStub.getPhonebook().getMultiHubStudyData( context, m_study );
	}

	@Override
	public String getCallName() {
		return CALLNAME;
	}

}
