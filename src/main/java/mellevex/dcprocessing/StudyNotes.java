/*
 * Lists, adds and deletes the notes of a study by running programs from SR_HOME/bin and reading
 * their results. Each public operation first reads the study's owner device from its stored state;
 * if that device is not this server, the call goes through RMISubstitute.redirectCall to the
 * server named as the route towards it, otherwise it runs here. Local work holds a per-study lock
 * from the shared RWLockProvider: listing takes a read lock, adding and deleting take a write
 * lock. The printNotes output is turned into Note objects by readNotes, which feeds NoteHelper one
 * record at a time.
 */
package mellevex.dcprocessing;

import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.RMIException;

import mellevex.dotcom.DotcomConfig;
import mellevex.exception.IMException;
import mellevex.http.rmi.RMISubstitute;
import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;
import mellevex.util.RWLockProvider;
import mellevex.util.RunCommandResult;
import mellevex.util.StoreState;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

/*
 Provides interface for viewing and managing study notes. 
 */
public class StudyNotes {
    
    /**
     * Serializable so a Vector of notes can be returned from a call redirected to another server;
     * built only inside this class because the constructor is package-private.
     */
    public static class Note implements Serializable 
    {
        private static final long serialVersionUID = 1L;
        String m_id;
        String m_text;
        String m_userId;
        String m_userName;
        Date m_timestamp;

        Note(String id, String text, String userId, String userName, Date timeStamp)
        {
            m_id = id;
            m_text = text;
            m_userId = userId;
            m_userName = userName;
            m_timestamp = timeStamp;
        }
        
        public String getId()
        {
            return m_id;
        }
        
        public String getText()
        {
            return m_text;
        }
        
        public String getUserId()
        {
            return m_userId;
        }
    
        public String getUserName()
        {
            return m_userName;
        }
    
        public Date getTimestamp()
        {
            return m_timestamp;
        }
    }

    /**
     * Collects the key=value fields of one printNotes record until createNote turns them into a
     * Note and resets them for the next record.
     */
    static class NoteHelper 
    {
        String noteID;
        String userID;
        String userName; //optional
        String date;
        String time;
        String text;
        /**
         * Counts every record that held any field, valid or not, so log entries can name a record
         * by its 1-based position in the output.
         */
        int counter;
        /**
         * Parses date and time joined as one string, so Date must hold the yyyyMMdd part and Time
         * the HHmmss part.
         */
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        StringBuilder m_errorLog;

        NoteHelper(StringBuilder errorLog)
        {
            // A null log is replaced by a private builder, so errors are still collected but never
            // seen by the caller.
            m_errorLog = errorLog == null? new StringBuilder() : errorLog;
            counter = 0;
            clear();
        }

        void clear()
        {
            noteID = null;
            userID = null;
            userName = null;
            date = null;
            time = null;
            text = null;
        }

        boolean hasAnyData()
        {
            return noteID != null || 
                userID != null || 
                userName != null || 
                date != null || 
                time != null || 
                text != null;             
        }
        
        /**
         * Returns null without counting when no field was set, so blank input between records adds
         * nothing; a record missing its ID, text or user ID is logged, dropped and cleared.
         */
        Note createNote()
        {
            if (!hasAnyData()) {
                return null;
            }

            counter++;
            if (noteID == null) {
                m_errorLog.append("#" + counter + ": Note ID is null");                    
                clear();
                return null;
            }
            if (text == null) {
                m_errorLog.append("#" + counter + ": Text is null");
                clear();
                return null;
            }
            if (userID == null) {
                m_errorLog.append("#" + counter + ": User ID is null");
                clear();
                return null;
            }
            Note n = null;

            // A missing Date or Time makes the joined string contain "null", which fails to parse,
            // so that record is logged and dropped too.
            try {
                Date d = dateFormat.parse(date + time);
                // Text and user fields arrive URL-encoded as UTF-8 and are decoded here; the note
                // ID is kept as read.
                n = new Note(noteID, 
                            Helper.URLDecodeUTF8(text), 
                            Helper.URLDecodeUTF8(userID), 
                            Helper.URLDecodeUTF8(userName), 
                            d);
            }
            catch (ParseException e) {
                m_errorLog.append("#" + counter + ": Invalid date/time: " + date + "/" + time + ": " + e.getMessage());
            }
            // Clearing on every path ensures no field leaks into the next record.
            clear();

            return n;
        }
    }

    /**
     * Returns the notes in output order; empty input gives an empty Vector, and unrecognised lines
     * are ignored.
     */
    static Vector<Note> readNotes(BufferedReader br, 
                            StringBuilder errorLog) throws IOException
    {
        Vector<Note> v = new Vector<Note>();        
        String line = null;
        NoteHelper nh = new NoteHelper(errorLog);

        while (null != (line = br.readLine())) {
            // A NoteID line opens a new record, so the record gathered so far is finished first; a
            // later key line inside one record overwrites the earlier value.
            if (line.startsWith("NoteID=")) {
                Note note = nh.createNote();
                if (note != null) {
                    v.add(note);
                }
                // 7 is the length of "NoteID=", and the other substring offsets likewise skip
                // their own prefix.
                nh.noteID = line.substring(7);
                continue;
            }
            if (line.startsWith("UserID=")) {
                nh.userID = line.substring(7);
                continue;
            }
            if (line.startsWith("UserName=")) {
                nh.userName = line.substring(9);
                continue;
            }
            if (line.startsWith("Date=")) {
                nh.date = line.substring(5);
                continue;
            }
            if (line.startsWith("Time=")) {
                nh.time = line.substring(5);
                continue;
            }
            if (line.startsWith("Text=")) {
                nh.text = line.substring(5);
                continue;
            }
        }

        // The last record has no following NoteID line, so it is finished here after the input
        // ends.
        if (nh != null ) {
            Note note = nh.createNote();
            if (note != null) {
                v.add(note);
            }
        }

        return v;
    }

    /**
     * The context is passed on only when the call must be redirected; the local path needs just
     * the study.
     */
    public static Vector<Note> getNotes(RMIContext context, String study) throws IMException,
                            SQLException,
                            IOException,
                            ClassNotFoundException,
                            RMIException
    {
        String ownerDevice = getOwnerDevice(study);
        if (!DotcomConfig.selfId().equals(ownerDevice)) {
            String dev = DotcomConfig.getConfig().getServerNameTowards(ownerDevice);
            // No known route to the owner means the notes cannot be reached, which is reported as
            // an error rather than an empty list.
            if (dev == null) {
                throw new IMException("Route could not be detected to " + ownerDevice);
            }
            return (Vector<Note>) RMISubstitute.redirectCall(context, 
                                                             dev, 
                                                             new Object[]{study});
        }

        return doGetNotes(study);
    }

    /**
     * Returns null when printNotes fails or cannot be run, and the parsed notes otherwise, even
     * when some records were dropped while parsing.
     */
    private static Vector<Note> doGetNotes(String study)
    {
        try (RWLockProvider.EPLocker epl = RWLP.doReadLock(study)) {
            StringBuilder errorLog = new StringBuilder();
            Vector<Note> v = new Vector<Note>();
            Vector<String> cmd = new Vector<String>();
            cmd.add(IMEnvBase.getEnv("SR_HOME") + "/bin/printNotes");
            cmd.add("-p");
            cmd.add("-s");
            cmd.add(study);
    
            try {
                Process proc = Runtime.getRuntime().exec(cmd.toArray(new String[0]), null);
                BufferedReader stdOut = new BufferedReader(new InputStreamReader(proc.getInputStream()));
                // The output is parsed fully before stderr is read, so any messages are collected
                // only after stdout closes.
                v = readNotes(stdOut, errorLog);
                stdOut.close();
                String errorMessage = null;
                StringBuilder sb = new StringBuilder();
                InputStream stdErr = proc.getErrorStream();
                int readBytes = 0;
                byte[] buff = new byte[1024];
                while (-1 != (readBytes = stdErr.read(buff))) {
                    String str = new String(buff, 0, readBytes);
                    sb.append(str);
                }
                stdErr.close();
                if (sb.length() > 0) {
                    errorMessage = sb.toString();
                }
    
                /* 
                 Exit code 0 - Success, 2 - Success with warnings, anything else - Failure.
                 Messages are read from stderr.
                 */
                int exitCode = proc.waitFor();
                proc.destroy();
                // Exit code 2 is only logged and the parsed notes are still returned.
                if (exitCode == 2) {
                    Helper.ERRORLOG("getStudyNotes", "printNotes returned warnings for study: " + study + " [" + errorMessage + "]");
                }
                else if (exitCode != 0) {
                    Helper.ERRORLOG("getStudyNotes", "printNotes returned error for study: " + study + " [" + errorMessage + "]");
                    return null;
                }
                if (errorLog.length() > 0) {
                    Helper.ERRORLOG("getStudyNotes", "Errors during parsing the output of printNotes returned for study: "  + study + " [" + errorLog.toString() + "]");
                }
            }
            catch (IOException ioEx) {
                Helper.ERRORLOG("getStudyNotes", "EXCEPTION: " + Helper.throwable2String(ioEx));
                return null;
            }
            catch (InterruptedException ieEx) {
                Helper.ERRORLOG("getStudyNotes", "EXCEPTION: " + Helper.throwable2String(ieEx));
                return null;
            }
            return v;
        }
    }   

    /**
     * Passes a null context, which is used only when the study is owned elsewhere.
     */
    public static Vector<Note> getNotes(String study) throws IMException,
                                                SQLException,
                                                IOException,
                                                ClassNotFoundException,
                                                RMIException
    {
        return getNotes(null, study);
    }
        
    /**
     * Scans the whole list for an exact ID match and returns null when none matches, including
     * when noteId is null.
     */
    public static Note getNote(String study, String noteId) throws IMException,
                                               SQLException,
                                               IOException,
                                               ClassNotFoundException,
                                               RMIException
    {
        Vector<Note> notes = getNotes(study);
        for(Note note : notes) {
            if (note.m_id.equals(noteId)) {
                return note;
            }
        }

        return null; //TODO: should we throw an exception?
    }

    /**
     * A study whose state has no OwnerDevice attribute defaults to this server and is handled
     * locally.
     */
    public static String getOwnerDevice(String study) throws IMException
    {
        StoreState storestate = new StoreState(study);
        storestate.load();
        return storestate.getAttribute(
                "OwnerDevice",
                DotcomConfig.selfId());
    }

    /**
     * The three arguments are forwarded in the same order as this method's own so the owner server
     * can run its own copy.
     */
    public static Boolean deleteNote(RMIContext context, 
                                     String study, 
                                     String noteId,
                                     String logUser) throws IMException,
                                               SQLException,
                                               IOException,
                                               ClassNotFoundException,
                                               RMIException
    {
        String ownerDevice = getOwnerDevice(study);
        if (!DotcomConfig.selfId().equals(ownerDevice)) {
            String dev = DotcomConfig.getConfig().getServerNameTowards(ownerDevice);
            if (dev == null) {
                throw new IMException("Route could not be detected to " + ownerDevice);
            }
            return (Boolean) RMISubstitute.redirectCall(context, 
                                                        dev, 
                                                        new Object[]{study, noteId, logUser});
        }

        try (RWLockProvider.EPLocker epl = RWLP.doWriteLock(study)) {
            // The count before deleting is the baseline for the wait below; doGetNotes is called
            // while the write lock is held.
            int notesCount = doGetNotes(study).size();
            Vector<String> cmd = new Vector<String>();
            cmd.add(IMEnvBase.getEnv("SR_HOME") + "/bin/delNote");
            cmd.add("-l");
            cmd.add(logUser);
            cmd.add("-i");
            cmd.add(noteId);
            cmd.add("-s");
            cmd.add(study);
            RunCommandResult res = Helper.runCommandEx(cmd.toArray(new String[0]), null);
            if (res.getExitCode() == 0) {
                long deadline = System.currentTimeMillis() + 3000;

                // wait until the deletion becomes visible, at most until the deadline
                while (notesCount == doGetNotes(study).size() && System.currentTimeMillis() < deadline);

                return true;
            }
            else {
                // A non-zero exit of delNote is logged with its stderr and reported as false, not
                // as an exception.
                Helper.ERRORLOG("delStudyNote", "Error deleting note " + noteId + " from study " + study + "[" + res.getError() + "]");
                return false;
            }
        }
    }

    public static boolean deleteNote(String study, String noteId, String logUser) throws IMException,
                                               SQLException,
                                               IOException,
                                               ClassNotFoundException,
                                               RMIException
    {
        return deleteNote(null, study, noteId, logUser);
    }
    
    /**
     * On the owning server the text is written to a new temporary file under TMP, because addNote
     * reads the note text from a file.
     */
    public static String addNote(RMIContext context, String study, String userId, String text) throws SQLException,
                      IMException,
                      IOException,
                      ClassNotFoundException,
                      RMIException
    {            
        String ownerDevice = getOwnerDevice(study);
        if (!DotcomConfig.selfId().equals(ownerDevice)) {
            String dev = DotcomConfig.getConfig().getServerNameTowards(ownerDevice);
            if (dev == null) {
                throw new IMException("Route could not be detected to " + ownerDevice);
            }
            return (String) RMISubstitute.redirectCall(context, 
                                                       dev, 
                                                       new Object[]{study, userId, text});
        }
        else {
            File tempFile = File.createTempFile("note", ".txt", new File(IMEnvBase.getEnv("TMP")));
            Helper.writeTextFile(tempFile.getAbsolutePath(), text);
            // The session comes from the context, so the context must be non-null on this path.
            String res = doAddNote(study, context.getSession(), userId, tempFile);
            return res;
        }            
    }
    
    /**
     * Wraps the session in an RMI context so the text-based overload can forward or run it
     * locally.
     */
    public static String addNote(String study, Session session, String userId, String text) throws IMException,
                                                                    SQLException,
                                                                    IOException,
                                                                    ClassNotFoundException,
                                                                    RMIException
    {
        return addNote(RMISubstitute.createContext(session), study, userId, text);
    }

    /**
     * Locally the given file is used as is; for a remote owner its content is read into a string,
     * because only the text travels in the redirected call.
     */
    public static String addNote(String study, Session session, String userId, File noteFile) throws IMException,
                                                                    SQLException,
                                                                    IOException,
                                                                    ClassNotFoundException,
                                                                    RMIException
    {
        String ownerDevice = getOwnerDevice(study);
        if (DotcomConfig.selfId().equals(ownerDevice)) {
            return doAddNote(study, session, userId, noteFile);
        }
        else {
            return addNote(RMISubstitute.createContext(session),
                        study,
                        userId,
                        Helper.readTextFile(noteFile.getAbsolutePath()));
        }
    }

    /**
     * One provider for the whole class, locking per study string, so reads, adds and deletes on
     * the same study in this process are serialised.
     */
    private static final RWLockProvider RWLP = new RWLockProvider();

    private static String doAddNote(String study, Session session, String userId, File noteFile) 
    {
        try (RWLockProvider.EPLocker epl = RWLP.doWriteLock(study)) {
            // Note count before adding, used to detect when the new note shows up.
            int notesCount = doGetNotes(study).size();
            // The user name is looked up through the session and passed with -U only when found,
            // since printNotes treats it as optional.
            String userName = Helper.getUserName(session, userId);
            Vector<String> cmd = new Vector<String>();
            cmd.add(IMEnvBase.getEnv("SR_HOME") + "/bin/addNote");
            cmd.add("-u");
            cmd.add(userId);
            cmd.add("-l");
            cmd.add(userId);
            if (userName != null) {
                cmd.add("-U");
                cmd.add(userName);            
            }
            cmd.add("-s");
            cmd.add(study);
            cmd.add("-f");
            cmd.add(noteFile.getAbsolutePath());
    
            RunCommandResult res = Helper.runCommandEx(cmd.toArray(new String[0]), null);
            if (res.getExitCode() == 0) {
                long deadline = System.currentTimeMillis() + 3000;

                // wait until the new note becomes visible, at most until the deadline
                while (notesCount == doGetNotes(study).size() && System.currentTimeMillis() < deadline);

                // The new note's ID is taken from output such as "ID: 42", which gives "42";
                // success with any other output returns an empty string, and failure returns null.
                if (res.getOutput().startsWith("ID:")) {
                    return res.getOutput().substring(3).trim();
                }
                else {
                    return "";
                }
            }
            else {
                Helper.ERRORLOG("addStudyNote", "Error adding note to study " + study + "[" + res.getError() + "]");
                return null;
            }
        }
    }
}
