package app.pool;

public final class ObjectPools {

    private ObjectPools() {
    }

    /**
     * Makes the objects a pool hands out.
     */
    public interface ObjectFactory<T> {
        T create();
    }
}
