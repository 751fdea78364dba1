/*
 * Kinds of wizard flow, with OTHER as WizardData's default.
 */
package com.pelnenor.samples.wizard;

public enum WizardScenario {

    ENROLLMENT, IDENTIFICATION, VERIFICATION, OTHER
}
