/*
 * Callback for database changes; implementations may throw any exception.
 */
package com.pelnenor.samples.connection.event;

import java.util.EventListener;

public interface DatabaseChangeListener extends EventListener {
	void databaseChanged(DatabaseChangedEvent e) throws Exception;
}
