package com.pelnenor.smartcards;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pelnenor.io.NBuffer;
import com.pelnenor.lang.NIllegalArgumentException;

import java.util.Arrays;

import org.junit.Test;

/**
 * BER-TLV data objects on the native stand-in: built, encoded, parsed and read back.
 */
public class BERTLVTest {

	@Test
	public void builtObjectEncodesAndParsesBack() {
		byte[] photo = new byte[200];
		Arrays.fill(photo, (byte) 7);
		BERTLV group = new BERTLV(0x7F61, new BERTLV(0x02, new byte[] {1}), new BERTLV(0x5F2E, photo));

		byte[] value = group.getValue();
		assertEquals(3 + 4 + 200, value.length);
		assertArrayEquals(new byte[] {0x02, 0x01, 0x01, 0x5F, 0x2E, (byte) 0x81, (byte) 200, 7}, Arrays.copyOf(value, 8));

		BERTLV parsed = BERTLV.fromMemory(group.save());
		assertEquals(0x7F61, parsed.getTag());
		BERTLV[] items = parsed.getItems();
		assertEquals(2, items.length);
		assertEquals(0x02, items[0].getTag());
		assertArrayEquals(new byte[] {1}, items[0].getValue());
		assertEquals(0x5F2E, items[1].getTag());
		assertArrayEquals(photo, items[1].getValue());
		assertEquals(0, items[1].getItems().length);
	}

	@Test
	public void dataCutShortFails() {
		try {
			BERTLV.fromMemory(new NBuffer(new byte[] {0x7F, 0x61, 0x05, 0x02, 0x01, 0x01}));
			fail();
		} catch (NIllegalArgumentException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("too soon"));
		}
	}

	@Test
	public void primitiveTagCannotHoldItems() {
		try {
			new BERTLV(0x5F2E, new BERTLV(0x02, new byte[] {1}));
			fail();
		} catch (NIllegalArgumentException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("primitive"));
		}
	}
}
