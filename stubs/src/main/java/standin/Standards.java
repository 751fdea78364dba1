package standin;

/**
 * Native stand-in: the biometric data-format records (ANSI/NIST, ISO/ANSI, CBEFF, BDIF).
 */
final class Standards {

	private Standards() {
	}

	static void install() {
	}
}
