/*
 * Describes one stored object, such as an image or a report, by file name, image number, SOP
 * class, SOP instance UID, document type and pixel size, and keeps a list of Frame entries. Each
 * frame added takes a snapshot of the object's rows and columns at that moment and gets its
 * orientation from them, so setRows and setCols must be called before addFrame.
 */
package com.calretro.rmisubstitute.param.dotcom;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RmiObjectData implements Serializable {

	private static final long serialVersionUID = 1L;

	public static enum Type {
        IMAGE, REPORT, OTHER, ORDERATTIMAGE, ORDERATTPDF
    }

    private Type type;
    private String m_fname;
    private String m_imageNumber;
    private String m_sopClass;
    /**
     * Set only through setFrameNum and not kept in step with the frames list, so it can differ
     * from getFrames().size().
     */
    int m_frameNum;
    private int m_cols;
    private int m_rows;
    private String sopInstanceUID;
    private String documentType;
    
    /**
     * Returns the same value as getFname; there is no separate name field.
     */
    public String getName() {
    	return getFname();
    }
    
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

    public void setType(Type type) {
        this.type = type;
    }

    public static class Frame  implements Serializable
    {
		private static final long serialVersionUID = 1L;

		public Frame() {
        }

        public Frame(String src) {
            this.src = src;
        }

        private String src;
        
        private String fname;

        private int frameNo;

        /**
         * Starts false and is overwritten by addFrame, so a setPortrait call made before adding
         * the frame is lost.
         */
        private boolean portrait = false;
        private int m_cols;
        private int m_rows;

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

        public void setFrameNo(int frameNo) {
            this.frameNo = frameNo;
        }

        public boolean isPortrait() {
            return portrait;
        }

        public void setPortrait(boolean portrait) {
            this.portrait = portrait;
        }

		/**
		 * Rows come first here, matching how addFrame passes them.
		 */
		public void setSize(int rows, int cols) {
			this.m_rows = rows;
			this.m_cols = cols;
		}
		
		public int getCols() {
			return m_cols;
		}
		
		public int getRows() {
			return m_rows;
		}

    }

    List<Frame> frames = new ArrayList<>();

    /**
     * A frame is portrait when columns do not exceed rows: 512 rows by 512 columns gives true, and
     * 400 rows by 600 columns gives false. Later setRows or setCols calls do not update frames
     * already added.
     */
    public void addFrame(Frame frame) {
        frame.setPortrait(m_cols <= m_rows);
        frame.setSize(m_rows, m_cols);
        frames.add(frame);
    }

    public List<Frame> getFrames() {
        return frames;
    }
	public int getFrameNum() {
		return m_frameNum;
	}
	public void setFrameNum(int m_frameNum) {
		this.m_frameNum = m_frameNum;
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
	public void setSopIUid(String sopInstanceUID) {
		this.sopInstanceUID = sopInstanceUID;
	}

    public String getSopIUid() {
        return sopInstanceUID;
    }
    
    public void setDocumentType(String documentType)
    {
        this.documentType = documentType;
    }
    
    public String getDocumentType()
    {
        return documentType;
    }

}
