/*
 * Collects dotcom configuration from the dotcom servers and merges it through the phonebook.
 * checkPeer may tag the RMI context with a boundary flag based on the caller's type.
 * getPeerDevices, runSingle and doPostJob each read that flag and pass its negation onward, which
 * is true unless the flag is set to TRUE. A failed peer becomes a failure entry instead of an
 * exception.
 */
package com.calretro.rmisubstitute.call.datacollector;

import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.RmiSubstituteStub;
import com.calretro.rmisubstitute.iface.PeerChecker;
import com.calretro.rmisubstitute.param.dotcom.DotcomResult;

import java.util.HashMap;
import java.util.Properties;

public class DotcomConfigCollector extends AbstractDataCollector<DotcomResult> implements PeerChecker {

	public static final String CALLNAME = CALLPREFIX + "DotcomConfig";

	private static final String BOUNDARY_CROSSED = "DotcomBoundaryCrossed";

	private static final long serialVersionUID = 1L;

	@Override
	public Properties checkPeer( RMIContext context ) throws Throwable {
		// A caller that is neither a P nor a C peer marks the request as having
		// crossed the dotcom boundary

		Properties peerPrp = RmiSubstituteStub.getDotcomHelper().checkPeer( context.getRequest().getRemoteAddr(), "CPBSMA" );

		// A null lookup leaves the context untagged, and null is returned.
		if( peerPrp != null ) {
			String deviceType = peerPrp.getProperty( "TYPE" );

			if( !"P".equals( deviceType ) && !"C".equals( deviceType ) ) {
				context.addExtra( BOUNDARY_CROSSED, Boolean.TRUE );
			}
		}

		return peerPrp;
	}
	
	@Override
	public Iterable<String> getPeerDevices( RMIContext context ) throws Exception
	{
		// With no flag the argument is true; with TRUE it is false, so a tagged request calls
		// getDotcomServers(false).
		Boolean boundarySkipped = (Boolean)context.getExtra( BOUNDARY_CROSSED );
		return RmiSubstituteStub.getDotcomHelper().getDotcomServers( !(boundarySkipped != null && boundarySkipped) );
	}

	@Override
	protected DotcomResult runSingle( RMIContext context ) throws Exception {
		Boolean boundarySkipped = (Boolean)context.getExtra( BOUNDARY_CROSSED );
		return RmiSubstituteStub.getPhonebook().collectDotcomInfo( context, !(boundarySkipped != null && boundarySkipped) );
	}

	@Override
	protected HashMap<String, DotcomResult> doPostJob( RMIContext context, HashMap<String, DotcomResult> result ) {
		Boolean boundarySkipped = (Boolean)context.getExtra( BOUNDARY_CROSSED );
		return RmiSubstituteStub.getPhonebook().mergeDotcomInfo( context, !(boundarySkipped != null && boundarySkipped), result );
	}

	@Override
	public String getCallName() {
		return CALLNAME;
	}

	@Override
	protected DotcomResult createErrorResult( String peer, Exception exception ) {
		// Always returns an entry, so even in the default FAIL mode a peer's exception is recorded
		// as a failure under that peer rather than rethrown.
		DotcomResult result = new DotcomResult();
		HELPER.ERRORLOG( "DotcomConfigCollector getting dotcom info from " + peer + " failed: " + exception.getMessage() );

		String selfId = DOTCOMHELPER.getSelfDeviceID();

		result.fail( selfId, peer, "Getting dotcom information from " + peer + " failed" );

		return result;
	}

	@Override
	protected String getSelfId() throws Exception {
		return DOTCOMHELPER.readSelfID();
	}
}
