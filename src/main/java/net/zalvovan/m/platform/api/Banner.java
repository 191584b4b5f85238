/*
 * Declares a banner's controls: show and close, plus setters for the placement type, the default
 * image and image resources given as int ids.
 */
package net.zalvovan.m.platform.api;

public interface Banner {
    enum DefaultImage {
        BLACK(0), WHITE(1);

        private final int value;

        DefaultImage(int nValue) {
            this.value = nValue;
        }

        public int getValue() {
            return value;
        }
    }

    enum Type {
        /**
         * Each constant's int matches its position from 0, so getValue equals ordinal here; for
         * example, BOTTOM_LANDSCAPE gives 2.
         */
        TOP_LANDSCAPE(0), TOP_PORTRAIT(1), BOTTOM_LANDSCAPE(2), BOTTOM_PORTRAIT(3);

        private final int value;

        Type(int nValue) {
            this.value = nValue;
        }

        public int getValue() {
            return value;
        }
    }

    void show();

    void close();

    void setType(Type type);

    void setDefaultImage(DefaultImage image);

    void setBackgroundImage(int resId);

    void setBookmarkImage(int resOnId, int resOffId);
}
