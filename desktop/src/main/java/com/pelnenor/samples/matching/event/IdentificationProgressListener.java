package com.pelnenor.samples.matching.event;

import java.util.EventListener;

/**
 * Told how far an identification against the local database has got.
 */
public interface IdentificationProgressListener extends EventListener {

	void identificationProgressChanged(IdentificationProgressChangedEvent event) throws Exception;
}
