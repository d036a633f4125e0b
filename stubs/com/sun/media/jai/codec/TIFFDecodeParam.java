/*
 * Small replacement for Java Advanced Imaging (javax.media.jai, com.sun.media.jai.codec), because
 * no package registry serves JAI. It holds only the members that the toolbox's FileUploadLogic and
 * the file upload servlets call, and does their work with the JDK's javax.imageio (whose TIFF
 * reader decodes the pages). Written for this project from those calls.
 */
package com.sun.media.jai.codec;

/**
 * Options of the TIFF decoder. Palette images are decoded by the JDK reader into their colours
 * whatever the flag says; it is kept for the callers that set it.
 */
public class TIFFDecodeParam {

	private boolean decodePaletteAsShorts = false;

	public void setDecodePaletteAsShorts(boolean decodePaletteAsShorts) {
		this.decodePaletteAsShorts = decodePaletteAsShorts;
	}

	public boolean getDecodePaletteAsShorts() {
		return decodePaletteAsShorts;
	}
}
