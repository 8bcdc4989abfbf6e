// Stand-in for androidx.lifecycle's ViewModelProvider, kept only as the holder of its Factory
// interface: create(modelClass, extras) makes a view model of the given class.
package androidx.lifecycle;

import app.viewmodel.CreationExtras;

public final class ViewModelProvider {
    /**
     * Private here, so it cannot be built, unlike the library's class, whose constructors are
     * public.
     */
    private ViewModelProvider() {
    }

    public interface Factory {
        <T extends ViewModel> T create(Class<T> modelClass, CreationExtras extras);
    }
}
