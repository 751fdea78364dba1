package standin;

/**
 * Native stand-in: the biometric engine: extraction, templates, matching, the client's database.
 */
final class Engine {

	private Engine() {
	}

	static void install() {
	}
}
