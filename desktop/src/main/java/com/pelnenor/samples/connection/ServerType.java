/*
 * Server kinds whose names choose SQLite database subfolders and display names.
 */
package com.pelnenor.samples.connection;

public enum ServerType {
	NSERVER,
    NCLUSTERSERVER
}
