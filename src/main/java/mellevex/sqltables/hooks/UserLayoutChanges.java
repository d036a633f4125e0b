/*
 * Converts per-user files into columns of the user access table during a table-initialization
 * pass. For every user id in that table whose user directory exists, it reads the user's note file
 * and the legacy password-manager settings file, builds one SET clause from them, updates that
 * user's row, and then deletes both files. The other interface methods report no preparation,
 * create-select conversion or batching, and initialize returns true even when the conversion
 * fails.
 */
package mellevex.sqltables.hooks;

import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;

import mellevex.sqltables.ActualColumnDefinition;
import mellevex.sqltables.DcColumnDefinition;
import mellevex.users.UserDir;
import mellevex.users.UserFile;

import java.sql.ResultSet;

public class UserLayoutChanges implements mellevex.sqltables.ColumnInitializer {

    @Override
    public boolean prepare(DcColumnDefinition dbm, java.util.Map<String, ActualColumnDefinition> tbm, String datafile) {
        return true;
    }

    @Override
    public boolean requiresCreateSelectConversion() {
        return false;
    }

    @Override
    public String[] getCreateSelectJoinTables() {
        return null;
    }

    @Override
    public String getSqlClause() {
        return null;
    }

    @Override
    public boolean initialize(SmartPreparedStatement.DbType dbt) {

        System.out.println("I: Initializing new user table fields");

        String tablename = mellevex.imsession.IMEnvBase.getEnv("ACCESSTBL");
        String userID = "USERID";

        String useridquery = "select " + userID + " from " + tablename;
        mellevex.util.Helper.DEBUG("query:" + useridquery);

        // Both the statement and the result set are closed by try-with-resources; one
        // StringBuilder is reused for every user row.
        try ( SmartPreparedStatement useridps = EPDBConnector.getCachedSps(useridquery, dbt);  ResultSet useridrs = useridps.executeQuery()) {
            StringBuilder updateps = new StringBuilder(256);

            while (useridrs.next()) {

                String userid = useridrs.getString(userID);

                // Rows with a null or empty user id are skipped.
                if (userid == null || userid.isEmpty()) {
                    continue;
                }

                /*
                Collect data to be updated
                 */
                UserDir ud = new UserDir(userid);

                // Users without a directory are skipped, and any files they have are left
                // untouched.
                if (!ud.exists()) {
                    continue;
                }

                // Clears the fragments left over from the previous user.
                updateps.setLength(0);

                /*
                Copy user note, if exists
                 */
                UserFile usernotefile = ud.getUserFile("note.txt");

                String usernote = mellevex.util.Helper.readTextFile(usernotefile.toString());

                /*
                limit user note length to 10K
                 */
                if (usernote != null) {
                    // Keeps only the first 10240 characters; a 12000-character note is stored as
                    // its first 10240.
                    if (usernote.length() > 10240) {
                        usernote = usernote.substring(0, 10240);
                        mellevex.util.Helper.ERRORLOG("note is trimmed (bigger than 10240 bytes:" + usernote);
                    }

                    updateps.append(",USERNOTE='").append(mellevex.util.Helper.sqlEncode(usernote)).append("'");
                }

                /*
                Copy Password manager settings
                 */
                UserFile pwsettingsFile = mellevex.util.PasswordManager.getLegacyFile(ud);
                String pwsettings = mellevex.util.PasswordManager.convertLegacy(pwsettingsFile);
                if (!"".equals(pwsettings)) {
                    updateps.append(",").append(pwsettings);
                }

                // When neither a note nor settings were collected, no update is issued.
                if (updateps.length() > 0) {
                    String update = "update " + tablename + " set " + updateps.substring(1) + " where " + userID + "=?";
                    mellevex.util.Helper.DEBUG("update:" + update + " / (" + userid + ")");

                    EPDBConnector.executeCachedUpdate(update, dbt, new Object[]{userid});
                }

                // The files are deleted only after the update. If the update throws, control jumps
                // to the catch block and the files stay in place.
                if (usernotefile.exists()) {
                    usernotefile.toFile().delete();
                }

                if (pwsettingsFile.exists()) {
                    pwsettingsFile.toFile().delete();
                }
            }
        } catch (Throwable t) {
            // The first exception stops the whole loop, so users after the failing one are not
            // converted. The exception is written to a text file and to the error log.
            mellevex.util.Helper.writeTextFile("/home/medsrv/tmp/PATH.txt", "CopyUserNote EXCEPTION: " + mellevex.util.Helper.throwable2String(t));
            mellevex.util.Helper.ERRORLOG("UserLayoutChanges", "EXCEPTION: " + mellevex.util.Helper.throwable2String(t));
            System.err.println("Converting User Notes and Password Expiration settings failed");
        }

        return true;
    }

    @Override
    public boolean isBatchable() {
        return false;
    }
}
