/*
 * Provides touch listeners that never consume events: both kinds return false, so the touch passes
 * on to the view's own handling. Two shared instances cover kinds 0 and 1.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

public final class NoOpTouchListener implements View.OnTouchListener {
    public final int kind;

    public NoOpTouchListener(final int kind) {
        this.kind = kind;
    }

    @Override
    public final boolean onTouch(final View v, final MotionEvent event) {
        switch (this.kind) {
            case 0:
                return false;
            case 1:
                return false;
            default:
                throw null;
        }
    }

    public static final NoOpTouchListener PASSIVE = new NoOpTouchListener(0);

    public static final NoOpTouchListener PASSIVE_ALT = new NoOpTouchListener(1);
}
