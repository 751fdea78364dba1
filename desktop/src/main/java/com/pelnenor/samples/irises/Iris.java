/*
 * Swing component that shows one iris image, with its segmentation overlay, through an NEView
 * filling the center. A left-button press on the view toggles selection, and a popup menu offers
 * Delete, which is enabled only while the record is enrolled. Changes to the record reach the view
 * through a single cached ChangeListener, which refreshes the image, the segmentation details and
 * the Delete item, then relays out and repaints. Selection is drawn as a frame around the
 * component: thick and black when selected, thin and gray otherwise.
 */
package com.pelnenor.samples.irises;

import com.pelnenor.samples.swing.BiometricComponent;
import com.pelnenor.biometrics.swing.NEView;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Class for displaying a single iris.
 */
public class Iris extends BiometricComponent {

	// ===========================================================
	// Private fields
	// ===========================================================

	private JPopupMenu popupMenu;
	private JMenuItem deleteMenuItem;

	private NEView view;

	// ===========================================================
	// Public constructors
	// ===========================================================

	public Iris() {
		// The default constructor wraps an empty IrisRecord, so the record cast in the change
		// listener holds for both constructors.
		super(new IrisRecord());
	}

	public Iris(IrisRecord record) {
		super(record);
	}

	// ===========================================================
	// Instance methods
	// ===========================================================

	public void setImage(Image image) {
		// Only the record is updated here; the view shows the new image only once the change
		// listener below runs.
		getRecord().setImage(image);
	}

	@Override
	public Dimension getPreferredSize() {
		// Size follows the view created in initGUI, so this needs initGUI to have run before
		// layout asks for a size.
		return view.getPreferredSize();
	}

	@Override
	protected ChangeListener createChangeListener() {
		// The same listener instance is returned on every call, so repeated calls cannot attach a
		// second copy.
		if (changeListener != null) {
			return changeListener;
		}
		changeListener = new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				deleteMenuItem.setEnabled(record.isEnrolled());
				view.setImage(record.getImage());
				// The cast holds because both constructors pass an IrisRecord to the base class.
				view.setSegmentationDetails(((IrisRecord) record).getSegmentationDetails());
				// Revalidate is needed because the preferred size comes from the view, which can
				// change with the new image.
				revalidate();
				repaint();
			}
		};
		return changeListener;
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		// A copy of the Graphics is used so the stroke and color changes do not leak into later
		// painting; the copy is released at the end.
		Graphics2D g2d = (Graphics2D) g.create();
		if (isSelected()) {
			g2d.setStroke(new BasicStroke(4));
			g2d.setColor(Color.BLACK);
		} else {
			g2d.setStroke(new BasicStroke(2));
			g2d.setColor(Color.GRAY);
		}
		// The stroke is centered on the outline, so only the inner part of the 4- or 2-pixel line
		// falls inside the component bounds.
		g2d.drawRect(0, 0, getWidth(), getHeight());
		g2d.dispose();
	}

	@Override
	protected void initGUI() {
		try {
			setPreferredSize(new Dimension(100, 100));
			setLayout(new BorderLayout());
			setBorder(new LineBorder(Color.GRAY, 1, true));
			{
				popupMenu = new JPopupMenu();
				{
					deleteMenuItem = new JMenuItem();
					popupMenu.add(deleteMenuItem);
					deleteMenuItem.setText("Delete");
					// Delete stays disabled until the change listener finds the record enrolled.
					deleteMenuItem.setEnabled(false);
					deleteMenuItem.addActionListener(new ActionListener() {

						public void actionPerformed(ActionEvent e) {
							// The enabled state is checked again here, so a stale activation
							// cannot remove an unenrolled iris.
							if (deleteMenuItem.isEnabled()) remove();
						}
					});
				}
			}
			view = new NEView();
			view.setAutofit(true);
			add(view, BorderLayout.CENTER);
			view.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) { }

				@Override
				public void mousePressed(MouseEvent e) {
					// Only single presses are handled. The left button toggles selection; any
					// other button opens the menu if the press is the popup trigger.
					if (e.getClickCount() == 1) {
						if (e.getButton() == MouseEvent.BUTTON1) {
							setSelected(!isSelected());
						} else if (e.isPopupTrigger()) {
							popupMenu.show(e.getComponent(), e.getX(), e.getY());
						}
					}
				}

				@Override
				public void mouseReleased(MouseEvent e) {
					// Some platforms report the popup trigger on release rather than on press, so
					// both handlers check for it.
					if (e.isPopupTrigger()) {
						popupMenu.show(e.getComponent(), e.getX(), e.getY());
					}
				}
			});
		} catch (Exception e) {
			// A failure here is only printed, which can leave the component partly built.
			e.printStackTrace();
		}
	}
}
