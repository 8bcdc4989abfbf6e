// Stand-in for androidx.lifecycle's ViewModel: the base class of view models; holds nothing.
package androidx.lifecycle;

public abstract class ViewModel {
    public ViewModel() {
    }
}
