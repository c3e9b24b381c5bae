/*
 * Positive-button handler of the permission rationale dialog. On click it takes a fresh request
 * code from the manager, registers a pending WebRequestTask under that code, and adds a headless
 * PermissionFragment whose arguments carry the permissions, the code and the permanent-deny dialog
 * texts, so the fragment can issue the system request.
 */
package app.permission;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.browser.web.WebRequestTask;

public final class PermissionDialogClickListener implements DialogInterface.OnClickListener {
    public final FragmentActivity activity;
    public final GeolocationCallback callback;
    public final PermissionRequestManager holder;
    public final String[] permissions;
    public final String denyMessage;
    public final String denyConfirmText;
    public final String denyCancelText;


    public PermissionDialogClickListener(PermissionRequestManager holder, FragmentActivity activity, String[] permissions, GeolocationCallback callback, String denyMessage, String denyConfirmText, String denyCancelText) {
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
        int currentRequestCode;
        // Locking the manager makes each click get its own code; codes start at 1000 and rise by
        // one per click.
        synchronized (holder) {
            currentRequestCode = holder.nextRequestCode;
            holder.nextRequestCode = currentRequestCode + 1;
        }
        // PermissionFragment removes this entry by the same code from
        // PermissionRequestManager.instance, so it is found only when holder is that same
        // instance.
        holder.pendingRequests.put(currentRequestCode, new WebRequestTask(holder, 2, callback));
        final Fragment fragment = new PermissionFragment();
        final Bundle bundle = new Bundle();
        // These keys must match the ones PermissionFragment reads in onAttach and
        // onRequestPermissionsResult.
        bundle.putStringArray("permissions", permissions);
        bundle.putInt("request_code", currentRequestCode);
        bundle.putString("permanent_deny_message", denyMessage);
        bundle.putString("permanent_deny_confirm_text", denyConfirmText);
        bundle.putString("permanent_deny_cancel_text", denyCancelText);
        fragment.setArguments(bundle);
        final FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
        final FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        // Added with no container, tagged with the code so several pending requests can each have
        // their own fragment; the commit is asynchronous and the request starts when the fragment
        // attaches.
        transaction.add(fragment, "PermissionFragment" + currentRequestCode);
        transaction.commit();
    }
}
