/*
 * Implements the task facade as a blocking client over one websocket: each supported call takes a
 * fresh call id, registers a SynchronizedResult under that id in a shared map, sends its request
 * and then waits in get() for the reply. Binary requests are protobuf TaskdMessage objects split
 * into partial frames, while the delete, suspend, schedule, priority, license, study-task and
 * runTask calls send semicolon-separated text. The adapter's receive handlers look up the waiting
 * result by the id echoed back and fill it, and a close or error event releases every waiting
 * caller with an error. The remaining interface methods throw UnsupportedOperationException.
 */
package com.calretro.pacs.common.interfaces.ws;

import com.calretro.pacs.common.interfaces.TaskdFacade;
import com.calretro.pacs.connector.WSClientBase;
import com.calretro.pacs.modules.gwt.descriptors.taskd.Job;
import com.calretro.pacs.modules.gwt.descriptors.taskd.JobInfo;
import com.calretro.pacs.modules.gwt.descriptors.taskd.NewObjectsResult;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskCollapseType;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskType;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TimeType;
import com.calretro.pacs.store.ActiveStudyMgr;

import mellevex.exception.IMException;
import mellevex.taskd.ws.Taskd;
import mellevex.util.Helper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.nio.ByteBuffer;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jetty.websocket.api.WebSocketAdapter;

public class TaskdFacadeWSClient extends WSClientBase implements TaskdFacade
{

    /**
     * One-slot handoff between the receiving websocket thread and a calling thread: transfer true
     * means the slot is empty, false means a value is waiting. set() blocks while a value is
     * unread, and get() blocks until one arrives, then empties the slot and wakes any blocked
     * set().
     */
    public class SynchronizedResult
    {
        private Object packet;
        /**
         * Written together with packet in set(); callers read it through isError() after get()
         * returns, so it describes the value just taken.
         */
        private boolean error = false;
        private boolean transfer = true;

        public synchronized Object get()
        {
            while (transfer) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    System.out.println("Thread Interrupted");
                }
            }
            // Marking the slot empty before notifyAll lets a set() that is waiting in its loop
            // store the next value.
            transfer = true;
            Object returnPacket = packet;
            notifyAll();
            return returnPacket;
        }

        public synchronized void set(Object packet, boolean error)
        {
            // set() waits here while the previous value is still unread.
            while (!transfer) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    System.out.println("Thread Interrupted");
                }
            }
            this.packet = packet;
            this.error = error;
            transfer = false;
            notifyAll();
        }

        /**
         * Meaningful only after get() has returned; before any set() it is false.
         */
        public boolean isError()
        {
            return error;
        }
    }
    // END SYNCHRONIZATION CLASS

    // this websocketadapter derived class is created in the constructor and used by the base class
    public class TaskdWebSocketClientAdapter extends WebSocketAdapter
    {

        public TaskdWebSocketClientAdapter()
        {

        }

        @Override
        public void onWebSocketClose(int statusCode, String reason)
        {
            // Releases every blocked caller before the base close handling runs, since no reply
            // can arrive on a closed socket.
            discardAllPendingResults();
            super.onWebSocketClose(statusCode, reason);
        }

        @Override
        public void onWebSocketError(java.lang.Throwable cause)
        {
            // Same release as on close; the cause is then logged.
            discardAllPendingResults();
            Helper.ERRORLOG("TaskdWS CLIENT ws error: "+cause.toString());
            super.onWebSocketError(cause);
        }

        // handles the text responses of the string-based calls
        public void onWebSocketText(String message)
        {
            // the message is structured like this: <"e or r"><;><call id><;><string data to return>
            // so we tokenize it using ; delimiter to return
            String tokens[] = message.split(";");
            // lengths below 3 can't possibly be a valid call-id-based return
            if (tokens.length < 3) return;
            // Example: "r;42;true" splits into r, 42 and true, so the result registered under id
            // 42 receives "true" with the error flag clear. Only the third token is delivered, so
            // any text after a further ';' is dropped, and split discards trailing empty tokens,
            // so "r;42;" has two tokens and is ignored by the length check. First characters other
            // than e and r match no case and change nothing.
            switch (tokens[0].charAt(0)) {
                case 'e':  // exception
                {
                    // An 'e' reply stores its text as the value with the error flag set; the
                    // waiting method reads that text from get().
                    SynchronizedResult result = getPendingResult(Integer.valueOf(tokens[1]));
                    if (result == null) break; // no pending receiver exists for this call id
                    // release the blocked caller's get() call, and tell it it received an exception error
                    result.set(tokens[2], true);
                    break;
                }
                case 'r':  // result
                {
                    SynchronizedResult result = getPendingResult(Integer.valueOf(tokens[1]));
                    if (result == null) break; // no pending receiver exists for this call id
                    // release the blocked caller's get() call, and tell it it HASN'T received an exception error
                    result.set(tokens[2], false);
                    break;
                }
            }
        }

        @Override
        public void onWebSocketBinary(byte[] payload, int offset, int len)
        {
            // The base handler runs first; the slice from offset for len bytes is then parsed as
            // one TaskdMessage.
            super.onWebSocketBinary(payload, offset, len);

            InputStream is = new ByteArrayInputStream(payload, offset, len);
            try {
                Taskd.TaskdMessage baseMessage = Taskd.TaskdMessage.parseFrom(is);
                // Dispatch is on which field of the protobuf message is set; other message cases
                // match nothing and leave every pending result untouched.
                switch (baseMessage.getTheMessageCase()) {
                    case  ADDTASKRESPONSE:
                    {
                        Taskd.AddTaskResponse response =  baseMessage.getAddTaskResponse();
                        SynchronizedResult result = getPendingResult(response.getCallerId());
                        if (result != null) {
                            // The task name is the value on success; when the error flag is set,
                            // the same field is what addTask logs as the error text.
                            result.set(response.getTaskName(), response.getError());
                        }
                        break;
                    }
                    case GETJOBSRESPONSE:
                    {
                        Taskd.GetJobsResponse response = baseMessage.getGetJobsResponse();
                        SynchronizedResult result = getPendingResult(response.getCallerId());
                        if (result != null)
                        {
                            // The job info bytes field carries either UTF-8 error text or a
                            // Java-serialized object, chosen by the error flag.
                            if (response.getError())
                            {
                                String errorMsg = response.getJobInfoObjectStream().toStringUtf8();
                                result.set(errorMsg, true);
                            } else
                            {
                                Object jobInfo = null;
                                // Deserialization goes through jobInfoInputStream so class names
                                // are checked against its prefix list; a rejected class throws
                                // InvalidClassException, which the outer catch logs.
                                try (
                                        ByteArrayInputStream bais = new ByteArrayInputStream(response.getJobInfoObjectStream().toByteArray());
                                        ObjectInputStream ois = jobInfoInputStream(bais);)
                                {
                                    jobInfo = ois.readObject();
                                }
                                // response.getError() is false on this branch, so the value is
                                // delivered as a success.
                                result.set(jobInfo, response.getError());
                            }
                        }
                        break;
                    }
                    case LIVETASKSBYSTUDYRESPONSE:
                    {
                        Taskd.LiveTasksByStudyResponse response = baseMessage.getLiveTasksByStudyResponse();
                        SynchronizedResult result = getPendingResult(response.getCallerId());
                        if (result != null)
                        {
                            if (response.getError())
                            {
                                // This response carries no message text for errors, so a fixed
                                // text is supplied for the caller's log.
                                String errorMsg = "server-side exception processing liveTasksByStudy call";
                                result.set(errorMsg, true);
                            } else
                            {
                                // The count is stored boxed and read back with an Integer cast in
                                // liveTasksByStudy.
                                result.set(response.getNumTasks(), response.getError());
                            }
                        }
                        break;
                    }
                }

            } catch (Exception e) {
                // Parse and deserialization failures from any case end here and are logged.
                Helper.ERRORLOG("TaskdWS CLIENT rec bin exception: "+e.toString());
            }

        }

    }

    // uses a thread-safe-locked map to contain pending calls awaiting a response
    Map<Integer, SynchronizedResult> pendingResults = new HashMap<>();
    /**
     * Guards every access to pendingResults, which is a plain HashMap; getNextCallId locks the
     * outer instance instead, so the two locks are independent.
     */
    Object mapLock = new Object();

    /**
     * A second result under an id that is still present replaces the first.
     */
    void addPendingResult(int id, SynchronizedResult result)
    {
        synchronized (mapLock) {pendingResults.put(id, result);}
    }

    /**
     * Returns null when no caller is waiting on the id, for example after removePendingResult or
     * discardAllPendingResults; the receive handlers skip such replies.
     */
    SynchronizedResult getPendingResult(int id)
    {
        synchronized (mapLock) {return pendingResults.get(id);}
    }

    void removePendingResult(int id)
    {
        synchronized (mapLock) {pendingResults.remove(id);}
    }

    // called from an asynchronous situation like a lost connection, we must signal all waiting callers that
    // they're being released because the "connection was lost" (with the exception parameter set to true).
    public void discardAllPendingResults()
    {
        // The map lock is held while each waiting result is set, so no reply handler can look up a
        // result between the release and the clear.
        synchronized (mapLock) {
            for (SynchronizedResult r : pendingResults.values())
                r.set("interface client WS closed", true);
            // After clearing, a late reply for one of these ids finds no receiver and is dropped,
            // and the released callers' removePendingResult calls have nothing left to remove.
            pendingResults.clear();
        }
    }

    /**
     * Starts at 1, but getNextCallId increments before returning, so the first id handed out is 2.
     */
    int callId = 1;
    /**
     * Maximum number of bytes per partial binary frame sent by sendBytes.
     */
    private static final int FRAME_SIZE = 8192;

    // job info streams only carry the taskd descriptors and the standard value and collection types
    private static ObjectInputStream jobInfoInputStream(InputStream in) throws IOException
    {
        return new ObjectInputStream(in) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
            {
                String name = desc.getName();
                // Example names: "[I" gives dims 1 and element "I", a primitive array passed
                // straight through; "[[Ljava.lang.String;" gives dims 2 and element
                // "Ljava.lang.String;", trimmed to "java.lang.String" before the prefix check.
                int dims = 0;
                while (dims < name.length() && name.charAt(dims) == '[') dims++;
                String element = name.substring(dims);
                if (dims > 0) {
                    if (element.length() == 1) return super.resolveClass(desc); // primitive array
                    element = element.substring(1, element.length() - 1);
                }
                // Any class whose name starts with one of these four prefixes is resolved
                // normally; every other name, including the element type of an object array, is
                // rejected before loading.
                if (!element.startsWith("com.calretro.pacs.modules.gwt.descriptors.")
                                && !element.startsWith("java.lang.")
                                && !element.startsWith("java.util.")
                                && !element.startsWith("java.math.")) {
                    throw new InvalidClassException(name, "class not allowed in job info stream");
                }
                return super.resolveClass(desc);
            }

            @Override
            protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException
            {
                // Dynamic proxy descriptors are rejected outright, whatever interfaces they list.
                throw new InvalidClassException("proxy classes not allowed in job info stream");
            }
        };
    }

    /**
     * Example: with callId at 1000000 the increment gives 1000001, which wraps to 1, so ids run 2
     * through 1000000 and then restart from 1.
     */
    synchronized int getNextCallId()
    {
        // keep an id to track the result; it increases with each call and wraps back to 1 after 1000000.
        // The number is used by the server to identify the call when returning the result.
        // use a synchronized method so simultaneous threads calling this to make requests
        // won't get the same call id.
        callId++;
        if (callId > 1000000) callId = 1;
        return callId;
    }

    public TaskdFacadeWSClient(String host, int port, boolean secure)
    {
        initURI(host, port, secure, "taskd");
        adapter = new TaskdWebSocketClientAdapter();
    }


    // sends the buffer as a sequence of partial binary frames of at most maxFrameSize bytes each
    private void sendBytes(ByteBuffer bytes, int maxFrameSize) throws IOException
    {
        // Example with FRAME_SIZE 8192 and 20000 bytes from position 0: frames cover 0 to 8192 and
        // 8192 to 16384 with endFrame false, then 16384 to 20000 (3616 bytes) with endFrame true.
        // A buffer of exactly 8192 bytes goes out as one final frame, and an empty buffer sends
        // nothing.
        int originalLimit = bytes.limit(), originalPosition = bytes.position();
        for (int pos = originalPosition; pos < originalLimit; pos += maxFrameSize) {
            int newLimit = originalLimit;
            boolean endFrame = true;
            if ((newLimit - pos) > maxFrameSize) {
                newLimit = pos + maxFrameSize;
                endFrame = false;
            }
            // Position and limit are set explicitly on each pass, so whatever the send does to the
            // buffer's position cannot shift the next slice; the last pass sets the limit back to
            // its original value.
            bytes.position(pos);
            bytes.limit(newLimit);
            this.getSession().getRemote().sendPartialBytes(bytes, endFrame);
        }
    }

    private Taskd.TaskType gwtToProto(TaskType taskType)
    {
        switch (taskType) {
            // anything not a shellscript means javaclass. These are not bits:
            // they are simply translating the enum constants.
            case ShellScript:
                return Taskd.TaskType.ShellScript;
            default:
                return Taskd.TaskType.JavaClass;
        }
    }
    private Taskd.TimeMode gwtToProto(TimeType timeType)
    {
        // Only the mode is translated here; addTask sends timeType.seconds as a separate field.
        // Modes other than future and delay become Normal.
        switch (timeType.mode) {
            case future:
                return Taskd.TimeMode.Future;
            case delay:
                return Taskd.TimeMode.Delay;
            default:
                return Taskd.TimeMode.Normal;
        }
    }

    private Taskd.CollType gwtToProto(TaskCollapseType collType)
    {
        switch (collType) {
            case Post:
                return Taskd.CollType.Post;
            default: // everything else is sent as NormalPre
                return Taskd.CollType.NormalPre;
        }
    }

    // this is where the client blocks, waiting for the server to return a web socket frame with either an exception or the result data.
    @Override
    public String addTask(String priorityType, String command, TaskType taskType, TimeType timeType,
                    TaskCollapseType collType, String deltaType, String jobID, String subjobID,
                    String jobInfo, int relPriority)
    {
        // The id is taken first so the request, the pending-map entry and the reply all carry the
        // same value.
        int callId = this.getNextCallId();
        // Protobuf setters reject null, so the four optional strings are replaced by the literal
        // marker "<NULL>"; priorityType and command are passed unchanged and must be non-null.
        Taskd.TaskdMessage reqMsg = Taskd.TaskdMessage.newBuilder()
                        .setAddTaskRequest(Taskd.AddTaskRequest.newBuilder()
                                        .setCallerId(callId)
                                        .setPriorityType(priorityType)
                                        .setCommand(command)
                                        .setTaskType(gwtToProto(taskType))
                                        .setTimeMode(gwtToProto(timeType))
                                        .setTimeSeconds(timeType.seconds)
                                        .setCollType(gwtToProto(collType))
                                        .setDeltaType(deltaType != null ? deltaType : "<NULL>")
                                        .setJobId(jobID != null ? jobID : "<NULL>")
                                        .setSubJobId(subjobID != null ? subjobID : "<NULL>")
                                        .setJobInfo(jobInfo != null ? jobInfo : "<NULL>")
                                        .setRelPriority(relPriority)
                        )
                        .build();

        SynchronizedResult result = new SynchronizedResult();
        // Registered before sending so a reply that arrives immediately already finds its
        // receiver.
        this.addPendingResult(callId, result);

        ByteBuffer req = ByteBuffer.wrap(reqMsg.toByteArray());
        try {
            Helper.DEBUG("TaskdWS CLIENT send addTask binary");
            sendBytes(req, FRAME_SIZE);
        } catch (IOException e) {
            // A send failure is only logged; the call still waits in get() until a reply or a
            // close or error event fills the result.
            Helper.ERRORLOG("TaskdWS CLIENT send addTask Exception: "+e.toString());
        }

        // The value is a String on every path here: the task name on success, or the error text
        // from the server or the close handler.
        String ret = (String)result.get();
        // Removed after get() so this id can no longer match a later reply once the wrap-around
        // reuses it.
        removePendingResult(callId);
        if (result.isError()) {
            Helper.ERRORLOG("TaskdWS CLIENT addTask received exception: "+ret);
            // Callers see null for any error, including a closed socket.
            return null;
        } else {
            Helper.DEBUG("TaskdWS CLIENT addTask returning ["+ret+"]");
            return ret;
        }
    }

    @Override
    public JobInfo getJobs()
    {
        int callId = this.getNextCallId();
        Taskd.TaskdMessage reqMsg = Taskd.TaskdMessage.newBuilder()
                        .setGetJobsRequest(Taskd.GetJobsRequest.newBuilder()
                                        .setCallerId(callId))
                        .build();

        SynchronizedResult result = new SynchronizedResult();
        this.addPendingResult(callId, result);

        ByteBuffer req = ByteBuffer.wrap(reqMsg.toByteArray());
        try {
            Helper.DEBUG("TaskdWS CLIENT send getJobs binary");
            sendBytes(req, FRAME_SIZE);
        } catch (IOException e) {
            Helper.ERRORLOG("TaskdWS CLIENT send getJobs Exception: "+e.toString());
        }

        // On success the value is the deserialized object, cast to JobInfo; on error it is the
        // UTF-8 message text or the close text.
        Object ret = result.get();
        removePendingResult(callId);
        if (result.isError()) {
            Helper.ERRORLOG("TaskdWS CLIENT getJobs received exception: "+(String)ret);
            return null;
        } else {
            Helper.DEBUG("TaskdWS CLIENT getJobs returning ["+ret+"]");
            return (JobInfo)ret;
        }
    }

    @Override
    public int liveTasksByStudy(String studyUID, List<String> filter)
    {
        int callId = this.getNextCallId();
        // filter goes through addAllTaskFilter and studyUID through a protobuf string setter, so
        // both must be non-null.
        Taskd.TaskdMessage reqMsg = Taskd.TaskdMessage.newBuilder()
                        .setLiveTasksByStudyRequest(Taskd.LiveTasksByStudyRequest.newBuilder()
                                        .setCallerId(callId)
                                        .setStudyUID(studyUID)
                                        .addAllTaskFilter(filter))
                        .build();
        SynchronizedResult result = new SynchronizedResult();
        this.addPendingResult(callId, result);

        ByteBuffer req = ByteBuffer.wrap(reqMsg.toByteArray());
        try {
            Helper.DEBUG("TaskdWS CLIENT send getJobs binary");
            sendBytes(req, FRAME_SIZE);
        } catch (IOException e) {
            Helper.ERRORLOG("TaskdWS CLIENT send liveTasksByStudy Exception: "+e.toString());
        }

        Object ret = result.get();
        removePendingResult(callId);
        if (result.isError()) {
            Helper.ERRORLOG("TaskdWS CLIENT liveTasksByStudy received exception: "+(String)ret);
            // -1 stands for any error reply or a closed socket.
            return -1;
        } else {
            Helper.DEBUG("TaskdWS CLIENT getJobs returning ["+ret+"]");
            return (Integer)ret;
        }
    }

    /**
     * This method and the five after it have no websocket request; each throws
     * UnsupportedOperationException.
     */
    @Override
    public Map<String, Integer> liveTasksByStudies(List<String> studyUIDs, List<String> filter)
    {
        throw new UnsupportedOperationException("TaskdFacade WebSocket");
    }

    @Override
    public Job getTotalCount()
    {
        throw new UnsupportedOperationException("TaskdFacade WebSocket");
    }

    @Override
    public Date getCurrentTime()
    {
        throw new UnsupportedOperationException("TaskdFacade WebSocket");
    }

    @Override
    public NewObjectsResult getNewObjectsForStudy(String arg0, Date arg1)
    {
        throw new UnsupportedOperationException("TaskdFacade WebSocket");
    }

    @Override
    public void addActivity(String study, ActiveStudyMgr.Activity task)
    {
        throw new UnsupportedOperationException("TaskdFacade WebSocket");
    }

    @Override
    public void removeActivity(String study, ActiveStudyMgr.Activity task)
    {
        throw new UnsupportedOperationException("TaskdFacade WebSocket");
    }

    @Override
    public boolean deleteJob(String jobId)
    {
        int callId = this.getNextCallId();
        // Text request format: method name, call id and arguments, each followed by ';'; for
        // example deleteJob with call id 7 and job A sends "deleteJob;7;A;". The reply comes back
        // through onWebSocketText.
        StringBuilder params = new StringBuilder("deleteJob;"); // remember to append the delim to count the "1st" token
        params.append(callId).append(";");
        params.append(jobId).append(";");

        SynchronizedResult result = new SynchronizedResult();
        this.addPendingResult(callId, result);

        try {
            // Send failures are printed and the call still waits for a reply or a close or error
            // event.
            getSession().getRemote().sendString(params.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }

        String ret = (String)result.get();
        removePendingResult(callId);
        // Any value other than the exact text "true", such as an error reply's text or the close
        // message, yields false.
        return ret.equals("true"); // the server returns the boolean as a string

    }

    @Override
    public boolean deleteSubJob(String jobId, String subJobId)
    {
        // Same request and reply pattern as deleteJob with the sub job id as a second argument,
        // for example "deleteSubJob;8;A;B;".
        int callId = this.getNextCallId();
        StringBuilder params = new StringBuilder("deleteSubJob;"); // remember to append the delim to count the "1st" token
        params.append(callId).append(";");
        params.append(jobId).append(";");
        params.append(subJobId).append(";");

        SynchronizedResult result = new SynchronizedResult();
        this.addPendingResult(callId, result);

        try {
            getSession().getRemote().sendString(params.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }

        String ret = (String)result.get();
        removePendingResult(callId);
        return ret.equals("true"); // the server returns the boolean as a string
    }

    @Override
    public boolean suspend(String jobId, String subJobId)
    {
        // Same text pattern, for example "suspend;9;A;B;"; the result is true only for a "true"
        // reply.
        int callId = this.getNextCallId();
        StringBuilder params = new StringBuilder("suspend;"); // remember to append the delim to count the "1st" token
        params.append(callId).append(";");
        params.append(jobId).append(";");
        params.append(subJobId).append(";");

        SynchronizedResult result = new SynchronizedResult();
        this.addPendingResult(callId, result);

        try {
            getSession().getRemote().sendString(params.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }

        String ret = (String)result.get();
        removePendingResult(callId);
        return ret.equals("true"); // the server returns the boolean as a string
    }

    @Override
    public boolean schedule(String jobId, String subJobId)
    {
        // Same text pattern as suspend with the name "schedule".
        int callId = this.getNextCallId();
        StringBuilder params = new StringBuilder("schedule;"); // remember to append the delim to count the "1st" token
        params.append(callId).append(";");
        params.append(jobId).append(";");
        params.append(subJobId).append(";");

        SynchronizedResult result = new SynchronizedResult();
        this.addPendingResult(callId, result);

        try {
            getSession().getRemote().sendString(params.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }

        String ret = (String)result.get();
        removePendingResult(callId);
        return ret.equals("true"); // the server returns the boolean as a string
    }

    @Override
    public boolean changeRelPri(String jobId, String subJobId, int relpri)
    {
        int callId = this.getNextCallId();
        StringBuilder params = new StringBuilder("changeRelPri;"); // remember to append the delim to count the "1st" token
        params.append(callId).append(";");
        params.append(jobId).append(";");
        params.append(subJobId).append(";");

        SynchronizedResult result = new SynchronizedResult();
        this.addPendingResult(callId, result);

        try {
            getSession().getRemote().sendString(params.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }

        String ret = (String)result.get();
        removePendingResult(callId);
        // As with the other boolean calls, only the reply "true" yields true.
        return ret.equals("true"); // the server returns the boolean as a string
    }

    @Override
    public boolean refreshLicense()
    {
        // Takes no arguments, so the request is just the name and call id, for example
        // "refreshLicense;12;".
        int callId = this.getNextCallId();
        StringBuilder params = new StringBuilder("refreshLicense;"); // remember to append the delim to count the "1st" token
        params.append(callId).append(";");

        SynchronizedResult result = new SynchronizedResult();
        this.addPendingResult(callId, result);

        try {
            getSession().getRemote().sendString(params.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }

        String ret = (String)result.get();
        removePendingResult(callId);
        return ret.equals("true"); // the server returns the boolean as a string
    }

    @Override
    public int deleteTasksForStudy(String studyUID) throws IMException
    {
        int callId = this.getNextCallId();
        StringBuilder params = new StringBuilder("deleteTasksForStudy;"); // remember to append the delim to count the "1st" token
        params.append(callId).append(";");
        params.append(studyUID).append(";");

        SynchronizedResult result = new SynchronizedResult();
        this.addPendingResult(callId, result);

        try {
            getSession().getRemote().sendString(params.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }

        String ret = (String)result.get();
        removePendingResult(callId);
        // Integer.valueOf parses the reply text as the count and throws NumberFormatException if
        // it is not a decimal integer.
        return Integer.valueOf(ret);
    }

    @Override
    public int runTask(String scriptName, String[] argv)
    {
        int callId = this.getNextCallId();
        StringBuilder params = new StringBuilder("runTask;"); // remember to append the delim to count the "1st" token
        params.append(callId).append(";");
        params.append(scriptName).append(";");
        params.append(argv).append(";");

        SynchronizedResult result = new SynchronizedResult();
        this.addPendingResult(callId, result);

        try {
            getSession().getRemote().sendString(params.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }

        String ret = (String)result.get();
        removePendingResult(callId);
        // Same parse rule as deleteTasksForStudy.
        return Integer.valueOf(ret); // the server returns the int as a string
    }
}
