package mellevex.jsputil;

import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.exception.IMException;
import mellevex.exception.IMGeneralException;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;
import mellevex.util.IMProperties;
import mellevex.util.LocalizedMessage;
import mellevex.util.PasswordManager;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.Format;

public class PasswordToolbox {

  public static final String LOW = "low";
  public static final String MED = "medium";
  public static final String HIGH = "high";
  
  /**
   * Esegue le operazioni di cambiamento della password per un utente.
   * @param session la sessione dell'utente
   * @param newPwd la nuova pwd
   * @param confirmPwd l'attributo Pwd02
   * @param oldPwd la vecchia password
   * @param cID l'userID di cui si deve effettuare il cambio
   * @return null se il passaggio e' riuscito, altrimenti una descrizione dell'errore
   */
  public static String changePassword( Session session, String newPwd, String confirmPwd, String oldPwd, String cID) {
    String errMessage = null;
    try {
      // copio i parametri a degli altri, probabilmente non serve...
      String parPwd = newPwd, parPwd2 = confirmPwd, parOldPwd = oldPwd;
      String currentPwd = null;
      Connection imDB = IMEnv.getDB();
      String qUser = "SELECT PASSWD FROM "+IMEnvBase.getEnv("ACCESSTBL")+" WHERE USERID=?";
      PreparedStatement ps = imDB.prepareStatement( qUser );           
      ps.setString(1, session.getUser().getUserId());
      ResultSet rs = ps.executeQuery();
      if (rs.next()) {
        currentPwd = rs.getString("PASSWD");
      } else {
        throw new Throwable( "An error occurred while checking old password." );
      }
      // The stored hash is compared before the cID and new-password checks, so a wrong old
      // password is always the reported error, even when other checks would also fail.
      if ( !(Helper.checkPwd(parOldPwd, currentPwd))) {
        throw new Throwable( "Old password doesn't match." );
      }
      // Only the session's own user may be changed. The caller gets a generic save error rather
      // than a permission message.
      if (!(session.getUser().getUserId().equals(cID))) { // non si puo' modificare altro oltre se stessi!
        throw new Throwable( "An error occurred while saving password." );
      }
      // This compares against the typed old password, which has already been verified against the
      // stored one.
      if (parOldPwd.equals(parPwd)) {
        throw new Throwable( "New password is the same as old password. Please enter a different one." );
      }
      
      if ("".equals(parPwd)) {
        throw new Throwable( "Invalid new password. Please, enter a password." );
      }
      if ( ! parPwd.equals(parPwd2)) {
        throw new Throwable( "The second password typed doesn't match the first one.");
      }
      // Length, character-class and strength rules come from passwd.conf. checkNewPassword throws
      // on the first rule that fails, and its message becomes the returned error.
      checkNewPassword(parPwd); // it will throw exception if something fails.
      // modifico la pwd
      String qMod = "UPDATE "+IMEnvBase.getEnv("ACCESSTBL")+" SET PASSWD=?"+
              ",VERSION=VERSION+1 WHERE USERID=?";
      PreparedStatement psMod = imDB.prepareStatement(qMod);
      // Only the encoded form is stored. VERSION is bumped in the same statement.
      psMod.setString(1, Helper.encodePwd(parPwd));
      psMod.setString(2, session.getUser().getUserId());
      psMod.executeUpdate();
      PasswordManager pm = new PasswordManager( session.getUser().getUserId());
      // This runs only after the UPDATE returns without throwing. A failure here or in
      // proliferateUser is still reported as an error string, even though the row is already
      // updated.
      pm.passwordChanged(false);
      MelviLorToolbox.proliferateUser(session, session.getUser().getUserId());
    } catch (SQLException sqlEx) {
      // SQL details are dropped, so the caller sees only this fixed text.
      errMessage = "An SQL error occurred while saving password";
    } catch (Throwable th) {
      // Every validation failure is signalled by a Throwable whose message is the user-facing
      // text. Any other throwable's message, possibly null, is returned in the same way.
      errMessage = th.getMessage();
    }
    return errMessage;
  }
  
  /**
   * Verifica la qualita' della password.
   * @param pwd
   * @param level LOW, MED or HIGH
   * @return true se soddisfa il livello minimo
   */
  static boolean checkPasswordStrength( String pwd, String level) {
    // LOW accepts any password without looking at it. Any level other than LOW, MED or HIGH
    // reaches the final else and throws.
    if (LOW.equals(level)) {
      return true;
    }
    int hasnum = 0; int haslow = 0; int hasupp = 0; int hassym = 0; // counters
    for (char c : pwd.toCharArray()) {
      //digit
      if ((c > '/') && (c < ':')) {
        hasnum++;
      }
      //upper
      else if ((c > '@') && (c < '[')) {
        hasupp++;
      }
      //        lower
      else if ((c > '`') && (c < '{')) {
        haslow++;
      }
      else {
        hassym++;
      }
    }
    // Each counter is shifted by one so an absent class still contributes 1, and the product is
    // normalised by 81 and 0.6, then capped at 1.0. For example, "Ab1!" gives 2*2*2*2 = 16, and
    // 16/81/0.6 ≈ 0.33, which fails both MED and HIGH. "Abcd12!@" gives 3*2*4*3 = 72, and
    // 72/81/0.6 ≈ 1.48, which is capped to 1.0 and passes HIGH.
    double strength = Math.min(1.0, (double)(1+hasnum)*(1+hasupp)*(1+haslow)*(1+hassym)/(9*9)/0.6 );
    if (MED.equals(level)) {
      return 0.4 < strength;
    } else if (HIGH.equals(level)) {
      return 0.8 < strength;
    } else {
      // should not happen
      throw new RuntimeException( "Invalid password strength level: "+ level );
    }
  }
  
  /**
   * Controlla la bonta' di una nuova password rispetto alle regole stabilite a sistema (default o da file).
   * In caso la password non rispetti alcuni dei requisiti richiesti, viene lanciata un'eccezione. Altrimenti
   * il metodo termina correttamente.
   * @param password la nuova password proposta dall'utente
   */
  public static void checkNewPassword( String password ) throws Throwable {
    IMProperties passRules = new IMProperties();
    passRules.recRead(IMEnvBase.getEnv("CONF") + "/passwd.conf");
    String passLength = passRules.getProperty( "minimumlength" );
    // The default minimum length is 8. A non-numeric setting is logged and the default is kept,
    // while a zero or negative value disables the length check.
    int length = 8;
    if (null != passLength) {
      try {
        length = Integer.parseInt( passLength );
      } catch (NumberFormatException nfe) {
        Helper.ERRORLOG( "Invalid minimumlength value in " + 
                IMEnvBase.getEnv("CONF") + "/passwd.conf: " + passLength );
      }
    }
    if (length > password.length()) {
      throw new Throwable( "Invalid password: length must be at least " + length + " characters." );
    }
    if ("true".equals( passRules.getProperty( "useupper" ))) {
      // This only proves that some char changes under toLowerCase. It need not be an ASCII letter.
      if (password.equals( password.toLowerCase() )) {
        throw new Throwable( "Invalid password: it must contain at least one upper case character.");
      }
    }
    if ("true".equals( passRules.getProperty( "uselower" ))) {
      if (password.equals( password.toUpperCase() )) {
        throw new Throwable( "Invalid password: it must contain at least one lower case character." );
      }
    }
    if ("true".equals( passRules.getProperty( "usenumeric" ))) {
      boolean found = false;
      for (int i=0; i<password.length() && !found; i++) {
        char c = password.charAt( i );
        // Unlike the strength counter, this loop stops at the first digit it finds.
        if ((((int) '0') <= c) && (c <= ((int) '9'))) {
          found = true;
        }
      }
      if (!found) {
        throw new Throwable( "Invalid password: it must contain at least one numeric character." );
      }
    }
    // When "strength" is not set, new passwords must reach MED.
    String strength = passRules.getProperty( "strength", MED );
    if (!checkPasswordStrength( password, strength )) {
      throw new Throwable( "Password is too weak. Use a combination of upper, lower, numeric and special characters to strengthen your password." );
    }
  }
  
  /**
   * Deprecato: emette solo un avviso di deprecazione.
   * @param out
   * @param formName
   * @throws IOException
   */
  public static void writeSubmitJS(PrintWriter out, String formName) throws IOException {
    Helper.deprecationWarning();
  }
  
  /**
   * Deprecato: emette solo un avviso di deprecazione.
   */
  public static void writeChangePasswordForm ( Session session, String user,
        String tab, boolean withHeader
        ) throws IOException, IMGeneralException {
    Helper.deprecationWarning();
  }
  
  public static void printMessage( PrintWriter out, String message, String title, boolean isError ) throws IOException {
    Helper.deprecationWarning();
  }

  /**
   * Deprecato: emette solo un avviso di deprecazione.
   */
  public static void writeChangePasswordForm ( Session session, String user, String pwcid, String msg, String title,
          String message, String dest ) throws IOException, IMException, SQLException {
    Helper.deprecationWarning();
  }

  /**
   * Restituisce il codice html per la visualizzazione del pop-up relativo
   * ai messaggi sui criteri di affidabilita' delle password.
   * @return il tag IMG con i gestori del pop-up
   */
  public static String getInfoMouseOver() {
    String html = "";
    html += " <IMG src=\"/art/img/infopopup.png\" ";
    String text = "";
    IMProperties passRules = new IMProperties();
    passRules.recRead( IMEnvBase.getEnv("CONF") + "/passwd.conf" );
    String passLength = passRules.getProperty( "minimumlength" );
    if (null != passLength) {
      int length = -1;
      try {
        length = Integer.parseInt( passLength );
      } catch (NumberFormatException nfe) {
        ; // ignore: it will be not inserted
      }
      // A non-numeric, zero or negative minimumlength is left out of the hint text. The raw
      // configured string is shown, not the parsed int.
      if (length > 0) {
        text += LocalizedMessage.getCompoundMessage(
                        "MELVILOR_DICOMSRV_PASSWORDEXPL_MINIMUM",
                        new Format[]{null},
                        new Object[]{passLength}, false );
        text += "<BR>";
      }
    }
    if ("true".equals( passRules.getProperty( "useupper" ) )) {
      text += LocalizedMessage.getSimpleMessage( "MELVILOR_DICOMSRV_PASSWORDEXPL_USEUPPER") + "<BR>";
    }
    if ("true".equals( passRules.getProperty( "uselower" ) )) {
      text += LocalizedMessage.getSimpleMessage( "MELVILOR_DICOMSRV_PASSWORDEXPL_USELOWER" )+ "<BR>";
    }
    if ("true".equals( passRules.getProperty( "usenumeric" ) )) {
      text += LocalizedMessage.getSimpleMessage( "MELVILOR_DICOMSRV_PASSWORDEXPL_USENUMERIC" ) + "<BR>";
    }
    // Here the fallback is "low", so an unset strength adds no strength line to the hint.
    String strength = passRules.getProperty( "strength", "low" );
    if (HIGH.equals( strength )) {
      text += LocalizedMessage.getSimpleMessage( "MELVILOR_DICOMSRV_PASSWORDEXPL_HIGH" ) + "<BR>";
    } else if (MED.equals( strength )) {
      text += LocalizedMessage.getSimpleMessage( "MELVILOR_DICOMSRV_PASSWORDEXPL_MED" ) + "<BR>";
    }
    // When no rule line was added, the NOLIMIT message is shown instead.
    if (text.length() == 0) {
      text += LocalizedMessage.getSimpleMessage( "MELVILOR_DICOMSRV_PASSWORDEXPL_NOLIMIT" ) + "<BR>";
    }
    // The text is placed inside a single-quoted JS string within a double-quoted attribute, so the
    // localized messages must not contain unescaped quotes.
    html += " onmouseover=\"showTextualPreview( this, '<DIV class=\\'info\\'>" + text + "</DIV>' )\"";
    html += " onmouseout=\"hideTextualPreview()\">";
    return html;
  }

}
