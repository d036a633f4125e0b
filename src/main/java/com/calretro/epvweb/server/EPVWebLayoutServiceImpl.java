/*
 * Stores and serves screen layouts for a user as .rec property files under the user's Layouts
 * folder. USER_DEFAULT maps to UserDefault.rec, COMPUTER_DEFAULT to a file named after the
 * client's remote address, and any other name to Custom/<name>.rec, which must resolve to a path
 * inside Custom. getLayout parses a file into an EPVWebLayoutSetup, saveLayout writes the same
 * keys back, and getLayoutApp returns the first layout's raw entries as text lines. Writes and
 * deletes are followed by proliferate calls on the current session, and a missing UserDefault.rec
 * is created when it is first read.
 */
package com.calretro.epvweb.server;

import static mellevex.util.Helper.ERRORLOG;

import com.calretro.epvweb.shared.EPVWebLayoutService;
import com.calretro.epvweb.shared.EPVWebLayoutSetup;
import com.calretro.rmisubstitute.call.proliferate.ProliferateFileResource;

import mellevex.users.UserDir;
import mellevex.users.UserFile;
import mellevex.util.IMProperties;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The server side implementation of the RPC service.
 */
public class EPVWebLayoutServiceImpl extends EPBaseRemoteServiceServlet implements EPVWebLayoutService{

	public EPVWebLayoutSetup getLayout(String name)
	{
		return getLayout(getCurrentUserId(),name);
	}

    /**
     * Returns the first layout as newline-terminated lines: its type, its raw value string, its
     * description count, then each description. The file is found the same way getLayout finds it,
     * including the fallback to UserDefault.rec. The method returns null for a custom name that
     * resolves outside Custom or that does not exist.
     */
    protected String getLayoutApp(String user, String name)
    {
		IMProperties props = new IMProperties();
		UserFile file = null;
		if(name.equals("USER_DEFAULT"))
		{
			file = getLayoutsDirectory(user).resolve("UserDefault.rec");
			if (!file.exists()) {
				createUserDefault(file);
			}
		}
		else if(name.equals("COMPUTER_DEFAULT"))
		{
			file = getLayoutsDirectory(user).resolve(getThreadLocalRequest().getRemoteAddr()+".rec");
			if(!file.exists())
			{
				file = getLayoutsDirectory(user).resolve("UserDefault.rec");
				if (!file.exists()) {
					createUserDefault(file);
				}
			}
		}
		else
		{
			file = getCustomLayoutFile(user, name);
			if (file == null) {
				return null;
			}
			if (!file.exists()) {
				ERRORLOG("ERROR Layout:" + file + " DOES NOT EXIST");
				return null;
			}
		}
		if(file.exists())
		{
			props.recRead(file.toString());
		}
		
		String ret="";
		ret+=props.getProperty(0+"type")+"\n";
		ret+=props.getProperty(0+"value")+"\n";
		// A missing description count defaults to "0". If the count is not a number, the three
		// lines built so far are returned without descriptions.
		String augs=props.getProperty("AugDescSize" + 0, "0");
		ret+=augs+"\n";
		int cnt=0;
		try {
			cnt=Integer.parseInt(augs);
		}catch ( NumberFormatException e) {
			return ret;
		}
		for (int j = 0; j < cnt; j++) 
		{
			// Missing descriptions become empty lines here, while getLayout reads them with the
			// default "NULL".
			ret+=props.getProperty("AugDesc" + 0 + "|" + j, "")+"\n";
		}
		
		return ret;
    }
    
	/**
	 * Parses the file into per-layout int lists whose first entry is {type}. A parallel list holds
	 * the description strings, where a stored "NULL" becomes null.
	 */
	public EPVWebLayoutSetup getLayout(String user, String name)
	{
		IMProperties props = new IMProperties();
		ArrayList<List<int[]>> lists = new ArrayList<List<int[]>>();
		UserFile file = null;
		if(name.equals("USER_DEFAULT"))
		{
			file = getLayoutsDirectory(user).resolve("UserDefault.rec");
			if (!file.exists()) {
				createUserDefault(file);
			}
		}
		else if(name.equals("COMPUTER_DEFAULT"))
		{
			// The computer default is keyed by the request's remote address. A client without its
			// own file falls back to UserDefault.rec, which is created if absent.
			file = getLayoutsDirectory(user).resolve(getThreadLocalRequest().getRemoteAddr()+".rec");
			if(!file.exists())
			{
				file = getLayoutsDirectory(user).resolve("UserDefault.rec");
				if (!file.exists()) {
					createUserDefault(file);
				}
			}
		}
		else
		{
			file = getCustomLayoutFile(user, name);
			if (file == null) {
				return null;
			}
			if (!file.exists()) {
				ERRORLOG("ERROR Layout:" + file + " DOES NOT EXIST");
				return null;
			}
		}
		// If no file exists, for example because createUserDefault could not write, props stays
		// empty. count then defaults to 0 and an empty setup is returned.
		if(file.exists())
		{
			props.recRead(file.toString());
		}
		ArrayList<List<String>> desspity=new ArrayList<List<String>>();
		
		// Only the first layout is read, because any larger count is clamped to 1.
		int count = Integer.parseInt(props.getProperty("count", "0"));
		if (count > 1)
		{
			count = 1;
		}
		for (int i = 0; i < count; i++) 
		{
			ArrayList<String> descs=new ArrayList<String>();
			int dcount=Integer.parseInt(props.getProperty("AugDescSize" + i, "0"));
			for (int j = 0; j < dcount; j++) 
			{
				String d=props.getProperty("AugDesc" + i + "|" + j, "NULL");
				if(d.equals("NULL"))
				{
					descs.add(null);
				}
				else
				{
					descs.add(d);
				}
			}
			desspity.add(descs);
			ArrayList<int[]> list = new ArrayList<int[]>();
			// Each layout that is read needs a numeric "<i>type" property, otherwise parseInt
			// throws.
			int type = Integer.parseInt(props.getProperty(i + "type"));

			list.add(new int[]
			{ type });
			String s = props.getProperty(i + "value");
			// Type 0 stores a single "x|y" pair, so "1|1" becomes {1,1}.
			if (type == 0)
			{
				int x = Integer.parseInt(s.substring(0, s.indexOf("|")));
				s = s.substring(s.indexOf("|") + 1);
				int y = Integer.parseInt(s);

				list.add(new int[]
				{ x, y });
			}
			else
			{
				// Other types store rectangles as repeated "x|y|w|h|" groups. For example,
				// "0|0|50|100|50|0|50|100|" yields {0,0,50,100} and {50,0,50,100}, and the empty
				// string left over ends the loop.
				while (s.length() > 1)
				{
					int x = Integer.parseInt(s.substring(0, s.indexOf("|")));
					s = s.substring(s.indexOf("|") + 1);

					int y = Integer.parseInt(s.substring(0, s.indexOf("|")));
					s = s.substring(s.indexOf("|") + 1);

					int w = Integer.parseInt(s.substring(0, s.indexOf("|")));
					s = s.substring(s.indexOf("|") + 1);

					int h = Integer.parseInt(s.substring(0, s.indexOf("|")));
					s = s.substring(s.indexOf("|") + 1);

					list.add(new int[]
					{ x, y, w, h });
				}
			}

			lists.add(list);
		}
		
		return new EPVWebLayoutSetup(lists,desspity);
	}
	
	public void saveLayout(String name, EPVWebLayoutSetup setup)
	{
		saveLayout(getCurrentUserId(),name,setup);
	}
	
	/**
	 * Maps name to a file as getLayout does, but never falls back or creates a default. A custom
	 * name that resolves outside Custom returns without writing. count is written as
	 * setup.l_size() with every layout, but getLayout reads back only the first.
	 */
	public void saveLayout(String user, String name, EPVWebLayoutSetup setup)
	{
		IMProperties props = new IMProperties();
		UserFile file = null;
		if(name.equals("USER_DEFAULT"))
		{
			file = getLayoutsDirectory(user).resolve("UserDefault.rec");
		}
		else if(name.equals("COMPUTER_DEFAULT"))
		{
			file = getLayoutsDirectory(user).resolve(getThreadLocalRequest().getRemoteAddr()+".rec");
		}
		else
		{
			file = getCustomLayoutFile(user, name);
			if (file == null) {
				return;
			}
		}
		props.clear();
		
		props.setProperty("count", ""+setup.l_size());

		for (int i = 0; i < setup.l_size(); i++)
		{
			List<int[]> list = setup.getLayout(i);
			for (int j = 0; j < list.size(); j++)
			{
			}

			// The first entry of each layout list holds the type, as in getLayout.
			int type = list.get(0)[0];
			props.setProperty(i + "type", "" + type);
			props.setProperty("AugDescSize"+i,""+setup.getLayoutDescs(i).size());
			
			for(int j = 0; j < setup.getLayoutDescs(i).size(); j++)
			{
				String l=(String) setup.getLayoutDescs(i).get(j);
				// A null description is stored as the text "NULL", which getLayout turns back into
				// null.
				props.setProperty("AugDesc" + i + "|" + j, l==null?"NULL":l);
			}
			
			String s = "";
			
			// Type 0 keeps only the pair in the second entry. Other types append each later entry
			// as four "|"-terminated numbers, the format that getLayout's loop expects.
			if (type == 0)
			{
				s = list.get(1)[0] + "|" + list.get(1)[1];
			}
			else
			{
				for (int j = 1; j < list.size(); j++)
				{
					s = s.concat(list.get(j)[0] + "|" + list.get(j)[1] + "|" + list.get(j)[2] + "|" + list.get(j)[3] + "|");
				}
			}

			props.setProperty(i + "value", s);
		}

		// The file is written and proliferated only when prepareForWrite succeeds; otherwise
		// nothing is saved and nothing is reported.
		if (file.prepareForWrite())
		{
			props.recWrite(file.toString());
			file.proliferate(getCurrentSession(), ProliferateFileResource.ProliferateMode.NORMAL);
		}
	}
	
	public void deleteLayout(String name)
	{
		deleteLayout(getCurrentUserId(),name);
	}
	
	/**
	 * USER_DEFAULT is never removed; it is reset to the default content. Other layouts are deleted
	 * and then proliferated in DELETE mode, and this also happens when the file was already
	 * absent. A failed delete is logged and skips the proliferate call.
	 */
	public void deleteLayout(String user, String name) {
		if (name.equals("USER_DEFAULT"))
			createUserDefault(getLayoutsDirectory(user).resolve("UserDefault.rec"));
		else if (name.equals("COMPUTER_DEFAULT")) {
			UserFile file = getLayoutsDirectory(user).resolve(getThreadLocalRequest().getRemoteAddr()+".rec");
			if (file.exists()) {
				if (!file.toFile().delete()) {
					ERRORLOG("Failed to delete layout: "+file);
					return;
				}
			}
			file.proliferate(getCurrentSession(), ProliferateFileResource.ProliferateMode.DELETE);
		} else {
			UserFile file = getCustomLayoutFile(user, name);
			if (file == null) {
				return;
			}
			if (file.exists()) {
				if (!file.toFile().delete()) {
					ERRORLOG("Failed to delete layout: "+file);
					return;
				}
			}
			file.proliferate(getCurrentSession(), ProliferateFileResource.ProliferateMode.DELETE);
		}
	}
	
	/**
	 * Writes a single type-0 layout with value "1|1", which getLayout parses into {0} and {1,1}.
	 */
	private void createUserDefault(UserFile file)
	{
		IMProperties props = new IMProperties();

		props.setProperty("count", "1");
		props.setProperty("0type", "0");
		props.setProperty("0value", "1|1");

		if (file.prepareForWrite())
		{
			props.recWrite(file.toString());
			file.proliferate(getCurrentSession(), ProliferateFileResource.ProliferateMode.NORMAL);
		}
	}
	
	private UserFile getLayoutsDirectory(String username) {
		return new UserDir(username).getUserFile("Layouts");
	}
	
	/**
	 * Returns Custom/<name>.rec only if its canonical path lies under the canonical Custom folder.
	 * For example, the name "../UserDefault" resolves to Layouts/UserDefault.rec, which is outside
	 * Custom, so the name is logged and null is returned. An IOException during canonicalization
	 * also yields null.
	 */
	private UserFile getCustomLayoutFile(String user, String name) {
		UserFile base = getLayoutsDirectory(user).resolve("Custom");
		UserFile file = getLayoutsDirectory(user).resolve("Custom/"+name + ".rec");
		try {
			File baseDir = base.toFile().getCanonicalFile();
			File target = file.toFile().getCanonicalFile();
			if (target.toPath().startsWith(baseDir.toPath())) {
				return file;
			}
		} catch (IOException e) {
			ERRORLOG("ERROR Layout path resolution failed:" + e.getMessage());
			return null;
		}
		ERRORLOG("ERROR Layout name outside layouts folder:" + name);
		return null;
	}
	
	private boolean isFileExists(String fileName)
	{
		File f;
		try
		{
			f = new File(fileName);
			if (f.exists())
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		catch (Exception e)
		{
			ERRORLOG("isLayoutExists exception happened:"+e.getLocalizedMessage());
			e.printStackTrace();
			return false;
		}
		
	}

	/**
	 * Joins the single-layout list with a newline between names and no trailing newline. An empty
	 * or missing Custom folder still gives "USER_DEFAULT\nCOMPUTER_DEFAULT".
	 */
	public String getLayoutsListApp(String id) {
		List<String> list=getLayoutsList(id,true);
		String ret="";
		for(int i=0;i<list.size();i++)
		{
			String s=list.get(i);
			ret+=s;
			if(i!=list.size()-1)
			{
				ret+="\n";
			}
		}
		return ret;
	}
	
	public List<String> getLayoutsList()
	{
		return getLayoutsList(getCurrentUserId());
	}
	
	/**
	 * Starts with the two fixed names and appends each Custom file name cut at its last dot. When
	 * single is true, each file is read and kept only if its count property parses to exactly 1.
	 * Files whose count is missing, not numeric or other than 1 are left out.
	 */
	private List<String> getLayoutsList(String user, boolean single)
	{
		ArrayList<String> ret = new ArrayList<String>();
		ret.add("USER_DEFAULT");
		ret.add("COMPUTER_DEFAULT");
		UserFile dir = getLayoutsDirectory(user).resolve("Custom");
		
        if(!dir.exists())
        {
        	return ret;
        }
        
        for(String name: dir.toFile().list())
        {
        	if (single) {
        		IMProperties props = new IMProperties();
        		UserFile file = dir.resolve(name);
        		props.recRead(file.toString());
        		int count;
        		try {
        			count = Integer.parseInt(props.getProperty("count"));
        		}
        		catch (NumberFormatException e) {
        			continue;
        		}
        		if (count != 1) continue;
        	}
        	
        	ret.add(name.substring(0, name.lastIndexOf(".")));
            //Removing extension .rec
        }

        return ret;
	}
	
	public List<String> getLayoutsList(String user)
	{
		return getLayoutsList(user,false);
	}
}
