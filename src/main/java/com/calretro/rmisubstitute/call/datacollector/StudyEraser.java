/*
 * Erases studies across devices. getPeerDevices narrows the peers to those lying toward the
 * devices named in the studies map, and runSingle hands the whole map and the release flag to the
 * phonebook's eraseStudies on each peer, returning its String-to-Boolean map.
 */
package com.calretro.rmisubstitute.call.datacollector;

import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.RmiPeerType;
import com.calretro.rmisubstitute.RmiSubstituteStub;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class StudyEraser extends AbstractDataCollectorByPeerType<HashMap<String, Boolean>>
{
	public StudyEraser(HashMap<String, Collection<String>> studies, boolean tryRelease)
	{
		this.studies = studies;
		this.tryRelease = tryRelease;
	}

	@Override
	protected Set<String> getPeerDevices(RMIContext rmiContext) throws Exception
	{
		Set<String> res = new HashSet<>();
		for (Map.Entry<String, Collection<String>> entry : studies.entrySet())
		{
			// A null device collection for any entry means no narrowing: the parent's full peer
			// set is returned at once, and peers gathered from earlier entries are discarded.
			if (entry.getValue() == null)
			{
				return super.getPeerDevices(rmiContext);
			}
			for (String dev: entry.getValue())
			{
				String peer = DOTCOMHELPER.getServerNameTowards(dev);
				// Devices with no route (null peer) are skipped, and the set drops duplicate peers
				// shared by several devices; an empty studies map gives an empty peer set.
				if (peer != null)
				{
					res.add(peer);
				}
			}
		}
		return res;
	}

	@Override
	protected HashMap<String, Boolean> runSingle(RMIContext context) throws Exception
	{
		return RmiSubstituteStub.getPhonebook().eraseStudies(context, studies, tryRelease);
	}

	@Override
	public String getCallName()
	{
		return CALLNAME;
	}

	@Override
	public Set<RmiPeerType> getDevTypesToCall()
	{
		return RmiPeerType.PC;
	}

	HashMap<String, Collection<String>> studies;
	boolean tryRelease;

	private static final long serialVersionUID = 1L;
	public static final String CALLNAME = "DataCollector.EraseStudies";
}
