/*
 * Process-wide store shared by the wizard pages. It holds the captured records per modality, the
 * current page list, the built template, the target template ID, and the result text or failure
 * shown at the end. Pages write to it as the user advances and read it back later, so state lasts
 * until clear is called. It also converts between the record lists and an NTemplate in both
 * directions.
 */
package com.pelnenor.samples.wizard;

import com.pelnenor.biometrics.NERecord;
import com.pelnenor.biometrics.NFRecord;
import com.pelnenor.biometrics.NSRecord;
import com.pelnenor.biometrics.NTemplate;
import com.pelnenor.samples.faces.FaceRecord;
import com.pelnenor.samples.fingers.FingerRecord;
import com.pelnenor.samples.irises.IrisRecord;
import com.pelnenor.samples.palms.PalmRecord;
import com.pelnenor.samples.swing.BiometricRecord;
import com.pelnenor.samples.voices.VoiceRecord;

import java.util.ArrayList;
import java.util.List;

import org.ciscavate.cjwizard.WizardPage;

public class WizardData {

    /**
     * Created lazily on the first getInstance call; all callers share this one object.
     */
    private static WizardData instance;
    /**
     * The verification page factory replaces this list on each createPage call, so it holds the
     * latest predicted path rather than every page.
     */
    private List<WizardPage> pages;
    private List<FingerRecord> fingers = new ArrayList<FingerRecord>();
    private List<IrisRecord> irises = new ArrayList<IrisRecord>();
    private List<FaceRecord> faces = new ArrayList<FaceRecord>();
    private List<PalmRecord> palms = new ArrayList<PalmRecord>();
    private List<VoiceRecord> voices = new ArrayList<VoiceRecord>();
    /**
     * Owned here: setTemplate disposes the previous template when it is replaced.
     */
    private NTemplate template;
    private String templateID;
    private String resultString;
    /**
     * Set only by setWizardFailed and reset only by clear.
     */
    private boolean wizardFailed;
    private WizardScenario scenario = WizardScenario.OTHER;

    private WizardData() {
        resultString = "";
    }

    public static WizardData getInstance() {
        if (instance == null) {
            instance = new WizardData();
        }
        return instance;
    }

    public boolean getWizardFailed() {
        return wizardFailed;
    }

    public void setWizardFailed(String message) {
        // A failure replaces any earlier result text with the given message.
        wizardFailed = true;
        resultString = message;
    }

    public WizardScenario getScenario() {
        return scenario;
    }

    public void setScenario(WizardScenario scenario) {
        this.scenario = scenario;
    }

    public String getTemplateId() {
        return templateID;
    }

    public void setTemplateID(String templateID) {
        this.templateID = templateID;
    }

    public String getResultString() {
        return resultString;
    }

    public void setResultString(String resultString) {
        this.resultString = resultString;
    }

    public List<WizardPage> getPages() {
        return pages;
    }

    public void setPages(List<WizardPage> pages) {
        this.pages = pages;
    }

    public NTemplate getTemplate() {
        return template;
    }

    public void setTemplate(NTemplate template) {
        if (this.template != null) {
            NTemplate oldTemplate = this.template;
            // The field is cleared before the old template is disposed, so it never points at a
            // disposed template; passing null just releases the current one.
            this.template = null;
            oldTemplate.dispose();
        }
        this.template = template;
    }

    public List<FingerRecord> getFingers() {
        return fingers;
    }

    public void setFingers(List<FingerRecord> fingers) {
        // Setters store the given list itself, not a copy, so later changes by the caller show
        // here.
        this.fingers = fingers;
    }

    public List<PalmRecord> getPalms() {
        return palms;
    }

    public void setPalms(List<PalmRecord> palms) {
        this.palms = palms;
    }

    public List<IrisRecord> getIrises() {
        return irises;
    }

    public void setIrises(List<IrisRecord> irises) {
        this.irises = irises;
    }

    public List<FaceRecord> getFaces() {
        return faces;
    }

    public void setFaces(List<FaceRecord> faces) {
        this.faces = faces;
    }

    public List<VoiceRecord> getVoices() {
        return voices;
    }

    public void setVoices(List<VoiceRecord> voices) {
        this.voices = voices;
    }

    public void clear() {
        // Resets the failure flag and result text, drops the template reference, and empties each
        // record list after calling each record's own clear. The page list, template ID and
        // scenario are kept.
        wizardFailed = false;
        resultString = "";
        template = null;

        if (fingers != null) {
            for (FingerRecord rec : fingers) {
                rec.clear();
            }
            fingers.clear();
        }

        if (irises != null) {
            for (IrisRecord rec : irises) {
                rec.clear();
            }
            irises.clear();
        }

        if (faces != null) {
            for (FaceRecord rec : faces) {
                rec.clear();
            }
            faces.clear();
        }

        if (palms != null) {
            for (PalmRecord rec : palms) {
                rec.clear();
            }
            palms.clear();
        }

        if (voices != null) {
            for (VoiceRecord rec : voices) {
                rec.clear();
            }
            voices.clear();
        }
    }

    public NTemplate getTemplateFromRecords() {
        // Records are added in the order faces, fingers, irises, palms, voices, and null lists are
        // skipped; the caller owns the returned template.
        NTemplate result = new NTemplate();
        if (faces != null) {
            for (FaceRecord face : faces) {
                face.addToTemplate(result);
            }
        }
        if (fingers != null) {
            for (FingerRecord finger : fingers) {
                finger.addToTemplate(result);
            }
        }
        if (irises != null) {
            for (IrisRecord iris : irises) {
                iris.addToTemplate(result);
            }
        }
        if (palms != null) {
            for (PalmRecord palm : palms) {
                palm.addToTemplate(result);
            }
        }
        if (voices != null) {
            for (VoiceRecord voice : voices) {
                voice.addToTemplate(result);
            }
        }
        return result;
    }

    public void setRecordsFromTemplate(NTemplate template) {
        // Only modalities whose template collection has at least one record replace the current
        // list; the others keep what they had.
        if (template.getFingers() != null && template.getFingers().getRecords().size() > 0) {
            List<FingerRecord> newFingers = new ArrayList<FingerRecord>();
            for (NFRecord record : template.getFingers().getRecords()) {
                newFingers.add(new FingerRecord(record));
            }
            this.setFingers(newFingers);
        }
        if (template.getPalms() != null && template.getPalms().getRecords().size() > 0) {
            List<PalmRecord> newPalms = new ArrayList<PalmRecord>();
            for (NFRecord record : template.getPalms().getRecords()) {
                newPalms.add(new PalmRecord(record));
            }
            this.setPalms(newPalms);
        }
        if (template.getIrises() != null && template.getIrises().getRecords().size() > 0) {
            List<IrisRecord> newIrises = new ArrayList<IrisRecord>();
            for (NERecord record : template.getIrises().getRecords()) {
                newIrises.add(new IrisRecord(record));
            }
            this.setIrises(newIrises);
        }
        if (template.getFaces() != null && template.getFaces().getRecords().size() > 0) {
            List<FaceRecord> newFaces = new ArrayList<FaceRecord>();
            // Faces are not split per record: the whole face collection becomes one FaceRecord.
            newFaces.add(new FaceRecord(template.getFaces(), null, null));
            this.setFaces(newFaces);
        }
        if (template.getVoices() != null && template.getVoices().getRecords().size() > 0) {
            List<VoiceRecord> newVoices = new ArrayList<VoiceRecord>();
            for (NSRecord record : template.getVoices().getRecords()) {
                newVoices.add(new VoiceRecord(record));
            }
            this.setVoices(newVoices);
        }
    }

    public void remove(BiometricRecord record) {
        // Picks the list by the record's runtime type and removes the record from it; records of
        // other types are ignored.
        if (record instanceof FingerRecord) {
            fingers.remove(record);
        } else if (record instanceof FaceRecord) {
            faces.remove(record);
        } else if (record instanceof IrisRecord) {
            irises.remove(record);
        } else if (record instanceof PalmRecord) {
            palms.remove(record);
        } else if (record instanceof VoiceRecord) {
            voices.remove(record);
        }
    }
}
