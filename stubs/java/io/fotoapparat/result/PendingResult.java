// Stand-in for Fotoapparat 1.x (io.fotoapparat), the camera library: a plain camera.
package io.fotoapparat.result;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<T> {

    private final T result;

    PendingResult(T result) {
        this.result = result;
    }

    /** Hands the result to the callback on the main thread. */
    public void whenAvailable(Callback<T> callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(result));
    }

    public interface Callback<T> {
        void onResult(T result);
    }
}
