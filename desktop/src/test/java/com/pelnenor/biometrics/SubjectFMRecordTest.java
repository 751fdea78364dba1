/*
 * Tests conversion of an engine-extracted finger template into standard records. A subject holding
 * an NTemplate produces an ISO FMRecord whose finger view must keep the minutiae count and the
 * position and angle of minutia 3. That view is shown in FMView, turned into a Type-9 record of an
 * ANTemplate and converted back to an NFRecord. It is also placed in transactions whose first
 * record carries the given control number. The second test checks that replacing the selected
 * minutia changes only that entry.
 */
package com.pelnenor.biometrics;

import static org.junit.Assert.assertEquals;

import com.pelnenor.biometrics.standards.ANTemplate;
import com.pelnenor.biometrics.standards.ANType9Record;
import com.pelnenor.biometrics.standards.BDIFStandard;
import com.pelnenor.biometrics.standards.FMRFingerView;
import com.pelnenor.biometrics.standards.FMRMinutia;
import com.pelnenor.biometrics.standards.FMRecord;
import com.pelnenor.biometrics.standards.swing.FMView;
import com.pelnenor.biometrics.standards.swing.SelectedFMRMinutia;
import com.pelnenor.util.NVersion;

import java.awt.Dimension;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * An FMRecord made from a subject's finger template (extracted by the engine) reads back its
 * minutiae, opens in the FMView and becomes a Type-9 record that converts back to an NFRecord, also
 * in a transaction with its Type-1 record.
 */
public class SubjectFMRecordTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void fmRecordOfASubjectsFingerTemplateReadsBackItsMinutiae() throws Exception {
		// ridges(1) is the same image other tests extract, so the record holds at least 10
		// minutiae there.
		NFRecord finger = new NFExtractor().extract(NFExtractorTest.load(folder.newFile(), NFExtractorTest.ridges(1)),
				NFPosition.RIGHT_THUMB, NFImpressionType.LIVE_SCAN_PLAIN).getRecord();
		NTemplate template = new NTemplate();
		template.addFingers().getRecords().add(finger);
		NSubject subject = new NSubject();
		subject.setTemplate(template);

		// Only the first finger view is checked, because the template holds one finger.
		FMRecord fm = subject.toFMRecord(BDIFStandard.ISO, new NVersion((short) 0x0300));
		FMRFingerView view = fm.getFingerViews().get(0);
		assertEquals(finger.getMinutiae().size(), view.getMinutiae().size());
		NFMinutia expected = finger.getMinutiae().get(3);
		FMRMinutia got = view.getMinutiae().get(3);
		assertEquals(expected.x, got.x);
		assertEquals(expected.y, got.y);
		assertEquals(expected.angle, got.angle);
		// The view keeps the source image width of 256.
		assertEquals(256, view.getSizeX());
		FMView fmView = new FMView();
		fmView.setTemplate(view);
		// The view's preferred size is the 256x320 image size.
		assertEquals(new Dimension(256, 320), fmView.getPreferredSize());

		ANTemplate an = new ANTemplate();
		// The FMRecord becomes a Type-9 record inside the ANTemplate.
		ANType9Record r9 = an.getRecords().addType9(fm, 0, 0);
		assertEquals(finger.getMinutiae().size(), r9.getMinutiae().size());
		NFRecord back = an.toNTemplate().getFingers().getRecords().get(0);
		// After conversion back, minutia 3 may differ by at most 1 in x.
		assertEquals(expected.x, back.getMinutiae().get(3).x, 1);

		// transactions with their Type-1 record, of the FMRecord and of the subject
		ANTemplate[] transactions = {new ANTemplate(ANTemplate.VERSION_CURRENT, "CAR", "DESTINATION", "ORIGIN", "TCN 1", fm),
				subject.toANTemplate(ANTemplate.VERSION_CURRENT, "CAR", "DESTINATION", "ORIGIN", "TCN 1")};
		// In both transactions, record 0 is the Type-1 record and record 1 is the Type-9 record
		// with the same minutiae count.
		for (ANTemplate t : transactions) {
			// Field 9 of the Type-1 record must hold the control number passed in.
			assertEquals("TCN 1", t.getRecords().get(0).getFields().getByNumber(9).getValue());
			assertEquals(finger.getMinutiae().size(), ((ANType9Record) t.getRecords().get(1)).getMinutiae().size());
		}
	}

	@Test
	public void settingTheSelectedMinutiaReplacesIt() throws Exception {
		NFRecord finger = new NFExtractor().extract(NFExtractorTest.load(folder.newFile(), NFExtractorTest.ridges(1)),
				NFPosition.RIGHT_THUMB, NFImpressionType.LIVE_SCAN_PLAIN).getRecord();
		NTemplate template = new NTemplate();
		template.addFingers().getRecords().add(finger);
		NSubject subject = new NSubject();
		subject.setTemplate(template);
		FMRFingerView view = subject.toFMRecord(BDIFStandard.ISO, new NVersion((short) 0x0300)).getFingerViews().get(0);
		int count = view.getMinutiae().size();
		// Selects the minutia at index 1 of the view.
		SelectedFMRMinutia selected = new SelectedFMRMinutia(view, 1);
		FMRMinutia moved = selected.getMinutia();
		moved.x += 5;
		// setMinutia writes the changed minutia back into the view in place, so the count stays
		// the same.
		selected.setMinutia(moved);
		assertEquals(count, view.getMinutiae().size());
		assertEquals(moved.x, view.getMinutiae().get(1).x);
		// Index 2 must still equal the extracted record's minutia 2, which also relies on the
		// conversion keeping minutia order.
		assertEquals(finger.getMinutiae().get(2).x, view.getMinutiae().get(2).x);
	}
}
