// Stand-in for com.vincent.videocompressor's VideoCompress (not served here, and no served package
// re-encodes video): copies the source video to the destination on a worker thread, telling the
// listener on the main thread as the library does; a source that can't be read fails.
package com.vincent.videocompressor;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class VideoCompress {

    public interface CompressListener {
        void onStart();

        void onSuccess();

        void onFail();

        void onProgress(float percent);
    }

    public static void compressVideoLow(final String srcPath, final String destPath, final CompressListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        listener.onStart();
        new Thread(() -> {
            File src = new File(srcPath);
            boolean ok = true;
            try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(destPath)) {
                byte[] block = new byte[64 * 1024];
                long done = 0;
                for (int n; (n = in.read(block)) > 0; ) {
                    // Output is the source byte for byte and just as large, unlike the library,
                    // which re-encodes to smaller video.
                    out.write(block, 0, n);
                    done += n;
                    final float percent = 100f * done / src.length();
                    main.post(() -> listener.onProgress(percent));
                }
            } catch (IOException e) {
                ok = false;
            }
            final boolean success = ok;
            main.post(() -> {
                if (success) listener.onSuccess();
                else listener.onFail();
            });
        }).start();
    }
}
