/*
 * Mirrors the Templates table as an in-memory list of Record objects. The list is loaded in full
 * on construction and then kept in step by add, delete and clear, which change the table first and
 * the list after. Lookup by id scans the list and returns the first match, so duplicate ids, which
 * the table allows, resolve to the earliest one. The iterator walks the live list by index, and
 * its remove deletes the last returned record from both table and list.
 */
package com.pelnenor.samples;

import com.pelnenor.biometrics.NTemplate;
import com.pelnenor.images.NImage;

import java.nio.ByteBuffer;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * UI database collection
 */
public final class RecordCollection implements Iterable<Record> {

	private Connection connection;
	private ArrayList<Record> records;

	public RecordCollection(Connection connection) throws Exception {
		this.connection = connection;
		records = new ArrayList<Record>();
		this.connection.getWarnings();
		Statement stat = this.connection.createStatement();
		try {
		ResultSet res = stat.executeQuery("SELECT TemplateId, Template FROM Templates");
		while (res.next()) {
			String templateId = res.getString("TemplateId");
			byte[] templateData = res.getBytes("Template");
			// A row whose blob fails to parse aborts construction.
			NTemplate template = new NTemplate(ByteBuffer.wrap(templateData));
			Record record = new Record(templateId, template);
			records.add(record);
		}
		res.close();
		} finally {
			stat.close();
		}
	}

	public int size() {
		return records.size();
	}

	public Record get(int i) {
		return records.get(i);
	}

	public Record add(String id, NTemplate template, NImage image) throws Exception {
		Record record = new Record(id, template);

		String query = "INSERT INTO Templates (TemplateId, Template) VALUES (?, ?)";
		// The template is serialized once; its buffer is read from position 0 up to its capacity
		// into bytes, which are both inserted and parsed again for the list.
		ByteBuffer buffer = template.save().toByteBuffer();
		byte[] bytes = new byte[buffer.capacity()];
		buffer.clear();
		buffer.get(bytes, 0, bytes.length);
		PreparedStatement statement = null;
		statement = connection.prepareStatement(query);
		try {
		statement.setString(1, id);
		statement.setBytes(2, bytes);
		statement.addBatch();
		// Auto-commit is off only around the batch and is restored in finally even if the insert
		// fails; under JDBC, restoring it commits the pending insert.
		connection.setAutoCommit(false);
		statement.executeBatch();
		} finally {
			try {
				connection.setAutoCommit(true);
			} finally {
				statement.close();
			}
		}
		buffer.clear();
		// The list keeps its own template, read from the stored bytes: callers dispose theirs.
		records.add(record = new Record(id, new NTemplate(ByteBuffer.wrap(bytes))));
		return record;
	}

	public void clear() throws Exception {
		Statement stat = connection.createStatement();
		try {
			stat.execute("DELETE FROM Templates");
		} finally {
			stat.close();
		}
		records.clear();
	}

	public void delete(String id) throws SQLException {
		PreparedStatement stat = connection.prepareStatement("DELETE FROM Templates WHERE TemplateId=?");
		try {
			stat.setString(1, id);
			stat.execute();
		} finally {
			stat.close();
		}
		// Removes the first list entry with this id; if none exists, get returns null and the list
		// is left unchanged.
		records.remove(get(id));
	}

	public Record get(String id) {
		for (Record record : records) {
			if (record.getId().equals(id)) {
				return record;
			}
		}
		return null;
	}

	public Iterator<Record> iterator() {
		Iterator<Record> iter = new Iterator<Record>() {

			private int current = 0;

			// Acts only after next has returned a record; stepping current back makes the element
			// that shifts into the freed slot the next one returned.
			public void remove() {
				if (current > 0) {
					try {
						delete(records.get(current - 1).getId());
						current--;
					} catch (SQLException ex) {
						throw new IllegalStateException(ex);
					}
				}
			}

			// On an empty list this returns null instead of throwing.
			public Record next() {
				if (records.size() > 0) {
					return records.get(current++);
				} else {
					return null;
				}
			}

			public boolean hasNext() {
				return records.size() > 0 && current < records.size();
			}
		};
		return iter;
	}
}
