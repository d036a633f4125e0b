/*
 * Lists the kinds of physical media. Each kind carries its DICOM value, a regular and an optional
 * JPEG 2000 DICOMDIR profile, and the MediaFormat its image is packed in.
 */
package com.calretro.pacs.mcs.creator;

public enum MediaType
{
	CD("CD", "-Pgp", null, MediaFormat.ISO),
	CF("CF", "-Pfl", "-Pf2", MediaFormat.ZIP),
	DVD("DVD", "-Pdv", "-Pd2", MediaFormat.ISO),
	DVD_RAM("DVD-RAM", "-Pgp", null, MediaFormat.ISO),
	MMC("MMC", "-Pfl", "-Pf2", MediaFormat.ZIP),
	SD("SD", "-Pfl", "-Pf2", MediaFormat.ZIP),
	USB("USB", "-Pfl", "-Pf2", MediaFormat.ZIP);

	String dcmValue;
	String dicomdirProfile;
	String jp2kProfile;
	MediaFormat mediaFormat;

	MediaType(String val, String regular, String j2kProfile, MediaFormat format) {
		this.dcmValue = val;
		this.dicomdirProfile = regular;
		this.jp2kProfile = j2kProfile;
		this.mediaFormat = format;
	}

	public String getDcmValue() {
		return dcmValue;
	}

	/**
	 * The JPEG 2000 profile is used only when requested and defined. CD and DVD_RAM have none, so
	 * they always get the regular profile.
	 */
	public String getDicomDirProfile(boolean isJp2k) {
		return isJp2k && jp2kProfile != null
				? jp2kProfile
				: dicomdirProfile;
	}

	public MediaFormat getMediaFormat() {
		return mediaFormat;
	}

	/**
	 * Matches either the constant name or the DICOM value after upper-casing. For example,
	 * "dvd-ram" becomes "DVD-RAM" and matches DVD_RAM by its DICOM value. An unknown string
	 * returns null rather than throwing.
	 */
	public static MediaType fromString(String str) {
		if (str == null) {
			return null;
		}
		String upper = str.toUpperCase();
		for (MediaType mt : MediaType.values()) {
			if (mt.name().equals(upper) || mt.getDcmValue().equals(upper)) {
				return mt;
			}
		}
		return null;
	}
}
