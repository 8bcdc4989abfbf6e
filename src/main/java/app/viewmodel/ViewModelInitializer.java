package app.viewmodel;

import androidx.lifecycle.ViewModel;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * Pairs a ViewModel class with the function that builds it from CreationExtras.
 */
public final class ViewModelInitializer<T extends ViewModel> {
    private final Function1<CreationExtras, T> initializer;
    private final Class<T> modelClass;

    public ViewModelInitializer(Class<T> clazz, Function1<? super CreationExtras, ? extends T> function1) {
        Intrinsics.checkNotNullParameter(clazz, "clazz");
        Intrinsics.checkNotNullParameter(function1, "initializer");
        this.modelClass = clazz;
        // Unchecked cast that narrows the wildcard function type. Callers rely on the function
        // returning a T.
        this.initializer = (Function1<CreationExtras, T>) (Function1) function1;
    }

    public final Function1<CreationExtras, T> getInitializer() {
        return this.initializer;
    }

    public final Class<T> getModelClass() {
        return this.modelClass;
    }
}
