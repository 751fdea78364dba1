/*
 * Walks the class directory that holds NObject and loads each class without initializing it. Only
 * classes that declare a native method are then initialized, so an error thrown by a static block
 * is collected as a named failure. The test passes when at least one such class exists and none
 * fails.
 */
package com.pelnenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelnenor.lang.NObject;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.junit.Test;

/**
 * Every built class that declares natives binds them to the native stand-in when it initializes.
 */
public class NativeLinkTest {

	@Test
	public void everyClassWithNativesInitializes() throws Exception {
		Path root = Paths.get(NObject.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		List<String> failed = new ArrayList<>();
		int count = 0;
		try (Stream<Path> files = Files.walk(root)) {
			for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
				// The path relative to the root becomes the binary name: a/b/C.class turns into
				// a.b.C.
				String name = root.relativize(file).toString().replace(file.getFileSystem().getSeparator(), ".").replaceAll("\\.class$", "");
				// Passing false keeps static blocks from running for classes that declare no
				// natives.
				Class<?> cls = Class.forName(name, false, getClass().getClassLoader());
				boolean hasNatives = false;
				for (Method m : cls.getDeclaredMethods()) {
					hasNatives |= Modifier.isNative(m.getModifiers());
				}
				if (hasNatives) {
					count++;
					try {
						Class.forName(name, true, getClass().getClassLoader());
					} catch (Throwable e) {
						failed.add(name + ": " + e);
					}
				}
			}
		}
		assertTrue(count > 0);
		assertEquals(new ArrayList<String>(), failed);
	}
}
