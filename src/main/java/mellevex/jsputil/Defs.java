/*
 * Holds page display settings and the user for one session. A static initializer runs once when
 * the class loads: it reads a refresh interval from a configuration file and fills colour strings
 * chosen by a fixed look, and every instance shares these. The constructor first takes a user from
 * a login file named after the client address, then replaces it with the session's user id when
 * that call succeeds. filterUser falls back to that user, or to a fixed placeholder when there is
 * none.
 */
package mellevex.jsputil;

import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;
import mellevex.util.IMProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class Defs {
    
  //maga a user
  private String filterUser,user ;
  
  public String getFilterUser(){
        return filterUser;
    }
    

    public String getUser(){
        return user;
    }
    
    public static String colWhiteText   ;
    public static String colBlackText   ;
    public static String colBodyBg      ;
    public static String colBodyText    ;
    public static String colBodyLink    ;
    public static String colBodyVlink   ;
    public static String colStudyRowBg  ;
    public static String colStudyRowContrast;
    public static String colStudyRowShadow ;
    public static String colStudySortColumn;
    public static String colStudyHiRow ;
    public static String colFilEditSelector;
    public static String colFilEditRow ;
    public static String colFilEditData   ;
    public static String colFilEditAux ;
    public static String colFieldEditRow ;
    public static String colFieldEditData   ;
    public static String colFieldEditAux ;
    public static String colPatEditRow ;
    public static String colPatEditData ;
    public static String colUserEditData;
    
   /**
    * Rows per page, shared by every page; it is a non-final static, so a change made by one caller
    * is seen by all later readers.
    */
   public static int pageSize = 20;
   public static int refresh ;
   
   /**
    * Picks which colour set the static initializer assigns; it is a compile-time constant.
    */
   static final String look = "light";
   
   static{
        String cfgFile = IMEnvBase.getEnv("CONF") + "/refresh.cfg";
        // The fallback passed to the read below is -1 when refresh.cfg exists and 300 when it does
        // not.
        refresh = new File(cfgFile).exists() ? -1 : 300;
        try{
            // Any failure here, such as a defaultRefresh value that is not an integer, is only
            // logged, and refresh keeps the fallback set above.
            refresh = Integer.valueOf(IMProperties.readValueFromFile(cfgFile, "defaultRefresh", ""+refresh));
        }
        catch(Throwable t){
            Helper.DEBUG(Helper.toString(t));
        }
        
        if(look.equals("light") ){
            
            colWhiteText    ="white";
            colBlackText    ="black";
            colBodyBg       ="#ffffff";
            colBodyText     ="#000000";
            colBodyLink     ="#0000cc";
            colBodyVlink    ="#0000cc";
            colStudyRowBg   ="white";
            colStudyRowContrast="#666666";
            colStudyRowShadow="#cccccc";
            colStudySortColumn ="#d3defd";
            colStudyHiRow      = "#dae8fd";
            colFilEditSelector = "#ebebeb";
            colFilEditRow   = "#999999";
            colFilEditData  = "#cccccc";
            colFilEditAux   = "#ffffff";
            colFieldEditRow = "#999999";
            colFieldEditData= "#cccccc";
            colFieldEditAux = "#999999";
            colPatEditRow   = "#999999";
            colPatEditData  = "#cccccc";
            colUserEditData = "white";
        }
        else{
            
            colWhiteText    ="white";
            colBlackText    ="black";
            colBodyBg       ="#000000";
            colBodyText     ="#ffffff";
            colBodyLink     ="#99ccff";
            colBodyVlink    ="#99ccff";
            colStudyRowBg   ="#666666";
            colStudyRowContrast="#666666";
            colStudyRowShadow="#cccccc";
            colStudySortColumn="#90acf9";
            colStudyHiRow   = "#dae8fd";
            colFilEditSelector="#ebebeb";
            colFilEditRow   = "#666666";
            colFilEditData  = "#999999";
            colFilEditAux   = "#cccccc";
            colFieldEditRow = "#999999";
            colFieldEditData= "#666666";
            colFieldEditAux = "#000000";
            colPatEditRow   = "#666666";
            colPatEditData  = "#999999";
            colUserEditData = "#999999";
        }
   }
   
    public Defs(Session sess){
        
        // The login file is named after the session's client address, so only a client with such a
        // file gets a user from reg_id.
        File fFile = new File(IMEnvBase.getEnv("CONF") + "/login." + sess.getClientAddress());
        if(fFile.exists()){
            String u=null;
            try{
                FileInputStream fStream = new FileInputStream(fFile);
                Properties prop = new Properties();
                prop.load(fStream);
                fStream.close();
                // A read error is swallowed and leaves u null, so user then stays unset by this
                // file.
                u = (String)prop.get("reg_id");
            }
            catch(IOException ioe){}
            if(u!=null){
                // Double quotes become spaces and the result is trimmed, so a stored "abc" becomes
                // abc.
                user=u.replace('"',' ').trim();
            }   
        }
        
        try{
            
            // Both fields take the session's user id, overwriting any login-file user, even with
            // null; if getUser throws, neither field changes.
            filterUser=sess.getUser().getUserId();
            user=sess.getUser().getUserId();
                
        }catch(Throwable e){}
        
        // filterUser is the session user, else the login-file user, else the placeholder; for
        // example, if getUser throws and reg_id is abc, filterUser becomes abc.
        if(filterUser==null )filterUser=null==user?"_-_uni_-_":user;
    }
}
