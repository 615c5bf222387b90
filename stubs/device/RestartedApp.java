// Stand-in for the phone (not a test): the app's own Application, which gets back the data that a
// restart kept before it is created, as a phone's data is there before the app's process starts.
package device;

import android.content.Context;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;

import ru.ixtelor.dubsteponline.NoiseApp;

/** NoiseApp on the data of Phone.DATA_PROPERTY, when set, before NoiseApp.onCreate reads it. */
public class RestartedApp extends NoiseApp {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        String data = System.getProperty(Phone.DATA_PROPERTY);
        try {
            if (data != null)
                Device.restoreData(Path.of(data), base);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
