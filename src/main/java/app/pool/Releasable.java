/*
 * A Releasable checks whether it may still be used and throws if not. OneShotReleasable throws
 * IllegalStateException once its volatile released flag is true.
 */
package app.pool;

public abstract class Releasable {

    public Releasable() {

    }

    public abstract void assertNotReleased();

    public static class OneShotReleasable extends Releasable {
        public volatile boolean released;

        public OneShotReleasable() {
            super();
        }

        @Override
        public void assertNotReleased() {
            if (released) {
                throw new IllegalStateException("Already released");
            }
        }
    }

}
