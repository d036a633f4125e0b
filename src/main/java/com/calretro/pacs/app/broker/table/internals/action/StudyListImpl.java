package com.calretro.pacs.app.broker.table.internals.action;

import com.calretro.pacs.common.interfaces.list.StudyList;

import mellevex.util.Helper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.TreeSet;

/**
 * Implemenattion of StudyList
 * 
 *
 */
public class StudyListImpl implements StudyList {
	/**
	 * Backing collection chosen once in the constructor: a LinkedList keeps insertion order and
	 * duplicates, a TreeSet keeps studies sorted and unique.
	 */
	Collection<String> m_list;

	/**
	 * Constructor
	 * 
	 * @param useList if set to <code>true</code> {@link LinkedList} will be used, otherwise {@link TreeSet}
	 */
	public StudyListImpl(boolean useList) {
		if (useList) {
			m_list = new LinkedList<String>();
		} else {
			m_list = new TreeSet<String>();
		}
	}
	
	@Override
	public void add(String study) {
		m_list.add(study);
		
	}

	@Override
	public void clear() {
		m_list.clear();
	}

	@Override
	public boolean isEmpty() {
		return m_list.isEmpty();
	}

	@Override
	public int size() {
		return m_list.size();
	}

	@Override
	public void writeTo(Writer w) throws IOException {
		BufferedWriter bw = new BufferedWriter(w);
		for (String study: m_list) {
			bw.write(study);
			bw.write("\n");
		}
		bw.flush();
	}

	@Override
	public void readFrom(Reader r) throws IOException {
		BufferedReader br = new BufferedReader(r);
		String study = null;
		while (null != (study = br.readLine())) {
			m_list.add(study);
		}
	}

	@Override
	public void writeTo(File file) throws IOException {
		file.getParentFile().mkdirs();
        FileWriter writer = new FileWriter(file);
        writeTo(writer);
        writer.close();
	}

	@Override
	public void readFrom(File file) throws IOException {
		FileReader reader = new FileReader(file);
        readFrom(reader);
        reader.close();
		
	}

	
	/**
	 * Both lists must be StudyListImpl instances or the casts throw ClassCastException.
	 */
	@Override
	public void mergeTo(StudyList addList) {
		if (m_list instanceof TreeSet) {
			((TreeSet<String>)m_list).addAll(((StudyListImpl)addList).m_list);
			return;
		}
		
		// Two-pointer merge: assumes both lists are already sorted ascending, otherwise studies
		// land out of order. Example: this [A, C], add [B, C, D] gives [A, B, C, D]; equal studies
		// are not inserted twice.
		if (m_list instanceof List) {
			ListIterator<String> l = ((List<String>)m_list).listIterator();
			Iterator<String> a = ((StudyListImpl)addList).m_list.iterator();
			String cStudy = null;
			String aStudy = null;
			boolean cMoreElements = l.hasNext();
			boolean aMoreElements = a.hasNext();
			if (cMoreElements)	cStudy = l.next();
			if (aMoreElements)	aStudy = a.next();
			int cmp = 0; 
			while (cMoreElements && aMoreElements) {
				cmp = aStudy.compareTo(cStudy);
				if (cmp == 0) {
					// equal, get next elements
					aMoreElements = a.hasNext();
					if (aMoreElements)	aStudy = a.next();
					cMoreElements = l.hasNext();
					if (cMoreElements)	cStudy = l.next();
					continue;
				}
				
				if (cmp < 0) {
					// "mergem" study, get next "merge" elements
					l.previous();
					l.add(aStudy);
					l.next();
					aMoreElements = a.hasNext();
					if (aMoreElements)	aStudy = a.next();
					continue;
				}
				
				// no study for merge
				cMoreElements = l.hasNext();
				if (cMoreElements)	cStudy = l.next();
			}
			
			// adding remaining studies
			if (aMoreElements) {
				m_list.add(aStudy);
				while (a.hasNext()) {
					m_list.add(a.next());
				}
			}
			
			
			return;
		}
		
		// if previous cases fail to handle
		// once again does not know what we have
		throw new UnsupportedOperationException();
	}
	
	/**
	 * Just adds all studies from <code>addList</code> to <code>this</code> list
	 * @param addList
	 */
	void appendTo(StudyList addList) {
		m_list.addAll(((StudyListImpl)addList).m_list);		
	}
	
	/**
	 * @return <code>String</code> representation of list
	 */
	public String toString() {
		return Helper.toString(m_list);
	}

	@Override
	public Iterator<String> getIterator() {
		return m_list.iterator();
	}
	
	/**
	 * 
	 * Removes studies from <code>newList</code> which are equal to one of studies in <code>processedList</code>
	 * Studies which are in <code>processedList</code> but not in <code>newList</code> will be removed from <code>processedList</code>
	 * and put into returned List<String>
	 *     
	 *	At the end of method <code> newList</code> contains studies not yet processed
	 * 			<code> processedList</code> contains studies available at the last run of action
	 * 			returned List<String> contains studies which are removed from <code> processedList</code>
	 * @param processedList - studies processed on the last DC action run
	 * @param newList candidates list for addition to DC list
	 * @return studies which are removed from <code> processedList</code>
	 */
	public static List<String> prepareForProcess(StudyList processedList, StudyList newList) {
		Iterator<String> p = ((StudyListImpl)processedList).m_list.iterator();
		Iterator<String> n = ((StudyListImpl)newList).m_list.iterator();
		List<String> removed = new ArrayList<String>();
		
		String pStudy = null;
		String nStudy = null;
		boolean pMoreElements = p.hasNext();
		boolean nMoreElements = n.hasNext();
		if (pMoreElements)	pStudy = p.next();
		if (nMoreElements)	nStudy = n.next();
		int cmp = 0; 
		while (pMoreElements && nMoreElements) {
			cmp = pStudy.compareTo(nStudy);
			if (cmp == 0) {
				// equal, get next elements
				n.remove();
				nMoreElements = n.hasNext();
				if (nMoreElements)	nStudy = n.next();
				pMoreElements = p.hasNext();
				if (pMoreElements)	pStudy = p.next();
				continue;
			}
			
			if (cmp < 0) {
				// no such study in new list, remove from processed
				removed.add(pStudy);
				p.remove();
				pMoreElements = p.hasNext();
				if (pMoreElements)	pStudy = p.next();
				continue;
			}
			// no study for merge
			nMoreElements = n.hasNext();
			if (nMoreElements)	nStudy = n.next();
		}
		
		// Processed studies left after the new list runs out have no match and are all moved to
		// the returned list.
		while (pMoreElements) {
			removed.add(pStudy);
			p.remove();
			pMoreElements = p.hasNext();
			if (pMoreElements)	pStudy = p.next();
		}
		
		return removed;
	}
	
	/* (non-Javadoc)
	 * @see com.calretro.pacs.common.interfaces.list.StudyList#getList()
	 */
	@Override
	public Collection<String> getList() {
		return m_list;
	}

}
