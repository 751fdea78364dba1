/*
 * Declares a single-method callback that passes one media format to its implementer.
 */
package com.pelnenor.samples.devices.events;

import com.pelnenor.media.NMediaFormat;

public interface CustomizeFormatListener {
	/**
	 * Any null check on the format is left to the implementer.
	 */
	void selectNewCustomFormat(NMediaFormat format);
}
