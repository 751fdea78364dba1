package com.pelnenor.lang;

import com.pelnenor.jna.ptr.HNObjectByReference;
import com.sun.jna.Native;
import com.sun.jna.NativeLibrary;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.security.CodeSource;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * The core native library, loaded first of all libraries.
 */
public final class NCore {

	public static final NativeLibrary NATIVE_LIBRARY;

	static {
		// NTypes.API_OPTIONS does not depend on this class, so reading it here starts no cycle.
		NATIVE_LIBRARY = NativeLibrary.getInstance("NCore", NTypes.API_OPTIONS);
		Native.register(NCore.class, NATIVE_LIBRARY);
	}

	/**
	 * A native XxxTypeOf function: writes a new reference to the type to rhValue.
	 */
	public static interface NativeTypeOf {

		int typeOf(HNObjectByReference rhValue);
	}

	/**
	 * Releases what the native library holds for the whole process; called once before exit.
	 */
	private static native int NCoreShutdown();

	private NCore() {
	}

	/**
	 * Releases the registered native types, then shuts the native library down. No SDK object may
	 * be used afterwards.
	 */
	public static void shutdown() {
		NTypeMap.clear();
		NResult.check(NCoreShutdown());
	}

	/**
	 * Finds the classes below cls in the class path of its class loader (directories and jars).
	 * Only classes whose names start with the first two parts of cls's package are looked at, and
	 * none is initialized.
	 */
	@SuppressWarnings("unchecked")
	public static <T> Iterable<Class<? extends T>> getSubTypesOf(Class<T> cls) {
		String name = cls.getName();
		int dot = name.indexOf('.');
		dot = dot < 0 ? -1 : name.indexOf('.', dot + 1);
		String prefix = dot < 0 ? "" : name.substring(0, dot + 1);
		ClassLoader loader = cls.getClassLoader() != null ? cls.getClassLoader() : ClassLoader.getSystemClassLoader();
		Set<File> roots = new LinkedHashSet<>();
		CodeSource source = cls.getProtectionDomain().getCodeSource();
		if (source != null && source.getLocation() != null) {
			try {
				roots.add(new File(source.getLocation().toURI()));
			} catch (URISyntaxException | IllegalArgumentException e) {
				// A location that is not a file is not searched.
			}
		}
		for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
			if (!entry.isEmpty()) {
				roots.add(new File(entry));
			}
		}
		Set<String> names = new LinkedHashSet<>();
		for (File root : roots) {
			if (root.isDirectory()) {
				collect(root, root.getPath().length() + 1, names);
			} else if (root.isFile()) {
				try (JarFile jar = new JarFile(root)) {
					for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements();) {
						String entryName = e.nextElement().getName();
						if (entryName.endsWith(".class")) {
							names.add(entryName.substring(0, entryName.length() - 6).replace('/', '.'));
						}
					}
				} catch (IOException e) {
					// An unreadable jar is skipped.
				}
			}
		}
		List<Class<? extends T>> result = new ArrayList<>();
		for (String className : names) {
			if (className.startsWith(prefix) && !className.equals(name)) {
				try {
					Class<?> c = Class.forName(className, false, loader);
					if (cls.isAssignableFrom(c)) {
						result.add((Class<? extends T>) c);
					}
				} catch (ClassNotFoundException | LinkageError e) {
					// A class that can not be loaded is no candidate.
				}
			}
		}
		return result;
	}

	private static void collect(File dir, int rootLength, Set<String> names) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				collect(f, rootLength, names);
			} else if (f.getName().endsWith(".class")) {
				String path = f.getPath();
				names.add(path.substring(rootLength, path.length() - 6).replace(File.separatorChar, '.'));
			}
		}
	}
}
