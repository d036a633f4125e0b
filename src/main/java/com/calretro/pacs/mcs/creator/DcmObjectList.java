package com.calretro.pacs.mcs.creator;

import java.io.PrintWriter;
import java.io.Writer;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Utility class holds a set of regular DICOM objects + a separate list for presentation states
 * 
 * When we write the file of DICOM objects, we first output the PBR
 * file (if applicable) and then the other files, with presentation states last.
 * 
 * Also, we use a LinkedHashSet to ensure that there are no duplicates in the list of DCM objects but that we still keep
 * track of the order
 *
 */
public class DcmObjectList {
	static final Logger logger = LogManager.getLogger( DcmObjectList.class );

	DcmObjectType srType;
	Collection<String> exclude;
	String pbr;
	LinkedHashSet<DcmObject> list;
	LinkedList<DcmObject> psList;
	boolean containsSR;
	
	public DcmObjectList(Collection<String> exclude, DcmObjectType srType) {
		this.exclude = exclude;
		this.srType = srType;
		
		if (exclude == null) {
			this.exclude = new LinkedList<>();
		}
		
		list = new LinkedHashSet<>();
		psList = new LinkedList<>();
		containsSR = false;
	}
	
	/**
	 * Classification is by file-name prefix. Excluded names are dropped first, and "PSg." is
	 * tested before "Pb".
	 */
	public void add(DcmObject obj) {
		if (exclude.contains(obj.getFileName())) {
			logger.info("Excluding File: " + obj.getFileName() + " (user has no access to the attachment)");
			return;
		}
		
		// Presentation states go into a separate plain list, so duplicates there are not removed.
		if (obj.getFileName().startsWith("PSg.")) {
			obj.setType(DcmObjectType.PRESENTATION_STATE);
			psList.add(obj);
			return;
		} else if (obj.getFileName().startsWith("Pb")) {
			obj.setType(DcmObjectType.PB_FILE);
			// Only the first Pb file whose SOP class matches PBR_SOP_CLASS_UID is recorded as the
			// PBR; other Pb files are still listed as ordinary entries.
			if (pbr == null) {
				if (Media.PBR_SOP_CLASS_UID.equals(obj.getSopClass())) {
					pbr = obj.getFileName();
				}
			}
		} else if (obj.getFileName().startsWith("SR")) {
			containsSR = true;
			// SR files take the report type chosen by the caller, which can be REPORT_INCLUDE or
			// REPORT_EXCLUDE.
			obj.setType( srType );
		}
		list.add(obj);
	}
	
	
	public void addAll( Collection<DcmObject> objs ) {
		for (DcmObject obj : objs) {
			add(obj);
		}
	}
	
	public String getPbr() {
		return pbr;
	}
	
	/**
	 * Returns the live internal set rather than a copy.
	 */
	public HashSet<DcmObject> getList() {
		return list;
	}
	
	public LinkedList<DcmObject> getPsList() {
		return psList;
	}

	public boolean hasSR() {
		return containsSR;
	}
	
	/**
	 * Writes the PBR reference (if any), then the regular objects, then the presentation states
	 * 
	 * @param out
	 */
	public void writeTo(Writer out) {
		// The PrintWriter is neither flushed nor closed here, so the caller must flush or close
		// the underlying Writer.
		PrintWriter writer = new PrintWriter(out);

		if (pbr != null) {
			writer.print("PBR:");
			writer.println(pbr);
		}

		// Write normal items
		for( DcmObject dcmObj : list ) {
			writer.println(dcmObj.getFileName());
		}

		// Write presentation states
		for( DcmObject dcmObj : psList ) {
			writer.println(dcmObj.getFileName());
		}
	}
	
}
