package standin;

import com.sun.jna.Callback;
import com.sun.jna.Memory;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Native stand-in: a type, named after its XTypeOf function. Its Java class is found from the
 * class that declares the TypeOf function; an object type's base type follows that class's
 * superclasses. Types live as long as the program.
 */
final class Type extends Obj {

	enum Kind {
		OBJECT, ENUM, STRUCTURE, CALLBACK, VALUE
	}

	private static final Map<String, Type> BY_NAME = new ConcurrentHashMap<>();
	private static volatile ClassLoader loader;

	final String typeName;
	volatile Class<?> cls;
	volatile Kind kind = Kind.VALUE;
	volatile Type base;

	private Type(String name, Type type) {
		super(type);
		typeName = name;
		refs = 1;
	}

	static boolean isNObject(Class<?> c) {
		for (; c != null; c = c.getSuperclass()) {
			if (c.getName().equals("com.pelnenor.lang.NObject")) {
				return true;
			}
		}
		return false;
	}

	/** The class loader of the SDK's classes, learnt from the first call. */
	static void loader(ClassLoader l) {
		if (loader == null && l != null) {
			loader = l;
		}
	}

	static Class<?> load(String className) {
		try {
			return Class.forName(className, false, loader != null ? loader : Type.class.getClassLoader());
		} catch (ClassNotFoundException | LinkageError e) {
			return null;
		}
	}

	/** A type by name; its class is bound when a TypeOf function or {@link #named(String, String)} names it. */
	static Type named(String name) {
		Type t = BY_NAME.get(name);
		if (t != null) {
			return t;
		}
		synchronized (BY_NAME) {
			if (BY_NAME.isEmpty()) {
				BY_NAME.put("NType", new Type("NType", null));
			}
			return BY_NAME.computeIfAbsent(name, n -> new Type(n, BY_NAME.get("NType")));
		}
	}

	/** A type by name and the full name of the SDK class that stands for it. */
	static Type named(String name, String className) {
		Type t = named(name);
		return t.cls != null ? t : t.bind(load(className));
	}

	/** The type that the function XTypeOf declared in owner answers. */
	static Type ofTypeOf(String x, Class<?> owner) {
		Type t = named(x);
		return t.cls != null || owner == null ? t : t.bind(resolve(x, owner));
	}

	/** Gives a type its class, kind and, for an object type, the base type its superclasses name. */
	private synchronized Type bind(Class<?> c) {
		if (cls != null || c == null) {
			return this;
		}
		if (c.isEnum()) {
			kind = Kind.ENUM;
		} else if (Callback.class.isAssignableFrom(c) || c.isInterface()) {
			kind = Kind.CALLBACK;
		} else if (Memory.class.isAssignableFrom(c)) {
			kind = Kind.STRUCTURE;
		} else if (isNObject(c)) {
			kind = Kind.OBJECT;
			for (Class<?> s = c.getSuperclass(); s != null && base == null && !typeName.equals("NObject"); s = s.getSuperclass()) {
				String n = typeNameOf(s);
				if (n != null) {
					base = ofTypeOf(n, s);
				}
			}
		}
		cls = c;
		return this;
	}

	/** The name of the type a class stands for: the TypeOf function it declares for itself. */
	static String typeNameOf(Class<?> c) {
		for (String x : typeOfNames(c)) {
			if (resolve(x, c) == c) {
				return x;
			}
		}
		return null;
	}

	static List<String> typeOfNames(Class<?> c) {
		List<String> names = new ArrayList<>();
		for (Method m : c.getDeclaredMethods()) {
			if (Modifier.isNative(m.getModifiers()) && m.getName().endsWith("TypeOf") && m.getParameterCount() == 1) {
				names.add(m.getName().substring(0, m.getName().length() - 6));
			}
		}
		return names;
	}

	/**
	 * The class that type x of owner stands for: a nested class or a class of owner's package named
	 * x, a structure class named xData, or owner itself when it names only this one type.
	 */
	static Class<?> resolve(String x, Class<?> owner) {
		if (owner == null) {
			return null;
		}
		for (Class<?> n : owner.getDeclaredClasses()) {
			if (n.getSimpleName().equals(x)) {
				return n;
			}
		}
		String pkg = owner.getPackageName();
		if (owner.getSimpleName().equals(x)) {
			return owner;
		}
		Class<?> c = load(pkg + "." + x);
		if (c == null) {
			c = load(pkg + ".jna." + x + "Data");
		}
		if (c == null && typeOfNames(owner).size() == 1) {
			c = owner;
		}
		return c;
	}

	/** The type named by the longest type-name prefix of a function name, from the types owner declares and those already known. */
	static Type prefixOf(String function, Class<?> owner) {
		String best = null;
		boolean own = false;
		for (String x : owner == null ? List.<String>of() : typeOfNames(owner)) {
			if (function.startsWith(x) && (best == null || x.length() > best.length())) {
				best = x;
				own = true;
			}
		}
		for (String x : BY_NAME.keySet()) {
			if (function.startsWith(x) && (best == null || x.length() > best.length())) {
				best = x;
				own = false;
			}
		}
		return best == null ? null : own ? ofTypeOf(best, owner) : named(best);
	}

	boolean isA(String name) {
		for (Type t = this; t != null; t = t.base) {
			if (t.typeName.equals(name)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String toString() {
		return typeName;
	}
}
