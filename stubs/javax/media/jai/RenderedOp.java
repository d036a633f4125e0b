/*
 * Small replacement for Java Advanced Imaging (javax.media.jai, com.sun.media.jai.codec), because
 * no package registry serves JAI. It holds only the members that the toolbox's FileUploadLogic and
 * the file upload servlets call, and does their work with the JDK's javax.imageio (whose TIFF
 * reader decodes the pages). Written for this project from those calls.
 */
package javax.media.jai;

import java.awt.image.RenderedImage;

/** The image an operation of JAI.create gave. */
public class RenderedOp extends PlanarImage {

	RenderedOp(RenderedImage image) {
		super(image);
	}
}
