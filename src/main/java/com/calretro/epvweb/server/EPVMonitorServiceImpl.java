/*
 * Stores monitor layouts as .rec property files, one per client address, in a
 * monitorsetups/<browser> folder under the user's directory. A browser value starting with
 * "NATIVE" takes the user name from after that six-letter prefix and uses the Native folder. Any
 * other value uses the logged-in user from the base servlet's thread local. getSetup and saveSetup
 * both stamp the file with the current time, and organizeSetups uses those stamps to drop the
 * oldest file before a new one is created. getSetupsDirectory rejects user and browser names that
 * would leave the monitorsetups folder.
 */
package com.calretro.epvweb.server;

import com.calretro.epvweb.shared.EPVWebMonitorService;
import com.calretro.epvweb.shared.EPVWebMonitorSetup;
import com.calretro.epvweb.shared.MyMonitor;

import mellevex.users.UserDir;
import mellevex.users.UserFile;
import mellevex.util.Helper;
import mellevex.util.IMProperties;

import java.io.File;
import java.io.IOException;
import java.util.Date;

public class EPVMonitorServiceImpl extends EPVUserSettingsServiceImpl implements  EPVWebMonitorService {

	private void organizeSetups(String browser) {
		UserFile browserDir = null;
		// For example, "NATIVEjdoe" gives the user "jdoe".
		if(browser.startsWith("NATIVE"))	
			browserDir = getSetupsDirectory(browser.substring(6),"Native");
		else
			browserDir = getSetupsDirectory(getCurrentUserId(),browser);
		if(!browserDir.exists())
			return;
		File dir = browserDir.toFile();
		Helper.DEBUG("TAMAS:DIR:"+ dir);
		int count = dir.list().length;
		Helper.DEBUG("TAMAS: filecount:" + count);
		// At 10 or more entries one is deleted, so after the new file is added the folder holds
		// about ten; entries are counted without checking their type.
		if(count<10)
			return;
		// too many saved setups: delete the one with the oldest timestamp
		IMProperties props = new IMProperties();
		long min;
		File files[] = dir.listFiles();
		props.recRead(files[0].getAbsolutePath());
		// A file without a timestamp reads as "0" and so counts as the oldest. The first pass
		// finds the minimum, and the second deletes only the first file that has it.
		min = Long.parseLong(props.getProperty("timestamp","0"));
		for(int i=1;i<files.length;i++)
		{
			props.recRead(files[i].getAbsolutePath());
			if(Long.parseLong(props.getProperty("timestamp","0"))< min)
				min = Long.parseLong(props.getProperty("timestamp","0"));
		}
		for(int i=0;i<files.length;i++)
		{
			props.recRead(files[i].getAbsolutePath());
			if(Long.parseLong(props.getProperty("timestamp","0")) == min)
			{
				files[i].delete();
				break;
			}
		}
	}
	@Override
	public EPVWebMonitorSetup getSetup(String browser) {
		IMProperties props = new IMProperties();
		UserFile browserDir = null;
		if(browser.startsWith("NATIVE"))	
			browserDir = getSetupsDirectory(browser.substring(6),"Native");
		else
			browserDir = getSetupsDirectory(getCurrentUserId(),browser);
		// The file name is the client address, e.g. "10.0.0.5.rec", so each address keeps its own
		// layout per browser.
		UserFile file =  browserDir.resolve(getThreadLocalRequest().getRemoteAddr()+".rec");
		if(!file.exists())
		{
			Helper.DEBUG("TAMAS:loading file does not exist");
			return null;
		}
		props.recRead(file.toString());
		String temp = props.getProperty("count","0");
		// A missing or zero count means no layout was saved, and the caller gets null.
		if("0".equals(temp))
				return null;
		EPVWebMonitorSetup ret = new EPVWebMonitorSetup();
		if(browser.startsWith("NATIVE"))	
			ret.user = browser.substring(6);
		else
			ret.user = getCurrentUserId();
		int count = Integer.parseInt(temp);
		for(int i=0;i<count;i++)
		{
			// Keys are prefixed with the monitor index, so monitor 0 uses "0left", "0top" and so
			// on; missing geometry defaults to 0.
			int px = Integer.parseInt(props.getProperty(i + "left", "0"));
			int py = Integer.parseInt(props.getProperty(i + "top", "0"));
			int sx = Integer.parseInt(props.getProperty(i + "width", "0"));
			int sy = Integer.parseInt(props.getProperty(i + "height", "0"));
			// Content has no default, so a missing key makes parseInt throw.
			int c = Integer.parseInt(props.getProperty(i + "content"));
			if(c==1)	//migrate old content value 1 to -1
				c = -1;
			ret.monitors.add(new MyMonitor(px,py,sx,sy,c));
		}
		Date date = new Date();
		// Rewriting the timestamp on load marks this layout as recently used, so it is not the
		// first to be pruned.
		props.setProperty("timestamp", ""+date.getTime());
		props.recWrite(file.toString());
		return ret;
	}
	@Override
	public void saveSetup(String browser,EPVWebMonitorSetup setup) {
		Helper.DEBUG("TAMAS:savingstart");
		IMProperties props = new IMProperties();
		UserFile browserDir = null;
		if(browser.startsWith("NATIVE"))	
			browserDir = getSetupsDirectory(browser.substring(6),"Native");
		else
			browserDir = getSetupsDirectory(getCurrentUserId(),browser);
		UserFile file =  browserDir.resolve(getThreadLocalRequest().getRemoteAddr()+".rec");
		if(!file.exists())
		{
			// Pruning runs only when a new file is about to be created, before the folder is made.
			organizeSetups(browser);
			browserDir.mkdirs();
		}
		else
		{
			Helper.DEBUG("TAMAS:saving file exists");
			// Loading the old file first keeps its keys. If the new layout has fewer monitors, the
			// higher-index keys remain, but count limits what getSetup reads.
			props.recRead(file.toString());
		}
		props.setProperty("count", String.valueOf(setup.monitors.size()));
		for(int i=0; i<setup.monitors.size();i++)
		{
			MyMonitor temp = setup.monitors.get(i);
			props.setProperty(i + "left", ""+temp.left);
			props.setProperty(i + "top", ""+temp.top);
			props.setProperty(i + "width", ""+temp.width);
			props.setProperty(i + "height", ""+temp.height);
			props.setProperty(i + "content", ""+temp.content);
		}
		Date date = new Date();
		props.setProperty("timestamp", ""+date.getTime());
		props.recWrite(file.toString());
		Helper.DEBUG("TAMAS:savingEND");
	}
	private UserFile getSetupsDirectory(String username,String browser) {
		// Names containing a separator, and "." or "..", are refused, so the username cannot climb
		// out of its user directory.
		if(!isSingleName(username))
			throw new IllegalArgumentException("Invalid user name: " + username);
		UserDir userDir = new UserDir(username);
		UserFile base = userDir.getUserFile(username + "/monitorsetups");
		UserFile dir = userDir.getUserFile(username + "/monitorsetups/"+browser);
		// The canonical check rejects browser values such as "../x" that resolve outside
		// monitorsetups; monitorsetups itself is allowed.
		if(!isInside(base.toFile(), dir.toFile()))
			throw new IllegalArgumentException("Invalid browser name: " + browser);
		return dir;
	}
	private static boolean isSingleName(String name) {
		return name != null && !".".equals(name) && !"..".equals(name)
				&& name.equals(new File(name).getName());
	}
	private static boolean isInside(File base, File dir) {
		try {
			String b = base.getCanonicalPath();
			String d = dir.getCanonicalPath();
			// Appending the separator stops a sibling such as ".../monitorsetups2" from counting
			// as inside ".../monitorsetups". If the canonical paths cannot be resolved, the result
			// is false and the caller throws.
			return d.equals(b) || d.startsWith(b + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
}
