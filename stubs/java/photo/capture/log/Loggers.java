package photo.capture.log;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Stand-in for the camera library (not served): where the camera logs what it does.
 */
public class Loggers {

    public interface Logger {
        void log(String message);
    }

    public static Logger logcat() {
        return new Logger() {
            @Override
            public void log(String message) {
                Log.d("PhotoCamera", message);
            }
        };
    }

    /**
     * Appends to camera.log in the app's cache folder.
     */
    public static Logger fileLogger(Context context) {
        final File file = new File(context.getCacheDir(), "camera.log");
        return new Logger() {
            @Override
            public void log(String message) {
                try (FileWriter writer = new FileWriter(file, true)) {
                    writer.write(message + "\n");
                } catch (IOException e) {
                    Log.e("PhotoCamera", "camera log not written", e);
                }
            }
        };
    }

    public static Logger loggers(final Logger... loggers) {
        return new Logger() {
            @Override
            public void log(String message) {
                for (Logger logger : loggers) {
                    logger.log(message);
                }
            }
        };
    }
}
