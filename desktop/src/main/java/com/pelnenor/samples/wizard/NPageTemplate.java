/*
 * Frames each wizard page with a header, a step list and the page itself. An inner
 * DefaultPageTemplate in the centre shows the page. The header shows the page's description in
 * bold and, when an icon URL is given, an icon that pushes an about panel onto PanelStack. The
 * list on the left holds the titles of the pages kept by WizardData and marks the current one.
 * Each setPage call defers its work to the event dispatch thread, where it swaps the page,
 * retitles the header, rebuilds the list and reselects the step.
 */
package com.pelnenor.samples.wizard;

import com.pelnenor.swing.AboutPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.ciscavate.cjwizard.WizardPage;
import org.ciscavate.cjwizard.pagetemplates.DefaultPageTemplate;
import org.ciscavate.cjwizard.pagetemplates.PageTemplate;

public class NPageTemplate extends PageTemplate implements ListSelectionListener {

	private static final long serialVersionUID = -2282167921679786408L;
	private final JLabel title = new JLabel();
	private final JLabel iconLabel = new JLabel();
	/**
	 * Shows step titles only. It is disabled so the user cannot pick a step, and its selection is
	 * set only by setSelectedPage.
	 */
	private final JList list;
	private final PageTemplate _innerTemplate;
	
	public NPageTemplate(URL iconUrl) {
		// Created first because it does the real page display and is added to the centre once the
		// side parts are in place.
		_innerTemplate = new DefaultPageTemplate();		
		setLayout(new BorderLayout());

		//NORTH
		JPanel northPanel = new JPanel(new BorderLayout());
		northPanel.setOpaque(false);
		Border outerBorder=BorderFactory.createEmptyBorder(5,5,5,5);
		// Widths are top, left, bottom, right, so this draws a one-pixel black line under the
		// header only, inside the 5-pixel empty margin above.
		Border innerBorder=BorderFactory.createMatteBorder(0,0,1,0,Color.black);
		northPanel.setBorder(BorderFactory.createCompoundBorder(outerBorder,innerBorder));
		add(northPanel, BorderLayout.NORTH);
		
		JPanel titlePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		northPanel.add(titlePanel, BorderLayout.WEST);
		titlePanel.setOpaque(false);
		titlePanel.add(title);
		title.setFont(new Font("Tahoma", Font.BOLD, 14));

		JPanel iconPanel = new JPanel();
		iconPanel.setOpaque(false);
		northPanel.add(iconPanel, BorderLayout.EAST);

		// Without an icon URL the label stays empty but is still added, so the header keeps the
		// same layout.
		if (iconUrl != null) {
			iconLabel.setIcon(new ImageIcon(iconUrl));
			iconLabel.addMouseListener(new MouseAdapter() {				
				@Override
				public void mouseClicked(MouseEvent e) {
					// The anonymous AboutPanel overrides close so that dismissing it pops itself
					// off the stack, bringing back the panel beneath.
					PanelStack.getInstance().pushPanel(new AboutPanel() {
						public void close() {
							PanelStack.getInstance().popPanel();
						}
					});
				}
			});
		}
		iconPanel.add(iconLabel);

		//WEST
		DefaultListModel model = new DefaultListModel();
		list = new JList(model);
		// A fixed 150-pixel cell width keeps the column from resizing as titles change between
		// steps.
		list.setFixedCellWidth(150);
		list.setBorder(new LineBorder(Color.GRAY, 2));
		list.setEnabled(false);
		list.addListSelectionListener(this);
		list.setCellRenderer(new StepCellRenderer());
		add(list, BorderLayout.WEST);

		//Center
		add(_innerTemplate, BorderLayout.CENTER);
		
		// This colour is also set on the inner template here and on each page in setPage, so the
		// three backgrounds blend.
		setBackground(new Color(228,236,235));
		_innerTemplate.setBackground(new Color(228,236,235));
	}
	
	
	public void valueChanged(ListSelectionEvent e) {
	}

	/**
	 * Clears and refills the model, so the list shows the page set as of each call. Titles are
	 * stored as plain strings, which setSelectedPage and the renderer cast back.
	 */
	private void setList(List<WizardPage> pages) {
		DefaultListModel model = (DefaultListModel) list.getModel();
		model.removeAllElements();
		for (WizardPage page : pages) {
			model.addElement(page.getTitle());
		}
	}
	
	/**
	 * Matches by title, not by identity. Each match calls setSelectedIndex, which replaces the
	 * selection, so with two pages titled alike the later index wins. With no match this method
	 * selects nothing.
	 */
	private void setSelectedPage(WizardPage page) {
		for (int i = 0; i < list.getModel().getSize(); i++) {
			String title = (String) list.getModel().getElementAt(i);			
			if(page.getTitle().equals(title))
				list.setSelectedIndex(i);
		}
	}
	
	@Override
	public void setPage(final WizardPage page) {		
		// The work runs later on the event dispatch thread, so the page's Swing state is touched
		// only there. The final parameter lets the Runnable capture the page.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				page.setBackground(new Color(228,236,235));
				_innerTemplate.setPage(page);
				title.setText(page.getDescription());
				// Rebuilt on every page change, so pages added to WizardData since the last step
				// show up.
				setList(WizardData.getInstance().getPages());
				setSelectedPage(page);
			}
		});
	}
	
	/**
	 * One label is reused for every cell, so each call must reset every property it relies on,
	 * including colours and border.
	 */
	private class StepCellRenderer extends JLabel implements ListCellRenderer {
		private Color offsetColor = new Color(220,220,220);
			
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			setOpaque(true);
			String title = (String)value;
			if (isSelected) {
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
			} else {
				Color bg = list.getBackground();
				Color fg = list.getForeground();

				// Odd indexes get the offset grey: rows 1 and 3 are shaded while rows 0 and 2 keep
				// the list background, which stripes the unselected rows.
				if (0 != (index % 2)) {
					bg = offsetColor;
				}
				setBackground(bg);
				setForeground(fg);
			}

			setText(title);
			setFont(list.getFont());
			setHorizontalAlignment(SwingConstants.CENTER);
			setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

			return this;
		}
	}
}
