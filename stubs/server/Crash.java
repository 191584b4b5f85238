package server;

/**
 * Stand-in for the crash reporter's report, network-log and load-log uploads (notes/01).
 */
final class Crash {

	static void register() {
	}
}
