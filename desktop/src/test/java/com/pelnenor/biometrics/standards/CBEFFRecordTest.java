/*
 * Checks CBEFFRecord wrapping two kinds of payload, an ISO FMRecord and an ANTemplate, each under
 * its own patron format. Header values set on a record survive save and reload, while the data
 * block's bytes stay unchanged and still parse as the original payload type. It also checks that a
 * raw data block with an explicit format number encodes into an exact BER-TLV byte sequence.
 */
package com.pelnenor.biometrics.standards;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.pelnenor.biometrics.NFExtractor;
import com.pelnenor.biometrics.NFExtractorTest;
import com.pelnenor.biometrics.NFImpressionType;
import com.pelnenor.biometrics.NFPosition;
import com.pelnenor.biometrics.NSubject;
import com.pelnenor.biometrics.NTemplate;
import com.pelnenor.io.NBuffer;
import com.pelnenor.util.NVersion;

import java.nio.ByteBuffer;
import java.util.Date;
import java.util.EnumSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * CBEFF records on the native stand-in: made from an FMRecord and from an ANTemplate, with
 * header fields set, saved and read back, and encoded as BER-TLV.
 */
public class CBEFFRecordTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Copies the bytes from the buffer's current position up to its limit into a new array, so
	 * that two buffers can be compared with assertArrayEquals.
	 */
	private static byte[] bytes(NBuffer buffer) {
		ByteBuffer b = buffer.toByteBuffer();
		byte[] a = new byte[b.remaining()];
		b.get(a);
		return a;
	}

	/**
	 * Extracts a right-thumb record from a ridge image that the NFExtractorTest helpers write into
	 * a new temporary file. It puts that record in the template of a new subject and converts the
	 * subject to an ISO FMRecord of the given version.
	 */
	private FMRecord fmRecord() throws Exception {
		NTemplate template = new NTemplate();
		template.addFingers().getRecords().add(new NFExtractor().extract(NFExtractorTest.load(folder.newFile(), NFExtractorTest.ridges(1)),
				NFPosition.RIGHT_THUMB, NFImpressionType.LIVE_SCAN_PLAIN).getRecord());
		NSubject subject = new NSubject();
		subject.setTemplate(template);
		return subject.toFMRecord(BDIFStandard.ISO, new NVersion((short) 0x0300));
	}

	@Test
	public void recordsOfAnFMRecordAndAnANTemplateSurviveSaveAndReload() throws Exception {
		FMRecord fm = fmRecord();
		ANTemplate an = new ANTemplate();
		an.getRecords().addType20("SOURCE AGENCY", ANTemplateTest.png(40, 30));
		// The first record takes the FMRecord under the ISO/IEC TLV patron format, and the second
		// takes the ANTemplate under the NIST patron format.
		CBEFFRecord[] made = {new CBEFFRecord(fm, CBEFFRecord.PATRON_FORMAT_ISO_IEC_JTC_1_SC_37_BIOMETRICS_TLV_ENCODED),
				new CBEFFRecord(an, CBEFFRecord.PATRON_FORMAT_NIST_D)};
		Date created = new Date(1700000000000L);
		for (CBEFFRecord record : made) {
			record.setQuality((short) 200);
			record.setBdbCreationDate(created);
			record.setPurpose(CBEFFPurpose.AUDIT);
			// Reading a record back needs the patron format to be supplied alongside the saved
			// bytes, so the original record's format is passed in.
			CBEFFRecord back = new CBEFFRecord(record.save(), record.getPatronFormat());
			assertEquals(record.getPatronFormat(), back.getPatronFormat());
			assertEquals(Short.valueOf((short) 200), back.getQuality());
			assertEquals(created, back.getBdbCreationDate());
			assertEquals(CBEFFPurpose.AUDIT, back.getPurpose());
			// The BIR creation date is never set, so it reads back as null, while the BDB creation
			// date that was set comes back equal.
			assertNull(back.getBirCreationDate());
			assertArrayEquals(bytes(record.getBdbBuffer()), bytes(back.getBdbBuffer()));
		}
		assertEquals(CBEFFRecord.PATRON_FORMAT_NIST_D, made[1].getPatronFormat());
		// The data block of the first record still parses as an ISO FMRecord, with the same
		// minutia count as the record it was built from.
		FMRecord inside = new FMRecord(made[0].getBdbBuffer(), BDIFStandard.ISO);
		assertEquals(fm.getFingerViews().get(0).getMinutiae().size(), inside.getFingerViews().get(0).getMinutiae().size());
		assertEquals(EnumSet.of(CBEFFBiometricType.FINGER), made[0].getBiometricType());
		// The ANTemplate held inside has exactly the one Type-20 record, since the default
		// constructor added no Type-1 record.
		assertEquals(1, new ANTemplate(made[1].getBdbBuffer()).getRecords().size());
		// Setting a null quality clears it.
		made[0].setQuality(null);
		assertNull(made[0].getQuality());
	}

	@Test
	public void rawDataBecomesTheDataBlockOfItsBerTlvEncoding() {
		byte[] data = {1, 2, 3, 4};
		CBEFFRecord record = new CBEFFRecord(0x01010007, new NBuffer(data), CBEFFRecord.PATRON_FORMAT_ISO_IEC_JTC_1_SC_37_BIOMETRICS_TLV_ENCODED);
		// The format is stored as given, and in the encoding it splits into owner 0x0101 under tag
		// 87 and type 0x0007 under tag 88. The lengths follow from the elements: the header holds
		// 4+5+4+4 = 17 bytes, and the whole is (2+17) + (3+4) = 26.
		assertEquals(0x01010007, record.getBdbFormat());
		// 7F60: the header A1 (version 80, biometric type 81, format owner 87 and type 88), then the data 5F2E
		assertArrayEquals(new byte[] {0x7F, 0x60, 26, (byte) 0xA1, 17, (byte) 0x80, 2, 1, 1, (byte) 0x81, 3, 0, 0, 0,
				(byte) 0x87, 2, 1, 1, (byte) 0x88, 2, 0, 7, 0x5F, 0x2E, 4, 1, 2, 3, 4}, bytes(record.toBERTLV().save()));
	}
}
