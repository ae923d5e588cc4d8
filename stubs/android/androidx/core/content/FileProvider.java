// Stand-in for androidx.core's FileProvider, which no registry here serves: only getUriForFile,
// which builds the content:// address of the file under the given authority. It serves no files.
package androidx.core.content;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class FileProvider {

    public static Uri getUriForFile(Context context, String authority, File file) {
        return new Uri.Builder().scheme("content").authority(authority).path(file.getPath()).build();
    }
}
