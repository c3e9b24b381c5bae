package app.viewmodel.init;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.viewmodel.CreationExtras;

import kotlin.jvm.internal.Intrinsics;

public final class InitializerViewModelFactory implements ViewModelProvider.Factory {
    public final InitializerEntry[] initializers;

    public InitializerViewModelFactory(InitializerEntry... initializers) {
        Intrinsics.checkNotNullParameter(initializers, "initializers");
        this.initializers = initializers;
    }

    @Override
    public final ViewModel create(Class modelClass, CreationExtras extras) {
        ViewModel viewModel = null;
        InitializerEntry[] initializerEntryArr = this.initializers;
        int length = initializerEntryArr.length;
        // Scans every entry without stopping, so if two entries match the same class the last
        // one's result is returned. A result that is not a ViewModel counts as no match.
        for (int i = 0; i < length; i++) {
            InitializerEntry initializerEntry = initializerEntryArr[i];
            if (Intrinsics.areEqual(initializerEntry.viewModelClass, modelClass)) {
                Object created = initializerEntry.initializer.invoke(extras);
                viewModel = created instanceof ViewModel ? (ViewModel) created : null;
            }
        }
        if (viewModel != null) {
            return viewModel;
        }
        // Reached when no entry matches, or when the matching initializer returned something other
        // than a ViewModel.
        throw new IllegalArgumentException("No initializer set for given class ".concat(modelClass.getName()));
    }
}
