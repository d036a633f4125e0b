/*
 * Keeps one StudyMD5s per study ID, shared by the local hashing and all ChildChecker threads.
 * getStudyMD5s creates entries on demand under the map's lock. parseOutput splits a child's MD5
 * section by "Study: " header lines and merges each block under the child's host ID. getOutput and
 * getErrors join the per-study text with the study as a heading.
 */
package com.calretro.iface.link.autotest.checkstudy;

import mellevex.util.Helper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

class StudyMD5sMap
{
	private Map<String,StudyMD5s> map;
	public StudyMD5sMap()
	{
		map = new HashMap<String,StudyMD5s>();
	}
	public synchronized StudyMD5s getStudyMD5s(String study)
	{
		StudyMD5s studyMD5s = map.get(study);
		if (studyMD5s == null)
		{
			studyMD5s = new StudyMD5s();
			map.put (study, studyMD5s);
		}
		return studyMD5s;
	}

	public boolean contains (String study)
	{
		return map.containsKey(study);
	}

	public String getOutput()
	{
		String[] studies = map.keySet().toArray(new String[0]);
		String result = "";
		for (int i=0; i<studies.length; ++i)
		{
			result += " Study: "+studies[i]+"\n";
			StudyMD5s smd5s = map.get(studies[i]);
			result += "  "+Helper.replace(smd5s.getOutput(), "\n", "\n  ");
			if (!result.endsWith("\n"))
				result += "\n";
		}
		if (result.endsWith("\n"))
			result = result.substring(0, result.length()-1);
		return result;
	}

	public synchronized String parseOutput(String output, String hostID)
	{
		// The lines after each "Study: " header, up to the next header, go to that study's
		// parseOutput as one block. A line that isn't a header where one is expected yields the
		// malformed message. Output of a single line yields "", since the loop needs a further
		// token.
		StringTokenizer st = new StringTokenizer(output,"\n");
		if (!st.hasMoreTokens())
			return "";
		String result = "";
		String line = st.nextToken();
		while (st.hasMoreTokens())
		{
			line = line.trim();
			if (line.startsWith("Study: "))
			{
				// Cutting 6 characters leaves the space before the ID, which trim removes.
				line = line.substring(6).trim();
				StudyMD5s sm = getStudyMD5s(line);
				String smProps = "";
				while (st.hasMoreTokens())
				{
					line = st.nextToken();
					if (line.startsWith("Study: "))
					{
						break;
					}
					smProps += line.trim()+"\n";
				}
				result += sm.parseOutput(smProps, hostID);
				if (result.length()>0 && !result.endsWith("\n"))
					result += "\n";
			}
			else
			{
				// we can't identify the MD5 information for a study
                result += "Malformed output for MD5 section!";
				break;
			}
		}
		return result;
	}

	public String getErrors()
	{
		String result = "";
		Iterator<String> studyIterator = map.keySet().iterator();
		while (studyIterator.hasNext())
		{
			String study = studyIterator.next();
			String err = map.get(study).getErrors();
			if (err.length()>0)
			{
				result += " Study "+study+":\n";
				result += err;
			}
		}
		return result;
	}
}
