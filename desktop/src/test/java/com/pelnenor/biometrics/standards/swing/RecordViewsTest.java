/*
 * Checks that each record view (ANView, FIView, FCView, IIView) takes on the pixel size of the
 * image in the record it is given. The ANSI/NIST template built here holds finger, face and iris
 * images of distinct sizes. It is converted to ISO finger, face and iris records, so that each
 * expected size shows the view read the matching image. Each view is put in a real window on the
 * Swing event thread and painted before its preferred size is read.
 */
package com.pelnenor.biometrics.standards.swing;

import static org.junit.Assert.assertEquals;

import com.pelnenor.biometrics.NSubject;
import com.pelnenor.biometrics.standards.ANImageType;
import com.pelnenor.biometrics.standards.ANTemplate;
import com.pelnenor.biometrics.standards.BDIFStandard;
import com.pelnenor.biometrics.standards.IIRImageFormat;
import com.pelnenor.biometrics.standards.IIRIrisImage;
import com.pelnenor.biometrics.standards.IIRecord;
import com.pelnenor.io.NBuffer;
import com.pelnenor.swing.NView;
import com.pelnenor.util.NVersion;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Each record view opens with a record in a window and takes the size of the record's image.
 */
public class RecordViewsTest {

	/**
	 * This version is used for the finger and face conversions, while the iris conversion uses
	 * IIRecord.VERSION_ISO_10.
	 */
	private static final NVersion VERSION = new NVersion((short) 0x0200);

	private static NBuffer png(int width, int height) throws Exception {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY);
		// The filled rectangle in the middle keeps the image from being uniform.
		image.getGraphics().fillRect(width / 4, height / 4, width / 2, height / 2);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return new NBuffer(out.toByteArray());
	}

	/** Shows the view in a window, paints it, and answers its preferred size. */
	private static Dimension shown(NView view) throws Exception {
		// The one-element array carries the size out of the lambda, which cannot assign to a local
		// variable.
		Dimension[] size = new Dimension[1];
		// invokeAndWait runs the Swing work on the event thread and blocks until it is done, so
		// size[0] is set before it is returned.
		SwingUtilities.invokeAndWait(() -> {
			JFrame frame = new JFrame();
			frame.add(view);
			frame.pack();
			frame.setVisible(true);
			// Painting into an off-screen 200 by 200 graphics runs the view's paint code whether
			// or not the window is ever drawn on screen.
			view.paint(new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB).getGraphics());
			size[0] = view.getPreferredSize();
			// Disposing the frame releases the window once the size has been read.
			frame.dispose();
		});
		return size[0];
	}

	/** A subject whose template is an ANSI/NIST template with a finger, a face and an iris image record. */
	private static NSubject subject() throws Exception {
		// The sizes differ per record, 50x60 for the finger, 70x80 for the face and 64x48 for the
		// iris, so each view's expected size tells which record it read.
		ANTemplate template = new ANTemplate();
		template.getRecords().addType14("SOURCE AGENCY", png(50, 60));
		template.getRecords().addType10(ANImageType.FACE, "SOURCE AGENCY", png(70, 80));
		template.getRecords().addType17("SOURCE AGENCY", png(64, 48));
		NSubject subject = new NSubject();
		subject.setTemplate(template);
		return subject;
	}

	@Test
	public void anViewShowsAnImageRecord() throws Exception {
		ANView view = new ANView();
		view.setRecord(new ANTemplate().getRecords().addType20("SOURCE AGENCY", png(40, 30)));
		assertEquals(new Dimension(40, 30), shown(view));
	}

	@Test
	public void fiViewShowsAFingerViewOfASubjectsRecord() throws Exception {
		FIView view = new FIView();
		view.setRecord(subject().toFIRecord(BDIFStandard.ISO, VERSION).getFingerViews().get(0));
		assertEquals(new Dimension(50, 60), shown(view));
	}

	@Test
	public void fcViewShowsAFaceImageOfASubjectsRecord() throws Exception {
		FCView view = new FCView();
		view.setRecord(subject().toFCRecord(BDIFStandard.ISO, VERSION).getFaceImages().get(0));
		assertEquals(new Dimension(70, 80), shown(view));
	}

	@Test
	public void iiViewTakesARawVersion10ImagesSizeFromItsRecord() throws Exception {
		IIRIrisImage iris = subject().toIIRecord(BDIFStandard.ISO, IIRecord.VERSION_ISO_10).getIrisImages().get(0);
		// Switching the image to MONO_RAW in a version 1.0 record still gives a 64 by 48 view, so
		// the size comes from the record's own values.
		iris.setImageFormat(IIRImageFormat.MONO_RAW);
		IIView view = new IIView();
		view.setRecord(iris);
		assertEquals(new Dimension(64, 48), shown(view));
	}
}
