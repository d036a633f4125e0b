package com.calretro.pacs.common.interfaces.list;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.Collection;
import java.util.Iterator;

/**
 * Generic study list, which could be used with using different
 * Implementation by derived classes.
 */
public interface StudyList {
	/**
	 * Adds a study to the list when it's not present yet.
	 * @param studyUID
	 */
	public void add(String studyUID);

	/**
	 * deletes all content from the list.
	 */
	public void clear();

	/**
	 * @return false, if list imple contains anything, true, if list is empty
	 */
	public boolean isEmpty();
	
	/**
	 * @return amount of elements of list
	 */
	public int size();

	/**
	 * Writes the study UIDs to the writer. The format must be one that readFrom can read back.
	 */
	public void writeTo(Writer w) throws IOException;

	/**
	 * Reads study UIDs from the reader into this list. It pairs with writeTo(Writer).
	 */
	public void readFrom(Reader r) throws IOException;
	
	/**
	 * Writes the list to the given file. The format must be one that readFrom(File) accepts.
	 */
	public void writeTo(File inFile) throws IOException;

	/**
	 * Reads the list from the given file. It pairs with writeTo(File).
	 */
	public void readFrom(File f) throws IOException;

	/**
	 * @return a string, which represents the content of the list, simply
	 * like a list of strings, seperated by ';'
	 */
	@Override
	public String toString();

	/**
	 * @return iterator to iterate through curernt list
	 */
	public Iterator<String> getIterator();
	
	/**
	 *  @return the collection of studies
	 */
	public Collection<String> getList();
	
	/**
	 * Merges all study elements of this list into the destination list. 
	 * The originating list is untouched.
	 * @param destination - The list into which the studies will be merged.
	 */
	public void mergeTo(StudyList destination);
	
}
