package server;

/**
 * Stand-in for the push server, the game-log server and the Garrivel server (notes/04 §4.2-4.5).
 */
final class Push {

	static void register() {
	}
}
