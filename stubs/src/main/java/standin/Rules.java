package standin;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Native stand-in: the general rules, chosen by a function's name and parameter types. A name is
 * read as type, verb and thing: XTypeOf answers type X; XCreate makes an X, XCreateFromMemory and
 * XCreateFromStream read one back; where the class declares both a getter (XGetP, XIsP, XHasP,
 * XCanP) and a setter (XSetP), they keep property P (an optional one where the getter also tells
 * whether it has a value and the setter takes it by reference, null for none); and where the class
 * declares XGetICount, the names of item I (Count, Get, Add, Insert, Set, Remove, RemoveAt,
 * RemoveRange, Clear, Capacity, the get-all call and CollectionChanged) keep collection I.
 */
final class Rules {

	private static final Pattern SPLIT = Pattern.compile("^([A-Z][A-Za-z0-9]*?)(Get|Set|Is|Has|Can|Add|Insert|Remove|Clear|Create)([A-Z].*|)$");
	private static final Map<String, TreeSet<String>> ITEMS = new ConcurrentHashMap<>();

	private Rules() {
	}

	/** The handler for a function no handler is registered for, or null when no rule fits. */
	static Dispatcher.Handler find(Call c) {
		String name = c.name;
		int n = c.count();
		if (name.endsWith("TypeOf") && n == 1 && c.isOut(0)) {
			Type t = Type.ofTypeOf(name.substring(0, name.length() - 6), c.owner);
			return x -> {
				x.out(0, t);
				return 0;
			};
		}
		Type t = Type.prefixOf(name, c.owner);
		String rest;
		if (t != null) {
			rest = name.substring(t.typeName.length());
		} else {
			Matcher m = SPLIT.matcher(name);
			if (!m.matches()) {
				return null;
			}
			rest = name.substring(m.group(1).length());
		}
		if (rest.startsWith("Create") && c.isOut(n - 1) && t != null) {
			return create(c, t, rest.substring(6).replaceFirst("^(N|Ex|NEx)$", ""));
		}
		if (n == 0 || c.kinds[0] != Call.Kind.OBJECT) {
			return null;
		}
		String prefix = name.substring(0, name.length() - rest.length());
		Dispatcher.Handler h = collection(c, prefix, rest);
		return h != null ? h : property(c, prefix, rest);
	}

	/** Drops the suffixes that only tell variants apart: N (string handles), Ex, and so on. */
	static String trim(String s) {
		for (String old = null; !s.equals(old);) {
			old = s;
			for (String suffix : new String[] {"Ex", "N"}) {
				if (s.endsWith(suffix) && s.length() > suffix.length() && Character.isLowerCase(s.charAt(s.length() - suffix.length() - 1))) {
					s = s.substring(0, s.length() - suffix.length());
				}
			}
		}
		return s;
	}

	private static Dispatcher.Handler create(Call c, Type t, String how) {
		int n = c.count();
		if (how.startsWith("FromMemory") || how.startsWith("FromStream")) {
			return x -> {
				Obj o = Saved.read(x, t);
				x.out(n - 1, o);
				return 0;
			};
		}
		if (how.isEmpty() && (n == 1 || n == 2 && c.kinds[0] == Call.Kind.INT)) {
			return x -> {
				Obj o = new Obj(t);
				o.flags = n == 2 ? x.i(0) : 0;
				x.out(n - 1, o);
				return 0;
			};
		}
		return null;
	}

	// properties

	private static final Pattern ACCESSOR = Pattern.compile("^(Get|Is|Has|Can|Set)([A-Z].*)$");
	private static final Map<String, Set<String>> PAIRS = new ConcurrentHashMap<>();

	/** The keys of the properties a class has both a getter and a setter for. */
	private static Set<String> pairs(Class<?> owner, String prefix) {
		return PAIRS.computeIfAbsent((owner == null ? "" : owner.getName()) + "#" + prefix, k -> {
			Set<String> got = new HashSet<>(), set = new HashSet<>();
			for (Method m : owner == null ? new Method[0] : owner.getDeclaredMethods()) {
				Matcher x = ACCESSOR.matcher(m.getName().startsWith(prefix) ? m.getName().substring(prefix.length()) : "");
				if (Modifier.isNative(m.getModifiers()) && x.matches()) {
					(x.group(1).equals("Set") ? set : got).add(key(trim(x.group(2))));
				}
			}
			got.retainAll(set);
			return got;
		});
	}

	private static Dispatcher.Handler property(Call c, String prefix, String rest) {
		int n = c.count();
		Matcher m = ACCESSOR.matcher(rest);
		if (!m.matches() || n != 2 && !(n == 3 && c.kinds[2] == Call.Kind.OUT_BOOL)) {
			return null;
		}
		String verb = m.group(1);
		String key = key(trim(m.group(2)));
		if (!pairs(c.owner, prefix).contains(key)) {
			return null;
		}
		if (verb.equals("Set")) {
			return n == 3 ? null : x -> {
				set(x.need(0), key, x.value(1));
				return 0;
			};
		}
		if (!c.isOut(1) && c.kinds[1] != Call.Kind.STRUCT) {
			return null;
		}
		return x -> {
			Obj o = x.need(0);
			Object v;
			synchronized (o) {
				v = o.props.get(key);
			}
			x.out(1, v == null ? x.zero(1) : v);
			if (n == 3) {
				x.out(2, v != null);
			}
			return 0;
		};
	}

	/** A property's key: the thing's name without a leading Is, Has or Can. */
	static String key(String thing) {
		Matcher m = Pattern.compile("^(?:Is|Has|Can)([A-Z].*)$").matcher(thing);
		return m.matches() ? m.group(1) : thing;
	}

	/** Keeps a property value and tells the property-changed handlers. */
	static void set(Obj o, String key, Object v) {
		Object old;
		synchronized (o) {
			old = o.props.put(key, Obj.keep(v));
		}
		Obj.release(old);
		Core.propertyChanged(o, key);
	}

	// collections

	/** The item names of a class's collections: those with a Get{Item}Count function. */
	private static TreeSet<String> items(Class<?> owner, String prefix) {
		return ITEMS.computeIfAbsent((owner == null ? "" : owner.getName()) + "#" + prefix, k -> {
			TreeSet<String> s = new TreeSet<>();
			if (owner != null) {
				for (Method m : owner.getDeclaredMethods()) {
					String nm = m.getName();
					if (Modifier.isNative(m.getModifiers()) && nm.startsWith(prefix + "Get") && nm.endsWith("Count") && nm.length() > prefix.length() + 8) {
						s.add(trim(nm.substring(prefix.length() + 3, nm.length() - 5)));
					}
				}
			}
			return s;
		});
	}

	/** The item whose name a plural (or the name itself) spells: Finger for Fingers, Iris for Irises, Body for Bodies. */
	private static String item(TreeSet<String> items, String word) {
		String best = null;
		for (String i : items) {
			String stem = i.endsWith("y") ? i.substring(0, i.length() - 1) : i;
			boolean match = word.equals(i) || word.equals(i + "s") || word.equals(i + "es") || word.equals(stem + "ies");
			if (match && (best == null || i.length() > best.length())) {
				best = i;
			}
		}
		return best;
	}

	private static Dispatcher.Handler collection(Call c, String prefix, String rest) {
		TreeSet<String> items = items(c.owner, prefix);
		if (items.isEmpty()) {
			return null;
		}
		int n = c.count();
		Matcher m = Pattern.compile("^(Get|Set|Add|Insert|Remove|Clear)([A-Z][A-Za-z0-9]*?)(Count|Capacity|At|Range|CollectionChanged|)$").matcher(rest);
		if (!m.matches()) {
			return null;
		}
		String verb = m.group(1), what = m.group(3);
		String word = trim(m.group(2));
		String item = item(items, word);
		if (item == null) {
			return null;
		}
		boolean plural = !word.equals(item);
		switch (verb + what) {
		case "GetCount":
			return x -> {
				x.out(1, list(x, item).size());
				return 0;
			};
		case "GetCapacity":
			return x -> {
				Obj o = x.need(0);
				synchronized (o) {
					x.out(1, Math.max(o.capacities.getOrDefault(item, 0), o.list(item).size()));
				}
				return 0;
			};
		case "SetCapacity":
			return x -> {
				Obj o = x.need(0);
				synchronized (o) {
					if (x.i(1) < o.list(item).size()) {
						throw new Failure(Failure.ARGUMENT, "capacity " + x.i(1) + " is less than the count " + o.list(item).size());
					}
					o.capacities.put(item, x.i(1));
				}
				return 0;
			};
		case "Get":
			if (plural && n == 3 && c.kinds[1] == Call.Kind.OUT_POINTER) {
				return x -> getAll(x, item);
			}
			if (!plural && n == 3 && c.kinds[1] == Call.Kind.INT) {
				return x -> {
					x.out(2, at(x, item, x.i(1)));
					return 0;
				};
			}
			if (plural && n == 3 && c.kinds[1] != Call.Kind.INT) {
				return x -> copyAll(x, item);
			}
			return null;
		case "Set":
			return n == 3 && c.kinds[1] == Call.Kind.INT ? x -> {
				Obj o = x.need(0);
				int i = index(x, item, x.i(1), false);
				Object v = x.value(2), old;
				synchronized (o) {
					old = o.list(item).set(i, Obj.keep(v));
				}
				Core.ownerChanged(o, old, null);
				Core.ownerChanged(o, v, o);
				Core.collectionChanged(o, item, 1, List.of(), java.util.Collections.singletonList(old));
				Core.collectionChanged(o, item, 0, java.util.Collections.singletonList(v), List.of());
				Obj.release(old);
				return 0;
			} : null;
		case "Add":
		case "Insert":
			boolean insert = verb.equals("Insert") || n == 3 && c.kinds[1] == Call.Kind.INT && !c.isOut(2);
			if (plural || (insert ? n != 3 || c.kinds[1] != Call.Kind.INT : n != 2 && !(n == 3 && c.kinds[2] == Call.Kind.OUT_INT))) {
				return null;
			}
			return x -> {
				Obj o = x.need(0);
				Object v = x.value(insert ? 2 : 1);
				int i;
				synchronized (o) {
					List<Object> l = o.list(item);
					i = insert ? index(x, item, x.i(1), true) : l.size();
					l.add(i, Obj.keep(v));
				}
				if (!insert && n == 3) {
					x.out(2, i);
				}
				Core.ownerChanged(o, v, o);
				Core.collectionChanged(o, item, 0, java.util.Collections.singletonList(v), List.of());
				return 0;
			};
		case "RemoveAt":
			return x -> remove(x, item, x.i(1), 1, 1);
		case "RemoveRange":
			return x -> remove(x, item, x.i(1), x.i(2), 1);
		case "Remove":
			return plural || n != 2 && !(n == 3 && c.kinds[2] == Call.Kind.OUT_INT) ? null : x -> {
				Obj o = x.need(0);
				Object v = x.value(1);
				int i;
				synchronized (o) {
					i = o.list(item).indexOf(v);
				}
				if (i >= 0) {
					remove(x, item, i, 1, 1);
				}
				if (n == 3) {
					x.out(2, i);
				}
				return 0;
			};
		case "Clear":
			return x -> remove(x, item, 0, -1, 2);
		case "AddCollectionChanged":
		case "RemoveCollectionChanged":
			return x -> {
				Core.handler(x, item + "CollectionChanged", verb.equals("Add"));
				return 0;
			};
		default:
			return null;
		}
	}

	private static List<Object> list(Call x, String item) {
		Obj o = x.need(0);
		synchronized (o) {
			return new ArrayList<>(o.list(item));
		}
	}

	private static int index(Call x, String item, int i, boolean end) {
		int size = list(x, item).size();
		if (i < 0 || i > size || i == size && !end) {
			throw new Failure(Failure.INDEX_OUT_OF_RANGE, "index " + i + " is out of range 0.." + size);
		}
		return i;
	}

	private static Object at(Call x, String item, int i) {
		return list(x, item).get(index(x, item, i, false));
	}

	/** Removes count items (all from 'from' when negative) and tells the handlers with action (1 remove, 2 reset). */
	private static long remove(Call x, String item, int from, int count, int action) {
		Obj o = x.need(0);
		List<Object> removed;
		synchronized (o) {
			List<Object> l = o.list(item);
			if (count < 0) {
				count = l.size() - from;
			}
			if (from < 0 || count < 0 || from + count > l.size()) {
				throw new Failure(Failure.INDEX_OUT_OF_RANGE, "items " + from + ".." + (from + count) + " are out of range 0.." + l.size());
			}
			List<Object> sub = l.subList(from, from + count);
			removed = new ArrayList<>(sub);
			sub.clear();
		}
		for (Object v : removed) {
			Core.ownerChanged(o, v, null);
		}
		if (!removed.isEmpty()) {
			Core.collectionChanged(o, item, action, List.of(), removed);
		}
		removed.forEach(Obj::release);
		return 0;
	}

	/** The get-all call with an out array: a new native array, freed by the SDK (NObjectUnrefArray, NFree). */
	private static long getAll(Call x, String item) {
		List<Object> l = list(x, item);
		x.p(1).setPointer(0, l.isEmpty() ? null : NativeArrays.write(l, null));
		x.out(2, l.size());
		return 0;
	}

	/** The get-all call into the caller's array: (object, array, count). */
	private static long copyAll(Call x, String item) {
		List<Object> l = list(x, item);
		if (x.count() > 2 && x.i(2) < l.size()) {
			throw new Failure(Failure.ARGUMENT, "the array holds " + x.i(2) + " items, not " + l.size());
		}
		if (x.p(1) != null && !l.isEmpty()) {
			NativeArrays.write(l, x.p(1));
		}
		return l.size();
	}
}
