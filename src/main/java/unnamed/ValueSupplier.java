/*
 * Returns the object captured at construction each time it is invoked as a no-argument Kotlin
 * function; modes 0 and 1 behave alike.
 */
package unnamed;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ValueSupplier extends Lambda implements Function0 {
    public final int mode;
    public final Object value;

    public ValueSupplier(final int mode, final Object value) {
        super(0x0);
        this.mode = mode;
        this.value = value;
    }

    @Override
    public final Object invoke() {
        // Both modes return the stored value.
        switch (this.mode) {
            case 0:
                return this.value;
            case 1:
                return this.value;
            // Any mode other than 0 or 1 throws a NullPointerException on invoke.
            default:
                throw null;
        }
    }
}
