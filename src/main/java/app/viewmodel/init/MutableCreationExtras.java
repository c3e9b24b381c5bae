/*
 * CreationExtras whose map starts as a copy of another instance's entries; get reads from that
 * copy by key.
 */
package app.viewmodel.init;

import androidx.lifecycle.viewmodel.CreationExtras;

import kotlin.jvm.internal.Intrinsics;

public final class MutableCreationExtras extends CreationExtras {
    public MutableCreationExtras(CreationExtras initialExtras) {
        super();
        Intrinsics.checkNotNullParameter(initialExtras, "initialExtras");
        // putAll copies the entries, so later additions here do not change initialExtras.
        this.getExtras$lifecycle_viewmodel().putAll(initialExtras.getExtras$lifecycle_viewmodel());
    }

    @Override
    public final Object get(CreationExtras.Key key) {
        return getExtras$lifecycle_viewmodel().get(key);
    }
}
