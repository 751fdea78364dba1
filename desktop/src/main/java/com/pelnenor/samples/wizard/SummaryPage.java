/*
 * Shows the biometric records collected by the wizard in a tree grouped by modality and previews
 * the selected record. It also lets the user remove records, restart capture to add more, or write
 * all records to a file as one template. rendering builds the widgets with initGUI and then fills
 * the tree with initBioTree; initGUI must run first because initBioTree uses bioTree and
 * saveButton. The tree holds clones of the records kept in the shared WizardData singleton, and
 * removal deletes from both. updateSettings and save both turn the tree's records into a fresh
 * NTemplate with getTemplateFromTree.
 */
package com.pelnenor.samples.wizard;

import com.pelnenor.biometrics.NTemplate;
import com.pelnenor.samples.faces.FaceRecord;
import com.pelnenor.samples.faces.FacesSettings;
import com.pelnenor.samples.fingers.FingerRecord;
import com.pelnenor.samples.irises.IrisRecord;
import com.pelnenor.samples.palms.PalmRecord;
import com.pelnenor.samples.settings.GeneralSettings;
import com.pelnenor.samples.swing.BiometricRecord;
import com.pelnenor.samples.swing.BiometricTree;
import com.pelnenor.samples.swing.BiometricTreeModalityGroup;
import com.pelnenor.samples.util.MessageUtils;
import com.pelnenor.samples.voices.VoiceRecord;
import com.pelnenor.swing.NView;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

import org.ciscavate.cjwizard.WizardPage;
import org.ciscavate.cjwizard.WizardSettings;

/**
 * Abstract base page whose subclasses add their own controls to the protected mainPanel, as the
 * verification summary does with its template ID row.
 */
public abstract class SummaryPage extends NWizardPage implements ActionListener {

    private BiometricTree bioTree;
    private JButton removeButton;
    private JButton addButton;
    private JPanel northWestPanel;
    private JPanel westNorthPanel;
    private JScrollPane viewScrollPane;
    private JButton saveButton;
    /**
     * Current record preview; updateView replaces it with a new NView on each selection, so any
     * reference to an earlier view goes stale.
     */
    private NView view;
    protected JPanel mainPanel;
    protected JPanel westPanel;

    public SummaryPage(String title) {
        super(title, title);
    }

    /**
     * @see org.ciscavate.cjwizard.WizardPage#rendering(List, WizardSettings)
     */
    @Override
    public void rendering(List<WizardPage> path, WizardSettings settings) {
        initGUI();
        initBioTree();
        // Going back to the previous page is disabled here.
        this.setPrevEnabled(false);
    }

    /**
     * @see org.ciscavate.cjwizard.WizardPage#updateSettings(org.ciscavate.cjwizard.WizardSettings)
     */
    @Override
    public void updateSettings(WizardSettings settings) {
        // A new template is built from the tree on each call; WizardData takes ownership of it and
        // disposes the template it held before.
        WizardData.getInstance().setTemplate(getTemplateFromTree());
        super.updateSettings(settings);
    }

    /**
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // Events are routed by source, so only the three buttons registered in initGUI act; any
        // other source is ignored.
        if (e.getSource() == addButton) {
            add();
        } else if (e.getSource() == removeButton) {
            remove();
        } else if (e.getSource() == saveButton) {
            save();
        }
    }

    public void dispose() {
        // The null check makes a second call do nothing; after disposal the page no longer has a
        // tree.
        if (bioTree != null) {
            bioTree.clear();
            bioTree = null;
        }
    }

    protected void initBioTree() {
        // Each record is cloned so the tree holds its own copies of the WizardData records. A
        // record whose clone throws CloneNotSupportedException is left out of the tree without
        // notice, and the same pattern repeats for all five modalities.
        for (FingerRecord fingerRecord : WizardData.getInstance().getFingers()) {
            try {
                bioTree.addBiometricRecord((FingerRecord) fingerRecord.clone());
            } catch (CloneNotSupportedException e) {
                //ignore
            }
        }
        for (FaceRecord faceRecord : WizardData.getInstance().getFaces()) {
            try {
                bioTree.addBiometricRecord((FaceRecord) faceRecord.clone());
            } catch (CloneNotSupportedException e) {
                //ignore
            }
        }
        for (IrisRecord irisRecord : WizardData.getInstance().getIrises()) {
            try {
                bioTree.addBiometricRecord((IrisRecord) irisRecord.clone());
            } catch (CloneNotSupportedException e) {
                //ignore
            }
        }
        for (PalmRecord palmRecord : WizardData.getInstance().getPalms()) {
            try {
                bioTree.addBiometricRecord((PalmRecord) palmRecord.clone());
            } catch (CloneNotSupportedException e) {
                //ignore
            }
        }
        for (VoiceRecord voiceRecord : WizardData.getInstance().getVoices()) {
            try {
                bioTree.addBiometricRecord((VoiceRecord) voiceRecord.clone());
            } catch (CloneNotSupportedException e) {
                //ignore
            }
        }
        // Saving is enabled only when the tree model's root has at least one child at this point.
        saveButton.setEnabled(bioTree.getModel().getChildCount(bioTree.getModel().getRoot()) > 0);
    }

    protected void initGUI() {
        // mainPanel fills the page; its west side holds the button row above the tree, and its
        // center holds the record preview.
        setPreferredSize(new Dimension(650, 600));
        setLayout(new BorderLayout());
        mainPanel = new JPanel(new BorderLayout());
        this.add(mainPanel, BorderLayout.CENTER);
        westPanel = new JPanel(new BorderLayout());
        mainPanel.add(westPanel, BorderLayout.WEST);
        westNorthPanel = new JPanel(new BorderLayout());
        westPanel.add(westNorthPanel, BorderLayout.NORTH);
        northWestPanel = new JPanel();
        BoxLayout northWestPanelLayout = new BoxLayout(northWestPanel, BoxLayout.X_AXIS);
        northWestPanel.setLayout(northWestPanelLayout);
        westNorthPanel.add(northWestPanel, BorderLayout.WEST);

        addButton = new JButton("Add");
        northWestPanel.add(addButton);
        addButton.addActionListener(this);

        removeButton = new JButton("Remove");
        northWestPanel.add(removeButton);
        // Remove starts disabled; the selection listener enables it only when a selected node
        // carries a record.
        removeButton.setEnabled(false);
        removeButton.addActionListener(this);

        saveButton = new JButton("Save To File");
        northWestPanel.add(saveButton);
        saveButton.addActionListener(this);

        JScrollPane scrollPane = new JScrollPane();
        bioTree = new BiometricTree();
        // One modality group is added per record class, with icons loaded from the class path;
        // palms reuse the fingerprint icon.
        bioTree.addModalityGroup(new BiometricTreeModalityGroup(FingerRecord.class, new ImageIcon(getClass().getClassLoader().getResource("FingerprintSmall.png")), "Fingerprints"));
        bioTree.addModalityGroup(new BiometricTreeModalityGroup(PalmRecord.class, new ImageIcon(getClass().getClassLoader().getResource("FingerprintSmall.png")), "Palms"));
        bioTree.addModalityGroup(new BiometricTreeModalityGroup(FaceRecord.class, new ImageIcon(getClass().getClassLoader().getResource("FaceSmall.png")), "Faces"));
        bioTree.addModalityGroup(new BiometricTreeModalityGroup(VoiceRecord.class, new ImageIcon(getClass().getClassLoader().getResource("VoiceSmall.png")), "Voices"));
        bioTree.addModalityGroup(new BiometricTreeModalityGroup(IrisRecord.class, new ImageIcon(getClass().getClassLoader().getResource("IrisSmall.png")), "Irises"));

        bioTree.addTreeSelectionListener(new TreeSelectionListener() {

            @Override
            public void valueChanged(TreeSelectionEvent e) {
                // Every selected path is checked, and nodes without a record, such as group nodes,
                // are skipped. With several records selected, each is shown in turn, so the
                // preview ends on the last of them in selection order.
                TreePath[] paths = bioTree.getSelectionModel().getSelectionPaths();
                boolean flag = false;
                if (paths != null) {
                    for (TreePath treePath : paths) {
                        Object component = treePath.getLastPathComponent();
                        if (component instanceof BiometricTree.Node) {
                            BiometricRecord record = ((BiometricTree.Node) component).getRecord();
                            if (record != null) {
                                flag = true;
                                updateView(record);
                            }
                        }
                    }
                }
                removeButton.setEnabled(flag);
                // Hides the preview when no record is selected; this acts on the view most
                // recently set by updateView.
                view.setVisible(flag);
            }
        });
        bioTree.setBounds(272, 228, 197, 129);
        scrollPane.setViewportView(bioTree);
        scrollPane.setPreferredSize(new Dimension(220, 100));
        westPanel.add(scrollPane, BorderLayout.CENTER);

        view = new NView();
        viewScrollPane = new JScrollPane(view);
        mainPanel.add(viewScrollPane, BorderLayout.CENTER);
    }

    private void updateView(BiometricRecord record) {
        // The old view is removed, and the record builds its own view, which is placed in the
        // scroll pane and sized to fit.
        viewScrollPane.remove(view);
        view = record.createView();
        view.setAutofit(true);
        viewScrollPane.setViewportView(view);
        view.validate();
        view.repaint();
    }

    private void add() {
        // Adding more records restarts capture: all records in WizardData are cleared and the
        // wizard jumps to the first page of the list WizardData holds, which is the modality
        // selection page when the verification page factory set it.
        WizardData.getInstance().clear();
        getController().visitPage(WizardData.getInstance().getPages().get(0));
    }

    private void remove() {
        BiometricRecord[] records = bioTree.getSelectedRecords();
        // Asks for confirmation with the number of selected records; for example, 3 gives "Do you
        // really want to delete 3 records?". Declining changes nothing.
        if (MessageUtils.showQuestion(this, "Delete records", "Do you really want to delete %s records?",
                records.length)) {
            viewScrollPane.remove(view);
            for (BiometricRecord record : records) {
                // Records are removed from WizardData first and then from the tree, so both stop
                // holding them.
                WizardData.getInstance().remove(record);
            }
            bioTree.removeSelectedRecords();
        }
    }

    private void save() {
        // The template is built before the dialog and disposed at the end whether or not a file is
        // chosen.
        final NTemplate template = getTemplateFromTree();
        JFileChooser chooser = new JFileChooser();
        chooser.setCurrentDirectory(new File(FacesSettings.getInstance().getLastOpenedPath()));
        chooser.setApproveButtonText("Save");
        // An open dialog is used with its approve button relabeled Save; only an approved choice
        // writes a file.
        int result = chooser.showOpenDialog(this);

        if (result == JFileChooser.APPROVE_OPTION) {
            // The chosen directory is stored in the general settings and persisted.
            GeneralSettings.getInstance().setLastOpenedPath(chooser.getCurrentDirectory().getAbsolutePath());
            GeneralSettings.getInstance().save();
            // The template is serialized to bytes and written to the selected path through a file
            // channel; any I/O error is rethrown unchecked.
            ByteBuffer buffer = template.save().toByteBuffer();
            try {                
                FileChannel channel = (new FileOutputStream(chooser.getSelectedFile().getAbsolutePath())).getChannel();
                channel.write(buffer);
                channel.close();
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        }
        template.dispose();
    }

    private NTemplate getTemplateFromTree() {
        // Each record appends its own data to a new template; the caller owns the result and must
        // dispose it or hand it on.
        NTemplate result = new NTemplate();
        for (BiometricRecord record : bioTree.getAllRecords()) {
            record.addToTemplate(result);
        }

        return result;
    }
}
