/*
 * Sends a status message with an id, type and level to the addmessage.sh script under
 * DRWATSON_HOME when CheckAndSend is called. A flag file in TMP named by the id decides whether to
 * call. READY is sent only while that file exists, and ERROR or WARNING only while it does not, so
 * a state already reported is not sent again. Any failure is swallowed, and the caller gets no
 * result.
 */
package mellevex.util;

import mellevex.imsession.IMEnvBase;

import java.io.File;

//add meassage to the DrWatson
public class DrWatson {
  String m_strID;
  String m_strMessage;
  int m_nMessageType;
  int m_nMessageLevel;

  public static final int DRWATSON_TYPE_READY = 0;
  public static final int DRWATSON_TYPE_ERROR = 1;
  public static final int DRWATSON_TYPE_WARNING = 2;
  
  public static final int DRWATSON_LEVEL_NONE = 0;
  public static final int DRWATSON_LEVEL_TMP = 1;
  public static final int DRWATSON_LEVEL_VAR = 2;

  final static String [] m_Types = {"READY", "ERROR", "WARNING"};
  final static String [] m_Levels = {"NONE", "TMP", "VAR"};

  static String envTMP = IMEnvBase.getEnv("TMP");
  static String envHOME = IMEnvBase.getEnv("HOME");
  static String envDRWATSON_HOME = IMEnvBase.getEnv("DRWATSON_HOME");

  //params passed by value
  public DrWatson(String strID, int nMessageType, int nMessageLevel, String strMessage) {
    m_strID = strID;
    m_strMessage = strMessage;
    m_nMessageType = nMessageType;
    m_nMessageLevel = nMessageLevel;
  }

  public void CheckAndSend(){
    // A null id or message sends nothing.
    if (m_strID == null || m_strMessage == null)
      return;
    try{
      // The flag file $TMP/<id> that addmessage.sh leaves for an ERROR or WARNING.
      File flagFile = new File(envTMP, m_strID);
      boolean bCallDrWatson = false;
      if ( m_nMessageType == DRWATSON_TYPE_READY )
        bCallDrWatson = flagFile.exists();
      else
        bCallDrWatson = !flagFile.exists();
      if ( bCallDrWatson ){
        String [] cmd = new String[ 8 ];
        String [] env = new String[ 1 ];
        cmd[0] = envDRWATSON_HOME + "/addmessage.sh";
        cmd[1] = "-i";
        cmd[2] = m_strID;
        cmd[3] = "-t";
        // Type and level index the name arrays, so they must be 0 to 2; any other value throws, is
        // caught below, and nothing is sent.
        cmd[4] = m_Types[m_nMessageType];
        cmd[5] = "-l";
        cmd[6] = m_Levels[m_nMessageLevel];
        cmd[7] = m_strMessage;
        // HOME is the only entry in the environment array passed with the command.
        env[0] = "HOME=" + envHOME;
        Helper.runCommand(cmd,env);
      }
    }catch(Throwable ex){
      ;
    }
  }
}
