package app.viewmodel.init;

import androidx.lifecycle.p0_2;
import androidx.lifecycle.r0_2;

public final class InitializerViewModelFactory implements r0_2 {
    public final InitializerEntry[] initializers;

    public InitializerViewModelFactory(InitializerEntry... initializers) {
        t2.b_2.o(initializers, "initializers");
        this.initializers = initializers;
    }

    @Override
    public final p0_2 c(Class modelClass, MutableCreationExtras extras) {
        p0_2 viewModel = null;
        InitializerEntry[] initializerEntryArr = this.initializers;
        int length = initializerEntryArr.length;
        // Scans every entry without stopping, so if two entries match the same class the last
        // one's result is returned. A result that is not a p0_2 counts as no match.
        for (int i = 0; i < length; i++) {
            InitializerEntry initializerEntry = initializerEntryArr[i];
            if (t2.b_2.k(initializerEntry.viewModelClass, modelClass)) {
                Object created = initializerEntry.initializer.c(extras);
                viewModel = created instanceof p0_2 ? (p0_2) created : null;
            }
        }
        if (viewModel != null) {
            return viewModel;
        }
        // Reached when no entry matches, or when the matching initializer returned something other
        // than a p0_2.
        throw new IllegalArgumentException("No initializer set for given class ".concat(modelClass.getName()));
    }
}
