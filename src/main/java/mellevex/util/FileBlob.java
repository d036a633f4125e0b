/*
 * Stores many files inside one blob file: a 128-byte header, an index of named entries with sizes
 * and payload offsets, the payload, and then any chunks appended later that each carry their own
 * name and size. parseBlob rebuilds the in-memory map from the index and then from the appended
 * chunks, in that order, while keeping the file open in blobRAF for reads. compactBlob rewrites a
 * blob whose parse found duplicates, deletes or appended chunks into one indexed file. The static
 * helpers create, append to, mark deletions in, or build a blob from a directory, and main exposes
 * them as single-letter commands.
 */
package mellevex.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

public class FileBlob {

  /**
   * Prefix of a chunk name that marks a delete request for the name following it; removeFiles
   * writes such chunks and parseBlobChunk consumes them.
   */
  private static String DELPREFIX = "ERDELETE";

  /**
   * When set, writeBlob reads each entry's bytes from this directory instead of from the open
   * blob, and findBlobEntry no longer parses the blob lazily.
   */
  String sourceDirectory = null;


  private String blobFileName = null;
  /**
   * Set whenever parsing finds a replaced entry, a skipped older version, a delete marker or
   * appended chunks; compactBlob rewrites the file only when it is true.
   */
  private boolean needBlobUpdate = false;
  /**
   * One stored file: its name split at the first '#' into prefix tag and plain name, plus the byte
   * range it occupies within the payload.
   */
  public class BlobEntry {
    public String fileName = "";      //without prefix
    public String prefixTag = "";     //without '#'
    public long offset = 0;           //offset relative to start of payload
    public int size = 0;              //data size in  payload
    public int nameLength = 0;        //name length in header entry
    public boolean hasPrefix = false; //true if the name carried a prefix tag
    /**
     * Example: "v2#a.txt" gives prefixTag "v2" and fileName "a.txt", while "a.txt" keeps an empty
     * tag and hasPrefix false. A name written as "#a.txt" yields an empty tag with hasPrefix true.
     */
    public BlobEntry(String fileName,int nameLength,long offset,int size) {
      this.nameLength = nameLength;
      int idxH = fileName.indexOf('#');
      if (idxH > -1) {
        prefixTag = fileName.substring(0,idxH);
        this.fileName = fileName.substring(idxH+1);
        this.hasPrefix = true;
      } else {
        this.fileName = fileName;
      }
      this.offset = offset;
      this.size = size;
    }
    /**
     * Rebuilds the on-disk name so writeBlob can locate the file in sourceDirectory; plain names
     * come back without a '#'.
     */
    public String sourceName() {
      if (hasPrefix) {
        return this.prefixTag+"#"+this.fileName;
      } else {
        return this.fileName;
      }
    }
  }

  /**
   * Orders entries by ascending payload offset, so a rewrite copies payload in the order it
   * already lies on disk.
   */
  class SortByOffset  implements Comparator<BlobEntry> {
    public int compare(BlobEntry a, BlobEntry b) {
      if (a.offset < b.offset) {
        return -1;
      } else if (a.offset > b.offset) {
        return 1;
      } else {
        return 0;
      }
    }
  }
  static class BlobHeader {
    /**
     * Four-byte magic, four-byte version, reserved space and a four-byte entry count: (1+1+30)*4 =
     * 128 bytes.
     */
    public static final int blobHeaderLength = (1+1+30)*4;
    public static final int blobMagiX = 0x4c425245; // "ERBL" as little-endian
    public static final int blobHeaderVersion = 1;
    /**
     * All-zero filler between version and count, 128 - 12 = 116 bytes, so 4+4+116+4 fills the
     * header exactly.
     */
    public static byte reserved[] = new byte[blobHeaderLength-12];
  }

  /**
   * Keyed by the name without prefix tag, so two tagged versions of one name share a slot and
   * putBlobEntry chooses which one stays.
   */
  HashMap<String,BlobEntry> blobMap = new HashMap<String,BlobEntry>();
  RandomAccessFile blobRAF = null;

  public FileBlob(String blobFileName) {
    this.blobFileName=blobFileName;
  }

  /**
   * Safe to call repeatedly; close errors are ignored and the handle is cleared so findBlobEntry
   * may parse again.
   */
  public void closeFile() {
    if (blobRAF != null) {
      try {
        blobRAF.close();
      } catch (java.io.IOException ignoreClose) {  }
    }
    blobRAF = null;
  }
  byte[] shortBuffer =new byte[2];
  byte[] intBuffer =new byte[4];
  byte[] longBuffer = new byte[8];
  /**
   * Shared scratch space for the header and for each index or chunk record; its 256 bytes bound
   * the name lengths accepted below.
   */
  byte[] entryBuffer = new byte[256];  
  /**
   * Largest offset+size among index entries; parseBlob then adds payloadOffset, so it marks where
   * appended chunks begin.
   */
  long predictedEnd = 0;
  /**
   * Starts at the header length and is replaced by parseBlob with the file position right after
   * the index.
   */
  long payloadOffset = BlobHeader.blobHeaderLength;
  /**
   * Reads one index record: short name length, name bytes, int32 size, int64 offset, all
   * little-endian, starting at the current file position.
   */
  private void readHeaderEntry() throws java.io.IOException {
    //short nameLength
    blobRAF.read(entryBuffer,0,2);
    int nameLength = littleEndianToShort(entryBuffer,0);
    // The length is sign-extended, so a stored value above 32767 is negative and rejected; the
    // bound keeps name plus 12 bytes of size and offset inside the buffer, capping names at 242
    // bytes.
    if ((nameLength < 0) || (nameLength+12 > entryBuffer.length-2)) throw new java.io.IOException("Invalid blob entry name length");
    //byte[nameLength] Name
    //int32 fileSize
    //int64 offset
    blobRAF.read(entryBuffer,2,nameLength+12);
    // Decodes the name from the same buffer, using the length prefix at position 0.
    String name = FileBlob.littleEndianToStringUTF8(entryBuffer,0);
    int size = littleEndianToInt(entryBuffer,2+nameLength);
    long offset = littleEndianToLong(entryBuffer,2+nameLength+4);
    if ((size < 0) || (offset < 0)) throw new java.io.IOException("Invalid blob entry size or offset");
    long end = offset+size;
    if (end > predictedEnd) {
      predictedEnd=end;
    }
    BlobEntry newEntry = new BlobEntry(name, nameLength, offset, size);
    // Lookup here does not reparse, because parseBlob opened blobRAF before reading the index.
    if (putBlobEntry(newEntry))  needBlobUpdate = true;
  }
  /**
   * Reads one appended chunk header: short name length, name bytes and int32 size, with the data
   * following directly after. It returns the size so the caller can skip the data, or -1 at end of
   * file.
   */
  private int parseBlobChunk() throws java.io.IOException {
    //short nameLength
    if (-1 == blobRAF.read(entryBuffer,0,2)) return -1; //end of file
    int nameLength = littleEndianToShort(entryBuffer,0);
    // Chunks carry no offset field, so up to 250 name bytes fit beside the 4-byte size.
    if ((nameLength < 0) || (nameLength+4 > entryBuffer.length-2)) throw new java.io.IOException("Invalid blob entry name length");
    //byte[nameLength] Name
    //int32 fileSize
    blobRAF.read(entryBuffer,2,nameLength+4);
    String name = FileBlob.littleEndianToStringUTF8(entryBuffer,0);
    if (name.startsWith(DELPREFIX)) {
      String delName = name.substring(DELPREFIX.length());
      delBlobEntry(delName);
      needBlobUpdate = true;
    }
    int size = littleEndianToInt(entryBuffer,2+nameLength);
    if (size >= 0) {
      // The data starts at the current position right after the size field; it is stored relative
      // to the payload start so it reads like an indexed entry.
      long offset = blobRAF.getFilePointer() - payloadOffset;
      BlobEntry newEntry = new BlobEntry(name, nameLength, offset, size);
      if (putBlobEntry(newEntry))  needBlobUpdate = true;
    }
    return size;
  }
  /**
   * Parses the blob on first use when nothing is open and no source directory is set, so one-shot
   * callers need no explicit parse.
   */
  public BlobEntry findBlobEntry(String fileName) {
    if ( (blobRAF == null) && (sourceDirectory == null) ) {
         parseBlob();
    }
    BlobEntry ret = null;
    try {
      ret = blobMap.get(fileName);
    } catch (NullPointerException npe) {
      ret = null;
    }
    return ret;
  }
  /**
   * Returns true when the map already held that name, including when the incoming entry is
   * dropped. Example: existing tag "b" and incoming tag "a" compare above zero, so "a" is not
   * stored.
   */
  private boolean putBlobEntry(BlobEntry entry) {
    BlobEntry existing = findBlobEntry(entry.fileName);
    if (existing != null) {
      if (existing.prefixTag.compareTo(entry.prefixTag) > 0) {
        Helper.INFOLOG("FileBlob.putBlobEntry: not adding older version of "+entry.fileName+" (existing: "+existing.prefixTag+" incoming: "+entry.prefixTag+")");
        return true;
      }
    }

    existing = blobMap.put(entry.fileName, entry);
    return (existing != null);
  }
  private boolean delBlobEntry(String fileName) {
    BlobEntry existing = blobMap.remove(fileName);
    return (existing != null);
  }
  public boolean exists() {
    File blobFile = new File(blobFileName);
    return blobFile.exists();
  }
  /**
   * Returns false and leaves the file closed on any error, such as a missing file, a wrong magic
   * or version, or a bad record; on success blobRAF stays open for later reads.
   */
  public boolean parseBlob() {
    // Clearing and closing first lets a second call start from an empty map.
    blobMap.clear();
    closeFile();

    try {
      File blobFile = new File(blobFileName);
      blobRAF = new RandomAccessFile(blobFile, "r");
      long size = blobRAF.getChannel().size();

      // read header
      blobRAF.read(entryBuffer,0,BlobHeader.blobHeaderLength);
      int magiX = littleEndianToInt(entryBuffer,0);
      if (magiX != BlobHeader.blobMagiX) throw(new Exception("Invalid blobfile header"));
      int version = littleEndianToInt(entryBuffer,4);
      if (version != BlobHeader.blobHeaderVersion) throw(new Exception("Blobfile version mismatch"));
      // The entry count occupies the last four bytes of the 128-byte header.
      int nEntriesInHeader = littleEndianToInt(entryBuffer,BlobHeader.blobHeaderLength-4);
      for (int cEntry =0; cEntry < nEntriesInHeader; ++cEntry) readHeaderEntry();
      // The index has variable length, so the payload starts wherever reading it stopped.
      payloadOffset = (int)blobRAF.getFilePointer();
      // Example: the largest index entry at offset 100 with size 50 and an index ending at 200
      // give 350, the first byte past indexed data.
      predictedEnd += payloadOffset;

      // parse chunks appended after the indexed payload
      if (size>predictedEnd) {
        needBlobUpdate = true;
        blobRAF.seek(predictedEnd);
        long entrySize = parseBlobChunk();
        // Each pass skips that chunk's data so the pointer lands on the next chunk header; a
        // delete marker of size 0 skips nothing.
        while (-1<entrySize) {
          blobRAF.skipBytes((int)entrySize);
          entrySize = parseBlobChunk();
        }
      }
    } catch (Exception e) {
      closeFile();
      return false;
    }
    return true;
  }
  /**
   * -1 stands for a missing entry.
   */
  public int getEntrySize(BlobEntry entry) {
    if (entry == null) return -1;
    return entry.size;
  }
  /**
   * Counts the bytes that actually lie in the file from the entry's start, never below 0, so a
   * truncated blob cannot be read past its end.
   */
  private long availableBytes(BlobEntry entry) {
    if (blobRAF == null) return 0;
    try {
      return Math.max(0, blobRAF.length() - payloadOffset - entry.offset);
    } catch (java.io.IOException e) {
      return 0;
    }
  }
  /**
   * Reads from entryOffset within the entry; returns the count read, or -1 for no entry, a closed
   * file or any exception.
   */
  public int readEntryIntoBuffer(BlobEntry entry,int entryOffset, byte buffer[], int bufferOffset, int bytesToRead) {
    if (entry == null) return -1;
    if (blobRAF == null) return -1;
    int bytesRead = -1;
    try {
      blobRAF.seek(entry.offset+payloadOffset+entryOffset);
      bytesRead = blobRAF.read(buffer,bufferOffset,bytesToRead);
    } catch (Exception e) {
    }
    return bytesRead;
  }
  private List<BlobEntry> entriesByOffset() {
    List<BlobEntry> list = new ArrayList<BlobEntry>(blobMap.values());
    Collections.sort(list,new SortByOffset());
    return list;
  }
  private void printEntries() {
    Iterator<BlobEntry> iterator =  entriesByOffset().iterator();
    while (iterator.hasNext()) {
      BlobEntry entry = iterator.next();
      System.out.println(entry.prefixTag+"#"+entry.fileName+" "+entry.size+" @ "+entry.offset);
    }
  }
  /**
   * Names come back as "tag#name" in sorted order, with a leading '#' when the tag is empty.
   */
  public TreeSet<String> listEntries() {
    TreeSet<String> ret = new TreeSet<String>();
    blobMap.forEach((key,value) -> ret.add(value.prefixTag+"#"+value.fileName));
    return ret;
  }
  /**
   * Writes exactly 128 bytes, with the count last where parseBlob reads it.
   */
  private static void writeHeader(BufferedOutputStream bos, int nEntriesInHeader)throws Exception{
    bos.write(intToLittleEndian(BlobHeader.blobMagiX));
    bos.write(intToLittleEndian(BlobHeader.blobHeaderVersion));  //version
    bos.write(BlobHeader.reserved); //blank
    bos.write(intToLittleEndian(nEntriesInHeader));
  }

  /**
   * Writes the whole map as header, index and payload into blobFileName plus ".new", then renames
   * it over the blob. It requires either an open blobRAF or a sourceDirectory to read payload
   * bytes from.
   */
  private void writeBlob() throws FileNotFoundException {
    String outputFileName=blobFileName+".new";
    File blobFile = new File(blobFileName);
    try
    (
      BufferedOutputStream blobFileStream=new BufferedOutputStream(new FileOutputStream(new File(outputFileName)))
    )
    {
      // write header
      int nEntriesInHeader = blobMap.size();
      writeHeader(blobFileStream,nEntriesInHeader);

      try {
         if(blobFile.exists()) Helper.INFOLOG("blobwrite begin : "+blobFile.getPath()+" ,"+Files.getAttribute(Path.of(blobFile.getPath()),"creationTime")+","+Files.getAttribute(Path.of(blobFile.getPath()),"lastModifiedTime"));
      } catch (java.io.IOException e) {
         e.printStackTrace();
      }
      // write blob header
      long offset = 0;
      List<BlobEntry> sortedEntries = entriesByOffset();
      Iterator<BlobEntry> iterator =  sortedEntries.iterator();
      while (iterator.hasNext()) {
        BlobEntry entry = iterator.next();
        // Always written with '#', so untagged entries reappear on the next parse as "#name" with
        // an empty tag.
        String tagAndFileName = entry.prefixTag+"#"+entry.fileName;

        Helper.INFOLOG("blobwrite "+tagAndFileName+" , "+tagAndFileName.length());

        blobFileStream.write(shortToLittleEndian((short)tagAndFileName.length()));
        blobFileStream.write(tagAndFileName.getBytes());
        blobFileStream.write(intToLittleEndian(entry.size));
        blobFileStream.write(longToLittleEndian(offset));
        offset += entry.size;
      }
      // write entries
      iterator =  sortedEntries.iterator();
      byte blobBuffer[] = new byte[1024*1024];
      while (iterator.hasNext()) {
        BlobEntry entry = iterator.next();
        if (sourceDirectory == null) {
          // Old offsets are still used for reading, since the map entries were never changed.
          blobRAF.seek(payloadOffset+entry.offset);
          int toTransfer = entry.size;
          while (toTransfer>0) {
            int chunkSize = Math.min(toTransfer, blobBuffer.length);
            blobRAF.read(blobBuffer,0,chunkSize);
            blobFileStream.write(blobBuffer,0,chunkSize);
            toTransfer -= chunkSize;
          }
        } else {
          File sourceFile = new File(sourceDirectory+"/"+entry.sourceName());
          try(BufferedInputStream sourceStream=new BufferedInputStream(new FileInputStream(sourceFile))) {
            int toTransfer = entry.size;
            while (toTransfer>0) {
              int chunkSize = Math.min(toTransfer, blobBuffer.length);
              sourceStream.read(blobBuffer,0,chunkSize);
              blobFileStream.write(blobBuffer,0,chunkSize);
              toTransfer -= chunkSize;
            }
          } catch (Exception e) {
            Helper.ERRORLOG("blobwrite"+" exception "+blobFileName+" , "+sourceFile.getPath()+" : "+e.getMessage());
          }
        }
      }
      if(blobFile.exists()) Helper.INFOLOG("blobwrite end : "+blobFile.getPath()+" , "+Files.getAttribute(Path.of(blobFile.getPath()),"creationTime")+" , "+Files.getAttribute(Path.of(blobFile.getPath()),"lastModifiedTime"));
    } catch (Exception e) {
      e.printStackTrace();
    }
    finally {
      // The old blob must be closed before the rename replaces it.
      closeFile();
    }
    File sourcePath = new File(outputFileName);
    File destinationPath = new File(blobFileName);
    try{
       Helper.renameTo(sourcePath,destinationPath);
    } catch (java.io.IOException e) {
      e.printStackTrace();
    }
  }
  /**
   * Resets the flag before parsing so only what this parse finds decides whether a rewrite
   * happens.
   */
  private void compactBlob() {
    try {
      needBlobUpdate = false;
      parseBlob();
      if (needBlobUpdate) {
        writeBlob();
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      closeFile();
    }
  }

  public static void compact(String blobFileName) {
    FileBlob fb = new FileBlob(blobFileName);
    fb.compactBlob();
  }
  /**
   * Returns up to maxSize bytes of the named entry (no limit when maxSize is 0 or less), or null
   * if it is missing or empty. Example: size 1000 with 600 bytes available and maxSize 500 returns
   * 500 bytes.
   */
  public static byte[] readEntryToBuffer(String blobFileName,String fileName,int maxSize) {
    FileBlob blobFile = new FileBlob(blobFileName);
    try {
      // A fresh instance has no open file or source directory, so this lookup parses the blob.
      BlobEntry entry = blobFile.findBlobEntry(fileName);
      if (entry == null) return null;
      int size = blobFile.getEntrySize(entry);
      long available = blobFile.availableBytes(entry);
      if (size > available) size = (int) available;
      if (size<1) return null;
      if ((maxSize > 0) && (size > maxSize)) size = maxSize;
      byte []buffer = new byte[size];
      blobFile.readEntryIntoBuffer(entry,0,buffer,0,size);
      return buffer;
    } finally {
      blobFile.closeFile();
    }
  }
  /**
   * Appends a zero-size delete marker per name; the entries vanish from the map at the next parse
   * and from the file at the next compaction. Returns false if the blob is missing or a write
   * fails.
   */
  public static boolean removeFiles(String blobFileName,Collection<String> objects) {
    if (blobFileName == null) return false;
    File blobFile = new File(blobFileName);
    if (!blobFile.exists()) return false;
    boolean ret = true;
    try (BufferedOutputStream blobFileStream=new BufferedOutputStream(new FileOutputStream(blobFile,true))) {

      Iterator<String> iter = objects.iterator();
      while (iter.hasNext()) {
        String fileName = iter.next();
        if (fileName == null) continue;
        String entryName = DELPREFIX + fileName; 
        blobFileStream.write(shortToLittleEndian((short)entryName.length()));
        blobFileStream.write(entryName.getBytes());
        // The size of 0 means no data follows the marker.
        blobFileStream.write(intToLittleEndian(0));
      }
    } catch (Exception e) {
      ret = false;
    }
    return ret;
  }

  /**
   * Lists the whole directory when glob is null or empty; returns null, after logging, on an I/O
   * error or a bad pattern.
   */
  static private DirectoryStream<Path> getDirectoryStream(Path dirPath,String glob) {
    if(null == dirPath) return null;
    try {
      if ( (glob == null) || (0 == glob.length()) )
        return Files.newDirectoryStream(dirPath);
      else
        return Files.newDirectoryStream(dirPath,glob);
    } catch (java.io.IOException ioe) {
      Helper.ERRORLOG("Helper.getDirectoryStream","An I/O error occurs: "+Helper.throwable2String(ioe));
    } catch (java.util.regex.PatternSyntaxException pse) {
      Helper.ERRORLOG("Helper.getDirectoryStream","The pattern ( "+glob+" ) is invalid: "+Helper.throwable2String(pse));
    }
    return null;
  }

  /**
   * Returns -1 for a null name, 0 when the blob exists or was created with an empty index, and 1
   * when creating it failed.
   */
  static public int checkAndCreateNullBlob(String blobFileName) {
    if (blobFileName == null) return -1;
    File blobFile = new File(blobFileName);
    boolean newBlob = !blobFile.exists();
    if (newBlob) {
      try(BufferedOutputStream blobStream = new BufferedOutputStream(new FileOutputStream(blobFile,true))) {
        writeHeader(blobStream,0);
        return 0;
      } catch (Exception e) {
        Helper.ERRORLOG("Helper.checkAndCreateNullBlob exception: "+Helper.throwable2String(e));
        return 1;
      }
    } else return 0;
  }

  /**
   * Appends each matching file as a chunk in the layout parseBlobChunk reads and deletes the
   * source file after writing it. A missing directory name only ensures an empty blob exists.
   * Returns 1 if the stream could not be listed or any file failed; other files are still
   * processed.
   */
  static public int appendFilesFormDirectory(String blobFileName,String dir,String pattern) { 
    if (blobFileName == null) return -1;
    if ( (dir == null) || dir.isEmpty() ) return checkAndCreateNullBlob(blobFileName);
    Path sourceDirPath = null;
    try {
      sourceDirPath = (new File(dir)).toPath();
    } catch(NullPointerException npe) {
      Helper.ERRORLOG("FileBlob.appendFilesFormDirectory","specified directory is null");
      return -1;
    } catch (InvalidPathException ipe) {
      Helper.ERRORLOG("FileBlob.appendFilesFormDirectory","The temp Path object cannot be constructed for "+dir);
      return -1;
    }
    try(DirectoryStream<Path> ds = getDirectoryStream(sourceDirPath,pattern)) {
    if (ds == null) return 1;

      File blobFile = new File(blobFileName);
      boolean newBlob = !blobFile.exists();
      try(BufferedOutputStream blobStream = new BufferedOutputStream(new FileOutputStream(blobFile,true))) {
        // A new file gets a header with a zero entry count, so all later data is read as appended
        // chunks.
        if (newBlob) writeHeader(blobStream,0);
        Helper.INFOLOG("blobappend begin : "+blobFile.getPath()+" , "+Files.getAttribute(Path.of(blobFile.getPath()),"creationTime")+" , "+Files.getAttribute(Path.of(blobFile.getPath()),"lastModifiedTime"));
        boolean hadError = false;
        for(Path path: ds) {
          String fileName = path.getFileName().toString();
          try {
            RandomAccessFile raf = new RandomAccessFile(path.toFile(), "r");
            FileChannel inChannel = raf.getChannel();
            int length=(int)inChannel.size();
            ByteBuffer buffer = ByteBuffer.allocate(length);
            inChannel.read(buffer);
            buffer.flip();
            inChannel.close();
            raf.close();

            Helper.INFOLOG("blobappend"+fileName+" , "+fileName.length());

            blobStream.write(shortToLittleEndian((short)fileName.length()));
            blobStream.write(fileName.getBytes());
            blobStream.write(intToLittleEndian(length));
            blobStream.write(buffer.array());
            Files.delete(path);
          } catch (Exception e) {
            hadError = true;
            e.printStackTrace();
            Helper.ERRORLOG("FileBlob.appendFilesFormDirectory","Exception appending file "+fileName+" "+Helper.toString(e));
          }
        }
        // Leaving here still closes the blob stream, so already appended chunks are written.
        if (hadError) return 1;
       } // close the blob stream before logging its final attributes

        Helper.INFOLOG("blobappend end : "+blobFile.getPath()+" , "+Files.getAttribute(Path.of(blobFile.getPath()),"creationTime")+" , "+Files.getAttribute(Path.of(blobFile.getPath()),"lastModifiedTime"));
    } catch (Exception e) {
      Helper.ERRORLOG("FileBlob.appendFilesFormDirectory exception: "+Helper.throwable2String(e));
      return 1;
    }
    return 0;
  }

  /**
   * Builds a fresh blob indexing every matching file in dir, reading contents straight from the
   * files, and then deletes those files. Returns 0 also when nothing matched or the directory
   * could not be listed.
   */
  static public int buildBlobFromDirectory(String blobFileName,String dir,String pattern,boolean standaloneHeader) { 
    if (blobFileName == null) return -1;
    if ( (dir == null) || dir.isEmpty() ) return 0;
    Path sourceDirPath = null;
    try {
      sourceDirPath = (new File(dir)).toPath();
    } catch(NullPointerException npe) {
      Helper.ERRORLOG("FileBlob.buildBlobFromDirectory","specified directory is null");
      return -1;
    } catch (InvalidPathException ipe) {
      Helper.ERRORLOG("FileBlob.buildBlobFromDirectory","The temp Path object cannot be constructed for "+dir);
      return -1;
    }

    FileBlob fb = null;
    try (DirectoryStream<Path> ds = getDirectoryStream(sourceDirPath,pattern)) {
      if (ds == null) return 0;

      // Offsets are given in directory listing order, back to back from 0.
      long offset = 0;
      for (Path path : ds) {
        String name = path.getFileName().toString();
        try {
          int size = (int) (path.toFile()).length();
          if (size >= 0) {
            if (fb == null) { 
              fb = new FileBlob(blobFileName);
              fb.sourceDirectory = dir;
            }
            fb.putBlobEntry(fb.new BlobEntry(name,name.length(),offset,size));
            offset += size;
          }
        } catch (Exception e) {
          e.printStackTrace();
          Helper.ERRORLOG("FileBlob.buildBlobFromDirectory","Exception appending file "+name+" "+Helper.toString(e));
        }
      }
      // With sourceDirectory set, writeBlob copies bytes from the files rather than from an open
      // blob.
      if (fb != null) fb.writeBlob();
    } catch (Exception e) {
      Helper.ERRORLOG("FileBlob.buildBlobFromDirectory exception: "+Helper.throwable2String(e));
      return 1;
    }

    // A second listing is needed because a directory stream can be iterated only once.
    try (DirectoryStream<Path> ds = getDirectoryStream(sourceDirPath,pattern)) {
      if (ds == null) return 0;

      for (Path path : ds) { Files.delete(path); 
      }
    } catch (Exception e) {
      Helper.ERRORLOG("FileBlob.buildBlobFromDirectory delete source exception: "+Helper.throwable2String(e));
      return 1;
    }
    return 0;
  }

  /**
   * Commands: p prints entries, d appends delete markers, c compacts, a appends a directory, b
   * builds from a directory with an optional glob.
   */
  public static void main(String[] args) {
    if (args.length < 2) {
     System.out.println("paramters: p/a/b/d/c <blob name> [dir/file0] [file1] ... [fileN]");
     System.exit(-1);
    }
    char command = args[0].charAt(0);
    String blobName = args[1];
    switch(args[0].charAt(0)) {
    case 'p':
      FileBlob fbP = new FileBlob(blobName);
      fbP.parseBlob();
      fbP.printEntries();
      fbP.closeFile();
      break;
    case 'd':
      FileBlob fbD = new FileBlob(blobName);
      if (args.length < 3) {
        System.out.println("too few arguments for command: "+command);
        System.exit(-1);
      }
      ArrayList<String> objects = new ArrayList<String>(args.length-2);
      for(int i = 2; i < args.length; i++) {
        objects.add(i-2,args[i]);
      }
      removeFiles(blobName,objects);
      break;
    case 'c':
      FileBlob fb = new FileBlob(blobName);
      fb.compactBlob();
      break;
    case 'a':
      if (args.length < 3) {
        System.out.println("too few arguments for command: "+command);
        System.exit(-1);
      }
      appendFilesFormDirectory(blobName,args[2],null);
      break;
    case 'b':
      if (args.length < 3) {
        System.out.println("too few arguments for command: "+command);
        System.exit(-1);
      }
      buildBlobFromDirectory(blobName,args[2],args.length > 3 ? args[3] : null,false);
      break;
    default:
      System.out.println("unknown command: "+command);
      System.exit(-1);
      break;
    }
  }

  /**
   * Emits the lowest byte first. Example: 0x1234 with nb 2 gives {0x34, 0x12}.
   */
  private static byte[] numberToLittleEndian(long n, int nb) {
    byte[] b =new byte[nb];
    for(int i = 0; i < nb; ++i){
      b[i] = (byte) (n & 0xff);
      n >>= 8;
    }
    return b;
  }
  private static byte[] shortToLittleEndian(short n) {
    return numberToLittleEndian(n,2);
  }
  /**
   * Sign-extends, so callers must reject negative lengths.
   */
  private static int littleEndianToShort(byte[] buffer,int offset) {
    short s = ByteBuffer.wrap(buffer,offset,2).order(ByteOrder.LITTLE_ENDIAN).getShort();
    return (int) s;
  }
  private static byte[] intToLittleEndian(int n) {
    return numberToLittleEndian(n,4);
  }
  private static int littleEndianToInt(byte[] buffer,int offset) {
    return ByteBuffer.wrap(buffer,offset,4).order(ByteOrder.LITTLE_ENDIAN).getInt();
  }
  private static byte[] longToLittleEndian(long n) {
    return numberToLittleEndian(n,8);
  }
  private static long littleEndianToLong(byte[] buffer,int offset) {
    return ByteBuffer.wrap(buffer,offset,8).order(ByteOrder.LITTLE_ENDIAN).getLong();
  }
  /**
   * Reads a two-byte length at offset and decodes that many following bytes as UTF-8.
   */
  private static String littleEndianToStringUTF8(byte[] buffer,int offset) {
    int l = littleEndianToShort(buffer,offset);
    String s = new String(Arrays.copyOfRange(buffer, offset+2, offset+2+l), Charset.forName("UTF-8"));
    return s;
  }
}
