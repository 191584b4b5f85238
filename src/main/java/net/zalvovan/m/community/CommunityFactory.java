/*
 * Gives callers a Community through a static method, hiding that CommunityImpl is the class behind
 * it.
 */
package net.zalvovan.m.community;

import net.zalvovan.m.community.impl.CommunityImpl;

/**
 * Creates the Community implementation.
 */
public final class CommunityFactory {

    private CommunityFactory() {
        // Instantiation is not allowed
    }

    public static Community createCommunity() {
        return new CommunityImpl();
    }
}
