/*
 * Supplies a new empty ArrayList each time the pool asks.
 */
package app.pool;

import java.util.ArrayList;
import java.util.List;

public class ListFactory implements ObjectPools.ObjectFactory<List> {

    @Override
    public List create() {
        return new ArrayList();
    }
}
