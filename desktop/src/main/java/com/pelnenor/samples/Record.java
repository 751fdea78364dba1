/*
 * Pairs a template id with its NTemplate, neither of which can be changed later; a null id or
 * template is rejected with an exception named after that argument.
 */
package com.pelnenor.samples;

import com.pelnenor.biometrics.NTemplate;

/**
 * UI database record
 *
 * this class stores NTemplate and ID
 */
public final class Record {

	private String id;
	private NTemplate template;

	public Record(String id, NTemplate template) throws Exception {
		if (id == null) {
			throw new Exception("id");
		}
		if (template == null) {
			throw new Exception("template");
		}
		this.id = id;
		this.template = template;
	}

	public String getId() {
		return id;
	}

	public NTemplate getTemplate() {
		return template;
	}
}
