package app.browser.web;

import android.view.View;
import android.view.animation.Animation;

import databinding.WebFragmentBinding;

/**
 * Hides a view once its animation ends: 0 is the top bar, 1 the bottom bar, and any other value
 * the marking panel. GONE rather than INVISIBLE lets the layout reclaim the space.
 */
public final class HideAnimationListener implements Animation.AnimationListener {
    @Override
    public final void onAnimationEnd(Animation animation) {
        BrowserFragment webFragmentByName = (BrowserFragment )webFragment;
        switch (visibilityTarget){
            case 1:
                ((WebFragmentBinding)webFragmentByName.binding).bottomBar.setVisibility(View.GONE);
                break;
            case 0:
                ((WebFragmentBinding)webFragmentByName.binding).topBar.setVisibility(View.GONE);
                break;

            default:
                ((WebFragmentBinding)webFragmentByName.binding).markingPanel.setVisibility(View.GONE);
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
    public final BrowserFragment webFragment;

    public HideAnimationListener (BrowserFragment fragment, int i) {
        this.visibilityTarget = i;
        this.webFragment = fragment;
    }
}
