/*
 * A User subtype that keeps User's JSON mapping unchanged; only the label that toString prints
 * differs.
 */
package net.zalvovan.m.platform.api.model;

public class Buddy extends User {

    public Buddy() {

    }

    public Buddy(String key, Profile profile) {
        super(key, profile);
    }

    @Override
    public String toString() {
        return "Buddy{" +
                "userKey=" + userKey +
                ", profile=" + profile +
                '}';
    }

}
