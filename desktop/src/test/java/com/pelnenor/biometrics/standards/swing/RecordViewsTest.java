package com.pelnenor.biometrics.standards.swing;

import static org.junit.Assert.assertEquals;

import com.pelnenor.biometrics.standards.ANTemplate;
import com.pelnenor.io.NBuffer;
import com.pelnenor.swing.NView;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The record view opens with an image record in a window and takes the size of the record's image.
 */
public class RecordViewsTest {

	private static NBuffer png(int width, int height) throws Exception {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY);
		image.getGraphics().fillRect(width / 4, height / 4, width / 2, height / 2);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return new NBuffer(out.toByteArray());
	}

	/** Shows the view in a window, paints it, and answers its preferred size. */
	private static Dimension shown(NView view) throws Exception {
		Dimension[] size = new Dimension[1];
		SwingUtilities.invokeAndWait(() -> {
			JFrame frame = new JFrame();
			frame.add(view);
			frame.pack();
			frame.setVisible(true);
			view.paint(new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB).getGraphics());
			size[0] = view.getPreferredSize();
			frame.dispose();
		});
		return size[0];
	}

	@Test
	public void anViewShowsAnImageRecord() throws Exception {
		ANView view = new ANView();
		view.setRecord(new ANTemplate().getRecords().addType20("SOURCE AGENCY", png(40, 30)));
		assertEquals(new Dimension(40, 30), shown(view));
	}
}
