/*
 * Serializable model of one study object with a Type, file name, image number, SOP class and
 * instance ids, pixel size, document type and icon, plus a list of nested Frame entries. Rows and
 * cols are set on the object first. addFrame then copies them, and a portrait flag derived from
 * them, into each Frame it appends. getName and getSopClassUID are plain aliases of getFname and
 * getSopClass.
 */
package com.calretro.pacs.modules.gwt.descriptors.widgetdata.techview;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ObjectData implements Serializable {
	
	private static final long serialVersionUID = 1L;

	public static enum Type {
		IMAGE, REPORT, OTHER, ORDERATTIMAGE, ORDERATTPDF
	}

	/**
	 * Holds one frame's source, name and number; addFrame overwrites its portrait flag and size,
	 * and setSize takes rows before cols.
	 */
	public static class Frame implements Serializable {

		private static final long serialVersionUID = 1L;
		private String src;
		private String fname;
		private int frameNo;
		private boolean portrait = false;
		private int m_cols;
		private int m_rows;

		public Frame() {
		}

		public Frame(String src) {
			this.src = src;
		}
		public String getSrc() {
			return src;
		}

		public void setSrc(String src) {
			this.src = src;
		}

		public String getFName() {
			return fname;
		}
		
		public void setFName(String name) {
			this.fname = name;
		}

		public int getFrameNo() {
			return frameNo;
		}

		public void setFrameNo(int i) {
			this.frameNo = i;

		}

		public boolean isPortrait()
		{
			return portrait;
		}

		public void setPortrait(boolean portrait)
		{
			this.portrait = portrait;
		}
		public void setSize(int rows, int cols) {
			m_rows = rows;
			m_cols = cols;
		}
		public int getCols() {
			return m_cols;
		}
		
		public int getRows() {
			return m_rows;
		}

	}

	private String m_fname;
	private String m_imageNumber;
	private String m_sopClass;

	int m_frames;
	private int m_cols;
	private int m_rows;

	List<Frame> frames = new ArrayList<Frame>();

	private Type type;

	public String getName() {
		return getFname();
	}

	/**
	 * @return the imageNumber
	 */
	public String getImageNumber() {
		return m_imageNumber;
	}

	public String getSopClassUID() {
		return getSopClass();
	}

	
	public int getCols() {
		return m_cols;
	}

	public int getRows() {
		return m_rows;
	}
	
	
	public Type getType() {
		return type;
	}
	
	public void setType(Type t) {
		this.type = t;
	}
	
	/**
	 * Reads m_cols and m_rows at call time, so setCols and setRows must come first; frames added
	 * earlier keep the old values. A square counts as portrait: 512 by 512 gives true, while 1024
	 * cols by 768 rows gives false. If neither has been set, both are 0, so the frame is marked
	 * portrait with size 0 by 0.
	 */
	public void addFrame(Frame f) {
		f.setPortrait(m_cols <= m_rows);
		f.setSize(m_rows,m_cols);
		frames.add(f);
	}
	
	/**
	 * Returns the live list; frames appended to it directly skip the size and portrait stamping.
	 */
	public List<Frame> getFrames() {
		return frames;
	}
	
	
	public String getFname() {
		return m_fname;
	}

	public void setFname(String m_fname) {
		this.m_fname = m_fname;
	}

	public void setImageNumber(String m_imageNumber) {
		this.m_imageNumber = m_imageNumber;
	}

	public String getSopClass() {
		return m_sopClass;
	}

	public void setSopClass(String m_sopClass) {
		this.m_sopClass = m_sopClass;
	}

	public void setCols(int m_cols) {
		this.m_cols = m_cols;
	}

	public void setRows(int m_rorws) {
		this.m_rows = m_rorws;
	}

	public void setSopIUid(String m_sopIUid) {
		this.sopInstanceUID = m_sopIUid;
	}

	public String getSopIUid() {
		return sopInstanceUID;
	}

	private String sopInstanceUID;

	private String documentType;

	public void setDocumentType(String docType)
	{
		this.documentType = docType;
		
	}
	
	public String getDocumentType()
	{
		return this.documentType;
	}

	private DocumentIcon documentIcon;

	public void setDocumentIcon(DocumentIcon icon)
	{
		this.documentIcon = icon;
		
	}

	public DocumentIcon getDocumentIcon()
	{
		return this.documentIcon;
	}
  
}
