/*
 * Stand-in for the cjwizard library (package org.ciscavate.cjwizard), which no registry serves:
 * a small working replacement with only the members that the sample program calls.
 */
package org.ciscavate.cjwizard;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;

import org.ciscavate.cjwizard.pagetemplates.DefaultPageTemplate;
import org.ciscavate.cjwizard.pagetemplates.PageTemplate;

/**
 * Shows the pages that a page factory gives, one at a time, in a page template, with Prev, Next,
 * Finish and Cancel buttons. The path is the list of pages from the first to the one shown.
 */
public class WizardContainer extends JPanel implements WizardController {

	private static final long serialVersionUID = 1L;

	private final PageFactory factory;
	private final PageTemplate template;
	private final List<WizardPage> path = new ArrayList<WizardPage>();
	private final WizardSettings settings = new WizardSettings();
	private final List<WizardListener> listeners = new ArrayList<WizardListener>();

	final JButton prevButton = new JButton("< Prev");
	final JButton nextButton = new JButton("Next >");
	final JButton finishButton = new JButton("Finish");
	final JButton cancelButton = new JButton("Cancel");

	public WizardContainer(PageFactory factory) {
		this(factory, new DefaultPageTemplate());
	}

	public WizardContainer(PageFactory factory, PageTemplate template) {
		super(new BorderLayout());
		this.factory = factory;
		this.template = template;
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(prevButton);
		buttons.add(nextButton);
		buttons.add(finishButton);
		buttons.add(cancelButton);
		prevButton.addActionListener(e -> prev());
		nextButton.addActionListener(e -> next());
		finishButton.addActionListener(e -> finish());
		cancelButton.addActionListener(e -> cancel());
		add(template, BorderLayout.CENTER);
		add(buttons, BorderLayout.SOUTH);
		next();
	}

	public List<WizardPage> getPath() {
		return path;
	}

	@Override
	public WizardSettings getSettings() {
		return settings;
	}

	public void addWizardListener(WizardListener listener) {
		listeners.add(listener);
	}

	@Override
	public void next() {
		if (!path.isEmpty()) {
			path.get(path.size() - 1).updateSettings(settings);
		}
		WizardPage page = factory.createPage(path, settings);
		if (page != null) {
			visitPage(page);
		}
	}

	public void prev() {
		if (path.size() > 1) {
			path.remove(path.size() - 1);
			show(path.get(path.size() - 1));
		}
	}

	@Override
	public void visitPage(WizardPage page) {
		int index = path.indexOf(page);
		if (index >= 0) {
			path.subList(index + 1, path.size()).clear();
		} else {
			path.add(page);
		}
		show(page);
	}

	public void finish() {
		if (!path.isEmpty()) {
			path.get(path.size() - 1).updateSettings(settings);
		}
		for (WizardListener listener : new ArrayList<WizardListener>(listeners)) {
			listener.onFinished(path, settings);
		}
	}

	public void cancel() {
		for (WizardListener listener : new ArrayList<WizardListener>(listeners)) {
			listener.onCanceled(path, settings);
		}
	}

	private void show(WizardPage page) {
		page.setContainer(this);
		prevButton.setEnabled(path.size() > 1);
		nextButton.setEnabled(true);
		finishButton.setEnabled(false);
		page.rendering(path, settings);
		template.setPage(page);
		for (WizardListener listener : new ArrayList<WizardListener>(listeners)) {
			listener.onPageChanged(page, path);
		}
	}
}
