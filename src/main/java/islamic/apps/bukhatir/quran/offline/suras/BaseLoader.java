package islamic.apps.bukhatir.quran.offline.suras;

import android.content.Context;

/**
 * A loader of T; subclasses keep what they need of the Context.
 */
public abstract class BaseLoader<T> {

    public BaseLoader(Context context) {
    }

    /**
     * QuranActivity calls this synchronously in onCreate, on the main thread.
     */
    public abstract T load();
}
