package app.permission;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.m0_2;
import androidx.fragment.app.r_2;
import androidx.fragment.app.v_2;

import app.browser.web.WebRequestTask;

public final class PermissionDialogClickListener implements DialogInterface.OnClickListener {
    public final v_2 activity;
    public final GeolocationCallback callback;
    public final PermissionRequestManager holder;
    public final String[] permissions;
    public final String denyMessage;
    public final String denyConfirmText;
    public final String denyCancelText;


    public PermissionDialogClickListener(PermissionRequestManager holder, v_2 activity, String[] permissions, GeolocationCallback callback, String denyMessage, String denyConfirmText, String denyCancelText) {
        this.holder = holder;
        this.activity = activity;
        this.permissions = permissions;
        this.callback = callback;
        this.denyMessage = denyMessage;
        this.denyConfirmText = denyConfirmText;
        this.denyCancelText = denyCancelText;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        final PermissionRequestManager holder = this.holder;
        final v_2 activity = this.activity;
        final String[] permissions = this.permissions;
        final GeolocationCallback callback = this.callback;
        final String denyMessage = this.denyMessage;
        final String denyConfirmText = this.denyConfirmText;
        final String denyCancelText = this.denyCancelText;
        int currentRequestCode;
        // The counter is read and advanced under the manager's lock, so two clicks never get the
        // same request code.
        synchronized (holder) {
            currentRequestCode = holder.nextRequestCode;
            holder.nextRequestCode = currentRequestCode + 1;
        }
        // Registered before the fragment is added, so the result handler can find it by request
        // code.
        holder.pendingRequests.put(currentRequestCode, new WebRequestTask(holder, 2, callback));
        final r_2 fragment = new PermissionFragment();
        final Bundle bundle = new Bundle();
        bundle.putStringArray("permissions", permissions);
        // PermissionFragment reads these keys back, so the key names must match there.
        bundle.putInt("request_code", currentRequestCode);
        bundle.putString("permanent_deny_message", denyMessage);
        bundle.putString("permanent_deny_confirm_text", denyConfirmText);
        bundle.putString("permanent_deny_cancel_text", denyCancelText);
        fragment.S(bundle);
        final m0_2 supportFragmentManager = activity.l();
        final androidx.fragment.app.a_2 transaction = new androidx.fragment.app.a_2(supportFragmentManager);
        // The tag includes the code, so several pending requests can each have their own fragment.
        transaction.f(0, fragment, "PermissionFragment" + currentRequestCode, 1);
        transaction.e();
    }
}
