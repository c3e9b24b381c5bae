package app.viewmodel.init;

import app.viewmodel.init.b_2;

public final class MutableCreationExtras extends b_2 {
    public MutableCreationExtras(b_2 initialExtras) {
        super();
        t2.b_2.o(initialExtras, "initialExtras");
        // Starts this instance with every entry from initialExtras.
        this.a.putAll(initialExtras.a);
    }
}
