/*
 * Fills the ERStudyClient given to the constructor from a study XML string by walking study,
 * series, object and frame elements. parseObjects stores each image object's size, rescale,
 * spacing and window values in fields that parseFrames then reads for every frame, so they must be
 * set before parseFrames runs. The series and image being built are held as pending fields and are
 * attached to their parents only when the next sibling starts or when parsing ends. A series is
 * added to the study only if it holds at least one image. Objects of type "psg" are collected with
 * their target ids and attached to matching study images only after the last series is flushed.
 */
package com.calretro.epvweb.client;

import com.calretro.epvlib.erbase.ERImaLib;
import com.calretro.epvlib.erbase.ERImage;
import com.calretro.epvlib.erbase.ERPSgLib;
import com.calretro.epvlib.erbase.ERSeries;
import com.calretro.epvlib.math.Matrix4x4f;
import com.calretro.epvlib.math.Vector3f;
import com.google.gwt.http.client.URL;
import com.google.gwt.xml.client.DOMException;
import com.google.gwt.xml.client.Document;
import com.google.gwt.xml.client.Element;
import com.google.gwt.xml.client.Node;
import com.google.gwt.xml.client.NodeList;
import com.google.gwt.xml.client.XMLParser;

import java.util.ArrayList;
import java.util.List;

public class ERStudyXMLParserGWT
{
	
	/**
	 * Every study element writes into this same object, so a later study element's parameters
	 * replace those of an earlier one.
	 */
	ERStudyClient m_pCurrentStudy;
	/**
	 * Series and image under construction, not yet attached to a parent; null when nothing is
	 * pending.
	 */
	ERSeries m_pCurrentSeries;
	ERImage m_pCurrentImage;
	/**
	 * Attributes of the current image object, set by parseObjects and read by parseFrames for each
	 * of that object's frames.
	 */
	private String strObjUID;
	private String strCLUID;
	private String strAttType;
	private String strObjFileName;
	private int iWidth, iHeight;
	private float fRescaleIntercept, fRescaleSlope, fSpacingX, fSpacingY;
	private float fWindow, fLevel;
	/**
	 * Frame reference index; -1 means the frame has no usable geometry, and the image is then
	 * placed at the origin with identity axes.
	 */
	private int iFrameRef;
		
	/**
	 * Pairs the target id of a psg entry with its parsed library.
	 */
	private class SimpleEntry<K, V> {
		  private K element0;
		  private V element1;

		  public SimpleEntry(K element0, V element1) {
		    this.element0 = element0;
		    this.element1 = element1;
		  }
		  
		  public K getKey() { return element0; };
		  public V getValue() { return element1; };
		}

	
	public ERStudyXMLParserGWT(ERStudyClient pERStudy)
	{
		m_pCurrentStudy = pERStudy;
		m_pCurrentSeries = null;
		m_pCurrentImage = null;
	}
	
	
	
	/**
	 * Flushes the pending image first so the image count includes it. Whether or not the series is
	 * added, the pending series is cleared.
	 */
	private void AddOrDiscardCurrentSeries()
	{
		if (m_pCurrentSeries != null)
		{
			AddOrDiscardCurrentImage();
			if (m_pCurrentStudy != null)
			{
				if (m_pCurrentSeries.NumImages() > 0)
				{
					m_pCurrentSeries.SetParentStudy(m_pCurrentStudy);
					m_pCurrentStudy.AddSeries(m_pCurrentSeries);	
				}
			}
		}
		m_pCurrentSeries = null;
	}
	
	/**
	 * With no pending series, the pending image is dropped rather than attached. It is cleared in
	 * both cases.
	 */
	private void AddOrDiscardCurrentImage()
	{
		if (m_pCurrentImage != null)
			if (m_pCurrentSeries != null)
			{
				m_pCurrentImage.SetParentSeries(m_pCurrentSeries);
				m_pCurrentSeries.AddImage(m_pCurrentImage);
			}
		m_pCurrentImage = null;
	}

	/**
	 * Flushes the last series, then looks up each collected psg entry's id among the study images
	 * and adds the library to any match. Entries whose id finds no image are skipped. The list is
	 * then reset.
	 */
	private void FinalizeCurrentStudy()
	{
		ERImage image;
		if (m_pCurrentStudy != null)
		{
			AddOrDiscardCurrentSeries();
			if (m_pCurrentPSgs != null) {
				for (int i=0; i<m_pCurrentPSgs.size(); i++) {
					image = m_pCurrentStudy.GetImage(m_pCurrentPSgs.get(i).getKey());
					if (image != null) {
						image.addPSg(m_pCurrentPSgs.get(i).getValue());
					}
				}
				m_pCurrentPSgs = null;
			}
		}
	}


	/**
	 * Scratch buffers reused across frames; each frame overwrites them.
	 */
	private final float pos[] = new float[3];
	private final float orient[] = new float[6];
	private final String patientOrient[] = new String[] {"?","?"};
	/**
	 * Psg entries gathered across all series of the parse; null until the first psg object.
	 */
	private List<SimpleEntry<String, ERPSgLib>> m_pCurrentPSgs;
	
	/**
	 * Builds one image per frame element from the current object's fields and the frame's own
	 * attributes.
	 */
	private void parseFrames(NodeList frames)
	{
		/* imageType="mono" bitDepth="16" */
		for(int cFrame=0;cFrame<frames.getLength();cFrame++)
		{
			// Attaches the previous frame's image so that each frame yields a separate image.
			AddOrDiscardCurrentImage();
			Node frame = frames.item(cFrame);
			
			int iBits = -1;
			int iNum = -1;
			String sType = ((Element)frame).getAttribute("imageType");

			try
			{
				// A non-numeric bitDepth or frameNum skips the frame entirely, while a bad
				// reference only clears the geometry.
				iBits = Integer.parseInt(((Element)frame).getAttribute("bitDepth"));
			}
			catch (NumberFormatException nx) { continue; }

			try
			{
				iNum = Integer.parseInt(((Element)frame).getAttribute("frameNum"));
			}
			catch (NumberFormatException nx) { continue; }

			try
			{
				iFrameRef = Integer.parseInt(((Element)frame).getAttribute("reference"));
			}
			catch (NumberFormatException nx) { iFrameRef = -1; }
			
			// Position needs exactly three ';'-separated floats, for example "0;0;1.5" gives (0,
			// 0, 1.5). Orientation needs exactly six floats. If either fails, iFrameRef is reset
			// to -1 so partial geometry is never used.
			if (iFrameRef>=0)
			{
				try
				{
					String strPos = ((Element)frame).getAttribute("position");
					if (strPos==null) throw new Exception();
					String coords[]=strPos.split(";");
					if(coords.length != 3) throw new Exception();
					for(int i=0; i<3; i++) {
						pos[i] = Float.parseFloat(coords[i]);
					}
				}
				catch (Throwable th)
				{
					iFrameRef = -1;
				}
				try
				{
					String strOrient = ((Element)frame).getAttribute("orientation");
					if (strOrient==null) throw new Exception();
					String coords[]=strOrient.split(";");
					if(coords.length != 6) throw new Exception();
					for(int i=0; i<6; i++) {
						orient[i] = Float.parseFloat(coords[i]);
					}
				}
				catch (Throwable th)
				{
					iFrameRef = -1;
				}
			}
			// Needs exactly two non-empty parts, as in "L;P". "L;" splits to one part because
			// split drops trailing empties, so both values fall back to "?".
			try
			{
				String strPatientOrient = ((Element)frame).getAttribute("patientOrientation");
				if (strPatientOrient==null) throw new Exception();
				String coords[]=strPatientOrient.split(";");
				if(coords.length != 2) throw new Exception();
				for(int i=0; i<2; i++) {
					if(coords[i].isEmpty()) throw new Exception();
					patientOrient[i] = coords[i];
				}
			}
			catch (Throwable th)
			{
				patientOrient[0] = "?";
				patientOrient[1] = "?";
			}
			
			
			Vector3f position;
			Vector3f orientX;
			Vector3f orientY;
			if (iFrameRef<0)
			{
				position = new Vector3f(0.0F, 0.0F, 0.0F);
				orientX = new Vector3f(1.0F, 0.0F, 0.0F);
				orientY = new Vector3f(0.0F, 1.0F, 0.0F);
			}
			else
			{
				position = new Vector3f(pos[0], pos[1], pos[2]);
				orientX = new Vector3f(orient[0], orient[1], orient[2]);
				orientY = new Vector3f(orient[3], orient[4], orient[5]);
			}
			
			
			// A non-positive X spacing becomes 1 and the image is flagged as having no metrics. Y
			// spacing falls back to X.
			boolean bNoMetrics = false;
			if (fSpacingX<=0.0F)
			{
				fSpacingX = 1.0F;
				bNoMetrics = true;
			}
		    if (fSpacingY<=0.0F)
		    	fSpacingY = fSpacingX;
		    
			// A negative width or an empty imageType skips the frame.
			if (iWidth<0 || sType.isEmpty())
			{
				continue;
			}
			else {
				// Non-mono types count three channels, so a depth of 8 becomes 24. Only 8, 16 or
				// 24 pass, so mono 16 is kept while colour 16 (48) is skipped.
				if (!sType.equals("mono")) {
					//color images
					iBits *= 3;
				}
				
				if (!(iBits==8 || iBits==16 || iBits==24))
					continue;
			}
			
			// Rows one and two are the frame's X and Y directions, and row three is their cross
			// product, the slice normal.
			Matrix4x4f o = new Matrix4x4f();
			o.r1(orientX);
			o.r2(orientY);
			o.r3(orientX.crs(orientY));
			
			// m_pCurrentSeries is only non-null here because parseFrames is reached from a series
			// with a UID. iBits/8 gives bytes per pixel: 8→1, 16→2, 24→3.
			m_pCurrentImage = m_pCurrentSeries.ImageFactory(iNum, strObjUID, strObjFileName, iWidth, iHeight, fRescaleIntercept, fRescaleSlope,
					new Vector3f(fSpacingX, fSpacingY, 1.0F), iBits/8, iFrameRef, position, o,
					fWindow, fLevel, bNoMetrics, patientOrient, strCLUID, strAttType);
			
			//Parse annotation subnodes if any
			NodeList imas = frame.getChildNodes();
			// getAnnotations returns null for a child without string attributes, and that result
			// is passed on as is.
			for (int cIma = 0; cIma < imas.getLength(); cIma++) {
				m_pCurrentImage.addIma(getAnnotations(imas.item(cIma)));
			}
			
		}
	}

	// Collects the annotation strings of an image node, null if there are none
	private ERImaLib getAnnotations(Node ima) {
		ERImaLib ret = null;

		// Annotations
		NodeList anns = ima.getChildNodes();
		// A child whose "string" attribute is null is skipped. The library is created only on the
		// first string found.
		for (int i=0; i<anns.getLength(); i++) {
			Node ann = anns.item(i);
			String s = ((Element)ann).getAttribute("string");
			if(s!=null) {
				if (ret==null) {
					ret = new ERImaLib();
				}
				ret.annotations.add(s);
			}
		}
		
		return ret;
	}

	/**
	 * Unlike getAnnotations, this always returns a library, even an empty one, and adds every
	 * child's string attribute without a null check.
	 */
	private ERPSgLib parseAnnotations(String name, NodeList anns) {
		ERPSgLib ret = new ERPSgLib();
		ret.name = name;
		for (int cObject = 0; cObject < anns.getLength(); cObject++) {
			Node object = anns.item(cObject);
			String s = ((Element)object).getAttribute("string");
			ret.annotations.add(s);
		}
		
		return ret;
	}

	/**
	 * Each child of a psg object becomes one entry keyed by its "id", holding its annotations
	 * under the psg's name. FinalizeCurrentStudy resolves these entries later.
	 */
	private void parsePSg(String name, NodeList frames)
	{
		if (m_pCurrentPSgs==null) m_pCurrentPSgs = new ArrayList<SimpleEntry<String, ERPSgLib>>();
		
		for (int cObject = 0; cObject < frames.getLength(); cObject++) {
			Node object = frames.item(cObject);
			String id = ((Element)object).getAttribute("id");
			m_pCurrentPSgs.add(new SimpleEntry<String, ERPSgLib>(id,parseAnnotations(name, object.getChildNodes())));
		}
	}
	
	private void parseObjects(NodeList objects)
	{
		for(int cObject=0;cObject<objects.getLength();cObject++)
		{
			// Attaches the last frame image of the previous object before this object's fields are
			// replaced.
			AddOrDiscardCurrentImage();
			Node object = objects.item(cObject);
			
			// objectType="psg"
			if(((Element)object).getAttribute("objectType").equals("psg")) {
				NodeList frames = object.getChildNodes();
				parsePSg(((Element)object).getAttribute("name"), frames);
			} 
			else 
			// objectType="image"
			if(((Element)object).getAttribute("objectType").equals("image")) {
				strObjUID = ((Element)object).getAttribute("objectUID");
				strObjFileName = ((Element)object).getAttribute("fileName");
				strCLUID = ((Element)object).getAttribute("SOPClassUID");
				strAttType = ((Element)object).getAttribute("DOCTYPE");
				
				try
				{
					iWidth = Integer.parseInt(((Element)object).getAttribute("imageWidth"));
					iHeight = Integer.parseInt(((Element)object).getAttribute("imageHeight"));
				}
				catch (NumberFormatException nx) { iWidth = -1; continue; }
				
				try
				{
					fRescaleSlope = Float.parseFloat(((Element)object).getAttribute("rescaleSlope"));
				}
				catch (NumberFormatException nx) { fRescaleSlope = 1.0F; }
				
				try
				{
					fRescaleIntercept = Float.parseFloat(((Element)object).getAttribute("rescaleIntercept"));
				}
				catch (NumberFormatException nx) { fRescaleIntercept = 1.0F; }
				
				try
				{
					fSpacingX = Float.parseFloat(((Element)object).getAttribute("spacingX"));
				}
				catch (NumberFormatException nx) { fSpacingX = 1.0F; }
			    
				try
				{
					fSpacingY = Float.parseFloat(((Element)object).getAttribute("spacingY"));
				}
				catch (NumberFormatException nx) { fSpacingY = fSpacingX; }
			    
				try
				{
					fWindow = Float.parseFloat(((Element)object).getAttribute("windowWidth"));
				}
				catch (NumberFormatException nx) { fWindow = 256.0F; }
				
				try
				{
					fLevel = Float.parseFloat(((Element)object).getAttribute("windowCenter"));
				}
				catch (NumberFormatException nx) { fLevel = 128.0F; }
				

				NodeList frames = object.getChildNodes();
				parseFrames(frames);
			}
		}
	}

	private void parseSeries(NodeList series)
	{
		for(int cSeries=0;cSeries<series.getLength();cSeries++)
		{
			// Flushes the previous series, together with its pending image, before starting this
			// one.
			AddOrDiscardCurrentSeries();
			
			Node serie = series.item(cSeries);
			String strSeriesUID = ((Element)serie).getAttribute("serieUID");
			String strSeriesNumber = ((Element)serie).getAttribute("serieNumber");
			// Stays -1 when serieNumber is not an integer.
			int seriesNumber = -1;
			try {
				seriesNumber = Integer.parseInt(strSeriesNumber);
			} catch (Throwable e) {}
			String strSeriesDescription = ((Element)serie).getAttribute("serieDesc");
			String strSeriesModality = ((Element)serie).getAttribute("serieModality");
			// A series with an empty UID is skipped together with all of its objects.
			if(strSeriesUID.length() > 0)
			{
				// do not add series with no UID
				m_pCurrentSeries = m_pCurrentStudy.SeriesFactory(seriesNumber, strSeriesUID, 
						URL.decodeQueryString(strSeriesDescription), strSeriesModality);
				NodeList objects = serie.getChildNodes();
				parseObjects(objects);
			}
		}
	}

	private void parseStudies(NodeList studies)
	{
		for(int cStudy=0;cStudy<studies.getLength();cStudy++)
		{
			Node study = studies.item(cStudy);
			// Removing whitespace text nodes leaves only elements among the children, which the
			// Element casts below rely on.
			XMLParser.removeWhitespace(study);
			String strStudyUID = ((Element)study).getAttribute("studyUID");
			String strPatientName = ((Element)study).getAttribute("patientName");
			String strStudyDateTime = ((Element)study).getAttribute("studyDate");
			String strPatientDOB = ((Element)study).getAttribute("patientDOB");
			String strPatientAge = ((Element)study).getAttribute("patientAge");
			String strPatientSex = ((Element)study).getAttribute("patientSex");
			String strStudyDscr = ((Element)study).getAttribute("studyDesc");
			String strStudyAccn = ((Element)study).getAttribute("studyAccn");
			String strLocal = ((Element)study).getAttribute("isLocal");
			String strWSPort = ((Element)study).getAttribute("wsPort");
			String strWSSPort = ((Element)study).getAttribute("wssPort");
			String strSSPort = ((Element)study).getAttribute("ssPort");
			String strSSSPort = ((Element)study).getAttribute("sssPort");
			String strSSURL = ((Element)study).getAttribute("ssURL");
			String strSSSURL = ((Element)study).getAttribute("sssURL");

			// Only the exact string "true" marks the study as local.
			boolean bLocal = strLocal.equals("true");
			if(strStudyUID.length() > 0)
			{
				String strServer = "";
				// Text attributes are URL-decoded, while ports and URLs are stored as given. The
				// server is passed as an empty string.
				m_pCurrentStudy.SetStudyParams(strStudyUID, strServer, URL.decodeQueryString(strPatientName), 
						URL.decodeQueryString(strStudyDateTime), bLocal, URL.decodeQueryString(strPatientDOB), 
						URL.decodeQueryString(strPatientAge), URL.decodeQueryString(strPatientSex),
						URL.decodeQueryString(strStudyAccn), URL.decodeQueryString(strStudyDscr));
				m_pCurrentStudy.m_strWSPort = strWSPort;
				m_pCurrentStudy.m_strWSSPort = strWSSPort;
				m_pCurrentStudy.m_strStreamServerPort = strSSPort;
				m_pCurrentStudy.m_strStreamServerSecurePort = strSSSPort;
				m_pCurrentStudy.m_strStreamServerURL = strSSURL;
				m_pCurrentStudy.m_strStreamServerSecureURL = strSSSURL;
				NodeList series = study.getChildNodes();
				parseSeries(series);
			}
		}
	}
	
	/**
	 * Returns true only when the study ends up with at least one series. XML that fails to parse
	 * with a DOMException gives false.
	 */
	public boolean parse(String xml)
	{
		boolean ret = false;
		
		try
		{
			Document messageDom = XMLParser.parse(xml);

			NodeList studies = messageDom.getElementsByTagName("study");

			parseStudies(studies);
			FinalizeCurrentStudy();

			if (m_pCurrentStudy.NumSeries() == 0) EPVWebViewer.AddMessage(ERStringResource.study_has_no_images());
			
			return m_pCurrentStudy.NumSeries()>0;
		}
		catch (DOMException e)
		{
		}
		
		return ret;
	}
	
}
