package app.viewmodel.init;

import androidx.lifecycle.SavedStateHandlesVM;

import kotlin.jvm.functions.Function1;

public final class InitializerEntry {
    public final Class viewModelClass;
    public final Function1 initializer;

    /**
     * Every entry built here shares the same SavedStateHandlesVM initializer; only the class differs.
     */
    public InitializerEntry(Class viewModelClass) {
        Function1 initializer = extras -> new SavedStateHandlesVM();
        this.viewModelClass = viewModelClass;
        this.initializer = initializer;
    }
}
