/*
 * Serves one client connection to the task daemon on its own thread, reading newline-terminated
 * commands and writing replies. The fixed keywords ping, ping2, info, checkdirs, exit, kill, gc
 * and createtask are handled here; any other line goes to TaskdListener.doScriptCommand with the
 * same writer. ping, exit and gc end the session, while the other commands keep reading. The
 * socket is closed when the loop ends or when reading fails, including after a minute of idleness.
 */
package mellevex.taskd;

import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskCollapseType;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskType;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TimeType;

import mellevex.util.CreateTaskFile;
import mellevex.util.Helper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;

/**
 * This represents one session of a client connecting to the Taskd.
 */
class TaskSession implements Runnable {
	Socket m_socket;
	String m_threadName;

	TaskSession(Socket socket) {
		m_socket = socket;
		m_threadName = "??";
	}

	protected void finalize() {
		Helper.DEBUG("TaskSession of ["+m_threadName+"] finalized");
		if(m_socket!=null) {
			try {
				m_socket.close();
			} catch (IOException iox) {
				Helper.defaultCatch(iox);
			}
		}
	}

	public void run() {
		try {
			Helper.DEBUG("Thread starts");

			// After 60 s without input, readLine throws SocketTimeoutException, which is an
			// IOException, so the catch below ends the session.
			m_socket.setSoTimeout(60000); // idle time for 1 minute
			// With linger enabled, close may block for up to 60 s while unsent data is delivered.
			m_socket.setSoLinger(true, 60); // linger for 1 min, too
			BufferedReader in = new BufferedReader(new InputStreamReader(m_socket.getInputStream()));
			BufferedWriter os = new BufferedWriter(new OutputStreamWriter(m_socket.getOutputStream()));
			String command;
			while ((command = in.readLine())!=null) {
				Helper.DEBUG("START command: "+command);

				// command: ping,
				//          ping2,
				//          gc,
				//          info
				//			checkdirs,
				//			exit,
				//			kill,
				//          createtask <priority>,<command>[,...]
				//      *or*
				//     <retrytime> <script> {arguments}
				if ("ping".equals(command)) {
					Helper.DEBUG("Ping");
					os.write("OK\n");
					os.flush();
					// ping replies once and ends the session, whereas ping2 leaves the session
					// open for further commands.
					m_socket.close();
					break;
				} else if ("ping2".equals(command)) {
					Helper.DEBUG("Ping 2");
					os.write("OK\n");
					os.flush();
					continue;
				} else if ("info".equals(command)) {
					Helper.DEBUG("Info");
					String infoString = Taskd.infoCommand();
					Helper.DEBUG(infoString);
					os.write(infoString);
					os.flush();
					continue;
				} else if ("checkdirs".equals(command)){
					Helper.DEBUG("checkdirs");
					if(Taskd.isStopped()) {
						os.write("OK-STOPPED\n");
					} else {
						Taskd.checkDirsCommand();
						os.write("OK\n");
					}
					os.flush();
					continue;
				} else if ("exit".equals(command)) {
					Helper.DEBUG("Exit");
					m_socket.close();
					break;
				} else if ("kill".equals(command)) {
					Helper.INFOLOG("TaskdListener: Kill");
					// Stops the daemon without writing any reply; the session keeps reading.
					Taskd.stop();
					continue;
				} else if (command.startsWith("gc")) {
					Helper.DEBUG("Call Garbage collector");
					System.gc();
					os.write("OK\n");
					os.flush();
					m_socket.close();
					break;
				} else if (command.startsWith("createtask")) {
					String error = null;
					int ret;
					try {
						String taskStuff = command.substring("createtask".length()).trim();
						Helper.DEBUG("BUU3 createtask command in listener, task part:'"+taskStuff+"'");
						// Fields are split on commas through Helper.splitNotQuoted, with single
						// quote as the quote character. Positions are: 0 priority, 1 command, 2
						// "sh" for a shell script (otherwise a Java class), 3 delta type, 4 job
						// id, 5 subjob id, 6 job info, 7 relative priority. Missing or empty
						// optional fields become null, and relpri becomes 0.
						String[] cmd = Helper.splitNotQuoted(taskStuff, ",", '\'');
						if(cmd == null) {
							throw new Throwable("Error when parsing commandline.");
						}
						String priorityType = cmd[0];
						// A line with only one field makes cmd[1] throw; the catch below turns
						// that into an ERROR reply.
						String taskCommand = cmd[1].trim(); // Takeout extra white space
						// One leading quote and one trailing quote are stripped independently, so
						// a command quoted on only one side still loses that quote.
						if(taskCommand.startsWith("'")) taskCommand = taskCommand.substring(1);
						if(taskCommand.endsWith("'")) taskCommand = taskCommand.substring(0, taskCommand.length()-1);

						TaskType taskType = TaskType.JavaClass;
						if( (cmd.length>=3) && ("sh".equals(cmd[2])) ) {
							taskType = TaskType.ShellScript;
						}
						String deltaType = ((cmd.length<4) || ("".equals(cmd[3]))) ? null : cmd[3];
						String jobID = ((cmd.length<5) || ("".equals(cmd[4]))) ? null : cmd[4];
						String subjobID = ((cmd.length<6) || ("".equals(cmd[5]))) ? null : cmd[5];
						String jobInfo = ((cmd.length<7) || ("".equals(cmd[6]))) ? null : cmd[6];
						int relpri = 0;
						if(cmd.length>=8) {
							try {
								// An unparsable relative priority is logged and left at 0, and the
								// task is still created.
								relpri = Integer.parseInt(cmd[7]);
							} catch (Throwable iex) {
								Helper.defaultCatch(iex);
							}
						}
						Helper.DEBUG("createtask command: "+priorityType+" , '" + taskCommand + "' , " + taskType + " , " + deltaType + " , " + jobID + " , " + subjobID + " , " + jobInfo + " , " +relpri);
						ret = CreateTaskFile.createTask(priorityType, taskCommand, taskType, new TimeType(TimeType.TimeMode.normal), TaskCollapseType.Normal, deltaType, jobID, subjobID, jobInfo, relpri);
						// Any nonzero return code produces the fixed error text rather than the
						// code itself.
						if(ret != 0) error = "Problem in CreateTaskFile.createTask";
					}
					catch (Throwable e) {
						Helper.defaultCatch(e);
						error = e.toString();
						if (error == null) error = "Exception caught.";
					}
					Helper.DEBUG("END command: "+command);
					if(error==null) {
						os.write("OK\n");
					} else {
						os.write("ERROR "+error+"\n");
					}
					// There is no break, so after replying the session goes on reading commands.
					os.flush();
				} else {
					TaskdListener.doScriptCommand(command, os);
					continue;
				}
			}
		} catch (IOException iox) {
			Helper.DEBUG("IO Exception"+iox);
		}
		Helper.DEBUG("Thread ends");
		try {
			// This also runs after ping, exit or gc have already closed the socket; closing an
			// already closed Socket has no effect.
			m_socket.close();
		} catch (IOException iox) { // ignore any error
			Helper.DEBUG("Error closing socket");
		}
		Helper.DEBUG("Thread really ends");
	}
}
