package app.viewmodel.init;

import androidx.lifecycle.j0_2;

import s2.l_2;

public final class InitializerEntry {
    public final Class viewModelClass;
    public final l_2 initializer;

    /**
     * Every entry built here shares the same j0_2.b initializer; only the class differs.
     */
    public InitializerEntry(Class viewModelClass) {
        j0_2 initializer = j0_2.b;
        this.viewModelClass = viewModelClass;
        this.initializer = initializer;
    }
}
