/*
 * Serves the text of Hanging.xml from the directory named by the CONF environment setting, and
 * inherits the monitor setup service from EPVMonitorServiceImpl. getXml logs and returns null when
 * the file is missing or unreadable, or when reading fails partway.
 */
package com.calretro.epvweb.server;

import com.calretro.epvweb.shared.EPVHangingService;

import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class EPVHangingServiceImpl extends EPVMonitorServiceImpl implements EPVHangingService
{
	@Override
	public String getXml() 
	{
		String fname = getXmlDirectoryName() + "/Hanging.xml";

		File file = new File(fname); 
		if(!file.exists())
		{
			Helper.ERRORLOG("Hanging.xml does not exist");
			return null;
		}
		if(! file.canRead())
		{
			Helper.ERRORLOG("Can not read Hanging.xml");
			return null;
		}

		String xml = "";
		BufferedReader br = null;
		try
		{
			br = new BufferedReader(new FileReader( file ));
		}
		catch (FileNotFoundException e1)
		{
			Helper.ERRORLOG("Hanging.xml does not exist " + e1.getLocalizedMessage());
			return null;
		}
        String line;
        try
		{
			while ((line = br.readLine()) != null)
			{
			        // readLine strips line ends, so each line gets "\n" back. CRLF files come out
			        // with plain LF, and a non-empty result ends in a newline.
			        xml = xml.concat(line + "\n");
			}
        }
        catch (IOException e1)
		{
			Helper.ERRORLOG("Can not read Hanging.xml " + e1.getLocalizedMessage());
			// Closes here too, because the return skips the normal close below.
			try { br.close(); }
			catch (IOException e2) { Helper.ERRORLOG("Could not close reader for Hanging.xml " + e2.getLocalizedMessage()); }
			return null;
		}
				
		try { br.close(); }
		catch (IOException e1) { Helper.ERRORLOG("Could not close reader for Hanging.xml " + e1.getLocalizedMessage()); }
		

		Helper.ERRORLOG("Returning xml for client");
		return xml;
	}
	private String getXmlDirectoryName()
	{
		String returnName = IMEnvBase.getEnv("CONF");
		return returnName;
	}
}
