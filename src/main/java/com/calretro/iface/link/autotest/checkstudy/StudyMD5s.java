/*
 * Holds the MD5 of each object file of one study, together with the set of hosts that reported it.
 * setProperty keeps the first MD5 reported for a file and returns a mismatch message when a later
 * host reports a different one. parseOutput feeds a whole host listing through setProperty, and
 * getErrors lists the files that some reporting host did not have.
 */
package com.calretro.iface.link.autotest.checkstudy;

import mellevex.jsputil.SynchronizedProperties;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

class StudyMD5s extends SynchronizedProperties
{
	Map<String,Set<String>> objHosts = new HashMap<>();

	// this method not only sets properties, but also makes sure
	// that objHosts contain valid data
	// this method is synchronized to keep race conditions out
	public synchronized String setProperty(String objectFileName,
			String value, String hostID)
	{
		String result = "";
		Set<String> objSet = objHosts.get(objectFileName);
		String oldValue = getProperty(objectFileName);
		if (objSet == null)
		{
			objSet = new HashSet<String>();
			objHosts.put(objectFileName,objSet);
			super.setProperty(objectFileName,value);
		}
		else if (!oldValue.equals(value))
		{
			// The message names the current host and one arbitrary host from the set, not
			// necessarily the one whose value was stored.
			result += "Object "+objectFileName +" doesn't match on hosts "
				+hostID+" and "+objSet.iterator().next()+"!\n";
		}
		objSet.add(hostID);
		return result;
	}

	public String getOutput()
	{
		return getString();
	}

	public String parseOutput(String output, String hostID)
	{
		SynchronizedProperties prp = new SynchronizedProperties ();
		prp.parseString(output);
		Enumeration<?> keys = prp.keys();
		String result = "";
		while (keys.hasMoreElements())
		{
			String objectFileName = (String) keys.nextElement();
			String md5 = prp.getProperty(objectFileName);
			result += setProperty(objectFileName,md5,hostID);
			if (result.length()>0 && !result.endsWith("\n"))
				result += "\n";
		}
		return result;
	}

	public String getErrors()
	{
		if (objHosts.isEmpty())
			return "";
		String result = "";
		// make a set of all hosts
		Iterator<Set<String>> sets = objHosts.values().iterator();
		Set<String> allHosts = new HashSet<String>();
		while (sets.hasNext())
		{
			allHosts.addAll(sets.next());
		}
		Iterator<String> objFNs = objHosts.keySet().iterator();
		while (objFNs.hasNext())
		{
			String objFN = objFNs.next();
			Set<String> hostIDs = objHosts.get(objFN);
			// E.g. object a seen on {P, C1} and object b only on {P}: all hosts are {P, C1}, so b
			// is reported missing on C1.
			if (hostIDs.size() != allHosts.size())
			{
				// not all hosts saw this object
				String badHosts = "";
				Iterator<String> hostIterator = allHosts.iterator();
				while (hostIterator.hasNext())
				{
					String nextHost = hostIterator.next();
					if (!hostIDs.contains(nextHost))
					{
						badHosts += ", "+nextHost;
					}
				}
				// Drops the leading ", " of the first host.
				badHosts = badHosts.substring(2);
				result += "\n  Object "+objFN+" is missing on the following host(s): "+badHosts;
			}
		}
		if (result.length()>0)
			result = result.substring(1);
		return result;
	}
}
