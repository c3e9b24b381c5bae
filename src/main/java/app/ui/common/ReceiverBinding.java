package app.ui.common;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

import androidx.fragment.app.h1_2;
import androidx.fragment.app.i1_2;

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
    public ReceiverBinding(h1_2 record, ReceiverKey key) {
        this.receiver = record;this.host = key;
    }
    public ReceiverBinding(WindowDelegate ctx) {
        this.host = ctx;
    }
    /**
     * Unregistering first means repeated calls never leave the receiver registered twice. A null
     * or action-less filter leaves nothing registered.
     */
    public final void register() {
        unregister();
        IntentFilter filter = createFilter();
        if (filter == null || filter.countActions() == 0) return;
        if ((BroadcastReceiver) receiver == null) {
            // The receiver is created lazily and routes every broadcast to onBroadcast.
            receiver = new DownloadReceiver(0, this);
        }
        ((WindowDelegate) host).context.registerReceiver((BroadcastReceiver) receiver, filter);
    }
    public final void unregister() {
        if ((BroadcastReceiver) receiver == null) return;
        // Android throws IllegalArgumentException for a receiver that is not registered.
        // Swallowing it keeps unregister repeatable, and clearing the field forces a fresh
        // receiver on the next register.
        try {((WindowDelegate) host).context.unregisterReceiver((BroadcastReceiver) receiver);} catch (IllegalArgumentException e) {}
        receiver = null;
    }
    public final boolean matches() {
        int s1 = i1_2.c(((h1_2) receiver).c.getView());
        int s2 = ((h1_2) receiver).a;
        // True when both values are equal or neither is 2. For example, 1 and 3 give true, while 2
        // and 1 give false.
        return s1 == s2 || s1 != 2 && s2 != 2;
    }
    public final void release() {
        h1_2 record = (h1_2) receiver;
        ReceiverKey helper = (ReceiverKey) host;
        // b() runs only when this removal empties the set. Removing an absent key changes nothing.
        if (record.e.remove(helper) && record.e.isEmpty()) {
            record.b();
        }
    }
}
