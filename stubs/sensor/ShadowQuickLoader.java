/*
 * Stands for the native quick-loader library (libquickloader, JNI) behind QuickLoaderNemo's native
 * start_upgrade: it finds the sensor by its serial through USBManagerNemo.getDeviceInformations, as
 * the library does, reports each chunk it sends through QuickLoaderNemo.notifyObservers and loads the
 * file into the attached SensorStandIn, which then reports the version named in the file's first line.
 * Register it with @Config(shadows = ShadowQuickLoader.class); robolectric.properties instruments
 * com.dramevik so that the native calls reach it.
 */
package sensor;

import com.dramevik.android.nemo.usb.USBManagerNemo;
import com.dramevik.quickloader.nemo.QuickLoaderNemo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

@Implements(value = QuickLoaderNemo.class, isInAndroidSdk = false)
public class ShadowQuickLoader {
    private static final int CHUNK = 32;

    @Implementation
    protected int start_upgrade(String filename, String serial) throws InterruptedException {
        SensorStandIn sensor = SensorStandIn.attached;
        int found = USBManagerNemo.getInstance().getDeviceInformations(serial, new int[1], new int[1], new int[1]);
        if (sensor == null || found != 0) {
            return found == 0 ? -3 : found;
        }
        byte[] image;
        try {
            image = Files.readAllBytes(Paths.get(filename));
        } catch (IOException e) {
            return -2;
        }
        int chunks = (image.length + CHUNK - 1) / CHUNK;
        for (int chunk = 1; chunk <= chunks; chunk++) {
            QuickLoaderNemo.getInstance().notifyObservers(1, "Loading firmware", chunk, 0, chunks);
        }
        sensor.firmwareVersion = new String(image, StandardCharsets.US_ASCII).split("\n")[0].trim();
        return 0;
    }
}
