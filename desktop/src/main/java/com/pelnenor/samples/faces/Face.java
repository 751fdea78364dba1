/*
 * Swing component that shows a face record's image and detection details in an NLView, with a
 * right-click "Delete" item. initGUI builds the view and popup menu. The change listener reads the
 * record back into them each time it fires. It enables Delete only for enrolled records, then
 * revalidates and repaints. getPreferredSize comes from the view, so initGUI must have run before
 * layout asks for it.
 */
package com.pelnenor.samples.faces;

import com.pelnenor.biometrics.NLEDetectionDetails;
import com.pelnenor.samples.swing.BiometricComponent;
import com.pelnenor.biometrics.swing.NLView;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class Face extends BiometricComponent {

	private JPopupMenu popupMenu;
	private JMenuItem deleteMenuItem;
	private NLView view;

	public Face() {
		this(new FaceRecord());
	}

	public Face(FaceRecord record) {
		super(record);
	}

	public void setImage(Image image) {
		getRecord().setImage(image);
	}

	/**
	 * Casts the shared record to FaceRecord, so this component must always wrap a FaceRecord.
	 */
	public void setDetectionDetails(NLEDetectionDetails[] detectionDetails) {
		((FaceRecord) record).setDetectionDetails(detectionDetails);
	}

	@Override
	public Dimension getPreferredSize() {
		return view.getPreferredSize();
	}

	@Override
	protected ChangeListener createChangeListener() {
		// The listener is created once and cached in the inherited field; every later call returns
		// the same instance.
		if (changeListener != null)
			return changeListener;

		return changeListener = new ChangeListener() {

			@Override
			public void stateChanged(ChangeEvent e) {
				FaceRecord fRecord = (FaceRecord) record;
				// Delete is enabled only when the record has an image, a records list and
				// detection details.
				deleteMenuItem.setEnabled(fRecord.isEnrolled());
				view.setImage(record.getImage());
				// Null details leave the view's previous overlay in place.
				if (fRecord.getDetectionDetails() != null)
					view.setDetectionDetails(fRecord.getDetectionDetails());
				revalidate();
				repaint();
			}

		};
	}

	@Override
	protected void initGUI() {
		try {
			setLayout(new BorderLayout());
			popupMenu = new JPopupMenu();
			deleteMenuItem = new JMenuItem();
			popupMenu.add(deleteMenuItem);

			deleteMenuItem.setText("Delete");
			deleteMenuItem.setEnabled(false);

			deleteMenuItem.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					// Re-checks the enabled state before calling remove().
					if (deleteMenuItem.isEnabled())
						remove();
				}

			});

			view = new NLView();
			view.setAutofit(true);

			add(view, BorderLayout.CENTER);

			view.addMouseListener(new MouseAdapter() {

				@Override
				public void mousePressed(MouseEvent e) {
					// The popup trigger is checked on both press and release, because Swing
					// platforms differ on which mouse event carries it.
					if (e.isPopupTrigger())
						popupMenu.show(e.getComponent(), e.getX(), e.getY());
				}

				@Override
				public void mouseReleased(MouseEvent e) {
					if (e.isPopupTrigger())
						popupMenu.show(e.getComponent(), e.getX(), e.getY());
				}

			});
		} catch (Exception e) {
			// A failure is only printed, which can leave the view or menu unset.
			e.printStackTrace();
		}
	}

}
