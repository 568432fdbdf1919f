// Stands for androidx.core.content.FileProvider (androidx is not reachable here; FirmwareUtils
// named it by its obfuscated name androidx.core.content.b): getUriForFile builds the content URI
// of a file under the given authority.
package androidx.core.content;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public final class FileProvider {
    private FileProvider() {
    }

    public static Uri getUriForFile(Context context, String authority, File file) {
        return new Uri.Builder().scheme("content").authority(authority)
                .path(file.getAbsolutePath()).build();
    }
}
