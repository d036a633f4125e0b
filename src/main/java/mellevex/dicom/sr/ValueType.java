package mellevex.dicom.sr;

/**
 * Constant names must equal the dicom value type text, because parsers use valueOf.
 */
public enum ValueType
{
	TEXT,
	
	NUM,
	CODE,
	DATETIME,
	DATE,
	TIME,
	UIDREF,
	PNAME,
	COMPOSITE,
	IMAGE,
	WAVEFORM,
	SCOORD,
	SCOORD3D,
	TCOORD,
	
	CONTAINER
}
