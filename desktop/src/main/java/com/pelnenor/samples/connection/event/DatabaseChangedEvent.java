/*
 * Event holding the ids of changed templates; the array is stored and returned as given.
 */
package com.pelnenor.samples.connection.event;

import java.util.EventObject;

public class DatabaseChangedEvent extends EventObject {
	private String[] ids;
		
	public DatabaseChangedEvent(Object source, String[] ids) {
	    super(source);
	    this.ids = ids;
	}

	public String[] getIds() {
	    return ids;
	}
}
