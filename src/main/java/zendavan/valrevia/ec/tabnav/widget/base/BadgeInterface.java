/*
 * Declares position-keyed badge operations: showing text, bitmap or dot badges, dismissing them,
 * and checking whether one is shown.
 */
package zendavan.valrevia.ec.tabnav.widget.base;

import android.graphics.Bitmap;

public interface BadgeInterface {
    void showTextBadge(int position, String badgeText);

    void showDrawableBadge(int position, Bitmap drawable);

    void showCirclePointBadge(int position);

    interface OnDismissBadgeListener {
        void onDismiss();
    }

    void dismissBadge(int position);

    /**
     * A dismiss listener is registered separately for each position.
     */
    void setOnDismissListener(int position, OnDismissBadgeListener listener);

    boolean isShowBadge(int position);
}
