package server;

/**
 * Stand-in for the profile, community and talk servers and the nickname pages (notes/03 §4).
 */
final class Community {

	static void register() {
	}
}
