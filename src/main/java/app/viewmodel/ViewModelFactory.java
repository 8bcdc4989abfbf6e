package app.viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import kotlin.jvm.internal.Intrinsics;

public final class ViewModelFactory implements ViewModelProvider.Factory {
    private final ViewModelInitializer<?>[] initializers;

    public ViewModelFactory(ViewModelInitializer<?>... viewModelInitializerArr) {
        Intrinsics.checkNotNullParameter(viewModelInitializerArr, "initializers");
        this.initializers = viewModelInitializerArr;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> cls, CreationExtras creationExtras) {
        Intrinsics.checkNotNullParameter(cls, "modelClass");
        Intrinsics.checkNotNullParameter(creationExtras, "extras");
        T t = null;
        // When several initializers match the class, the last match decides the result.
        for (ViewModelInitializer<?> viewModelInitializer : this.initializers) {
            Object obj = null;
            if (Intrinsics.areEqual(viewModelInitializer.getModelClass(), cls)) {
                Object invoke = viewModelInitializer.getInitializer().invoke(creationExtras);
                // A result that is not a ViewModel leaves obj null, which clears t even if an
                // earlier initializer matched.
                if (invoke instanceof ViewModel) {
                    obj = (T) invoke;
                }
                t = (T) obj;
            }
        }
        if (t != null) {
            return t;
        }
        // Thrown when no initializer matches or the deciding one produced null.
        throw new IllegalArgumentException("No initializer set for given class " + cls.getName());
    }
}
