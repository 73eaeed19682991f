package unnamed;

import g.a.a.a.t0.b.i0;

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
        // Both modes return the stored value cast to i0, so a value of another type throws
        // ClassCastException.
        switch (this.mode) {
            case 0:
                return (i0)this.value;
            case 1:
                return (i0)this.value;
            default:
                throw null;
        }
    }
}
