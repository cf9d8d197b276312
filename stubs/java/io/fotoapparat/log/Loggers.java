// Stand-in for Fotoapparat 1.x (io.fotoapparat), the camera library: a plain camera.
package io.fotoapparat.log;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

public class Loggers {

    public static Logger loggers(Logger... loggers) {
        return message -> {
            for (Logger logger : loggers) {
                logger.log(message);
            }
        };
    }

    public static Logger logcat() {
        return message -> Log.d("Fotoapparat", message);
    }

    /** Appends each message as a line to log.txt in the app's external "logs" folder. */
    public static Logger fileLogger(Context context) {
        File file = new File(context.getExternalFilesDir("logs"), "log.txt");
        return message -> {
            try (Writer writer = new FileWriter(file, true)) {
                writer.write(message + "\n");
            } catch (IOException e) {
                Log.e("Fotoapparat", "Cannot write " + file, e);
            }
        };
    }
}
