// Stand-in for the maker's promotion SDK (net.fenvaro.android.xmlparser.PromotionSDK). This build has
// no promotion feed, so there is never an app to promote: the promotion icon stays hidden and the
// "recommend" action does nothing.
package net.fenvaro.android.xmlparser;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class PromotionSDK {

    private PromotionSDK() {
    }

    /** Would open the promoted app's page; with no promotion there is nothing to open. */
    public static void showPromoationApp() {
    }

    /** Would flip the promotion icon to the next app; with none, the icon layout is hidden. */
    public static void startPlayIconInfoWithOverTurn(View layout, ImageView icon, TextView info) {
        if (layout != null) {
            layout.setVisibility(View.GONE);
        }
    }
}
