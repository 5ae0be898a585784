// Stand-in for android-pdfview's FileUtils: copies an asset into the cache folder.
package com.joanzapata.pdfview.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
    /** The asset as a file in the cache folder, under the same name; IOException when there is no such asset. */
    public static File fileFromAsset(Context context, String assetName) throws IOException {
        File file = new File(context.getCacheDir(), assetName);
        try (InputStream in = context.getAssets().open(assetName); OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        }
        return file;
    }
}
