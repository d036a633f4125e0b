/*
 * Serves task-daemon requests over a Jetty WebSocket by forwarding each one to the local
 * TaskdFacade and replying on the same connection. Text messages use a semicolon-separated format
 * handled by onWebSocketText, which answers with a single text line. Binary messages are protobuf
 * TaskdMessage envelopes handled by onWebSocketBinary. Each of the three binary request kinds is
 * translated with the convert helpers, passed to the facade, and answered with a protobuf response
 * that sendBytes splits into frames of at most FRAME_SIZE bytes. Replies echo the request's caller
 * id so the client can match them, and handler failures are reported back to the client instead of
 * being thrown.
 */
package mellevex.taskd.ws;

import com.calretro.pacs.common.interfaces.TaskdFacade;
import com.calretro.pacs.modules.gwt.descriptors.taskd.JobInfo;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskCollapseType;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskType;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TimeType;
import com.google.protobuf.ByteString;

import mellevex.util.Helper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.nio.ByteBuffer;
import java.util.List;

import org.eclipse.jetty.websocket.api.WebSocketAdapter;

public class TaskdWebSocket extends WebSocketAdapter {

    /**
     * Largest slice of a payload, in bytes, that sendBytes puts into one partial WebSocket frame.
     */
    private static final int FRAME_SIZE = 8192;

    /**
     * Resolved once, when this handler instance is constructed; every request kind below goes
     * through this reference.
     */
    private TaskdFacade taskdFacade = TaskdFacade.Caller.getLocal();

    // Sends the buffer as a series of partial frames of at most maxFrameSize bytes each
    private void sendBytes(ByteBuffer bytes, int maxFrameSize) throws IOException {
        // The original limit bounds the loop because the buffer's limit is overwritten for each
        // slice below.
        int originalLimit = bytes.limit();

        int originalPosition = bytes.position();
        // Steps through the buffer one slice at a time. For example, with 20000 bytes and a
        // maximum of 8192, the frames cover 0–8192 and 8192–16384 with endFrame false, then
        // 16384–20000 with endFrame true.
        for (int pos = originalPosition; pos < originalLimit; pos += maxFrameSize) {
            int newLimit = originalLimit;
            boolean endFrame = true;
            // Only a slice that has bytes after it is shortened and marked non-final; the last
            // slice keeps the original limit and completes the message.
            if ((newLimit - pos) > maxFrameSize) {
                newLimit = pos + maxFrameSize;
                endFrame = false;
            }
            // Narrows the buffer's readable window to this slice so sendPartialBytes sends exactly
            // these bytes.
            bytes.position(pos);
            bytes.limit(newLimit);

            getRemote().sendPartialBytes(bytes, endFrame);
        }
    }

    /**
     * Sends the whole string as one text message; used for replies in the semicolon protocol.
     */
    private void sendText(String text) throws IOException {
        getRemote().sendString(text);
    }

    /**
     * Handles the text protocol.
     * 'a;callerId;priorityType;command;taskType;time;collapse;deltaType;jobId;subJobId;jobInfo;relPriority'
     * adds a task. The reply is 'r;callerId;taskName', with an empty name when the facade returns
     * null, or 'e;callerId;exception text' on failure. Only the first character of the command
     * token is examined.
     */
    public void onWebSocketText(String message) {
        Helper.DEBUG("TaskdWS SERVER rec [" + message + "]");

        // Fields are split on ';' with no escaping, so a value that contains ';' shifts every
        // later field.
        String[] tokens = message.split(";");
        // Messages with fewer than two tokens get no reply, since tokens[1] is the caller id that
        // every reply carries.
        if (tokens.length < 2)
            return;

        // A leading character other than 'a' is ignored without a reply.
        switch (tokens[0].charAt(0)) {
            case 'a':
                try {
                    // If the message has fewer than twelve tokens, one of these reads throws, and
                    // the catch below turns that into an 'e;' reply.
                    String priorityType = tokens[2];
                    String command = tokens[3];
                    // A task type starting with 's' means shell script; any other first character
                    // means Java class.
                    TaskType taskType = (tokens[4].charAt(0) == 's') ? TaskType.ShellScript : TaskType.JavaClass;
                    // The time token is 'f' or 'd' followed by seconds; for example, 'd30' gives
                    // delay mode with 30 seconds. Any other first character leaves the TimeType as
                    // newly constructed.
                    TimeType timeType = new TimeType();
                    if (tokens[5].charAt(0) == 'f') {
                        timeType.setTimeMode(TimeType.TimeMode.future);
                        timeType.setSeconds(Integer.valueOf(tokens[5].substring(1)));
                    } else if (tokens[5].charAt(0) == 'd') {
                        timeType.setTimeMode(TimeType.TimeMode.delay);
                        timeType.setSeconds(Integer.valueOf(tokens[5].substring(1)));
                    }

                    // A collapse token starting with 'p' selects Post; anything else selects
                    // Normal.
                    TaskCollapseType collapseType = (tokens[6].charAt(0) == 'p') ? TaskCollapseType.Post : TaskCollapseType.Normal;
                    // The literal '<NULL>' stands for null in these optional fields, because the
                    // text format has no other way to carry a null.
                    String deltaType = tokens[7]; if ("<NULL>".compareTo(deltaType) == 0) deltaType = null;
                    String jobId = tokens[8]; if ("<NULL>".compareTo(jobId) == 0) jobId = null;
                    String subJobId = tokens[9]; if ("<NULL>".compareTo(subJobId) == 0) subJobId = null;
                    String jobInfo = tokens[10]; if ("<NULL>".compareTo(jobInfo) == 0) jobInfo = null;

                    // A non-numeric priority throws NumberFormatException, which is reported to
                    // the client through the catch below.
                    int relPriority = Integer.valueOf(tokens[11]);

                    String taskName = taskdFacade.addTask(priorityType, command, taskType, timeType, collapseType, deltaType, jobId, subJobId, jobInfo, relPriority);
                    Helper.DEBUG("TaskdWS SERVER addTask returned [" + taskName + "]");
                    sendText("r;" + tokens[1] + ";" + ((taskName != null) ? taskName : ""));
                } catch (Exception e) {
                    // Exceptions from parsing the tokens or from the facade are logged and then
                    // sent as 'e;callerId;exception text'.
                    Helper.ERRORLOG("TaskdWS SERVER addTask Exception: " + e.toString());
                    // If sending the error reply also fails, the failure is only logged and the
                    // handler returns normally.
                    try {
                        sendText("e;" + tokens[1] + ";" + e.toString());
                    } catch (IOException ioe) {
                        Helper.ERRORLOG("TaskdWS SERVER addTask Failed to sen error msg to client Exception: " + ioe.toString());
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Maps the protobuf task type onto the facade's enum; unrecognised values fall back to
     * JavaClass.
     */
    private TaskType convertTaskType(Taskd.TaskType taskType) {
        switch (taskType) {
            case JavaClass:
                return TaskType.JavaClass;
            case ShellScript:
                return TaskType.ShellScript;
            default:
                return TaskType.JavaClass;
        }
    }

    /**
     * NormalPre maps to Normal, and unrecognised values also fall back to Normal.
     */
    private TaskCollapseType convertCollapseType(Taskd.CollType collType) {
        switch (collType) {
            case NormalPre:
                return TaskCollapseType.Normal;
            case Post:
                return TaskCollapseType.Post;
            default:
                return TaskCollapseType.Normal;
        }
    }

    /**
     * Builds the facade's TimeType. Seconds are applied only for Future and Delay, so they are
     * ignored in Normal mode and for unrecognised modes.
     */
    private TimeType convertTimeType(Taskd.TimeMode timeMode, int seconds) {
        TimeType tt = new TimeType();
        switch (timeMode) {
            case Normal:
                tt.setTimeMode(TimeType.TimeMode.normal);
                return tt;
            case Future:
                tt.setTimeMode(TimeType.TimeMode.future);
                tt.setSeconds(seconds);
                return tt;
            case Delay:
                tt.setTimeMode(TimeType.TimeMode.delay);
                tt.setSeconds(seconds);
                return tt;
            default:
                tt.setTimeMode(TimeType.TimeMode.normal);
                return tt;
        }
    }

    /**
     * Decodes the frame's range as one TaskdMessage and dispatches on which oneof field is set.
     * Each branch calls the facade and replies with the matching response type and the request's
     * caller id.
     */
    @Override
    public void onWebSocketBinary(byte[] payload, int offset, int len) {
        Helper.DEBUG("TaskdWS SERVER onWebSocketBinary: " + offset + " / " + len);
        super.onWebSocketBinary(payload, offset, len);

        // Reads only payload[offset, offset+len), so the message does not have to start at the
        // beginning of the array.
        InputStream is = new ByteArrayInputStream(payload, offset, len);
        try {
            // A protobuf parse error is an IOException; it ends up in the outer catch, which
            // prints the trace and sends no reply.
            Taskd.TaskdMessage baseMessage = Taskd.TaskdMessage.parseFrom(is);
            switch (baseMessage.getTheMessageCase()) {
                case ADDTASKREQUEST: {
                    Taskd.AddTaskRequest addTaskRequest = baseMessage.getAddTaskRequest();
                    String taskName = null;
                    try {
                        // Uses the same '<NULL>' convention as the text protocol. Unset protobuf
                        // string fields arrive as empty strings, which are passed on as they are.
                        String deltaType = addTaskRequest.getDeltaType(); if ("<NULL>".compareTo(deltaType) == 0) deltaType = null;
                        String jobId = addTaskRequest.getJobId(); if ("<NULL>".compareTo(jobId) == 0) jobId = null;
                        String subJobId = addTaskRequest.getSubJobId(); if ("<NULL>".compareTo(subJobId) == 0) subJobId = null;
                        String jobInfo = addTaskRequest.getJobInfo(); if ("<NULL>".compareTo(jobInfo) == 0) jobInfo = null;

                        taskName = taskdFacade.addTask(
                                addTaskRequest.getPriorityType(),
                                addTaskRequest.getCommand(),
                                convertTaskType(addTaskRequest.getTaskType()),
                                convertTimeType(addTaskRequest.getTimeMode(), addTaskRequest.getTimeSeconds()),
                                convertCollapseType(addTaskRequest.getCollType()),
                                deltaType,
                                jobId,
                                subJobId,
                                jobInfo,
                                addTaskRequest.getRelPriority()
                        );

                        Helper.DEBUG("TaskdWS SERVER addTask returned [" + taskName + "]");
                        // A null task name from the facade is sent as an empty string, because
                        // protobuf string fields cannot hold null.
                        Taskd.TaskdMessage response = Taskd.TaskdMessage
                                .newBuilder()
                                .setAddTaskResponse(Taskd.AddTaskResponse
                                        .newBuilder()
                                        .setCallerId(addTaskRequest.getCallerId())
                                        .setTaskName(taskName != null ? taskName : "")
                                        .setError(false)
                                ).build();

                        ByteBuffer rsp = ByteBuffer.wrap(response.toByteArray());
                        // The serialized response goes out as one WebSocket message, split into
                        // partial frames of at most FRAME_SIZE bytes.
                        sendBytes(rsp, FRAME_SIZE);
                    } catch (Exception e) {
                        Helper.ERRORLOG("TaskdWS SERVER addTask Exception: " + e.toString());
                        try {
                            // On failure the exception text travels in the taskName field with
                            // error set, so clients must check the error flag before treating it
                            // as a name.
                            Taskd.TaskdMessage response = Taskd.TaskdMessage
                                    .newBuilder()
                                    .setAddTaskResponse(Taskd.AddTaskResponse
                                            .newBuilder()
                                            .setCallerId(addTaskRequest.getCallerId())
                                            .setTaskName(e.toString())
                                            .setError(true)
                                    ).build();
                            ByteBuffer rsp = ByteBuffer.wrap(response.toByteArray());
                            sendBytes(rsp, FRAME_SIZE);
                        } catch (IOException ioe) {
                            Helper.ERRORLOG("TaskdWS SERVER addTask Failed to send error msg to client Exception: " + ioe.toString());
                        }
                    }
                    break;
                }

                case GETJOBSREQUEST: {
                    Taskd.GetJobsRequest getJobsRequest = baseMessage.getGetJobsRequest();
                    JobInfo jobInfo = null;
                    try {
                        // JobInfo is encoded with Java object serialization and carried inside the
                        // protobuf bytes field, so the client needs the same JobInfo class to read
                        // it.
                        jobInfo = taskdFacade.getJobs();
                        byte[] buffer = null;
                        // 64 KiB is only the initial capacity; the byte stream grows as needed.
                        try (
                                ByteArrayOutputStream os = new ByteArrayOutputStream(64 * 1024);
                                ObjectOutputStream oos = new ObjectOutputStream(os)
                        ) {
                            oos.writeObject(jobInfo);
                            buffer = os.toByteArray();
                        }
                        Helper.DEBUG("TaskdWS SERVER getJobs returned");

                        Taskd.TaskdMessage response = Taskd.TaskdMessage
                                .newBuilder()
                                .setGetJobsResponse(Taskd.GetJobsResponse
                                        .newBuilder()
                                        .setCallerId(getJobsRequest.getCallerId())
                                        .setJobInfoObjectStream(ByteString.copyFrom(buffer))
                                        .setError(false)
                                ).build();

                        ByteBuffer rsp = ByteBuffer.wrap(response.toByteArray());
                        sendBytes(rsp, FRAME_SIZE);
                    } catch (Exception e) {
                        Helper.ERRORLOG("TaskdWS SERVER getJobs Exception: " + e.toString());
                        try {
                            // The error reply reuses the object-stream field to carry the UTF-8
                            // exception text, with error set to true.
                            Taskd.TaskdMessage response = Taskd.TaskdMessage
                                    .newBuilder()
                                    .setGetJobsResponse(Taskd.GetJobsResponse
                                            .newBuilder()
                                            .setCallerId(getJobsRequest.getCallerId())
                                            .setJobInfoObjectStream(ByteString.copyFromUtf8(e.toString()))
                                            .setError(true)
                                    ).build();
                            ByteBuffer rsp = ByteBuffer.wrap(response.toByteArray());
                            sendBytes(rsp, FRAME_SIZE);
                        } catch (IOException ioe) {
                            Helper.ERRORLOG("TaskdWS SERVER getJobs Failed to send error msg to client Exception: " + ioe.toString());
                        }
                    }
                    break;
                }

                case LIVETASKSBYSTUDYREQUEST: {
                    Taskd.LiveTasksByStudyRequest liveTasksByStudyRequest = baseMessage.getLiveTasksByStudyRequest();
                    try {
                        String studyUID = liveTasksByStudyRequest.getStudyUID();
                        List<String> filter = liveTasksByStudyRequest.getTaskFilterList();
                        if (filter.equals("null"))
                            filter = null;
                        // The facade's count of live tasks for the study is sent back as numTasks.
                        int numtasks = taskdFacade.liveTasksByStudy(studyUID, filter);
                        Helper.DEBUG("TaskdWS SERVER liveTasksByStudy returned " + numtasks);

                        Taskd.TaskdMessage response = Taskd.TaskdMessage
                                .newBuilder()
                                .setLiveTasksByStudyResponse(Taskd.LiveTasksByStudyResponse
                                        .newBuilder()
                                        .setCallerId(liveTasksByStudyRequest.getCallerId())
                                        .setNumTasks(numtasks)
                                        .setError(false)
                                ).build();

                        ByteBuffer rsp = ByteBuffer.wrap(response.toByteArray());
                        sendBytes(rsp, FRAME_SIZE);
                    } catch (Exception e) {
                        Helper.ERRORLOG("TaskdWS SERVER liveTasksByStudy Exception: " + e.toString());
                        try {
                            // numTasks of -1, together with the error flag, marks the failure.
                            Taskd.TaskdMessage response = Taskd.TaskdMessage
                                    .newBuilder()
                                    .setLiveTasksByStudyResponse(Taskd.LiveTasksByStudyResponse
                                            .newBuilder()
                                            .setCallerId(liveTasksByStudyRequest.getCallerId())
                                            .setNumTasks(-1)
                                            .setError(true)
                                    ).build();
                            ByteBuffer rsp = ByteBuffer.wrap(response.toByteArray());
                            sendBytes(rsp, FRAME_SIZE);
                        } catch (IOException ioe) {
                            Helper.ERRORLOG("TaskdWS SERVER liveTasksByStudy Failed to send error msg to client Exception: " + ioe.toString());
                        }
                    }
                    break;
                }

                default:
                    // A message kind that has no handler closes the session instead of getting a
                    // reply.
                    getSession().close(1, "Wrong type of message!");
                    break;
            }
        } catch (IOException e) {
            // Only parse failures reach this catch; failures while handling a request are caught
            // inside each branch.
            e.printStackTrace();
        }
    }

}
