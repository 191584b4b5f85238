package server;

/**
 * Stand-in for MarblePop (notice, popups, exit), banners, free charge and the event calendar (notes/07 §4).
 */
final class Popups {

	static void register() {
	}
}
