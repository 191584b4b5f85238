/*
 * Looks up a channel implementation by type name and instantiates it reflectively, returning null
 * when it cannot.
 */
package net.zalvovan.m.channel;

/**
 * Creates Channel implementations by reflection, so a channel module is used only when its class
 * is on the classpath.
 */
public final class ChannelFactory {

	private ChannelFactory() {
        // Instantiation is not allowed
    }

	/**
	 * The channel type becomes a package segment, e.g. "facebook" gives
	 * net.zalvovan.m.channel.facebook.impl.ChannelImpl; null when there is no such class.
	 */
    public static Channel createChannel(final String channelType) {
    	try {
    		Class<?> cls = Class.forName("net.zalvovan.m.channel." + channelType + ".impl.ChannelImpl");
    		// newInstance needs a public no-argument constructor; without one the
    		// InstantiationException or IllegalAccessException is printed and null is returned.
    		return (Channel)cls.newInstance();
		} catch (ClassNotFoundException e) {
			// No channel module for this type (e.g. a sign type without one): the expected case.
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

    	return null;
    }
}
