package standin;

/**
 * Native stand-in: capture devices and the device manager.
 */
final class Devices {

	private Devices() {
	}

	static void install() {
	}
}
