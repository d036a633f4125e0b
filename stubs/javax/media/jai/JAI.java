/*
 * Small replacement for Java Advanced Imaging (javax.media.jai, com.sun.media.jai.codec), because
 * no package registry serves JAI. It holds only the members that the toolbox's FileUploadLogic and
 * the file upload servlets call, and does their work with the JDK's javax.imageio (whose TIFF
 * reader decodes the pages). Written for this project from those calls.
 */
package javax.media.jai;

import com.sun.media.jai.codec.FileSeekableStream;
import com.sun.media.jai.codec.ImageCodec;
import com.sun.media.jai.codec.ImageDecoder;

import java.awt.image.renderable.ParameterBlock;
import java.io.IOException;
import java.io.UncheckedIOException;

/** Runs an imaging operation by its name; the one operation here is "tiff", reading a TIFF file. */
public class JAI {

	/**
	 * "tiff": the first page of the TIFF file that the block's first parameter, a
	 * FileSeekableStream, reads. A failed read throws UncheckedIOException.
	 */
	public static RenderedOp create(String opName, ParameterBlock args) {
		if (!"tiff".equalsIgnoreCase(opName)) {
			throw new IllegalArgumentException("Unsupported operation: " + opName);
		}
		try {
			ImageDecoder decoder = ImageCodec.createImageDecoder("tiff", (FileSeekableStream) args.getObjectParameter(0), null);
			if (decoder == null) {
				throw new IllegalArgumentException("No TIFF reader available");
			}
			return new RenderedOp(decoder.decodeAsRenderedImage(0));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
