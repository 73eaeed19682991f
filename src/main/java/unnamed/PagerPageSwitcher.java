/*
 * Moves the handler's ViewPager2 by one page when invoked as a no-argument Kotlin function: mode 0
 * goes to the next item and mode 1 to the previous one.
 */
package unnamed;

import androidx.viewpager2.widget.ViewPager2;

import app.camera.ui.PageSwipeHandler;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class PagerPageSwitcher extends Lambda implements Function0 {
    public final int mode;
    public final Object handler;

    public PagerPageSwitcher(final int mode, final Object handler) {
        super(0x0);
        this.mode = mode;
        this.handler = handler;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 0:
                ViewPager2 pager = ((PageSwipeHandler) this.handler).pager;
                // Passing false for smooth scroll makes the pager jump to the page without
                // animation.
                pager.setCurrentItem(pager.getCurrentItem() + 1, false);
                return Unit.INSTANCE;
            case 1:
                ViewPager2 pager2 = ((PageSwipeHandler) this.handler).pager;
                pager2.setCurrentItem(pager2.getCurrentItem() - 1, false);
                return Unit.INSTANCE;
            default:
                throw null;
        }
    }
}
