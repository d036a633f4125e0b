/*
 * Keeps one study's WebSocket link to a stream server and asks it for image data through numbered
 * request tables. The constructor opens the socket through JavaScript, and once it opens
 * SocketReady sends the session handshake. Text messages then drive the exchange: 'M' is answered
 * with the session id, 'C' marks the link connected and sends the study UID and a first table, and
 * 'D' asks for another table. An 'R' message is stored as the header for the next binary frame,
 * whose bytes are acknowledged and then shared out to images row by row. The tables list is newest
 * first and is shared, under a lock, by SendNewTable and HandleImagePacket.
 */
package com.calretro.epvweb.client;

import com.calretro.epvlib.erbase.ERArray;
import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.user.client.Cookies;
import com.googlecode.gwtgl.array.ArrayBuffer;

import java.util.LinkedList;
import java.util.ListIterator;

public class ERStreamServerConnection {
	JavaScriptObject websocket = null;
	ERStudyClient	study = null;
	boolean			connected = false;
	boolean			closed = false;

	/**
	 * Last 'R' text message, kept only while connected; it describes the next binary frame.
	 */
	String			packetHeader;
	/**
	 * Sixth field of the last entry in the latest 'R' header, echoed once in the next binary
	 * acknowledgement and then cleared.
	 */
	String			lastTimeStamp;

	private boolean	m_bPushMode	= false;

	/**
	 * Selects ".cw4" file names and thumbnail byte ranges; otherwise rows ask for ".raw" with to =
	 * -1.
	 */
	public static boolean	USECW4	= true;


	// ##########################################################
	// request table rows
	class RequestTableRow {
		public int	 rowID;
		/**
		 * Index of the row with the same rowID in the previous table, or -1.
		 */
		public int	 prevIdx;
		public int	 studyIdx;
		public String	 fname;
		public int	 from;
		public int	 to;
		ERImageGLn img;
	}



	// ##########################################################
	// request table
	int				tableIDCounter = 0;
	int				rowIDCounter = 0;
	static int		TABLESIZE = 32;

	class RequestTable {
		public int		 tableID;
		public RequestTableRow[] rows;
		int				 numEntries;


		public RequestTable() {
			rows = new RequestTableRow[TABLESIZE];
			numEntries = 0;
		}


		/**
		 * Fills up to TABLESIZE rows from the document's image task queue and returns the row
		 * count. It returns 0 at once when no download is running and nothing waits for
		 * processing.
		 */
		public int populate(ERStudyClient study, RequestTable prevTable) {
			if(!study.downloadScheduler.IsRunning() && study.processingScheduler.IsEmpty())
				return 0;

			numEntries = 0;
			int idx = 0;

			ERImageTask downloadTask;
			ERArray<ERImageTask> downloadingImages = new ERArray();
			downloadTask = ((ERDocClient)study.GetParentDoc()).GetNextImageTask(null,study);
			ERImageGLn pImg = downloadTask==null? null : downloadTask.GetImage();
			while(pImg!=null && idx<TABLESIZE) {
				rows[idx] = new RequestTableRow();
				// A thumbnail is requested through its owner image, limited to the owner's
				// compressed thumbnail size.
				if(pImg.IsThumb() && USECW4) {
					ERImageGLn thumb = pImg;
					pImg = (ERImageGLn)pImg.thumbOwner;
					// The owner already holds the whole compressed thumbnail and the thumbnail has
					// no buffer of its own, so it is decompressed here and no row is filled for
					// it.
					if(pImg.fpos >= pImg.GetCmpThumbSize() && thumb.GetCompressedBufferSize()==0) {
						pImg.DecompressThumb();
						downloadTask = study.GetNextImageTask(null);
						pImg = downloadTask==null? null : downloadTask.GetImage();
						continue;
					}
					// from is 0 only for an image taken off processing that holds no data yet
					// (fpos 0); otherwise it is -1.
					if(!pImg.m_bRemovedProcessing || (pImg.m_bRemovedProcessing && pImg.fpos>0))
						rows[idx].from = -1;
					else
						rows[idx].from = 0;
					rows[idx].to = pImg.GetCmpThumbSize();
				} else {
					if(!pImg.m_bRemovedProcessing || (pImg.m_bRemovedProcessing && pImg.fpos>0))
						rows[idx].from = -1;
					else
						rows[idx].from = 0;
					rows[idx].to = -1;
				}
				// An image gets one rowID from the connection-wide counter, so the same image
				// keeps its id across tables.
				if(pImg.rowID<0) {
					pImg.rowID = rowIDCounter;
					rowIDCounter++;
				}
				rows[idx].rowID = pImg.rowID;
				rows[idx].prevIdx = -1;
				// Images taken off processing are not linked to the previous table and so keep
				// prevIdx -1.
				if(!pImg.m_bRemovedProcessing && prevTable!=null) {
					for(int i=0;i<prevTable.numEntries;i++) {
						if(prevTable.rows[i].rowID == pImg.rowID) {
							rows[idx].prevIdx = i;
							break;
						}
					}
				}
				pImg.m_bRemovedProcessing = false;
				rows[idx].studyIdx = 0;
				rows[idx].fname = pImg.AssembleFileName(USECW4?".cw4":".raw");
				rows[idx].img = pImg;
				downloadingImages.add(downloadTask);
				idx++;
				if(idx<=TABLESIZE) {
					downloadTask = ((ERDocClient)study.GetParentDoc()).GetNextImageTask(downloadTask,study);
					pImg = downloadTask==null? null : downloadTask.GetImage();
				}
			}

			study.ClearProcessingScheduler();

			// Only tables with rows use up a table id; each task placed in a row is added to
			// in-process with its own priority.
			if(idx > 0) {
				tableID = tableIDCounter;
				tableIDCounter++;
				numEntries = idx;
				for(int i=0;i<downloadingImages.size();i++) downloadingImages.get(i).GetImage().AddToInProcess(downloadingImages.get(i).GetPriority());
			}

			// An empty table lets the document resume other tables; m_bWakingOthers is set only
			// for that call.
			if(numEntries==0) {
				study.m_bWakingOthers = true;
				((ERDocClient)study.GetParentDoc()).ResumeSendingTables();
				study.m_bWakingOthers = false;
			}
			return numEntries;
		}


		/**
		 * Builds "T<id>" followed by ":rowID;prevIdx;studyIdx;fname;from;to" for each row. For
		 * example, table 3 with row 5 gives "T3:5;-1;0;<name>.cw4;-1;-1". It returns null when the
		 * table is empty.
		 */
		String describe() {
			if(numEntries<1)
				return null;

			String tableDesc = "T"+tableID;
			ERStreamServerConnection.this.study.GetParentDoc().log("TABLE "+tableID+" BEGIN");
			for(int i=0;i<numEntries;i++) {
				String tableEntry = ":" + rows[i].rowID + ";" + rows[i].prevIdx + ";" + rows[i].studyIdx + ";" + rows[i].fname + ";" +
						rows[i].from + ";" + rows[i].to;
				tableDesc += tableEntry;
				ERStreamServerConnection.this.study.GetParentDoc().log("TABLE ENTRY "+rows[i].img.DbgLbl()+" "+tableEntry);
			}
			ERStreamServerConnection.this.study.GetParentDoc().log("TABLE "+tableID+" END");

			return tableDesc;
		}
	}

	LinkedList<RequestTable>	tables = new LinkedList<RequestTable>();


	/**
	 * The table is filled and pushed to the head under the lock, so the list stays newest first
	 * even for empty tables.
	 */
	void SendNewTable() {
		RequestTable newTable = new RequestTable();
		synchronized(tables) {
			RequestTable prevTable = tables.peekFirst();
			newTable.populate(study,prevTable);
			tables.addFirst(newTable);
		}
		Send(newTable.describe());
	}



	// ##########################################################
	public ERStreamServerConnection(ERStudyClient _study, String _wsurl) {
		study = _study;
		ConnectToStreamServer(this,_wsurl);
	}

	private String sessionId = null;

	/**
	 * Takes the session id from the secure cookie, then the plain one, else "-", and sends it in
	 * the "N" handshake.
	 */
	public void SocketReady(JavaScriptObject ws) {
		websocket = ws;
		// Read the session id cookie, preferring the secure one.
		sessionId = Cookies.getCookie("sessionid_secure");
		if(sessionId==null) sessionId = Cookies.getCookie("sessionid");
		if(sessionId==null) {
			EPVWebViewer.jsConsoleLog("ERROR: Don't have a valid Session ID");
			sessionId = "-";
		}
		Send("N"+sessionId+";SP;C3;WV");
	}

	public void SocketError() {
		EPVWebViewer.jsConsoleLog("ERROR: Socket error in streamserver connection");
	}

	public void Send(String msg) {
		WebsocketSend(websocket,msg);
	}


	public native void ConnectToStreamServer(ERStreamServerConnection connection, String url) /*-{
		ws = new WebSocket(url);
		ws.onopen = function (event) {
			connection.@com.calretro.epvweb.client.ERStreamServerConnection::SocketReady(Lcom/google/gwt/core/client/JavaScriptObject;)(ws);
		};
		ws.onerror = function (event) {
			connection.@com.calretro.epvweb.client.ERStreamServerConnection::SocketError()();
		};
		ws.onmessage = function (event) {
			if(typeof event.data == "string")
				connection.@com.calretro.epvweb.client.ERStreamServerConnection::HandleTextMessage(Ljava/lang/String;)(event.data);
			else
				connection.@com.calretro.epvweb.client.ERStreamServerConnection::HandleBinaryMessage(Lcom/googlecode/gwtgl/array/ArrayBuffer;I)(event.data,event.data.byteLength);
		}
	}-*/;

	public void Close() {
		// Set first so that handlers ignore any message arriving after close.
		closed = true;
		WebsocketClose(websocket);
		tables.clear();
	}

	native void WebsocketSend(JavaScriptObject socket, String msg) /*-{
		socket.send(msg);
	}-*/;
	native void WebsocketClose(JavaScriptObject socket) /*-{
		socket.close();
	}-*/;

	void ConsoleLog(String msg) {
		if(study!=null)
			study.GetParentDoc().log(msg);
	}

	/**
	 * Splits on one delimiter character, skipping leading delimiters and treating runs of
	 * delimiters as one; null or empty input yields no tokens.
	 */
	class MyTokenizer {
		String	_data;
		char	_delim;
		int		_pos;
		int		_length;

		public MyTokenizer(String _data, char _delim) {
			this._data = _data;
			this._delim = _delim;
			if(_data==null || _data.isEmpty())
				_pos = _length = -1;
			else {
				_pos = 0;
				_length = _data.length();
				while(_pos<_length && _data.charAt(_pos)==_delim) _pos++;
				if(_pos==_length) _pos = -1;
			}
		}

		public boolean hasMoreTokens() {
			return _pos<_length;
		}

		/**
		 * Counts runs of non-delimiter text from the current position without moving it: "a;b;"
		 * and "a;b" both give 2.
		 */
		public int countTokens() {
			if(_pos>=_length) return 0;
			boolean intok = true;
			int count = 0;
			for(int i=_pos;i<_length;i++)
				if(_data.charAt(i) == _delim) {
					if(intok) {
						count++;
						intok = false;
					}
				} else if(!intok)
					intok = true;
			if(intok) count++;
			return count;
		}

		public String nextToken() {
			String ret;
			int _end = _data.indexOf(_delim,_pos);
			if(_end<0) {
				ret = _data.substring(_pos);
				_pos = _length;
			} else {
				ret = _data.substring(_pos,_end);
				_pos = _end + 1;
				while(_pos<_length && _data.charAt(_pos)==_delim) _pos++;
			}
			return ret;
		}
	}


	// ########################################################
	// ENTRY
	public void HandleTextMessage(String msg) {
		if(closed) return;

		switch(msg.charAt(0)) {
			case 'N':	ConsoleLog("WS:N");																			break;
			// The server's 'M' is answered with "C" plus the session id; its 'C' reply then marks
			// the link connected.
			case 'M':	ConsoleLog("WS:M "+msg.substring(1)); Send("C"+sessionId);									break;
			case 'C':	ConsoleLog("WS:C"); connected = true; Send("Q"+study.GetStudyUID()); SendNewTable();		break;
			case 'D':	SendNewTable();																				break;
			case 'A':	Send("B"+msg.substring(1));																	break;
			// Only the last entry after the final 'R' matters here. For
			// "...R1;5;1000;0;200;ts;cw4" the loop reads six fields and keeps "ts"; with fewer
			// than six fields the timestamp becomes "".
			case 'R':	//Receiving Image
				if(connected)
					packetHeader = msg;
				int indexOfR = msg.lastIndexOf('R');
				String lastEntry = msg.substring(indexOfR+1);
				MyTokenizer fields = new MyTokenizer(lastEntry,';');
				int idx;
				for(idx=0;idx<6;idx++) {
					if(fields.hasMoreTokens())
						lastTimeStamp = fields.nextToken();
					else
						break;
				}
				if(idx!=6)
					lastTimeStamp = "";
				break;
			default:	ConsoleLog("WS:"+msg);																		break;
		}
	}

	/**
	 * Each 'R' entry reads tableID;rowID;flength;from;bytes;timestamp;ext and takes the next
	 * `bytes` bytes of the frame in entry order. The offset advances only when a matching row is
	 * found.
	 */
	void HandleImagePacket(ArrayBuffer buffer,int size) {
		int bufferPos = 0;
		MyTokenizer entries = new MyTokenizer(packetHeader,'R');
		while(entries.hasMoreTokens()) {
			String entry = entries.nextToken();
			MyTokenizer fields = new MyTokenizer(entry,';');
			int tableID = -1, rowID = -1, flength = -1, from = -1, bytes = -1, idx;
			String timeStamp = "", ext = "";
			if(fields.countTokens()>=7) {
				try {
					tableID = Integer.parseInt(fields.nextToken());
					rowID = Integer.parseInt(fields.nextToken());
					flength = Integer.parseInt(fields.nextToken());
					from = Integer.parseInt(fields.nextToken());
					bytes = Integer.parseInt(fields.nextToken());
					timeStamp = fields.nextToken();
					ext = fields.nextToken();
				} catch(Exception e) {
					// A field that is not a number makes the whole entry be skipped.
					tableID = -1;
				}
				if(tableID>=0) {
					RequestTable table = null;
					synchronized (tables) {
						ListIterator<RequestTable> it = tables.listIterator();
						// Tables run in descending id order, so reaching a smaller id means the
						// table is gone and table stays null.
						while(it.hasNext()) {
							table = it.next();
							if(table.tableID == tableID)
								break;
							else if(table.tableID < tableID) {
								table = null;
								break;
							}
						}
						// Tables older than the one the server is answering are dropped from the
						// tail.
						RequestTable t = tables.peekLast();
						while(t!=null && t.tableID<tableID) {
							tables.removeLast();
							t = tables.peekLast();
						}
					}
					if(table!=null) {
						for(idx=0;idx<table.numEntries;idx++) 
							if(rowID == table.rows[idx].rowID) {
								table.rows[idx].img.AppendData(flength,from,bytes,buffer,bufferPos);
								bufferPos += bytes;
								break;
							}
					}
				}
			}
		}
	}


	public void HandleBinaryMessage(ArrayBuffer buffer,int size) {
		if (!connected || closed) return;

		//TODO: use timestamp to make sure we aren't reading a piece we previously processed?
		String reply = "B-42;" + size + ";" + lastTimeStamp;
		Send(reply);
		lastTimeStamp = "";

		if(packetHeader==null || packetHeader.isEmpty()) return;

		switch(packetHeader.charAt(0)) {
			case 'R':	HandleImagePacket(buffer,size);														 break;
		}
	}

}
