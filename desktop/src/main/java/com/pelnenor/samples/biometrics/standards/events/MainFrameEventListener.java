package com.pelnenor.samples.biometrics.standards.events;

/**
 * The main window that opens the record-creation dialogs; a dialog tells it how it ended.
 */
public interface MainFrameEventListener {

	/**
	 * Called when a record-creation dialog closes: true after OK, when the record was added to
	 * the template, false after Cancel or closing the window.
	 */
	void setDialogResultOK(boolean ok);

}
