/*
 * Validates a user's password change, stores it, and describes the active password rules as HTML.
 * changePassword checks the old password against the stored value, then applies checks on the
 * entered values, then checkNewPassword, before writing the encoded password. checkNewPassword and
 * getInfoMouseOver each read the same keys from passwd.conf under the CONF directory, so changing
 * a rule there affects both enforcement and the tooltip text. The remaining public writers only
 * emit a deprecation warning.
 */
package mellevex.jsputil;

import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;

import mellevex.exception.IMException;
import mellevex.exception.IMGeneralException;
import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;
import mellevex.util.IMProperties;
import mellevex.util.LocalizedMessage;
import mellevex.util.PasswordManager;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.Format;

public class PasswordToolbox {
    /**
     * Allowed values of the strength key in passwd.conf; low skips the strength test entirely.
     */
    public static final String LOW = "low";
    public static final String MED = "medium";
    public static final String HIGH = "high";

    /**
     * Returns null on success, or a message explaining the refusal; failures are never thrown to
     * the caller. cID must equal the session user's ID, so only one's own password can be changed.
     */
    public static String changePassword(final Session session, final String qn_PW1, final String qn_PW2, final String oldPwd, final String cID) {
        String errMessage = null;

        try {
            String parPwd = qn_PW1;
            String parPwd2 = qn_PW2;
            final String parOldPwd = oldPwd;

            {
                String currentPwd = null;
                // The table name comes from the ACCESSTBL environment setting, and the update
                // below targets the same table.
                final String qUser = "SELECT PASSWD FROM " + IMEnvBase.getEnv("ACCESSTBL") + " WHERE USERID=?";

                try (SmartPreparedStatement sps = EPDBConnector.getCachedSpsWithParams(qUser, session.getUser().getUserId());
                        ResultSet rs = sps.executeQuery()) {
                    if (rs.next()) {
                        currentPwd = rs.getString("PASSWD");
                    } else {
                        throw new Throwable("An error occurred while checking old password.");
                    }
                }

                // The old password is verified before any other check, so a wrong old password is
                // reported even if the new one is also invalid.
                if (!Helper.checkPwd(parOldPwd, currentPwd))
                    throw new Throwable("Old password doesn't match.");
            }

            if (!session.getUser().getUserId().equals(cID)) {
                throw new Throwable("An error occurred while saving password.");
            }

            if (parOldPwd.equals(parPwd)) {
                throw new Throwable("New password is the same as old password. Please enter a different one.");
            }

            if ("".equals(parPwd)) {
                throw new Throwable("Invalid new password. Please, enter a password.");
            }

            if (!parPwd.equals(parPwd2)) {
                throw new Throwable("The second password typed doesn't match the first one.");
            }

            // Rule violations surface as thrown Throwables whose message becomes the return value.
            checkNewPassword(parPwd);

            // VERSION is incremented on each change, alongside the new encoded password.
            final String qMod = "UPDATE " + IMEnvBase.getEnv("ACCESSTBL") + " SET PASSWD=?,VERSION=VERSION+1 WHERE USERID=?";

            EPDBConnector.executeCachedUpdate(qMod, Helper.encodePwd(parPwd), session.getUser().getUserId());

            // These follow-up steps run after the update is committed, so an error here returns a
            // message although the new password is already stored.
            PasswordManager pm = new PasswordManager(session.getUser().getUserId());
            pm.passwordChanged(false);

            MelviLorToolbox.proliferateUser(session, session.getUser().getUserId());
        } catch (SQLException sqlEx) {
            // SQL failures are reported with a fixed message rather than the driver's text.
            errMessage = "An SQL error occurred while saving password";
        } catch (Throwable th) {
            errMessage = th.getMessage();
        }

        return errMessage;
    }

    /**
     * Scores a password by character variety. Example: "Abc1" gives 1 digit, 1 upper, 2 lower, 0
     * symbols, so (2*2*3*1)/81/0.6 = 0.247, which fails medium. "Abcd12!" gives 3*2*4*2 = 48, so
     * 48/81/0.6 = 0.988, which passes high.
     */
    static boolean checkPasswordStrength(String pwd, String level) {
        if (LOW.equals(level)) {
            return true;
        }

        int hasnum = 0;
        int haslow = 0;
        int hasupp = 0;
        int hassym = 0;

        // The ranges are ASCII '0'-'9', 'A'-'Z' and 'a'-'z'; everything else, including spaces and
        // accented letters, counts as a symbol.
        for (char cc : pwd.toCharArray()) {
            if (cc > '/' && cc < ':')
                hasnum += 1;
            else if (cc > '@' && cc < '[')
                hasupp += 1;
            else if (cc > '`' && cc < '{')
                haslow += 1;
            else
                hassym += 1;
        }

        // Medium needs the product above 0.4*0.6*81 = 19.44, so at least 20; high needs above
        // 38.88, so at least 39. The cap at 1.0 does not change the outcome.
        final double strength = Math.min(1.0, (double) (1 + hasnum) * (1 + hasupp) * (1 + haslow) * (1 + hassym) / 81. / .6);

        if (MED.equals(level)) { // medium
            return 0.4 < strength;
        } else if (HIGH.equals(level)) { // high
            return 0.8 < strength;
        } else {
            // An unrecognised level from the config file ends up as the returned error message in
            // changePassword.
            throw new RuntimeException("Invalid password strength level: " + level);
        }
    }

    /**
     * passwd.conf is re-read on every call, so rule edits take effect without a restart.
     */
    public static void checkNewPassword(final String password) throws Throwable {
        final IMProperties passRules = new IMProperties();

        passRules.recRead(IMEnvBase.getEnv("CONF") + "/passwd.conf");

        String passLength = passRules.getProperty("minimumlength");

        if (passLength != null) {
            int length = -1;

            try {
                // A non-numeric minimumlength leaves length at -1, which disables the length
                // check.
                length = Integer.parseInt(passLength);
            } catch (NumberFormatException e) { }

            if (length > password.length()) {
                throw new Throwable("Invalid password: length must be at least " + length + " characters.");
            }
        }

        // A password equal to its lower-case form has no upper-case letter; digit-only passwords
        // therefore fail this rule.
        if ("true".equals(passRules.getProperty("useupper")) && password.equals(password.toLowerCase())) {
            throw new Throwable("Invalid password: it must contain at least one upper case character.");
        }

        if ("true".equals(passRules.getProperty("uselower")) && password.equals(password.toUpperCase())) {
            throw new Throwable("Invalid password: it must contain at least one lower case character.");
        }

        // Only ASCII digits satisfy this rule.
        if ("true".equals(passRules.getProperty("usenumeric"))) {
            boolean found = false;

            for (int i = 0; i < password.length() && !found; i++) {
                final char c = password.charAt(i);

                if ('0' <= c && c <= '9')
                    found = true;
            }

            if (!found) {
                throw new Throwable("Invalid password: it must contain at least one numeric character.");
            }
        }

        // A missing strength key defaults to low, which always passes.
        final String strength = passRules.getProperty("strength", LOW);
        if (!checkPasswordStrength(password, strength)) {
            throw new Throwable("Password is too weak. Use a combination of upper, lower, numeric and special characters to strengthen your password.");
        }
    }

    /**
     * The body only logs a deprecation warning; the arguments are ignored and nothing is written.
     */
    public static void writeSubmitJS(PrintWriter out, String formName) throws IOException {
        Helper.deprecationWarning();
    }

    public static void writeChangePasswordForm(Session session, String user, String tab, boolean withHeader) throws IOException, IMGeneralException {
        Helper.deprecationWarning();
    }

    public static void printMessage(PrintWriter out, String message, String title, boolean isError) throws IOException {
        Helper.deprecationWarning();
    }

    public static void writeChangePasswordForm(Session session, String user, String password, String message, String title, String errMessage, String regDest)
            throws IOException, IMException, SQLException {

        Helper.deprecationWarning();
    }

    /**
     * Builds an info icon whose hover popup lists each rule enabled in passwd.conf, one per line,
     * using localized messages.
     */
    public static String getInfoMouseOver() {
        String html = "";
        html += " <IMG src=\"/art/img/infopopup.png\" ";

        String text = "";

        final IMProperties passRules = new IMProperties();
        passRules.recRead(IMEnvBase.getEnv("CONF") + "/passwd.conf");

        String passLength = passRules.getProperty("minimumlength");
        if (passLength != null) {
            int length = -1;
            try {
                length = Integer.parseInt(passLength);
            } catch (NumberFormatException e) {
            }

            // The message shows the raw configured text, but only when it parses to a positive
            // number.
            if (length > 0) {
                text += LocalizedMessage.getCompoundMessage("MELVILOR_DICOMSRV_PASSWORDEXPL_MINIMUM", new Format[]{null}, new Object[]{passLength}, false);
                text += "<BR>";
            }
        }

        if ("true".equals(passRules.getProperty("useupper"))) {
            text += LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_PASSWORDEXPL_USEUPPER") + "<BR>";
        }

        if ("true".equals(passRules.getProperty("uselower"))) {
            text += LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_PASSWORDEXPL_USELOWER") + "<BR>";
        }

        if ("true".equals(passRules.getProperty("usenumeric"))) {
            text += LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_PASSWORDEXPL_USENUMERIC") + "<BR>";
        }

        final String strength = passRules.getProperty("strength", LOW);

        // Low strength adds no line.
        if (HIGH.equals(strength)) {
            text += LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_PASSWORDEXPL_HIGH") + "<BR>";
        } else if (MED.equals(strength)) {
            text += LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_PASSWORDEXPL_MED") + "<BR>";
        }

        // When no rule applies, a single "no limit" message is shown instead.
        if (text.length() == 0)
            text += LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_PASSWORDEXPL_NOLIMIT") + "<BR>";

        // The quotes in the class attribute are escaped as \' because the DIV is inside a
        // single-quoted JavaScript string argument.
        html += " onmouseover=\"showTextualPreview( this, '<DIV class=\\'info\\'>" + text + "</DIV>' )\"";
        html += " onmouseout=\"hideTextualPreview()\">";

        return html;
    }

}
