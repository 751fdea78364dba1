/*
 * Checks NObject behaviour through NSubject. It covers typed getters and setters agreeing with
 * named properties, and property-change listeners that hear changes only while registered. It also
 * covers equality and hash codes of a copy read from saved memory, and an
 * NUnsupportedOperationException for an invoke the object does not support.
 */
package com.pelnenor.lang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pelnenor.biometrics.NGender;
import com.pelnenor.biometrics.NSubject;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * NObject's general behaviour on the native stand-in, through NSubject: properties, the
 * property-changed handler, save and read back, and the SDK's exception for a failing call.
 */
public class NObjectTest {

	@Test
	public void propertiesKeepTheirValues() {
		NSubject subject = new NSubject();
		assertNull(subject.getId());
		assertFalse(subject.isMultipleSubjects());
		subject.setId("alice");
		subject.setGender(NGender.FEMALE);
		subject.setMultipleSubjects(true);
		assertEquals("alice", subject.getId());
		assertEquals(NGender.FEMALE, subject.getGender());
		assertTrue(subject.isMultipleSubjects());
		// The named property "Id" is the same value as getId and setId, in both directions.
		assertEquals("alice", subject.getProperty("Id"));
		subject.setProperty("Id", "bob");
		assertEquals("bob", subject.getId());
	}

	@Test
	public void propertyChangedHandlerIsCalled() {
		NSubject subject = new NSubject();
		List<String> names = new ArrayList<>();
		PropertyChangeListener listener = e -> names.add(e.getPropertyName());
		subject.addPropertyChangeListener(listener);
		subject.setId("alice");
		subject.removePropertyChangeListener(listener);
		subject.setId("bob");
		// Only the first change is recorded, because the listener was removed before the second
		// setId.
		assertEquals(List.of("Id"), names);
	}

	@Test
	public void savedObjectReadsBackEqual() {
		NSubject subject = new NSubject();
		subject.setId("alice");
		NSubject copy = NSubject.fromMemory(subject.save());
		// The copy equals the original and has the same hash code, while changing the copy's Id
		// makes them unequal, so the copy is a separate object.
		assertEquals(subject, copy);
		assertEquals(subject.hashCode(), copy.hashCode());
		assertEquals("alice", copy.getId());
		copy.setId("bob");
		assertFalse(subject.equals(copy));
	}

	@Test
	public void failingCallRaisesTheSdkException() {
		try {
			// Invoking "Start" with no arguments on a subject throws, and the message must name
			// NObjectInvokeN.
			new NSubject().invoke("Start", new Object[0]);
			fail();
		} catch (NUnsupportedOperationException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("NObjectInvokeN"));
		}
	}
}
