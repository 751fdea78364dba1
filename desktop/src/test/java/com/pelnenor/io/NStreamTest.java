/*
 * Checks that a saved NSubject travels through an NBuffer and through NStream wrappers around Java
 * streams. The subject is written to a stream once as an object and then again as raw saved bytes.
 * Reading back first parses the object, then returns the raw copy, then signals end of stream with
 * -1.
 */
package com.pelnenor.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.pelnenor.biometrics.NSubject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;

import org.junit.Test;

/**
 * NBuffer and NStream data on the native stand-in.
 */
public class NStreamTest {

	@Test
	public void objectDataGoesThroughBuffersAndStreams() throws Exception {
		NSubject subject = new NSubject();
		subject.setId("alice");
		NBuffer saved = subject.save();
		// The saved buffer is as long as getSize reports.
		assertEquals(subject.getSize(), saved.size());

		ByteArrayOutputStream written = new ByteArrayOutputStream();
		NStream out = NStream.fromOutputStream(written);
		subject.save(out);
		// write returns the number of bytes written, here the whole buffer, so the stream now
		// holds the object followed by the same bytes again.
		assertEquals(saved.size(), out.write(saved));
		out.close();
		byte[] bytes = written.toByteArray();

		NStream in = new NBufferedStream(new ByteArrayInputStream(bytes));
		assertEquals("alice", NSubject.fromStream(in).getId());
		ByteBuffer rest = ByteBuffer.allocate(bytes.length);
		// fromStream has consumed the first copy only, so this read returns exactly the second
		// copy's length.
		assertEquals(saved.size(), in.read(rest));
		assertEquals(-1, in.read(ByteBuffer.allocate(1)));
		assertArrayEquals(Arrays.copyOf(bytes, (int) saved.size()), Arrays.copyOf(rest.array(), rest.position()));
	}
}
