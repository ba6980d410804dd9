package photo.capture.result;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the camera library (not served): a result handed to a callback on the main thread.
 */
public class PendingResult<T> {

    public interface Callback<T> {
        void onResult(T result);
    }

    private final T result;

    public PendingResult(T result) {
        this.result = result;
    }

    public void whenAvailable(final Callback<T> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }

    public void whenDone(Callback<T> callback) {
        whenAvailable(callback);
    }
}
