/*
 * Streams image files from study cache directories to remote clients as timed packets whose size
 * follows a bandwidth estimate learned from ping round trips. initStudyTable resolves the study
 * list into cache paths, and each newTable call parses a table of file rows into the spare slot of
 * a two-table swap, carrying over rows from the previous table, then starts the runner thread. The
 * runner repeatedly asks nextChunk for data from the current row, collects one "R" header per
 * chunk plus the payload bytes, sends both through a connector and sleeps for the loop period D.
 * PingReturned turns each echoed ping into a bandwidth sample that raises or lowers the target,
 * which SetBW_KBpms converts into the packet size B used by the runner. Files missing from the
 * cache are created on demand, either inline or by a background loader thread, and every file
 * start is written to a shared log file.
 */
package mellevex.dcprocessing;

import mellevex.imsession.IMEnvBase;
import mellevex.repohandler.Repository;
import mellevex.repohandler.RepositoryHandler;
import mellevex.util.Helper;
import mellevex.util.IMProperties;
import mellevex.util.Syslog;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import sun.misc.Signal;
import sun.misc.SignalHandler;

public class ImageStreamer implements Runnable {
	
	/**
	 * Appends timestamped lines to the streamer log file and, as a signal handler for USR2, closes
	 * and reopens the file by name so writing continues into whatever file is at that path
	 * afterwards.
	 */
	static class Logger implements SignalHandler {
		private String logFileName;
		private FileWriter writer = null;
		private BufferedWriter out = null;
		private SimpleDateFormat sdf = new SimpleDateFormat("MMM dd HH:mm:ss");
		/**
		 * Only the first write failure goes to the error log; later failures just print a stack
		 * trace.
		 */
		boolean bugged = false;
		
		public Logger(String fileName) {
			logFileName = fileName;
			open();
			// register logger to reopen log file on SIGUSR2
			Signal.handle(new Signal("USR2"), this);
		}
		
		/**
		 * Opens in append mode; on failure the error is logged and no new buffered writer is
		 * created.
		 */
		public void open() {
			try {
				writer = new FileWriter(logFileName, true);
			} catch (IOException e) {
	    		writer = null; 
				Helper.ERRORLOG("ImageStreamer failed to open log file: "+logFileName+" "+e.getLocalizedMessage());
			}
			if(writer != null) {
				out = new BufferedWriter(writer);
			}
		}
		
		public void close() {
			try {
				if(out != null) {
					out.close();
				}
				if(writer != null) {
					writer.close();
				}
			} catch (IOException e) {
	    		writer = null; 
				Helper.ERRORLOG("ImageStreamer failed to close log "+e.getLocalizedMessage());
			}
		}
		
		/**
		 * Output is buffered, so lines reach the file when the buffer fills or the writer is
		 * closed; synchronized with reOpen so a line is never written while the file is being
		 * swapped.
		 */
		public synchronized void log(final String message) {
			try {
				if(out != null) {
					Date now = new Date();
					out.write(sdf.format(now)+" "+message+"\n");
				}
			} catch (IOException e) {
				if(!bugged) {
					bugged = true;
					Helper.ERRORLOG("ImageStreamer error writing log "+e.getLocalizedMessage());
				}
				e.printStackTrace();
			}
		}
		
		@Override
		protected void finalize() throws Throwable {
			close();
			super.finalize();
		}
		
		protected synchronized void reOpen() {
			close();
			open();
		}

		@Override
		public void handle(Signal signal) {
			reOpen();
		}
	}
	
	/**
	 * Transport for one client: byte payloads and text control messages, with associate and
	 * disassociate binding it to a streamer.
	 */
	public interface ImageStreamConnector {
		public void send(byte[] buf, int offset, int length);
		public void send(String cmd);
		public String getIP();
		public void associate(ImageStreamer isd);
		public void disassociate(ImageStreamer isd);
	}
	
	private static final String LOGFILENAME = IMEnvBase.getEnv("LOG") + "/streamer.log";
	/**
	 * Shared by every streamer instance; it is created, and its signal handler registered, when
	 * the class loads.
	 */
	private static Logger logger = new Logger(LOGFILENAME);
	

	
	
	
	
	/**
	 * Guards the two fields below, which are shared by all on-demand loader threads of this
	 * streamer: the table id of the latest loader and the file name most recently claimed for
	 * creation.
	 */
	Object ONDEMAND_RUNNER_LOCK = new Object();
	int m_nOnDemandRunnerID = -1;
	String m_strOnDemandBeingRetrieved = null;
	
	/**
	 * Claims a file name: returns false only when the same non-null name is already recorded;
	 * otherwise records it and returns true. Example: after claiming "a", another "a" gets false,
	 * while "b" gets true and replaces the record, so "a" could be claimed again later.
	 */
	boolean isNotCurrentlyBeingRetrieved(String strImageLOC) {
		synchronized(ONDEMAND_RUNNER_LOCK) {
			if(null==m_strOnDemandBeingRetrieved || null==strImageLOC || !strImageLOC.equals(m_strOnDemandBeingRetrieved)) {
				m_strOnDemandBeingRetrieved = strImageLOC;
			} else {
				return false;
			}
		}
		return true;
	}
	
	void setCurrentRetrieveTarget(String strImageLOC) {
		synchronized(ONDEMAND_RUNNER_LOCK) {
			m_strOnDemandBeingRetrieved = strImageLOC;
		}
	}
	
	void SetOnDemandRunnerID(int tableID) {
		synchronized(ONDEMAND_RUNNER_LOCK) {
			m_nOnDemandRunnerID = tableID;
		}
	}
	
	/**
	 * Background thread that walks a table from a start row and creates each missing file in row
	 * order, ahead of the streaming position.
	 */
	class ImgOnDemand extends Thread {
		ImgStreamTable m_table = null;
		int m_nStartRow = 0;
		
		public ImgOnDemand(ImgStreamTable tbl, int nStartRow) {
			super("EPImgJITLoader_"+tbl.tableId);
			m_table = tbl;
			m_nStartRow = nStartRow;
		}
		
		boolean m_bStopped = false;
		public void Stop() {
			m_bStopped = true;
		}
		
		/**
		 * Skips starting when the registered runner id already equals this table's id, so repeated
		 * calls from getChunk for the same table normally reuse the loader that is running.
		 */
		public void init() {
			if(m_nOnDemandRunnerID != m_table.tableId) {
				this.start();	
			}
		}
		
		/**
		 * Registering its own table id first makes a loader of an older table exit at its next row
		 * check.
		 */
		public void run() {
			SetOnDemandRunnerID(m_table.tableId);
			int cRow = m_nStartRow;			
			for(; cRow < ImgStreamTable.TABLESIZE; cRow++) {
				if(null==m_table.rows[cRow]) {
					continue;
				}
				
				// Exits once a loader for another table has registered or Stop was called.
				if((m_nOnDemandRunnerID != m_table.tableId) || m_bStopped) {
					return;
				}
				File f = new File(m_table.rows[cRow].fileName);
				// Existing files and names just claimed by another call are skipped.
				if(f.exists() || !isNotCurrentlyBeingRetrieved(m_table.rows[cRow].fileName)) {
					continue;
				}
				m_table.rows[cRow].checkAndCreateFile();
			}
		}
	}


	/**
	 * One file to stream with the byte range from..to and a lazily opened input stream; a row
	 * object can be carried into the next table on retransmit, so its stream and position survive
	 * the table swap.
	 */
	class ImgStreamTableRow {
		final String fileName;
		final long id;
		long from = 0;
		long to = 0;
		long flength=0;
		FileInputStream inStream = null;
		/**
		 * bCopied marks a row taken over by the next table so the old table's cleanUp leaves its
		 * stream open; bClosed records a Close request; isNew is false for carried-over rows.
		 */
		boolean bCopied = false;
		boolean bClosed = false;
		boolean isNew = true;
		/**
		 * 0 normally; set to -1 after the first missing-file report so the next getChunk call
		 * tries to create the file instead of reporting again.
		 */
		int status = 0;
		
		public ImgStreamTableRow(int id, String fName, int from, int to) { 
			this.id = id;
			this.fileName = fName;
			this.from = from;
			this.to = to;
		}
		boolean firstchunk = false;

		/**
		 * A negative end means "to end of file" once the length is known. The stream is
		 * repositioned only when it is open and the start changes; if the new start is not below
		 * the end, the call returns early with the end already updated and from unchanged.
		 * Example: flength 1000, setFromTo(200, -1) sets to 1000, seeks to 200 and sets from 200.
		 */
		public synchronized void setFromTo(long f, long t) {
			to = t;
			if((to < 0) && (flength > 0)) {
				to = flength;
			}
			if(f >= 0) {
				// only change stream pointer if range is different
				if((inStream != null) && (from != f)) {
					if(f < to) {
						try {
							inStream.getChannel().position(f);
						} catch (IOException e) {
							e.printStackTrace();
							return;
						}						
					} else { 
						Helper.DEBUG("IMGSTREAM invalid range closing stream "+id);
						return; 
					}
				}
				from = f;
			}
		}
		
		/**
		 * Passes the last directory and file name of the path to Frame, e.g. "/c/s1/f1" becomes
		 * "s1/f1". Returns 0 on success, -1 when creation fails or the name has no slash, -5 on
		 * any exception.
		 */
		int checkAndCreateFile() {
	   		try {
				String tmp[] = fileName.split("/");
				if(tmp.length > 1) {
					String pathinfo = tmp[tmp.length-2]+"/"+tmp[tmp.length-1];
					Frame frame;
					frame = new Frame(pathinfo);
					if(!frame.checkAndCreateImage()) {
						return -1;
					}
				} else {
					return -1;
				}
			} catch (Exception e) {
				Helper.DEBUG("IMGSTREAM ERROR checkandcreate "+e.getMessage());
				return -5;
			}
	   		return 0;
		}
		
		/**
		 * Starts the loader at the current table's current row, which can differ from this row's
		 * table.
		 */
		void createMissingImages() {
			ImgOnDemand onDemandLoader = new ImgOnDemand(currentTable(), currentTable().currentIdx);
			onDemandLoader.init();	
		}
		
		/**
		 * Polls for the file every 2 ms, charging 2 ms per poll regardless of the real sleep, so
		 * 10000 allows up to 5000 polls; returns -5 when the budget runs out, including when it
		 * starts at zero or below.
		 */
		int waitForImage(int nWaitMs) {
			File f = new File(fileName);
			for(; nWaitMs > 0; nWaitMs-=2) {
				try {
					if(f.exists()) {
						break;
					}
					Thread.sleep(2);
				} catch (InterruptedException e) {
				}
			}
			if(nWaitMs <= 0) {
				return -5;
			}
			return 0;
		}
		
		/**
		 * Returns the bytes read into buffer at offs, 0 when the range is empty, or a negative
		 * code: -10 first report of a missing file, -1 creation failure or exception, -5 creation
		 * exception or wait timeout, -2 open failure, -3 seek failure, -4 read failure.
		 */
		public synchronized int getChunk(int maxlength, byte[] buffer, int offs) {
			try {
				firstchunk = false;
				File f;
				
				if(inStream == null) {
					try {
						f = new File(fileName);
						if(!f.exists()) {
							// The first miss only reports -10 so nextChunk can tell the client to
							// wait; the retry then reaches the creation code below.
							if(status == 0) {
								status = -1;
								return -10;
							}

							int res = 0;
							if(bThreadedJIT) {
								createMissingImages();
								res = waitForImage(nWaitForJITImage_ms);
							} else {
								res = checkAndCreateFile();
							}
							
							if(res < 0) {
								return res;
							}
								
							// Reset so a later missing file is reported with -10 again.
							status=0;
						}
						
						// The length is read each time the stream has to be opened, including
						// after a Close.
						flength = f.length();
					} catch(Exception e) {
						return -1;
					}
				}
				if(from < 0) {
					from = 0;
				}
				// An open end or one past the file end is clamped to the length; example flength
				// 5000, to -1 and from 5000 yields 0 bytes.
				if((to == -1) || (to > flength)) {
					to = flength;
					if(from >= to) {
						return 0;
					}
				}
				if(inStream == null) {
					try {
						inStream = new FileInputStream(fileName);						
					} catch (FileNotFoundException e) {
						return -2;
					}
					try {
						// Seeks only when opening; afterwards the position moves with each read or
						// through setFromTo.
						if(from != 0) { inStream.getChannel().position(from); }
					} catch (IOException e) {
						return -3;
					}
				}
				int fragment = 0;
				if(to > from) {
					// Reads never cross the range end: from 4000, to 5000 and maxlength 4096 read
					// at most 1000 bytes.
					if(maxlength > (to-from)) {
						maxlength = (int)(to-from);
					}
					try {
						fragment = inStream.read(buffer, offs, maxlength);
					} catch (IOException e) {
						Helper.ERRORLOG("IMGSTREAM ERROR "+id+" ("+flength+";"+from+";"+to+";"+maxlength+")");
						Helper.ERRORLOG("IMGSTREAM ERROR IOException: "+e.getMessage()+";");
						e.printStackTrace();
						return -4;
					}
					// Marks a read starting at offset 0 so nextChunk logs the file start once.
					if((fragment > 0) && (from == 0)) {
						firstchunk = true;
					}
					from += fragment;
				}
				return fragment;
			} finally {
				// Honours a Close requested during this call and nulls the stream, so a later call
				// on a reused row reopens the file and seeks to from.
				synchronized (CLOSE_LOCK) {
					if(bClosed) {
						Close();
					}
				}
			}
		}

		public boolean isDone() {
			return from >= to;
		}

		private final Object CLOSE_LOCK = new Object();
		/**
		 * Locks only CLOSE_LOCK, not the row, so it can run while getChunk is reading; bClosed is
		 * set even when no stream is open.
		 */
		public void Close() {
			synchronized(CLOSE_LOCK) {
				bClosed = true;
				if(inStream != null) {
					try {
						inStream.close();
						inStream = null;
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
	}

	
	/**
	 * A null cachePath from RepositoryHandler.createLocation makes the study count as unresolved.
	 */
	class ImgStreamStudy {
		public String studyuid;
		public String cachePath;
		
		public ImgStreamStudy(String uid) {
			studyuid = uid;
			cachePath = RepositoryHandler.createLocation(Repository.CACHE, studyuid, false);
		}
	}

	
	/**
	 * Keeps each uid at its list position, even when unresolved, so a row's study index maps
	 * directly to the uid order of the ";"-separated list.
	 */
	class StudyStreamTable {
		public ImgStreamStudy[] studies = null;
		int numStudies = 0;
		int numValidStudies = 0;
		
		public StudyStreamTable(String studylist) {
			String[] studyuids = studylist.split(";");
			numStudies = studyuids.length;
			studies = new ImgStreamStudy[numStudies];
			numValidStudies = 0;
			
			for(int i=0; i < numStudies; i++) {
				ImgStreamStudy study = new ImgStreamStudy(studyuids[i]);
				if(study.cachePath != null) {
					studies[i] = study;
					numValidStudies++;
				} else {
					studies[i] = null;
				}
			}
		}
		
		public boolean isValid() {
			return (numValidStudies > 0);
		}
		
		/**
		 * Returns null for an index out of range or an unresolved study, which makes the row
		 * constructor drop that row.
		 */
		public String getPathForStudy(int i) {
			if((i<0) || (i>=numStudies)) { return null; }
			if(studies[i]==null) { return null; }
			return studies[i].cachePath;
		}
	}
	
		
	/**
	 * Up to 32 file rows parsed from one table message; currentIdx is the row now being streamed.
	 */
	class ImgStreamTable {
		public long creationTime = 0;
		public static final int TABLESIZE = 32;
		public int tableId = -1;
		public int numRows = 0;
		public int numValidRows = 0;
		public ImgStreamTableRow[] rows = new ImgStreamTableRow[TABLESIZE];
		public int currentIdx = 0;
		
		/**
		 * Resets the carry-over marks on the new current table so the next table can mark its own
		 * takeovers.
		 */
		public void clearCopiedFlag() {
			for(int i=0; i<TABLESIZE; i++) {
				if(rows[i] == null) {
					continue;
				}
				rows[i].bCopied = false;
			}
		}
		
		/**
		 * Closes only rows that were not taken over by the next table, then empties every slot.
		 */
		public void cleanUp() {
			for(int i=0; i < TABLESIZE; i++) {
				if((rows[i] != null) && (!rows[i].bCopied)) {
					rows[i].Close();
				}
				rows[i] = null;
			}
		}
		
		/**
		 * When a new row repeats a file id already seen earlier in this table, the earlier row
		 * object and its open stream are reused with the new range. Example: rows 0 and 3 both
		 * hold id 7; on reaching 3, row 0 receives row 3's range and slot 3 then points at row 0's
		 * object.
		 */
		private void cloneIfExists() {
			if(rows[currentIdx] == null) {
				return;
			}
			if(rows[currentIdx].isNew == false) {
				return;
			}
			long currentId = rows[currentIdx].id;
			for(int i=0; i < currentIdx; i++){
				if(rows[i] == null) {
					continue;
				}
				if(rows[i].id == currentId) {
					rows[i].setFromTo(rows[currentIdx].from, rows[currentIdx].to);
					rows[currentIdx] = rows[i];
					return;
				}
			}
		}

		/**
		 * Skips empty slots; returning false leaves currentIdx at numRows, so isValid then reports
		 * false.
		 */
		public boolean nextValidRow() {
			currentIdx++;
			while((currentIdx < numRows)&&(rows[currentIdx]==null)) {
				currentIdx++;
			}
			if(currentIdx == numRows) {
				return false;
			}
			cloneIfExists();
			return true;
		}
		
		public ImgStreamTable() {
			for(int i=0; i<TABLESIZE; i++){
				rows[i]=null;
			}
		}
		
		/**
		 * Format is "tableId:row:row...", each row "fileId;prevIdx;studyIdx;name;from;to". Example
		 * "5:7;-1;0;f1;0;-1" gives table 5 whose row 0 is file 7 of study 0, whole file. Rows
		 * without exactly six fields stay null but still count in numRows; a malformed number
		 * throws, which newTable catches.
		 */
		public ImgStreamTable(String table, ImgStreamTable prevTable, StudyStreamTable studies) {
			String entries[] = table.split(":");
			tableId = Integer.parseInt(entries[0]);
			numRows = entries.length - 1;
			for(int i=0; i<TABLESIZE; i++){ rows[i]=null; }
			numValidRows = 0;
			currentIdx = 0;
			
			// Entries beyond 32 are ignored.
			if(numRows > TABLESIZE) { numRows=TABLESIZE; }
			
			
			
			for(int i=0; i < numRows; i++) {
				String[] fields = entries[i+1].split(";");
				if(fields.length == 6) {
					int fileId = Integer.parseInt(fields[0]);
					int prevIdx = Integer.parseInt(fields[1]);
					// if this is a re-transmit for some of the fragments in an already running table then use
					// the ones remaining on the previous table
					if( 	(prevTable != null) && 
							(prevIdx >= 0) && 
							(prevIdx < TABLESIZE) && 
							(prevTable.rows[prevIdx] != null) && 
							(prevTable.rows[prevIdx].id == fileId)) {
						// Takes over the previous table's row with its open stream: bClosed is
						// cleared so getChunk's finally block does not close it, bCopied protects
						// it from the old table's cleanUp, and setFromTo moves it to the
						// retransmit range.
						rows[i] = prevTable.rows[prevIdx];
						rows[i].bClosed = false;
						rows[i].isNew = false;
						prevTable.rows[prevIdx].bCopied = true;
						rows[i].setFromTo(Integer.parseInt(fields[4]), Integer.parseInt(fields[5]));
						numValidRows++;
					} else {
						int studyIdx = Integer.parseInt(fields[2]);
						String studyPath = studies.getPathForStudy(studyIdx);
						if(studyPath == null) {
							rows[i] = null;
						} else {
							String fname = studyPath + "/" + Herpa.stripTag(fields[3]);
							// Rows whose name resolves outside the study directory, such as one
							// starting with "..", are dropped.
							if(!isInsideStudy(studyPath, fname)) {
								rows[i] = null;
							} else {
								rows[i] = new ImgStreamTableRow(fileId, fname, Integer.parseInt(fields[4]), Integer.parseInt(fields[5]));
								numValidRows++;
							}
						}
					}
				}
			}

		}
		
		/**
		 * Compares normalized absolute paths component by component, so "/a/bc" is not inside
		 * "/a/b"; the directory itself and unparsable paths count as outside.
		 */
		private boolean isInsideStudy(String studyPath, String fname) {
			try {
				Path base = Paths.get(studyPath).toAbsolutePath().normalize();
				Path target = Paths.get(fname).toAbsolutePath().normalize();
				return target.startsWith(base) && !target.equals(base);
			} catch (InvalidPathException e) {
				return false;
			}
		}
		
		/**
		 * Requires at least one usable row and a current index before the end.
		 */
		public boolean isValid() {
			if(numValidRows <= 0) {
				return false;
			}
			if(currentIdx >= numRows) {
				return false;
			} else {
				return true;
			}
		}
		
		public ImgStreamTableRow currentRow() {
			return rows[currentIdx];
		}
		
		/**
		 * Returns whether another row remains after the dropped one.
		 */
		public boolean discardCurrentRow() {
			rows[currentIdx].Close();
			rows[currentIdx] = null;
			return nextValidRow();
		}
	}
	
	
	
	
	
	StudyStreamTable studyTable = null;
	// DO NOT CHANGE THIS TO < 1
	static int maxConnectors = 8;
	/**
	 * At most one slot is used; addConnector always writes slot 0.
	 */
	ImageStreamConnector[] connectors = new ImageStreamConnector[maxConnectors];
	int numConnectors = 0;
	ImageStreamConnector controllerConnector = null; 
	/**
	 * Two slots: the current table being streamed and the other slot, used only briefly to hand a
	 * new table to swapTables.
	 */
	ImgStreamTable[] tables = new ImgStreamTable[2];
	int currentTableIdx = 0;
	static final int maxbuffer = 1024*1024;
	/**
	 * Payload staging buffer; B never exceeds its size, so one packet always fits.
	 */
	byte[] buffer = new byte[maxbuffer];
	
	
	Thread runner = null;
	volatile boolean running = false;
	volatile boolean stopped = false;

	/**
	 * Replaces the previous connector in slot 0 and sets the count to 1, returning index 0; -1 is
	 * returned only when the count equals maxConnectors.
	 */
	public int addConnector(ImageStreamConnector conn) {
		synchronized (CONNECTOR_LOCK) {
			if(numConnectors == maxConnectors) {
				return -1;
			} else {
				connectors[0] = conn;
				conn.associate(this);
				numConnectors = 1;
				return numConnectors - 1;
			}
		}
	}
	
	/**
	 * Disassociates the controller, then the data connectors; numConnectors keeps its value.
	 */
	void discardConnectors() {
		synchronized (CONNECTOR_LOCK) {
			controllerConnector.disassociate(this);
			controllerConnector = null;
			
			// numConnectors is at most 1, see addConnector
			for(int i=0; i < numConnectors; i++) {
				connectors[i].disassociate(this);
				connectors[i] = null;
			}
		}
	}
	
	ImgStreamTable currentTable() {
		return tables[currentTableIdx];
	}

	ImgStreamTable otherTable() {
		return tables[ (currentTableIdx + 1) % 2 ];
	}
	
	void setOtherTable(ImgStreamTable newTable) {
		tables[ (currentTableIdx + 1) % 2 ] = newTable;
	}

	/**
	 * Makes the new table current, then closes the rows of the previous one except those it handed
	 * over, and empties the spare slot.
	 */
	void swapTables() {
		synchronized (this.TABLE_LOCK) {
			currentTableIdx = (currentTableIdx + 1) % 2;
	
			if(otherTable() != null) {
				otherTable().cleanUp();
			}
			setOtherTable(null);
			if(currentTable() != null) {
				currentTable().clearCopiedFlag();
			}
		}
	}

	void discardCurrentTable() {
		synchronized (TABLE_LOCK) {
			if(tables[currentTableIdx] != null) {
				tables[currentTableIdx].cleanUp();
			}
			tables[currentTableIdx] = null;
		}
	}
	
	public boolean isValid() {
		return studyTable.isValid();
	}
	
	String streamerId = "EMPTY";
	public String id() {
		return streamerId;
	}

	boolean packedPackets = false;
	public void enablePackedPackets() {
		packedPackets = true;
	}
	
	public ImageStreamer(ImageStreamConnector controller, String id) {
		streamerId = id;
		controllerConnector = controller;		
		
	}
	
	boolean BSENDSAFETY = true;
	/**
	 * "BENCHMARK" starts ping benchmarking with the overflow alarm, "BENCHMARK2" without it; both
	 * start the runner at once. Any other string is a study list and the result tells whether any
	 * study resolved.
	 */
	public boolean initStudyTable(String studyList) {
		if(studyList.equals("BENCHMARK")) {
				BSENDSAFETY = true;
				bBenchmarkMode = true;
				stopped = false;
				startStream();
				return true;
		} else if(studyList.equals("BENCHMARK2")) {
			BSENDSAFETY = false;
			bBenchmarkMode = true;
			stopped = false;
			startStream();
			return true;
		}
		bBenchmarkMode = false;
		studyTable = new StudyStreamTable(studyList);	
		return studyTable.isValid();
	}
	
	/**
	 * Takes TABLE_LOCK before this, the same order as the run loop, so the two cannot deadlock
	 * each other. The current table is passed as the previous one for row takeover; on a parse
	 * error nothing changes and false is returned. startStream starts a new runner when the last
	 * one has exited.
	 */
	public boolean newTable(String NEWtable) {
		synchronized (this.TABLE_LOCK) {
			synchronized (this) {
				long creationTime = System.nanoTime();
				ImgStreamTable newTable = null; 
				try {
					newTable = new ImgStreamTable(NEWtable, currentTable(), studyTable);
				} catch (Exception e) {
					return false;
				}
				newTable.creationTime = creationTime;

				setOtherTable(newTable);
				swapTables();
				startStream();
				return true;
			}
		}
	}
	
	public boolean isStopped() {
		return stopped;
	}

	public void setStop() {
		stopped = true;
	}
	
	public void Discard() {
		discardConnectors();
		discardCurrentTable();
		stopped = true;
	}

	public boolean isRunning() {
		return running;
	}

	/**
	 * Read once when the streamer is constructed.
	 */
	boolean ISDEBUGGING = Syslog.debugLogEnabled(); 
	
	
	/**
	 * Collects one "R" header per chunk in the current packet; it is sent as a single string just
	 * before the payload bytes.
	 */
	String concatenatedHeader = "";
	
	int nextChunk(int bufferSize, byte[] buffer, int offs, ImgStreamTable table, ImageStreamConnector conn) {
		if((table == null) || (!table.isValid()) || (conn == null)) {
			return -1;
		}
		
		ImgStreamTableRow row = table.currentRow();
		int nBytes = row.getChunk(bufferSize, buffer, offs);
		if(nBytes == -10) {
			String tableid = Long.toString(table.tableId);
			String id = Long.toString(row.id);
			conn.send("W"+tableid+";"+id+";1");
			nBytes = row.getChunk(bufferSize, buffer, offs);
		}
		
		if(nBytes > 0) {
			int length = nBytes;
			String tableid = Long.toString(table.tableId);
			String id = Long.toString(row.id);
			String flength = Long.toString(row.flength);
			String pos = Long.toString(row.from-length);
			String len = Integer.toString(length);
			if(row.firstchunk) {
				logger.log("["+conn.getIP()+"] START "+row.fileName);
			}
			long time = System.nanoTime();
			
			concatenatedHeader += "R"+tableid+";"+id+";"+flength+";"+pos+";"+len+";"+time+";"+bwAcc;
			
			if(ISDEBUGGING && bVerboseStreamDebug) {
				Helper.DEBUG("IMAGESTREAM pushing ["+conn.getIP()+"] "+flength+";"+pos+";"+len+";"+row.fileName);  
			}
		}
		if(nBytes < 0) {
			conn.send("EI"+table.tableId+";"+row.id+";" + nBytes+";" + row.fileName);
			Helper.ERRORLOG("IMGSTREAM error streaming file "+nBytes+" for file "+row.id);
			table.discardCurrentRow();
			return nBytes;
		}
		
		if(row.isDone()) {
			table.nextValidRow();
		}
		return nBytes;
	}

	/**
	 * Synchronized so concurrent callers start at most one new thread; a runner that has cleared
	 * running is replaced.
	 */
	public synchronized void startStream() {
		if((runner == null) || (!running)) {
			runner = new Thread(this, "imgstream");
			running = true;
			stopped = false;
			runner.start();
		}
	}

	int currentConnectorIdx = 0;
	ImageStreamConnector currentConnector() {
		return connectors[currentConnectorIdx];
	}

	/**
	 * Needs at least one connector, since the modulo divides by numConnectors.
	 */
	public void nextConnector() {
		currentConnectorIdx = (currentConnectorIdx + 1) % numConnectors;
	}


	private static final String CFG_FILE = IMEnvBase.getEnv("CONF") + "/stream.cfg";
	private static final String BW_INCREMENT_NAME = "bwIncrement";
	private static final String BW_AGRESSIVE_INCREMENT_NAME = "bwAgIncrement";
	private static final String BW_THRESHOLDINCREMENT_NAME = "bwThresholdIncrement";
	private static final String BW_THRESHOLDDECREMENT_NAME = "bwThresholdDecrement";
	private static final String BW_AVGWEIGHT_NAME = "bwAvgWeight";
	private static final String STREAM_THREADED_JIT = "threadedJIT";
	private static final String STREAM_JIT_WAIT = "waitForJITImage";
	private static final String VERBOSE_STREAM_DEBUG = "verboseDebug";
	
	private float bwIncrement = 1.002f;				// bandwidth growth factor per conservative increment
	private float bwThresholdIncrement = 0.9f;		// increase bandwidth when at least this fraction of estimated bw was used
	private float bwThresholdDecrement = 0.8f;		// decrease bandwidth when less than this fraction of estimated bw was used
	private float bwAvgWeight = 0.98f;				// weight of previous value when updating avg
	private float bwAgIncrement = 0.01f;			// aggressive BW increment towards the measured maximum
	/**
	 * Midpoint of the two thresholds (0.85 with the defaults); recomputed whenever a threshold
	 * changes.
	 */
	private float bwDeadZoneCenter = (bwThresholdIncrement + bwThresholdDecrement) / 2.0f;
	boolean bThreadedJIT = false;
	int nWaitForJITImage_ms = 10000;
	boolean bVerboseStreamDebug = false;


	/**
	 * Keys missing from the file keep their current values; a malformed number throws to the
	 * caller. For the two flags any value other than "true" turns them off.
	 */
	void InitParameters()
	{
		if(new File(CFG_FILE).exists()) {
			IMProperties streamCfg = new IMProperties();
			streamCfg.recRead(CFG_FILE);
			
			String bwIncStr = streamCfg.getProperty(BW_INCREMENT_NAME);
			bwIncrement = bwIncStr != null ? Float.parseFloat(bwIncStr) : bwIncrement;
			String bwAgIncStr = streamCfg.getProperty(BW_AGRESSIVE_INCREMENT_NAME);
			bwAgIncrement = bwAgIncStr != null ? Float.parseFloat(bwAgIncStr) : bwAgIncrement;
			String bwThrIncStr = streamCfg.getProperty(BW_THRESHOLDINCREMENT_NAME);
			bwThresholdIncrement = bwThrIncStr != null ? Float.parseFloat(bwThrIncStr) : bwThresholdIncrement;
			String bwThrDecStr = streamCfg.getProperty(BW_THRESHOLDDECREMENT_NAME);
			bwThresholdDecrement = bwThrDecStr != null ? Float.parseFloat(bwThrDecStr) : bwThresholdDecrement;
			String bwAvgWStr = streamCfg.getProperty(BW_AVGWEIGHT_NAME);
			bwAvgWeight = bwAvgWStr != null ? Float.parseFloat(bwAvgWStr) : bwAvgWeight;
			bwDeadZoneCenter = (bwThresholdIncrement + bwThresholdDecrement) / 2.0f;
			
			String strThreadedJIT = streamCfg.getProperty(STREAM_THREADED_JIT);
			if(null != strThreadedJIT) {
				bThreadedJIT =  "true".equals(strThreadedJIT);
			}
			String strWaitForJIT = streamCfg.getProperty(STREAM_JIT_WAIT);
			nWaitForJITImage_ms = strWaitForJIT != null ? Integer.parseInt(strWaitForJIT) : nWaitForJITImage_ms;
			String strVerboseDebug = streamCfg.getProperty(VERBOSE_STREAM_DEBUG);
			if(null != strVerboseDebug) {
				bVerboseStreamDebug =  "true".equals(strVerboseDebug);
			}
			
		}
	}
	
	/**
	 * Each entry is "name=value"; the substring skips the name and one separator character, e.g.
	 * "bwIncrement=1.005". Unknown or malformed entries are ignored silently, and the reply lists
	 * the current values.
	 */
	public String SetParameters(String parmstr)
	{
		String[] params = parmstr.split(";");
		for(int i = 0; (i < params.length); i++) {
			try {
				if(params[i].startsWith(BW_INCREMENT_NAME)) {
					bwIncrement = Float.valueOf(params[i].substring(BW_INCREMENT_NAME.length()+1));
				} else if(params[i].startsWith(BW_AGRESSIVE_INCREMENT_NAME)) {
					bwAgIncrement = Float.valueOf(params[i].substring(BW_AGRESSIVE_INCREMENT_NAME.length()+1));
				} else if(params[i].startsWith(BW_THRESHOLDINCREMENT_NAME)) {
					bwThresholdIncrement = Float.valueOf(params[i].substring(BW_THRESHOLDINCREMENT_NAME.length()+1));
				} else if(params[i].startsWith(BW_THRESHOLDDECREMENT_NAME)) {
					bwThresholdDecrement = Float.valueOf(params[i].substring(BW_THRESHOLDDECREMENT_NAME.length()+1));
				} else if(params[i].startsWith(BW_AVGWEIGHT_NAME)) {
					bwAvgWeight = Float.valueOf(params[i].substring(BW_AVGWEIGHT_NAME.length()+1));
				}
				bwDeadZoneCenter = (bwThresholdIncrement + bwThresholdDecrement) / 2.0f;
			} catch (Throwable th) { }		
		}
		return BW_INCREMENT_NAME+"="+Float.toString(bwIncrement)+
				";"+BW_AGRESSIVE_INCREMENT_NAME+"="+Float.toString(bwAgIncrement)+
				";"+BW_THRESHOLDINCREMENT_NAME+"="+Float.toString(bwThresholdIncrement)+
				";"+BW_THRESHOLDDECREMENT_NAME+"="+Float.toString(bwThresholdDecrement)+
				";"+BW_AVGWEIGHT_NAME+"="+Float.toString(bwAvgWeight);
	}
	
	
	/**
	 * metricPing_us is the base round trip without payload, metricBW_KBpms the target bandwidth,
	 * bwAcc an exponential average of measured bandwidth; ping0Time and ping1Time average the
	 * probe round trips in microseconds, and needPongs counts probes still expected.
	 */
	float metricPing_us = 0;
	float metricBW_KBpms = 0; /* Kilobyte per millisecond */
	float bwAcc = 0;
	float ping0Time = 0, ping1Time = 0;
	final int metric_pongs = 16;
	int needPongs = 0;
	boolean metrics = true;
	boolean bBenchmarkMode = false;
	
	/**
	 * Shared random payload used to fill ping packets.
	 */
	public static byte[] rndBuff = new byte[1024*1024];
	static {
		Random rnd = new Random();
		rnd.nextBytes(rndBuff);
	}

	
	/**
	 * Sends the first of 16 probes; each pong triggers the next from PingReturned.
	 */
	public void startMetric() {
		ping0Time = ping1Time = 0;
		metrics = true;
		needPongs = metric_pongs;
		InitParameters();
		Ping(needPongs, 1024);
	}
	
	/**
	 * Skips probing and starts at 80% of the given bandwidth: 10 KB/ms gives a target of 8 and
	 * bwAcc 6.8 with the default dead zone center.
	 */
	public void initMetric(float BWinit) {
		InitParameters();
		metricBW_KBpms = BWinit * 0.8f;
		bwAcc = metricBW_KBpms * bwDeadZoneCenter;
		SetBW_KBpms(metricBW_KBpms);
	}

	/**
	 * B is the packet size in bytes and D the send loop period in milliseconds.
	 */
	public volatile int B = 4096; /* byte */
	public volatile int D = 20; /* 1/1000[s] */
	
	public synchronized void SetD(int d) {
		D = d;
	}
	public synchronized int GetD_ms() {
		return D;
	}
	
	/**
	 * Bytes per loop period are D times KB/ms times 1000, clamped to 128 bytes..1 MiB and rounded
	 * up to a multiple of 128. Example: D 20 and 0.5 KB/ms give 10000, floor(9999/128) = 78, so B
	 * = 79*128 = 10112.
	 */
	public synchronized void SetBW_KBpms(float BW_KBpms) {
		double b = GetD_ms() * BW_KBpms * 1e3;
		if(b < 128) {
			b = 128;
		}
		if(b > maxbuffer) {
			b = maxbuffer;
		}
		B = (((int)Math.floor((b-1)/128))+1)*128;
	}
	
	public synchronized int GetPacketSizeB() {
		return B;
	}
	
	public void Ping(long pingCnt, int byteCnt) {
		Ping(controllerConnector, pingCnt, byteCnt);
	}

	/**
	 * Payload goes first, then the text tag "A<count>;<bytes>;<nanoTime>", which is the form
	 * PingReturned parses.
	 */
	public void Ping(ImageStreamConnector conn, long pingCnt, int byteCnt) {
		long time = System.nanoTime(); /* [ns] */
		if(byteCnt > 0) {
			conn.send(rndBuff, 0, byteCnt);
		}
		String c = "A"+pingCnt+";"+byteCnt+";"+Long.toString(time);
		conn.send(c);
	}

	
	 /**
	  * Maximum over a rolling window split into time slots; slot width is the window divided by
	  * the slot count.
	  */
	 class RollingMaxMeter {
		int bufRoll;
		long bufTimeSlot;
		int curBuf = 0;
		long lastBufTime = 0;
		float[] slots;
		float currentMax;
		
		public float getMax() {
			return currentMax;
		}
		
		public RollingMaxMeter(long timeInNanoSec, int numSlots) {
			bufRoll = numSlots;
			slots = new float[bufRoll];
			bufTimeSlot = timeInNanoSec / bufRoll;
			curBuf = 0;
			lastBufTime = 0;
			for(int i = 0; i < bufRoll; i++) {
				slots[i] = 0;
			}
			currentMax = 0;
		}
		
		/**
		 * Gaps longer than two slots clear the skipped slots, and a gap covering the whole window
		 * resets the maximum; one more advance follows when more than a slot has passed. Example
		 * with 0.5 s slots and a value 1.6 s after the last slot start: the loop advances at 1.6
		 * and 1.1, stops at 0.6, then advances once more, clearing three slots before recomputing
		 * the maximum.
		 */
		public void addVal(long nowInNanoSec, float value) {
			long d = nowInNanoSec - lastBufTime;
			int c = 0;
			while(d > 2*bufTimeSlot) {
				curBuf = (curBuf+1)%bufRoll;
				slots[curBuf] = 0;
				d -= bufTimeSlot;
				c++;
				if(c == bufRoll) {
					currentMax = 0;
					break;
				}
			}
			if(nowInNanoSec - lastBufTime > bufTimeSlot) {
				lastBufTime = nowInNanoSec;
				curBuf = (curBuf+1)%bufRoll;
				slots[curBuf] = 0;
				c++;
			}
						
			if(c > 0) {
				calcMax();
			}

			if(value > slots[curBuf]) {
				slots[curBuf] = value;
			}
			if(value > currentMax) {
				currentMax = value;
			}
		}
		
		void calcMax() {
			float acc = 0;
			for(int i = 0; i < bufRoll; i++) {
				if(slots[i] > acc) {
					acc = slots[i];
				}
			}
			currentMax = acc;
		}
		
		void initTo(float maxValue) {
			currentMax = maxValue;
			for(int i = 0; i < bufRoll; i++) {
				slots[i] = maxValue;
			}
		}
	}

	/**
	 * Rolling per-slot sums and sample counts for averaging values by age.
	 */
	class RollingAvgStore {
		int bufRoll;
		long bufTimeSlot;
		int curBuf = 0;
		long lastBufTime = 0;
		float[] slots;
		int[] samples;
		float lastValue = 0;

		/**
		 * Picks the slot that many slot widths back, capped at the oldest: with 0.5 s slots a 1.2
		 * s delay looks two slots back. A slot with no samples yields NaN.
		 */
		public float getAvg(long delayInNanoSec) {
			int ticks = (int)(delayInNanoSec/bufTimeSlot);
			if(ticks > bufRoll-1) {
				ticks = bufRoll - 1;
			}
			int bucket = (curBuf+bufRoll - ticks) % bufRoll;
			return slots[bucket]/samples[bucket];
		}

		public RollingAvgStore(long timeInNanoSec, int numSlots) {
			bufRoll = numSlots;
			slots = new float[bufRoll];
			samples = new int[bufRoll];
			bufTimeSlot = timeInNanoSec / bufRoll;
			curBuf = 0;
			lastBufTime = 0;
			for(int i = 0; i < bufRoll; i++) {
				slots[i] = 0;
				samples[i] = 0;
			}
		}
		
		/**
		 * Unlike the max meter, skipped slots are filled with the last value as one sample each
		 * instead of being cleared.
		 */
		public void addVal(long nowInNanoSec, float value) {
			long d = nowInNanoSec - lastBufTime;
			int c = 0;
			while(d > 2*bufTimeSlot) {
				curBuf = (curBuf+1)%bufRoll;
				// repeat last value instead of setting to 0
				slots[curBuf] = lastValue;
				samples[curBuf] = 1;
				d -= bufTimeSlot;
				c++;
				if(c == bufRoll) break;
			}
			if(nowInNanoSec - lastBufTime > bufTimeSlot) {
				lastBufTime = nowInNanoSec;
				curBuf = (curBuf+1)%bufRoll;
				slots[curBuf] = 0;
				samples[curBuf] = 0;
			}
			
			slots[curBuf] += value;
			samples[curBuf]++;
			 
			lastValue = value;
		}
		
		void initTo(float value) {
			lastValue = value;
			for(int i = 0; i < bufRoll; i++) {
				slots[i] = value;
				samples[i] = 1;
			}
		} 
	}

	/**
	 * Peak measured bandwidth of the last 5 seconds in 10 slots, the target of the aggressive
	 * increase.
	 */
	RollingMaxMeter maxBW_KBpms = new RollingMaxMeter(5000000000L, 10);

	/**
	 * Written here and read by the benchmark loop on the runner thread.
	 */
	volatile long lastReportMsg = 0;
	volatile long lastPong = 0;
	volatile long lastDelta = 0;
	String logme;
	
	/**
	 * The tag is "label;bytes;sendNanoTime". Label -1 only refreshes lastPong. The first eight
	 * pongs feed ping0Time, the next eight ping1Time, by which time probes have switched to 64 KB;
	 * the following pong sets the initial metrics and later ones adjust the target.
	 */
	public void PingReturned(String tag) {
		long now = System.nanoTime(); /* s[ns] */
		lastPong = now;
		String[] tags = tag.split(";");
		final long label = Long.valueOf(tags[0]);
		if(label == -1) {
			return;
		}
		int sizeB = Integer.valueOf(tags[1]); /* [Byte] */
		long deltaUS = (now-Long.valueOf(tags[2]))/1000; /* [us] */
		lastDelta = deltaUS;
		if(needPongs > (metric_pongs/2)) { 
			// first half of the metric pongs: small packets
			ping0Time += deltaUS / (metric_pongs/2); needPongs--;
			if(needPongs >= metric_pongs/2) Ping(needPongs, 1024); 
			return; 
		} else if(needPongs > 0) {
			ping1Time += deltaUS / (metric_pongs/2); needPongs--;
			if(needPongs >= 0) Ping(needPongs, 64*1024); 
			return; 
		} else if(metrics) {
			metrics = false;
			// Unless the large probes take at least 1000 µs longer, bandwidth falls back to 64
			// KB/ms. Example: 2000 µs and 9000 µs give 63/7 = 9 KB/ms and a base ping of 2000 -
			// 1000/9, about 1889 µs, so D becomes max(5, 0) = 5 ms.
			if((ping0Time + 1000.0) > ping1Time) {
				metricBW_KBpms = 64;
			} else {
				// calculate bandwidth for 63 KB of extra payload
				metricBW_KBpms = (63.0f / ((ping1Time - ping0Time) / 1000.0f));
				
			}
			metricPing_us = ping0Time - 1f/metricBW_KBpms*1000f;
			
			// initialize accumulated bandwidth at the dead zone center
			bwAcc = metricBW_KBpms*bwDeadZoneCenter;
			
			// derive send loop period from ping time; minimum 5 ms
			int sendLoopSpeed_ms = Math.max(5, (int)metricPing_us / 5000);
			SetD(sendLoopSpeed_ms);
			SetBW_KBpms(metricBW_KBpms);
			controllerConnector.send("M"+ping0Time+";"+ping1Time+";"+metricPing_us+";"+sendLoopSpeed_ms+";"+metricBW_KBpms);
			return;
		}

		// Payload time is the round trip minus the base ping; bytes per microsecond equal KB per
		// millisecond, so 10112 bytes in 2000 µs measure about 5.06 KB/ms.
		float deltaPayloadUS = deltaUS-metricPing_us;
		float bwNow;
		if(deltaPayloadUS < 10) {
			// possibly full BW utilization -> use conservative estimate
			bwNow = (1.5f*sizeB)/metricPing_us;
		} else {
			bwNow = sizeB/deltaPayloadUS; /* [KB/1000s]=mB/s=Kb/ms *8*/
		}

		// Exponential average: with weight 0.98 each sample moves bwAcc by 2% of the difference.
		bwAcc = bwAcc*bwAvgWeight/*alpha*/ + bwNow*(1-bwAvgWeight)/*1-alpha*/;
		maxBW_KBpms.addVal(now, bwNow/*full utilization*/);
                logme = id()+";"+deltaUS+";"+sizeB+";"+bwNow+";"+bwAcc+";"+metricBW_KBpms+";"+maxBW_KBpms.getMax()+";";
		// A payload faster than one loop period always increases; otherwise bwAcc below the
		// decrement threshold lowers the target, above the increment threshold raises it, and in
		// between nothing changes.
		if(deltaPayloadUS < GetD_ms()*1000) {
			logme = logme+"B";
			IncreaseBW();
                        logme = logme+bwAcc+";"+metricBW_KBpms+"\n";
			if(bBenchmarkMode) {
				Helper.INFOLOG("IMAGESTREMER PONG;"+logme);
			}
			return;
		} else if(bwAcc < metricBW_KBpms*bwThresholdDecrement) {
			// D
			logme = logme+"D;";
			ConsolidateBandwidth();
                        logme = logme+bwAcc+";"+metricBW_KBpms+"\n";
		} else if((bwAcc >= metricBW_KBpms*bwThresholdIncrement)) {
			// increase BW conservatively/aggressively
			logme = logme+"I";
			IncreaseBW();
                        logme = logme+bwAcc+";"+metricBW_KBpms+"\n";
		}
		if(bBenchmarkMode) {
			Helper.INFOLOG("IMAGESTREMER PONG;"+logme);
		}
	}
	
	/**
	 * Scales both the average and the target, keeping their ratio.
	 */
	public void ScaleBandwidth(float scale)
	{
		bwAcc = bwAcc * scale;
		metricBW_KBpms = metricBW_KBpms * scale;
		SetBW_KBpms(metricBW_KBpms);
	}
	
	/**
	 * Called from PingReturned only when bwAcc is below the decrement threshold, so the target
	 * drops: bwAcc 4 with center 0.85 gives 4.71.
	 */
	public void ConsolidateBandwidth()
	{
		// adapt current bandwidth to dead zone center
		metricBW_KBpms = (bwAcc/bwDeadZoneCenter);
		SetBW_KBpms(metricBW_KBpms);
	}
	
	/**
	 * The conservative step is 0.2% of the target and the aggressive step 1% of the gap to the
	 * recent peak; the larger wins, so a peak below the target leaves the conservative step.
	 * Example target 8, peak 12: 0.016 against 0.04, giving 8.04. bwAcc is then reset to the dead
	 * zone center.
	 */
	public void IncreaseBW() 
	{
		float conservativeDelta = (metricBW_KBpms * (bwIncrement - 1));
		float agressiveDelta = ( maxBW_KBpms.getMax() - metricBW_KBpms ) * bwAgIncrement;
		if(conservativeDelta > agressiveDelta) {
			logme = logme+"C;";
		} else {
			logme = logme+"A;";
		}
		metricBW_KBpms += Math.max(conservativeDelta, agressiveDelta);
		bwAcc = metricBW_KBpms*bwDeadZoneCenter;
		SetBW_KBpms(metricBW_KBpms);
	}


	public String GetStatistics() {
		return "bwAcc="+Float.toString(bwAcc)+";bwMax="+Float.toString(maxBW_KBpms.getMax());
	}
	
	/**
	 * TABLE_LOCK guards the table slots and swaps; CONNECTOR_LOCK guards the connector array.
	 */
	Object TABLE_LOCK = new Object();
	Object CONNECTOR_LOCK = new Object();
	
	/**
	 * Each pass checks for termination, starts a packet of B bytes when the previous one is used
	 * up, reads a chunk into the buffer at the running offset and, once the packet is complete,
	 * sends the header string and payload and rotates the connector. Without packed packets every
	 * chunk is its own packet.
	 */
	public void run() {
		try {
			if(bBenchmarkMode) {
				runBenchmarkMode();
				return;
			}
			int currentPackageSize = 0;
			int packageOffset = 0;
			long payloadAssemblyStart = 0;
			long payloadAssemblyTime_ms = 0;

			ImageStreamConnector connector = null;

			concatenatedHeader = "";

			while(true) {
				synchronized(TABLE_LOCK) {
					synchronized(this) {
						// Ends on no table, an exhausted table or a stop request: pending data is
						// flushed, "D<tableId>" is sent and the table discarded.
						if((currentTable() == null) || (!currentTable().isValid()) || isStopped()) {
							running = false;
							synchronized(CONNECTOR_LOCK) {
								if(currentConnector() != null && currentTable() != null) {
									// flush the concatenated header
									if(connector != null && !concatenatedHeader.isEmpty()) {
										connector.send(concatenatedHeader);
										concatenatedHeader = "";
										connector.send(buffer, 0, packageOffset);
										packageOffset = 0;
									}
									currentConnector().send("D"+currentTable().tableId);
								}
							}
							discardCurrentTable();
							return;
						}
					}
				}

				int d = GetD_ms();
				if(currentPackageSize <= 0) {
					currentPackageSize = GetPacketSizeB();
					packageOffset = 0;
					concatenatedHeader = "";
					connector = null;

					synchronized (CONNECTOR_LOCK) {
						connector = currentConnector();
					}

					payloadAssemblyStart = System.nanoTime();
				}

				ImgStreamTable table = null;
				synchronized (TABLE_LOCK) {
					table = currentTable();
				}
				int chunkSizeRead = nextChunk(currentPackageSize, buffer, packageOffset, table, connector);
				// A read of zero or less ends the packet so a finished or failed row does not keep
				// the loop busy without sleeping.
				if(chunkSizeRead <= 0) {
					currentPackageSize = 0;
				} else {
					// make sure the read buffer isn't out-of-bounds!
					currentPackageSize -= chunkSizeRead;
					packageOffset += chunkSizeRead;
				}

				if(!packedPackets) {
					// send every file chunk in individual packets:
					currentPackageSize = 0;
				}
				
				if((currentPackageSize <= 0) && (connector != null)) {
					// flush the concatenated header
					if(!concatenatedHeader.isEmpty()) {
						payloadAssemblyTime_ms = (System.nanoTime() - payloadAssemblyStart) / 1000000;
						connector.send(concatenatedHeader);
						concatenatedHeader = "";
						connector.send(buffer, 0, packageOffset);
						packageOffset = 0;
						nextConnector();
					}
				}

				try {
					if(currentPackageSize <= 0) {
						// Sleeps the loop period minus the time spent assembling the last flushed
						// packet, never under 5 ms: D 20 with 3 ms assembly sleeps 17 ms, with 18
						// ms it sleeps 5 ms.
						long delay = Math.max(d - payloadAssemblyTime_ms, 5);
						Thread.sleep(delay);
					}
				} catch (InterruptedException e) {}
			}
		} finally {
			running = false;
		}
	}

	/**
	 * Sends B-byte pings every D ms while rotating connectors, keeping avgLoopTime in
	 * microseconds. When safety is on and the last pong is older than twice the average loop, it
	 * switches to 1-byte pings with label -1 plus an overflow notice until pongs catch up. A
	 * status report goes to the controller about every 0.9 s.
	 */
	void runBenchmarkMode() {
		int packcount = 0;
		boolean bCriticalOverflow = false;
		currentConnector().send("START BENCHMARK");
		long lastLoopTime = -1;
		float avgLoopTime = GetD_ms()*1000;
		
		while(!isStopped())
		{
			int d = GetD_ms();
			int b = GetPacketSizeB();
			long now = System.nanoTime(); /* in ns */
			long lp = lastPong;
			if(lastLoopTime > 0) {
				avgLoopTime = 0.98f*avgLoopTime+0.02f*((now-lastLoopTime)/1000);
			}
			lastLoopTime = now;
			if(bCriticalOverflow) {
				// clear alarm once the pong arrives within two times the average loop time
				if((now - lastPong)/1000 < (avgLoopTime * 2)) {
					bCriticalOverflow = false;
				}
			} else {
				// set off alarm if ping does not arrive in two times the average loop time
				if(BSENDSAFETY && ((now - lastPong)/1000) > (avgLoopTime * 2)) {
					bCriticalOverflow = true;
				}
			}
			
			if(!bCriticalOverflow) {
				Ping(currentConnector(), packcount/*pingCnt*/,b);
				nextConnector();
			} 
			else {
				Ping(-1/*label*/, 1);
				controllerConnector.send("--- OVERFLOW DETECTED ---");
			}
			// The ping counter wraps after 1e8.
			if(++packcount > 1e8) {
				packcount = 0;
			}
			if(d > 0) {
				try {
					Thread.sleep(d);
				} catch (Throwable e) {}				
			}

			if(bBenchmarkMode && (now-lastReportMsg) >= 0.9e9)
			{
				controllerConnector.send("SAFETY LAST PONG: "+(now-lp)/1000+"  LT: "+avgLoopTime+
						"\nLAST ping [ms]: "+(lastDelta/1000)+"  packet size [B]: "+GetPacketSizeB()+"  BW [Kb/s]: "+ 
						(metricBW_KBpms*125)+"\nAVG BW [Kb/s]: "+ (bwAcc*125) + "  MAX BW [KB/s]: " +(maxBW_KBpms.getMax()*125));
				lastReportMsg = now;
			}
		}
		running = false;
		currentConnector().send("END BENCHMARK");
	}
	
		
	public void sendHerpa(String herpa, int seconds) {
		
	}
	
	/**
	 * Cuts written bytes into packets of a fixed size and sends each full packet through the
	 * connector; flush and close send any partial packet.
	 */
	class WSOutputStream extends OutputStream {
		byte[] m_buffer;
		ImageStreamConnector m_connector = null;
		int m_nPacketSize = 0;
		
		
		public WSOutputStream(ImageStreamConnector connector, int packetSize) {
			m_connector = connector;
			m_nPacketSize = packetSize;
			m_buffer = new byte[m_nPacketSize];
		}

		@Override
		public void close() {
			// send everything left.
			flush();
		}

		@Override
		public void flush() {
			if(pos > 0) {
				m_connector.send(m_buffer, 0, (int)pos);
			}
			pos = 0;
		}

		@Override
		public void write(byte[] b) {
			write(b, 0, b.length);
		}

		/**
		 * Example with packet size 4, pos 3 and 6 new bytes: 1 byte completes a packet, 4 bytes
		 * fill and send another, and 1 byte stays buffered. A write that exactly fills the buffer
		 * is sent only by the next write or flush.
		 */
		@Override
		public void write(byte[] b, int off, int len) {
			while(pos + len > m_nPacketSize) {
				int l = m_nPacketSize - pos;
				System.arraycopy(b, off, m_buffer, (int)pos, l);
				pos += l;
				flush();
				len -= l;
				off += l;
			}
			if(len > 0) {
				System.arraycopy(b, off, m_buffer, (int)pos, len);
				pos += len;
			}
		}

		int pos = 0;
		@Override
		public void write(int b) {
			if(pos == m_nPacketSize) {
				flush();
			}
			m_buffer[(int)pos] = (byte)b;
			pos++;
		}
		
	}
}
