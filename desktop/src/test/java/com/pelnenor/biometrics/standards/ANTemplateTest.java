/*
 * Exercises ANTemplate record handling: adding records of each type, editing their fields, saving
 * to a file and reading the file back. A template built with the default constructor holds only
 * the records that are added to it. A template built from a version and transaction values starts
 * with a Type-1 record holding those values. Fields are addressed by number as well as by
 * position, and an add that fails leaves the template unchanged.
 */
package com.pelnenor.biometrics.standards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pelnenor.io.NBuffer;
import com.pelnenor.lang.NIllegalArgumentException;
import com.pelnenor.util.NVersion;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * ANSI/NIST templates on the native stand-in: records added (the Type-1 record with the transaction
 * information), saved and read back.
 */
public class ANTemplateTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** A PNG file's bytes of a grey image of the given size. */
	static NBuffer png(int width, int height) throws Exception {
		// The diagonal line keeps the picture from being blank, and ImageIO encodes it as PNG so
		// that addType20 and addType14 receive real image bytes of a known size.
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY);
		image.getGraphics().drawLine(0, 0, width, height);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return new NBuffer(out.toByteArray());
	}

	@Test
	public void type20And21RecordsSurviveSaveAndReload() throws Exception {
		ANTemplate template = new ANTemplate();
		// The record takes its size from the PNG, which is why the reloaded record reports 40 by
		// 30 without those values being set.
		ANType20Record r20 = template.getRecords().addType20("SOURCE AGENCY", png(40, 30));
		r20.setIdc(3);
		r20.setRepresentationNumber(7);
		// A null second argument leaves the format without decoding instructions, whereas the
		// Type-21 format below sets them to "open it".
		r20.setSourceRepresentationFormat("PNG", null);
		ANType21Record r21 = template.getRecords().addType21();
		r21.setIdc(4);
		r21.setAssociatedContextNumber(12);
		r21.setAssociatedContextFormat("PDF", "open it");
		String file = new File(folder.getRoot(), "t.an").getPath();
		template.save(file);

		// The constructor that takes a path parses the saved file into a new template.
		ANTemplate back = new ANTemplate(file);
		// Only the two added records come back, because the default constructor adds no Type-1
		// record, unlike the five-argument constructor in the next test.
		assertEquals(2, back.getRecords().size());
		ANType20Record b20 = (ANType20Record) back.getRecords().get(0);
		assertEquals(3, b20.getIdc());
		assertEquals(7, b20.getRepresentationNumber());
		assertEquals("SOURCE AGENCY", b20.getSourceAgency());
		assertEquals(new ANFileFormat("PNG", null).fileType, b20.getSourceRepresentationFormat().fileType);
		assertEquals(40, b20.getHorzLineLength());
		assertEquals(30, b20.getVertLineLength());
		assertNotNull(b20.toNImage());
		ANType21Record b21 = (ANType21Record) back.getRecords().get(1);
		assertEquals(4, b21.getIdc());
		assertEquals(12, b21.getAssociatedContextNumber());
		assertEquals("PDF", b21.getFileType());
		assertEquals("open it", b21.getAssociatedContextFormat().decodingInstructions);
		assertNull(b21.getComment());
		// Each reloaded record points back to the template that read it.
		assertEquals(back, b21.getOwner());
	}

	@Test
	public void transactionInformationIsAType1RecordThatSurvivesSaveAndReload() throws Exception {
		assertTrue(Arrays.asList(ANTemplate.getVersions()).contains(ANTemplate.VERSION_51));
		assertTrue(ANTemplate.isVersionSupported(ANTemplate.VERSION_51));
		// A version that ANTemplate does not list is reported as unsupported.
		assertFalse(ANTemplate.isVersionSupported(new NVersion((short) 0x0600)));
		// The four strings become Type-1 fields 4, 7, 8 and 9, and the version becomes field 2.
		ANTemplate template = new ANTemplate(ANTemplate.VERSION_51, "CAR", "DESTINATION", "ORIGIN", "TCN 1");
		template.getRecords().addType20("SOURCE AGENCY", png(40, 30));
		String file = new File(folder.getRoot(), "t.an").getPath();
		template.save(file);

		ANTemplate back = new ANTemplate(file);
		assertEquals(ANTemplate.VERSION_51, back.getVersion());
		assertEquals(2, back.getRecords().size());
		ANRecord type1 = back.getRecords().get(0);
		assertTrue(type1 instanceof ANType1Record);
		String[] expected = {"0501", "CAR", "DESTINATION", "ORIGIN", "TCN 1"};
		int[] numbers = {2, 4, 7, 8, 9};
		// Each expected value is paired with the field number at the same index; for example index
		// 1 checks that field 4 holds "CAR".
		for (int i = 0; i < numbers.length; i++) {
			assertEquals(expected[i], type1.getFields().getByNumber(numbers[i]).getValue());
		}
		assertEquals(20, back.getRecords().get(1).getRecordType().getNumber());
	}

	@Test
	public void eachAddedRecordHasItsTypeAndRemovingDropsIt() {
		ANTemplate template = new ANTemplate();
		ANTemplate.RecordCollection records = template.getRecords();
		// The last entry adds Type-99 through the generic add, so type 99 appears twice, once for
		// each way of adding it.
		ANRecord[] added = {records.addType2(), records.addType3(), records.addType4(), records.addType5(), records.addType6(),
				records.addType7(), records.addType8(), records.addType9(), records.addType10(), records.addType13(),
				records.addType14(), records.addType15(), records.addType16(), records.addType17(), records.addType20(),
				records.addType21(), records.addType99(), records.add(ANRecordType.getType99())};
		int[] numbers = {2, 3, 4, 5, 6, 7, 8, 9, 10, 13, 14, 15, 16, 17, 20, 21, 99, 99};
		for (int i = 0; i < numbers.length; i++) {
			assertEquals(numbers[i], added[i].getRecordType().getNumber());
		}
		// Removing index 1 drops the Type-3 record, so the size falls to 17 and the Type-4 record
		// moves up to index 1.
		records.remove(1);
		assertEquals(numbers.length - 1, records.size());
		assertEquals(4, records.get(1).getRecordType().getNumber());
	}

	@Test
	public void fieldsAreFoundByNumber() {
		ANRecord record = new ANTemplate().getRecords().addType2();
		// This add appends field 5, and the next add inserts field 3 at position 0, which pushes
		// field 5 to position 1.
		record.getFields().add(5, "first");
		record.getFields().add(0, 3, "second");
		// indexOf takes a field number and returns that field's position.
		assertEquals(1, record.getFields().indexOf(5));
		assertEquals("second", record.getFields().getByNumber(3).getValue());
		assertEquals(false, record.getFields().contains(4));
	}

	@Test
	public void anImageBufferThatIsNoImageAddsNoRecord() {
		ANTemplate template = new ANTemplate();
		try {
			// Three arbitrary bytes are not an image, so the add must throw, and the catch block
			// checks that no record was left behind.
			template.getRecords().addType20("SOURCE AGENCY", new NBuffer(new byte[] {1, 2, 3}));
			fail();
		} catch (NIllegalArgumentException e) {
			assertEquals(0, template.getRecords().size());
		}
	}
}
