package standin;

import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.TreeSet;

import javax.imageio.ImageIO;

/**
 * Native stand-in: images. An NImage object's data is its pixels, a BufferedImage:
 * TYPE_BYTE_GRAY for 8-bit grayscale (type NGrayscaleImage), TYPE_INT_RGB for 24-bit colour
 * (type NImage). The other parts of the stand-in (engine, devices, standards) make and read
 * images only through {@link #image(BufferedImage)} and {@link #pixels(Obj)}.
 * <p>
 * Files and memory are read and written by the JDK's ImageIO, so the formats are the ones it
 * handles (PNG, JPEG, BMP, GIF, ...); NImagesGetOpenFileFilterN lists them. Pixel format codes:
 * {@link #GRAYSCALE_8U} and {@link #RGB_8U}, with no extra channel. A stride given when an image
 * is made is kept as its "Stride" property; otherwise rows are as short as the width allows.
 */
final class Images {

	/** The pixel format codes the stand-in has: 8-bit grayscale and 24-bit RGB (8 bits a channel). */
	static final int GRAYSCALE_8U = 0x0001, RGB_8U = 0x0002;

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

	/** The pixels of any BufferedImage as TYPE_BYTE_GRAY (one gray channel) or TYPE_INT_RGB (anything else). */
	static BufferedImage normalize(BufferedImage p) {
		if (p.getType() == BufferedImage.TYPE_BYTE_GRAY || p.getType() == BufferedImage.TYPE_INT_RGB) {
			return p;
		}
		boolean gray = p.getColorModel().getNumComponents() == 1 && p.getColorModel().getColorSpace().getType() == ColorSpace.TYPE_GRAY;
		int w = p.getWidth(), h = p.getHeight();
		BufferedImage r = new BufferedImage(w, h, gray ? BufferedImage.TYPE_BYTE_GRAY : BufferedImage.TYPE_INT_RGB);
		if (gray) {
			int max = (1 << p.getColorModel().getComponentSize(0)) - 1;
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					r.getRaster().setSample(x, y, 0, (int) ((long) p.getRaster().getSample(x, y, 0) * 255 / max));
				}
			}
		} else {
			r.setRGB(0, 0, w, h, p.getRGB(0, 0, w, h, null, 0, w), 0, w);
		}
		return r;
	}

	/** The pixels as 0xAARRGGBB (alpha 0xFF), row by row; gray levels are read as they are, not colour-converted. */
	static int[] argb(BufferedImage p) {
		int w = p.getWidth(), h = p.getHeight();
		if (p.getType() != BufferedImage.TYPE_BYTE_GRAY) {
			return p.getRGB(0, 0, w, h, null, 0, w);
		}
		int[] levels = p.getRaster().getPixels(0, 0, w, h, (int[]) null);
		for (int i = 0; i < levels.length; i++) {
			levels[i] = 0xff000000 | levels[i] * 0x010101;
		}
		return levels;
	}

	/** The gray level of a colour: its luma, 0.299 R + 0.587 G + 0.114 B, rounded. */
	static int level(int rgb) {
		return (299 * (rgb >> 16 & 0xff) + 587 * (rgb >> 8 & 0xff) + 114 * (rgb & 0xff) + 500) / 1000;
	}

	/** A copy of p in the pixel format given by its code. */
	static BufferedImage convert(BufferedImage p, int pixelFormat) {
		int w = p.getWidth(), h = p.getHeight();
		int[] argb = argb(p);
		if (pixelFormat == RGB_8U) {
			BufferedImage r = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			r.setRGB(0, 0, w, h, argb, 0, w);
			return r;
		}
		if (pixelFormat != GRAYSCALE_8U) {
			throw new Failure(Failure.NOT_SUPPORTED, "pixel format 0x" + Integer.toHexString(pixelFormat) + " is not supported by the native stand-in");
		}
		for (int i = 0; i < argb.length; i++) {
			argb[i] = level(argb[i]);
		}
		BufferedImage r = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_GRAY);
		r.getRaster().setPixels(0, 0, w, h, argb);
		return r;
	}

	/** The smallest stride of an image: bytes a row. */
	private static long rowBytes(BufferedImage p) {
		return (long) p.getWidth() * (p.getType() == BufferedImage.TYPE_BYTE_GRAY ? 1 : 3);
	}

	/** Keeps a stride given for a new image (0: the smallest); a stride shorter than a row fails. */
	private static Obj withStride(Obj o, long stride) {
		if (stride != 0 && stride < rowBytes(pixels(o))) {
			o.ref().unref();
			throw new Failure(Failure.ARGUMENT, "stride " + stride + " is less than a row of " + rowBytes(pixels(o)) + " bytes");
		}
		if (stride != 0) {
			o.props.put("Stride", stride);
		}
		return o;
	}

	/** Image file bytes (PNG, JPEG, ...) as pixels; null when ImageIO can't read them. */
	static BufferedImage decode(byte[] b) {
		try {
			BufferedImage p = ImageIO.read(new ByteArrayInputStream(b));
			return p == null ? null : normalize(p);
		} catch (IOException e) {
			throw new Failure(Failure.FORMAT, "the image data can't be read: " + e.getMessage());
		}
	}

	/** The pixels as a file of the format ImageIO writes for the name's suffix (png, jpg, bmp, gif, ...). */
	static byte[] encode(BufferedImage p, String suffix) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		if (!ImageIO.write(p, suffix, b)) {
			throw new Failure(Failure.NOT_SUPPORTED, "images can't be written as ." + suffix + " by the native stand-in");
		}
		return b.toByteArray();
	}

	private static Type type(String name) {
		return Type.named(name, "com.pelnenor.images." + name);
	}

	static void install() {
		Dispatcher.on("NImageGetWidth", c -> {
			c.out(1, pixels(c.need(0)).getWidth());
			return 0;
		});
		Dispatcher.on("NImageGetHeight", c -> {
			c.out(1, pixels(c.need(0)).getHeight());
			return 0;
		});
		Dispatcher.on("NImageGetStride", c -> {
			Obj o = c.need(0);
			c.out(1, o.props.getOrDefault("Stride", rowBytes(pixels(o))));
			return 0;
		});
		Dispatcher.on("NImageGetPixelFormat", c -> {
			c.out(1, pixels(c.need(0)).getType() == BufferedImage.TYPE_BYTE_GRAY ? GRAYSCALE_8U : RGB_8U);
			return 0;
		});
		// No image here carries a transform: ImageIO reads no orientation from files.
		Dispatcher.on("NImageGetInfo", c -> {
			pixels(c.need(0));
			c.out(1, new Obj(type("NImageInfo")));
			return 0;
		});
		Dispatcher.on("NImageInfoGetTransform", c -> {
			c.need(0);
			c.out(1, 0);
			return 0;
		});
		Dispatcher.on("NImageGetArgbPixels", c -> {
			int[] argb = argb(pixels(c.need(0)));
			if (c.i(2) < argb.length) {
				throw new Failure(Failure.ARGUMENT, "the array holds " + c.i(2) + " pixels, not " + argb.length);
			}
			c.p(1).write(0, argb, 0, argb.length);
			return 0;
		});
		Dispatcher.on("NImageCreate", c -> {
			if (c.i(1) <= 0 || c.i(2) <= 0) {
				throw new Failure(Failure.ARGUMENT, "an image of " + c.i(1) + " x " + c.i(2) + " pixels can't be made");
			}
			BufferedImage blank = new BufferedImage(c.i(1), c.i(2), BufferedImage.TYPE_BYTE_GRAY);
			c.out(4, withStride(image(c.i(0) == GRAYSCALE_8U ? blank : convert(blank, c.i(0))), c.l(3)));
			return 0;
		});
		Dispatcher.on("NImageCreateFromImage", c -> {
			c.out(3, withStride(image(convert(pixels(c.need(2)), c.i(0))), c.l(1)));
			return 0;
		});
		Dispatcher.on("NImageCreateFromFileN", c -> {
			File f = new File(c.s(0));
			BufferedImage p;
			try {
				p = ImageIO.read(f);
			} catch (IOException e) {
				throw new Failure(Failure.IO, f + ": " + e.getMessage());
			}
			if (p == null) {
				throw new Failure(Failure.IO, f + ": the format of the file is not supported");
			}
			c.out(1, image(normalize(p)));
			return 0;
		});
		Dispatcher.on("NImagesGetOpenFileFilterN", c -> {
			TreeSet<String> suffixes = new TreeSet<>();
			Arrays.stream(ImageIO.getReaderFileSuffixes()).forEach(s -> suffixes.add("*." + s.toLowerCase()));
			c.out(0, String.join(";", suffixes));
			return 0;
		});
		Dispatcher.on("NImagesGetGrayscaleColorWrapper", c -> {
			BufferedImage p = pixels(c.need(0));
			int[] argb = argb(p);
			int min = c.i(1), max = c.i(2);
			for (int i = 0; i < argb.length; i++) {
				int v = level(argb[i]);
				argb[i] = 0;
				for (int shift = 0; shift <= 16; shift += 8) {
					int lo = min >> shift & 0xff, hi = max >> shift & 0xff;
					argb[i] |= lo + Math.round((hi - lo) * v / 255f) << shift;
				}
			}
			BufferedImage r = new BufferedImage(p.getWidth(), p.getHeight(), BufferedImage.TYPE_INT_RGB);
			r.setRGB(0, 0, p.getWidth(), p.getHeight(), argb, 0, p.getWidth());
			c.out(3, image(r));
			return 0;
		});
	}
}
