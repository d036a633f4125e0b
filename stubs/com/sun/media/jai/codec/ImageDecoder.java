/*
 * Small replacement for Java Advanced Imaging (javax.media.jai, com.sun.media.jai.codec), because
 * no package registry serves JAI. It holds only the members that the toolbox's FileUploadLogic and
 * the file upload servlets call, and does their work with the JDK's javax.imageio (whose TIFF
 * reader decodes the pages). Written for this project from those calls.
 */
package com.sun.media.jai.codec;

import java.awt.image.RenderedImage;
import java.io.IOException;

import javax.imageio.ImageReader;
import javax.imageio.stream.FileImageInputStream;

/** Decodes the pages of an image file, through the JDK image reader of its format. */
public class ImageDecoder {

	private final ImageReader reader;

	ImageDecoder(ImageReader reader, FileSeekableStream stream) throws IOException {
		this.reader = reader;
		stream.seek(0);
		reader.setInput(new FileImageInputStream(stream.getFile()));
	}

	public int getNumPages() throws IOException {
		return reader.getNumImages(true);
	}

	public RenderedImage decodeAsRenderedImage(int page) throws IOException {
		return reader.read(page);
	}

	public RenderedImage decodeAsRenderedImage() throws IOException {
		return decodeAsRenderedImage(0);
	}
}
