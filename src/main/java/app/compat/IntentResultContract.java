package app.compat;

import android.content.Intent;

import androidx.activity.i_2;
import androidx.activity.result.ActivityResult;

import contract.ResultContract;

public final class IntentResultContract extends ResultContract {
    @Override // contract.ResultContract
    public final Object parseResult(int resultCode, Intent intent) {
        return new ActivityResult(resultCode, intent);
    }

    @Override // contract.ResultContract
    public final Intent createIntent(i_2 context, Cloneable input) {
        Intent intent = (Intent) input;
        ResultContract.checkNotNull(context, "context");
        return intent;
    }
}
