/*
 * A base class whose receiver and host fields change meaning with the constructor used. With a
 * WindowDelegate host, register and unregister manage a broadcast receiver on the delegate's
 * context. By default that receiver is a DownloadReceiver of type 0, which calls onBroadcast. With
 * a FragmentOperation and a ReceiverKey, matches and release work on that operation instead.
 * Calling a method meant for the other pairing throws ClassCastException.
 */
package app.ui.common;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

import androidx.fragment.app.FragmentOperation;
import androidx.fragment.app.OperationState;

import errors.DecodeException;
import errors.ReadException;

import holder.ContextHolder;

import keys.ReceiverKey;

public abstract class ReceiverBinding {
    public abstract String getActionName() throws DecodeException, ReadException;
    public abstract void onBroadcast();
    public abstract IntentFilter createFilter();
    public abstract int getPriority();

    public Object receiver;
    public final Object host;

    public ReceiverBinding(ContextHolder contextHolder) {
        this.receiver = contextHolder;this.host=new ReceiverHelper(contextHolder);
    }
    public ReceiverBinding(FragmentOperation record, ReceiverKey key) {
        this.receiver = record;this.host = key;
    }
    public ReceiverBinding(WindowDelegate ctx) {
        this.host = ctx;
    }
    public final void register() {
        // Unregistering first means repeated calls never leave two registrations, and it leaves
        // receiver null.
        unregister();
        IntentFilter filter = createFilter();
        // A null filter, or one with no actions, leaves nothing registered.
        if (filter == null || filter.countActions() == 0) return;
        if (receiver == null) {
            receiver = new DownloadReceiver(0, this);
        }
        ((WindowDelegate) host).context.registerReceiver((BroadcastReceiver) receiver, filter);
    }
    public final void unregister() {
        if (receiver == null) return;
        // Unregistering a receiver that is not registered throws IllegalArgumentException, and it
        // is ignored here. The field is cleared either way.
        try {((WindowDelegate) host).context.unregisterReceiver((BroadcastReceiver) receiver);} catch (IllegalArgumentException e) {}
        receiver = null;
    }
    public final boolean matches() {
        int currentState = OperationState.from(((FragmentOperation) receiver).fragment.getView());
        int finalState = ((FragmentOperation) receiver).finalState;
        // True when the states are equal, or when neither of them is 2. Example: current 2 and
        // final 2 gives true, current 1 and final 3 gives true, and current 2 and final 1 gives
        // false.
        return currentState == finalState || currentState != 2 && finalState != 2;
    }
    public final void release() {
        FragmentOperation record = (FragmentOperation) receiver;
        ReceiverKey helper = (ReceiverKey) host;
        // complete() runs only when this removal empties the set. Removing an absent key changes
        // nothing.
        if (record.specialEffectsSignals.remove(helper) && record.specialEffectsSignals.isEmpty()) {
            record.complete();
        }
    }
}
