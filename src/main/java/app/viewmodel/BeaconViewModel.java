package app.viewmodel;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.ViewModel;

/**
 * Base for screen view models: view state and actions are exposed as MediatorLiveData.
 */
public abstract class BeaconViewModel extends ViewModel {
    public abstract MediatorLiveData getViewState();
    public abstract MediatorLiveData getActions();

    public abstract void dispatch(Action action);
    public abstract void observe(LifecycleOwner lifecycleOwner);
}
