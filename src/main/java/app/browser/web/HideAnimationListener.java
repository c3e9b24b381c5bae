package app.browser.web;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides a view once its animation ends: 0 is the tab bar, 1 the marking panel, and any other value
 * (2) the title bar. GONE rather than INVISIBLE lets the layout reclaim the space.
 */
public final class HideAnimationListener implements Animation.AnimationListener {
    @Override
    public final void onAnimationEnd(Animation animation) {
        switch (visibilityTarget){
            case 1:
                webFragment.binding.adMarkingDialog.setVisibility(View.GONE);
                break;
            case 0:
                webFragment.binding.tabBar.setVisibility(View.GONE);
                break;

            default:
                webFragment.binding.titleBar.setVisibility(View.GONE);
                break;
        }
    }
    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
    @Override
    public final void onAnimationStart(Animation animation) {
    }

    public final int visibilityTarget;
    public final WebFragment webFragment;

    public HideAnimationListener (WebFragment fragment, int i) {
        this.visibilityTarget = i;
        this.webFragment = fragment;
    }
}
