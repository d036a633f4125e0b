/*
 * Writes a study's object metadata as tab-separated text in the study's meta directory, going
 * through a hidden temp file so the real file is replaced only when writing has finished. Callers
 * write the header (a version line, then a field-count line), then field names and values with
 * printFieldHeader and printFieldValue, passing first=true for a row's first column so that no
 * leading tab is written, and end each row with printEndLine. Calling setDone(true) before close
 * renames the temp file over objectdb.meta; otherwise close deletes it and leaves any existing
 * meta file as it was.
 */
package com.calretro.pacs.objmeta;

import com.calretro.pacs.store.NativeConnection;

import mellevex.meta.Meta;
import mellevex.util.Helper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

public class ObjMetaWriter implements AutoCloseable{
	
	public static final int META_VERSION = 1;
	/**
	 * Marker written in place of a null value; decodeValue maps it back to null.
	 */
	static final String NULL_VALUE = "<<NULL>>";
	protected String study;
	
	
	/**
	 * Throws MetaDirNotFoundException when the study's Meta reports no location; otherwise joins
	 * that directory and objectdb.meta with a forward slash.
	 */
	public static String getFullMetaFilename(NativeConnection dbConn, String study) throws MetaDirNotFoundException{
	
		mellevex.meta.Meta meta = Meta.getMeta(dbConn, study, false, false);
		String dirName = meta.getLocation();
		if(dirName == null){
			throw new MetaDirNotFoundException("Meta directory does not exist for study " + study);
		}
		return dirName + "/objectdb.meta";
		 
	}
	
	
	/**
	 * Null becomes NULL_VALUE and any other text goes through Helper.URLEncodeUTF8; decodeValue
	 * reverses both.
	 */
	public static String encodeValue(String s){
		if(s == null){
			return NULL_VALUE;
		}
		return Helper.URLEncodeUTF8(s);
	}

	/**
	 * Both a null input and the NULL_VALUE marker decode to null.
	 */
	public static String decodeValue(String s){
		if(s == null || NULL_VALUE.equals(s)){
			return null;
		}
		
		return Helper.URLDecodeUTF8(s);
	}
	

	
	protected String metaFileName = null;
	protected Writer out = null;
	protected boolean done = false;
	
	File metaFile = null;
	File tempFile = null;

	
	public ObjMetaWriter(NativeConnection dbConn, String study) throws MetaDirNotFoundException, IOException{
		this.study = study;
		metaFileName  = getFullMetaFilename(dbConn, study);
		metaFile = new File(metaFileName);
		// hidden temp file in the same directory, renamed over the meta file on close
		tempFile = new File(metaFile.getParentFile(), "." + metaFile.getName() 
						+ "." + System.currentTimeMillis()
						+ "." + Helper.getCounter());
		// With the 1 MiB buffer, data may stay in memory until the buffer fills or close flushes
		// it.
		out = new BufferedWriter(new  FileWriter(tempFile), 1024*1024);
	}
	
	
	public String getMetaFileName(){
		return metaFileName;
	}
	
	
	private void printVersionLine() throws IOException{
		out.write(Integer.toString(META_VERSION));
		out.write("\n");
	}
	
	
	private void printFieldCountLine(int numFields) throws IOException{
		out.write(Integer.toString(numFields));	
		out.write("\n");
	}

	
	public void printFileHeader(int numFields) throws IOException{
		printVersionLine();
		printFieldCountLine(numFields);
	}


	
	/**
	 * Names are written as given, without encodeValue, unlike printFieldValue.
	 */
	public void printFieldHeader(boolean first, String fieldName) throws IOException{
				
		if(!first){
			out.write("\t");
		}
		
		out.write(fieldName);
		
		
	}
	
	public void printFieldValue (boolean first, String value) throws IOException{

		if(!first){
			out.write("\t");
		}
		
		out.write(encodeValue(value));
	}
	
	public void printEndLine() throws IOException{
		out.write("\n");	

	}
	
	public void setDone(boolean done){
		this.done = done;
	}
	
	/**
	 * If the rename fails, the temp file is deleted and an IOException is raised, so any earlier
	 * meta file remains in place.
	 */
	public void close() throws IOException{
		if(out != null){
			out.close();
			if(done){
			  if(!tempFile.renameTo(metaFile)){
				tempFile.delete();
				throw new IOException("Renaming " + tempFile + " to " + metaFile + " failed");
			  }
			}
			else{
				tempFile.delete();				
			}
		}
	}

}
