/*
 * Swing panel hosting a wizard container built from a given page factory and a page template with
 * a logo image. It listens to the container and pops itself from the shared panel stack when the
 * wizard is finished or canceled. Construction sets the system look and feel first, printing
 * errors rather than propagating them.
 */
package com.pelnenor.samples.wizard;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.UIManager;

import org.ciscavate.cjwizard.PageFactory;
import org.ciscavate.cjwizard.WizardListener;
import org.ciscavate.cjwizard.WizardPage;
import org.ciscavate.cjwizard.WizardSettings;

public class Wizard extends JPanel implements WizardListener {

    private PageFactory wizardPageFactory;
    private NWizardContainer wc;

    public Wizard(String title, PageFactory wizardPageFactory) {
        super();
        try {
            // Look-and-feel failures are printed, and the wizard is built with whatever look and
            // feel is active.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.wizardPageFactory = wizardPageFactory;
        initGUI();
    }

    private void initGUI() {
        try {
            this.setLayout(new BorderLayout());
            NPageTemplate template = new NPageTemplate(getClass().getClassLoader().getResource("NeurotechnologyLogo.png"));
            wc = new NWizardContainer(wizardPageFactory, template);
            wc.addWizardListener(this);
            add(wc, BorderLayout.CENTER);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCanceled(List path, WizardSettings settings) {
        // Cancel and finish both return to the previous panel by popping the panel stack.
        PanelStack.getInstance().popPanel();
    }

    @Override
    public void onFinished(List path, WizardSettings settings) {
        PanelStack.getInstance().popPanel();
    }

    @Override
    public void onPageChanged(WizardPage newPage, List path) {
    }

    public void close() {
        wc.cancel();
    }
}
