package unnamed;

import androidx.lifecycle.LiveData;
import kotlin.Deprecated;

public final class LiveDataExtensionsKt {
    /**
     * Registers the given callback as an observer of the live data for the given owner.
     *
     * @param owner     the owner which controls the observer
     * @param onChanged the callback that will run
     * @return the observer that was registered
     */
    @Deprecated(message = "This extension method is not required when using Kotlin 1.4. You should remove \"import androidx.lifecycle.observe\"")
    @InlineOnly
    public static final <T> Observer<T> observe(LiveData<T> liveData, LifecycleOwner owner, Function1<? super T, Unit> onChanged) {
        // Forwards each change of value to the callback.
        Observer<T> observer = new Observer<T>() {
            @Override
            public final void onChanged(T value) {
                onChanged.invoke(value);
            }
        };
        // LiveData removes the observer when the owner is destroyed. The returned observer lets
        // the caller remove it sooner.
        liveData.observe(owner, observer);
        return observer;
    }
}
