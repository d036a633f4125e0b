/*
 * Builds the peer list from this device's parent, children and backup target, according to the
 * types returned by getDevTypesToCall, which defaults to the set PCB. The result is a set, so a
 * device reached by two routes is called only once.
 */
package com.calretro.rmisubstitute.call.datacollector;

import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.RmiPeerType;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public abstract class AbstractDataCollectorByPeerType<T extends Serializable> extends AbstractDataCollector<T> {

	private static final long serialVersionUID = 1L;

	public Set<RmiPeerType> getDevTypesToCall() {
		return RmiPeerType.PCB;
	}

	protected String getParent() throws Exception {
		return DOTCOMHELPER.getParentDeviceID();
	}

	protected String[] getChildren() throws Exception {
		return DOTCOMHELPER.selfChildren();
	}

	protected String getBackupTarget() throws Exception {
		return DOTCOMHELPER.selfBackupTarget();
	}


	@Override
	protected Set<String> getPeerDevices( RMIContext rmiContext ) throws Exception
	{
		Set<String> res = new HashSet<String>();
	
		Set<RmiPeerType> devTypes = getDevTypesToCall();
	
		// A null parent or null backup target is simply left out.
		if( devTypes.contains( RmiPeerType.PARENT ) ) {
			String parent = getParent();
	
			if( parent != null ) {
				res.add( parent );
			}
		}
	
	
		// && binds tighter than ||, so children are added when CHILD is requested, or when HUB is
		// requested and this device is DB-only. For example, {HUB} on a device that is not DB-only
		// adds no children.
		if( devTypes.contains( RmiPeerType.CHILD ) || devTypes.contains( RmiPeerType.HUB ) && amIDBOnly() ) {
			res.addAll( Arrays.asList( getChildren() ) );
		}
	
		if( devTypes.contains( RmiPeerType.BACKUP_TARGET ) ) {
			String backupTarget = getBackupTarget();
	
			if( backupTarget != null ) {
				res.add( backupTarget );
			}
		}
		return res;
	};

}
