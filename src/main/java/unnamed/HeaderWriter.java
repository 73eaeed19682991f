/*
 * Writes one HTTP request header onto the connection captured at construction, acting as a
 * two-argument Kotlin function that takes the header name then its value. Mode 0 uses
 * setRequestProperty, which replaces any value already set for that name; mode 1 uses
 * addRequestProperty, which keeps earlier values and adds another.
 */
package unnamed;

import java.net.HttpURLConnection;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

public final class HeaderWriter extends Lambda implements Function2 {
    public final int mode;
    public final Object connection;

    public HeaderWriter(final int mode, final Object connection) {
        super(0x2);
        this.mode = mode;
        this.connection = connection;
    }

    @Override
    public final Object invoke(final Object p1, final Object p2) {
        switch (this.mode) {
            case 0:
                final String s = (String)p1;
                final String s2 = (String)p2;
                ((HttpURLConnection)this.connection).setRequestProperty(s, s2);
                return Unit.INSTANCE;
            case 1:
                final String s3 = (String)p1;
                final String s4 = (String)p2;
                ((HttpURLConnection)this.connection).addRequestProperty(s3, s4);
                return Unit.INSTANCE;
            default:
                throw null;
        }
    }
}
