package server;

/**
 * Stand-in for the sign server, the profile server's sign calls and the sign web pages (notes/02 §4).
 */
final class Sign {

	static void register() {
	}
}
