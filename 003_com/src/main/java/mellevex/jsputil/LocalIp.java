package mellevex.jsputil;

import mellevex.exception.IMException;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;
import mellevex.util.IMProperties;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Vector;

public class LocalIp
{
	/**
	 * @deprecated checks for the obsolete 'DB only' process mode
	 */
	@Deprecated
	public static boolean isDbOnly()
	{
        IMProperties selfPrp = new IMProperties();
        selfPrp.recRead(IMEnvBase.getEnv("CONF") + "/self.rec");
        return "Database".equals(selfPrp.getProperty("ProcessMode", "Process"));
	}

	public static boolean isLocalCore(String ip, String localIPs){
		if (ip == null){
			Helper.ERRORLOG("IP is null in isLocalCore, returning false");
			return false; 
		};
		IPMask ipm;
		try{
			ipm=new IPMask(ip);
		} catch (IMException e) {
			Helper.DEBUG("LocalIp.isLocalCore", Helper.throwable2String(e));
			return false;
		}
		if (localIPs==null) return false;
		
		IPMaskList ipmLoc=new IPMaskList(localIPs);
		return ipmLoc.contains(ipm);
	}

	/**
	 * checks if the given ip is contained in the ip list read from the given config file
	 */
	public static boolean isLocal(String ip, String configFileName){
		String localIPs=Helper.readTextFile(configFileName);
		if (localIPs==null) return false;
		
		return isLocalCore(ip,localIPs);
	}
	
	public static boolean isLocal(String ip)
	// check if the given ip is a local one (means, we are running on that ip)
	// a local loopback is always local, otherwise the global config file is checked.
	{
		return "127.0.0.1".equals(ip) || isLocal(ip, IMEnvBase.getEnv("CONF")+"/localIPs.cfg");
	}

	public static String[] getLocalChildren(String ip){
		try{
			Vector<String> localChildren=new Vector<String>();
			Connection DB=IMEnv.getDB();
	        ResultSet rs = DB.prepareStatement("select ID, HOST from " + IMEnvBase.getEnv("TARGETTBL") + " where TYPE='C'").executeQuery();
	        while (rs.next()){
	        	String id = rs.getString("ID");
	        	if (isLocal(ip, IMEnvBase.getEnv("DICOM_VAR") + "/devices/"+id+"_localIPs.cfg")){
	        		localChildren.add(rs.getString("HOST"));
	        	}
	        }
	        if (localChildren.size()<=0){
	        	return null;
	        }
	        return localChildren.toArray(new String[0]);
		}catch(Throwable e){
			return null;
		}
	}
	
}
