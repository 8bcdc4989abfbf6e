/*
 * Pairs one ViewModel class with the function that builds it from CreationExtras; ViewModelFactory
 * looks initializers up by class and invokes the function.
 */
package app.viewmodel;

import androidx.lifecycle.ViewModel;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class ViewModelInitializer<T extends ViewModel> {
    private final Function1<CreationExtras, T> initializer;
    private final Class<T> modelClass;

    public ViewModelInitializer(Class<T> modelClass, Function1<? super CreationExtras, ? extends T> initializer) {
        Intrinsics.checkNotNullParameter(modelClass, "clazz");
        Intrinsics.checkNotNullParameter(initializer, "initializer");
        this.modelClass = modelClass;
        // The unchecked cast narrows the wildcard so getInitializer returns one fixed function
        // type. A function that accepts any supertype of CreationExtras still accepts
        // CreationExtras.
        this.initializer = (Function1<CreationExtras, T>) initializer;
    }

    public final Function1<CreationExtras, T> getInitializer() {
        return this.initializer;
    }

    public final Class<T> getModelClass() {
        return this.modelClass;
    }
}
