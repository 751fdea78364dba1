package standin;

/**
 * Native stand-in: the licence service (NLicense). The licence server can't be had, and its
 * stand-in always refuses: no component is ever obtained or activated, whatever the server,
 * port or component names. Releasing holds nothing to give back.
 */
final class Licensing {

	private Licensing() {
	}

	static void install() {
		Dispatcher.on("NLicenseIsComponentActivatedN", c -> {
			c.need(0);
			c.out(1, false);
			return 0;
		});
		Dispatcher.on("NLicenseObtainComponentsN", c -> {
			c.need(2);
			c.out(3, false);
			return 0;
		});
		Dispatcher.on("NLicenseReleaseComponentsN", c -> {
			c.need(0);
			return 0;
		});
	}
}
