/*
 * Exercises a collection through NSubject's palms: adding at the end and at an index, reading,
 * removing by index, clearing, and the owner an added palm gets; reading index 0 of an empty
 * collection must throw.
 */
package com.pelnenor.util;

import static org.junit.Assert.assertEquals;

import com.pelnenor.biometrics.NPalm;
import com.pelnenor.biometrics.NSubject;
import com.pelnenor.lang.NIndexOutOfBoundsException;

import org.junit.Test;

/**
 * An object's collection on the native stand-in, through NSubject's palms.
 */
public class NObjectCollectionTest {

	@Test
	public void itemsAreAddedReadAndRemoved() {
		NSubject subject = new NSubject();
		NSubject.PalmCollection palms = subject.getPalms();
		NPalm first = new NPalm();
		NPalm second = new NPalm();
		palms.add(first);
		// Inserting at 0 shifts first to index 1, so removing index 0 returns second and leaves
		// first at 0.
		palms.add(0, second);
		assertEquals(2, palms.size());
		assertEquals(second, palms.get(0));
		assertEquals(subject, first.getOwner());
		assertEquals(second, palms.remove(0));
		assertEquals(1, palms.size());
		assertEquals(first, palms.get(0));
		palms.clear();
		assertEquals(0, palms.size());
	}

	@Test(expected = NIndexOutOfBoundsException.class)
	public void readingPastTheEndFails() {
		new NSubject().getPalms().get(0);
	}
}
