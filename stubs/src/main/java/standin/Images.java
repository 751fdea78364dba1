package standin;

import java.awt.image.BufferedImage;

/**
 * Native stand-in: images. An NImage object's data is its pixels, a BufferedImage:
 * TYPE_BYTE_GRAY for 8-bit grayscale (type NGrayscaleImage), TYPE_INT_RGB for 24-bit colour
 * (type NImage). The other parts of the stand-in (engine, devices, standards) make and read
 * images only through {@link #image(BufferedImage)} and {@link #pixels(Obj)}.
 */
final class Images {

	private Images() {
	}

	/** A new image object (no reference taken yet) holding the given pixels. */
	static Obj image(BufferedImage pixels) {
		return pixels.getType() == BufferedImage.TYPE_BYTE_GRAY
				? new Obj(Type.named("NGrayscaleImage", "com.pelnenor.images.NGrayscaleImage"), pixels)
				: new Obj(Type.named("NImage", "com.pelnenor.images.NImage"), pixels);
	}

	/** The pixels of an image object. */
	static BufferedImage pixels(Obj image) {
		if (image == null || !(image.data instanceof BufferedImage)) {
			throw new Failure(Failure.ARGUMENT, image + " is no image");
		}
		return (BufferedImage) image.data;
	}

	static void install() {
	}
}
