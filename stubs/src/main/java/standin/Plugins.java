package standin;

/**
 * Native stand-in: plug-in managers (NPluginManager). A manager lists its plug-ins in its
 * "Plugin" collection; each plug-in (NPlugin) keeps the module it was made from and the file
 * it came from. The stand-in has no modules of its own: a manager holds only those added to it.
 */
final class Plugins {

	private static final java.util.Map<String, Obj> MANAGERS = new java.util.concurrent.ConcurrentHashMap<>();

	private Plugins() {
	}

	/** The plug-in manager of a kind of component ("Devices"), made on first use; it lives as long as the program. */
	static Obj manager(String kind) {
		return MANAGERS.computeIfAbsent(kind, k -> new Obj(Type.named("NPluginManager", "com.pelnenor.plugins.NPluginManager")).ref());
	}

	static void install() {
		Dispatcher.on("NPluginManagerAddPluginN", c -> {
			Obj manager = c.need(0), module = c.need(1);
			Obj plugin = new Obj(Type.named("NPlugin", "com.pelnenor.plugins.NPlugin"));
			plugin.props.put("Module", module.ref());
			plugin.props.put("FileName", c.s(2));
			plugin.owner = manager;
			synchronized (manager) {
				manager.list("Plugin").add(plugin.ref());
			}
			c.out(3, plugin);
			return 0;
		});
		Dispatcher.on("NDeviceManagerGetPluginManager", c -> {
			c.out(0, manager("Devices"));
			return 0;
		});
	}
}
