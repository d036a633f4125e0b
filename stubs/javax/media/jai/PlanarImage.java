/*
 * Small replacement for Java Advanced Imaging (javax.media.jai, com.sun.media.jai.codec), because
 * no package registry serves JAI. It holds only the members that the toolbox's FileUploadLogic and
 * the file upload servlets call, and does their work with the JDK's javax.imageio (whose TIFF
 * reader decodes the pages). Written for this project from those calls.
 */
package javax.media.jai;

import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;

/** An image held in memory, made from any rendered image. */
public class PlanarImage {

	private final RenderedImage image;

	protected PlanarImage(RenderedImage image) {
		this.image = image;
	}

	public static PlanarImage wrapRenderedImage(RenderedImage image) {
		return image instanceof PlanarImage ? (PlanarImage) image : new PlanarImage(image);
	}

	public BufferedImage getAsBufferedImage() {
		if (image instanceof BufferedImage) {
			return (BufferedImage) image;
		}
		ColorModel colorModel = image.getColorModel();
		WritableRaster raster = colorModel.createCompatibleWritableRaster(image.getWidth(), image.getHeight());
		image.copyData(raster);
		return new BufferedImage(colorModel, raster, colorModel.isAlphaPremultiplied(), null);
	}
}
