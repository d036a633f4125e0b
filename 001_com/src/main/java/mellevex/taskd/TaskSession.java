/*
 * Serves one client socket by reading newline-terminated commands. It answers the built-in
 * commands itself and passes any other line, with the writer, to TaskdListener.doScriptCommand.
 * The commands ping and exit, and any line starting with gc, end the session after one command;
 * ping2, info, checkdirs and kill leave the connection open for more. The socket is closed when
 * run ends, and finalize closes it again if it is still set.
 */
package mellevex.taskd;

import mellevex.util.Helper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;

class TaskSession implements Runnable {
	Socket m_socket;
	String  m_threadName;
	
	TaskSession(Socket socket) {
		m_socket = socket;
	  	m_threadName = "??";
	  }
	
	@Override
	protected void finalize() {
		Helper.DEBUG("TaskSession of [" + m_threadName + "] finalized");
		
		if (m_socket != null) {
			try {
				m_socket.close();
			}
			catch (IOException e) {
				Helper.defaultCatch(e);
			}
		}
	}

	public void run() {
		try {
			Helper.DEBUG("Thread starts");

			// A client idle for 60 s raises SocketTimeoutException, an IOException, which ends the
			// loop; close then lingers up to 60 s for unsent data.
			m_socket.setSoTimeout(60000);
			m_socket.setSoLinger(true, 60);

			BufferedReader reader = 
				new BufferedReader(
						new InputStreamReader(m_socket.getInputStream()));
			
				BufferedWriter writer = 
					new BufferedWriter(
							new OutputStreamWriter(m_socket.getOutputStream()));

			while (true) {
				String command = reader.readLine();

				// null means the client closed its side of the connection.
				if (command == null) {
					break;
				}

				Helper.DEBUG("START command: " + command);

				if ("ping".equals(command)) {
					Helper.DEBUG("Ping");
					writer.write("OK\n");
					writer.flush();
					m_socket.close();
					break;
				} else if ("ping2".equals(command)) {
					Helper.DEBUG("Ping 2");
					writer.write("OK\n");
					writer.flush();
				} else if ("info".equals(command)) {
					Helper.DEBUG("Info");
					String info = Taskd.infoCommand();
					Helper.DEBUG(info);
					writer.write(info);
					writer.flush();
				} else if ("checkdirs".equals(command)) {
					Helper.DEBUG("checkdirs");
					
					// When Taskd reports stopped, the directory check is skipped and the client
					// sees OK-STOPPED instead of OK.
					if (Taskd.isStopped()) {
						writer.write("OK-STOPPED\n");
					}
					else {
						Taskd.checkDirsCommand();
						writer.write("OK\n");
					}
					
					writer.flush();
				} else if ("exit".equals(command)) {
					Helper.DEBUG("Exit");
					m_socket.close();
					break;  
				} else if ("kill".equals(command)) {
					Helper.INFOLOG("TaskdListener: Kill");
					// kill writes no reply, and the loop keeps reading.
					Taskd.stop();
				} else if (command.startsWith("gc")) {
					Helper.DEBUG("Call Garbage collector");
					System.gc();
					writer.write("OK\n");
					writer.flush();
					m_socket.close();
					break;
				} else {
					TaskdListener.doScriptCommand(command, writer);
				}
			}
		} catch (IOException e) {
			Helper.DEBUG("IO Exception" + e);
		}

		Helper.DEBUG("Thread ends");

		try {
			m_socket.close();
		} catch (IOException e) {
			Helper.DEBUG("Error closing socket");
		}

		Helper.DEBUG("Thread really ends");
	}

}
