package standin;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Native stand-in: BER-TLV data objects (BERTLV). An object's data is its encoding: the tag
 * bytes (a first byte whose low five bits are all set is followed by bytes that carry on while
 * their top bit is set), the length (under 0x80 in one byte, else 0x81 to 0x83 and that many
 * length bytes) and the value; a tag whose first byte has bit 0x20 is constructed, and its value
 * is the encodings of the objects inside. A tag is read as an int of its bytes, e.g. 0x5F2E.
 * Other parts make data objects with {@link #object(byte[])} and {@link #encode(int, byte[])}.
 */
final class BerTlv {

	/** One data object read from an encoding: its tag, its value and the bytes it takes. */
	record Tlv(int tag, byte[] value, int size) {

		boolean constructed() {
			return (firstByte(tag) & 0x20) != 0;
		}
	}

	/** The first of a tag's bytes. */
	static int firstByte(int tag) {
		return tag == 0 ? 0 : tag >>> 8 * ((31 - Integer.numberOfLeadingZeros(tag)) / 8);
	}

	private BerTlv() {
	}

	private static void need(byte[] b, int p, long n) {
		if (p + n > b.length) {
			throw new Failure(Failure.FORMAT, "the BER-TLV data ends " + (p + n - b.length) + " bytes too soon");
		}
	}

	/** Reads the data object at off, and checks the objects inside a constructed one. */
	static Tlv read(byte[] b, int off) {
		int p = off;
		need(b, p, 1);
		int first = b[p++] & 0xff, tag = first;
		if ((first & 0x1f) == 0x1f) {
			do {
				need(b, p, 1);
				if (p - off == 4) {
					throw new Failure(Failure.FORMAT, "a BER-TLV tag longer than 4 bytes is not supported");
				}
				tag = tag << 8 | b[p] & 0xff;
			} while ((b[p++] & 0x80) != 0);
		}
		need(b, p, 1);
		int length = b[p++] & 0xff;
		if (length > 0x83) {
			throw new Failure(Failure.FORMAT, "BER-TLV length byte 0x" + Integer.toHexString(length) + " is not supported");
		}
		if (length > 0x80) {
			int n = length - 0x80;
			need(b, p, n);
			for (length = 0; n > 0; n--) {
				length = length << 8 | b[p++] & 0xff;
			}
		} else if (length == 0x80) {
			throw new Failure(Failure.FORMAT, "BER-TLV data of indefinite length is not supported");
		}
		need(b, p, length);
		Tlv t = new Tlv(tag, Arrays.copyOfRange(b, p, p + length), p + length - off);
		if (t.constructed()) {
			items(t.value);
		}
		return t;
	}

	/** The data objects one after another in a constructed object's value. */
	static List<Tlv> items(byte[] value) {
		List<Tlv> l = new ArrayList<>();
		for (int p = 0; p < value.length; p += l.get(l.size() - 1).size) {
			l.add(read(value, p));
		}
		return l;
	}

	/** The encoding of a data object; a tag that isn't one tag's bytes fails. */
	static byte[] encode(int tag, byte[] value) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int shift = 24; shift >= 0; shift -= 8) {
			if ((tag >>> shift) != 0 || shift == 0) {
				b.write(tag >>> shift);
			}
		}
		int n = value.length;
		if (n >= 0x80) {
			int bytes = n > 0xffff ? 3 : n > 0xff ? 2 : 1;
			b.write(0x80 + bytes);
			for (int shift = 8 * (bytes - 1); shift >= 0; shift -= 8) {
				b.write(n >>> shift);
			}
		} else {
			b.write(n);
		}
		b.writeBytes(value);
		byte[] e = b.toByteArray();
		Tlv t;
		try {
			t = read(e, 0);
		} catch (Failure f) {
			throw new Failure(Failure.ARGUMENT, "0x" + Integer.toHexString(tag) + " is no BER-TLV tag, or its value no list of data objects: " + f.getMessage());
		}
		if (t.tag != tag || t.size != e.length) {
			throw new Failure(Failure.ARGUMENT, "0x" + Integer.toHexString(tag) + " is no BER-TLV tag");
		}
		return e;
	}

	/** A new data object (no reference taken yet) from its whole encoding. */
	static Obj object(byte[] encoding) {
		if (read(encoding, 0).size != encoding.length) {
			throw new Failure(Failure.FORMAT, "bytes follow the BER-TLV data object");
		}
		return new Obj(Type.named("BerTlv", "com.pelnenor.smartcards.BERTLV"), encoding);
	}
}
