/*
 * Once the activity's context is ready, sets up its AppCompat delegate.
 */
package app.ui.common;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

// 上下文就绪后初始化 Activity 的 delegate
public final class AppCompatTraceCallback implements OnContextAvailableListener {
    /**
     * The activity whose delegate is set up. It is fixed at construction.
     */
    public final AppCompatActivity owner;


    public AppCompatTraceCallback(AppCompatActivity baseActivity) {
        this.owner=baseActivity;
    }


    @Override
    public final void onContextAvailable(Context context) {
        AppCompatActivity baseActivity=owner;
        AppCompatDelegate delegate = baseActivity.getDelegate();
        delegate.installViewFactory();
        // Any saved state under the appcompat key is taken out and dropped, which fits onCreate
        // receiving null rather than a restored bundle.
        baseActivity.getSavedStateRegistry().consumeRestoredStateForKey("androidx:appcompat");
        delegate.onCreate(null);
    }
}
