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
		// A minimal file loader for the engine's tests until the images part serves image files.
		Dispatcher.on("NImageCreateFromFileN", c -> {
			BufferedImage b = javax.imageio.ImageIO.read(new java.io.File(c.s(0)));
			if (b == null) {
				throw new Failure(Failure.FORMAT, c.s(0) + " holds no image");
			}
			if (b.getType() != BufferedImage.TYPE_BYTE_GRAY && b.getType() != BufferedImage.TYPE_INT_RGB) {
				BufferedImage rgb = new BufferedImage(b.getWidth(), b.getHeight(), BufferedImage.TYPE_INT_RGB);
				rgb.getGraphics().drawImage(b, 0, 0, null);
				b = rgb;
			}
			c.out(1, image(b));
			return 0;
		});
	}
}
