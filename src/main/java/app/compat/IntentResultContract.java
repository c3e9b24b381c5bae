/*
 * Activity-result contract that launches the Intent it is given unchanged and hands back the
 * result code and data wrapped in an ActivityResult.
 */
package app.compat;

import android.content.Intent;

import android.content.Context;
import androidx.activity.result.ActivityResult;

import androidx.activity.result.contract.ActivityResultContract;

import kotlin.jvm.internal.Intrinsics;

public final class IntentResultContract extends ActivityResultContract {
    @Override // contract.ResultContract
    public final Object parseResult(int resultCode, Intent intent) {
        return new ActivityResult(resultCode, intent);
    }

    @Override // contract.ResultContract
    public final Intent createIntent(Context context, Object input) {
        // The input must be an Intent; any other type fails with a ClassCastException.
        Intent intent = (Intent) input;
        // Fails at once on a null context, though the context is not otherwise used.
        Intrinsics.checkNotNullParameter(context, "context");
        return intent;
    }
}
