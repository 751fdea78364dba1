/*
 * Stand-in for the cjwizard library (package org.ciscavate.cjwizard), which no registry serves:
 * a small working replacement with only the members that the sample program calls.
 */
package org.ciscavate.cjwizard;

import java.util.HashMap;

/**
 * The values that the pages of one wizard share, by key.
 */
public class WizardSettings extends HashMap<String, Object> {

	private static final long serialVersionUID = 1L;
}
