/*
 * Orders Dicom tags by group number first, then by element number.
 */
package mellevex.dicom;

import java.util.Comparator;

public class DicomTagComparator implements Comparator<DicomTag> {

	public int compare(DicomTag a, DicomTag b) {
		// The element difference only breaks group ties: (8,22) against (8,24) gives -2.
		if (a.getGroup() < b.getGroup())
			return -1;
		else if (a.getGroup() == b.getGroup())
			return a.getElement() - b.getElement();
		else
			return 1;
	}

}
