/*
 * Runnable that fades out the highlight on a FooterNavigation's touchRipple matching a stored
 * rectangle; it does nothing when no highlight matches.
 */
package app.footer;

import android.graphics.Rect;

import app.widget.HighlightDrawable;

public class RippleRemoveTask implements Runnable {
    public final FooterNavigation footer;
    public final Rect rect;

    public RippleRemoveTask(FooterNavigation footerNavigation, Rect rect) {
        this.footer = footerNavigation;
        this.rect = rect;
    }

    @Override
    public void run() {
        HighlightDrawable.Highlight hl = footer.touchRipple.findHighlight(rect);
        if (hl != null) HighlightDrawable.Highlight.fadeOut(hl);
    }
}
