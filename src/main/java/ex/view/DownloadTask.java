package ex.view;

import alib.DataIo;
import alib.DataIoListener;
import alib.Envir;
import alib.Language;

import java.io.File;

/**
 * One download per thread. When a listener is set, it gets exactly one onComplete, with file null
 * and an error text on failure.
 */
class DownloadTask implements Runnable {
    final BootView  view;
    final BootView.DownloadListener listener;
    final Object tag;
    final File file;
    final String url;
    final String md5;

    DownloadTask(BootView v, BootView.DownloadListener li, Object tag,File f, String url, final String md5) {
        this.view = v;
        this.listener = li;
        this.tag = tag;
        this.file = f;
        this.url = url;
        this.md5 = md5;

    }

    @Override
    public void run() {
        // Type 0 means no connection, so this fails at once without touching the file.
        if (Envir.getNetworkType() == 0) {
            if (listener != null) {
                listener.onComplete(tag, null, null, Language.id(11));
            }
            return;
        }

        DataIoListener io = new DownloadProgressListener(this);
        try {
            long startMs = System.currentTimeMillis();

            DataIo.binToFile(null, file);
            boolean rst = DataIo.urlToFile(file, url, io, false, 0, 0, 0);
            if (rst) {
                // A null md5 skips the check. A mismatch deletes the file so the listener never
                // receives it.
                if (md5 == null || md5.equals(DataIo.getHexMd5ByFile(file))) {
                    if (listener != null) {
                        view._g.noDie("bootView", "downloadFile_completed", url, System.currentTimeMillis() - startMs);
                        listener.onComplete(tag, file, md5, null);
                    }
                } else {
                    file.delete();
                    if (listener != null) {
                        view._g.noDie("bootView", "downloadFile_error_md5", url, System.currentTimeMillis() - startMs);
                        listener.onComplete(tag, null, null, "Error md5 code of file:" + file.getName());
                    }
                }
            } else {
                file.delete();
                if (listener != null) {
                    view._g.noDie("bootView", "downloadFile_error_code_" + io.code, url, System.currentTimeMillis() - startMs);
                    listener.onComplete(tag, null, null, "HTTP Error Code is:" + io.code);
                }
            }
        } catch (Throwable e) {
            // Each failure path deletes the target file before reporting.
            file.delete();
            if (listener != null) {
                listener.onComplete(tag, null, null, e.toString());
            }
        }
    }
}
