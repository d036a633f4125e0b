/*
 * Small replacement for Java Advanced Imaging (javax.media.jai, com.sun.media.jai.codec), because
 * no package registry serves JAI. It holds only the members that the toolbox's FileUploadLogic and
 * the file upload servlets call, and does their work with the JDK's javax.imageio (whose TIFF
 * reader decodes the pages). Written for this project from those calls.
 */
package com.sun.media.jai.codec;

import java.io.IOException;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;

/** Finds the decoder of an image format by its name ("tiff", "png", ...). */
public class ImageCodec {

	/** Null when the JDK has no reader for the format. */
	public static ImageDecoder createImageDecoder(String name, FileSeekableStream src, TIFFDecodeParam param) throws IOException {
		Iterator<ImageReader> readers = ImageIO.getImageReadersByFormatName(name);
		if (!readers.hasNext()) {
			return null;
		}
		return new ImageDecoder(readers.next(), src);
	}
}
