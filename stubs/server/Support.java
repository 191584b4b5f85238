package server;

/**
 * Stand-in for the coupon, achievement and customer-support pages and calls (notes/08).
 */
final class Support {

	static void register() {
	}
}
