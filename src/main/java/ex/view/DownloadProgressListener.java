package ex.view;

import alib.DataIoListener;

/**
 * Progress is loaded/total. Example: 512 of 2048 gives 0.25.
 */
class DownloadProgressListener extends DataIoListener {
    final DownloadTask task;

    DownloadProgressListener(DownloadTask v) {
        task = v;
    }

    @Override
    public void onLoading(int loaded, int total) {
        double prog = (double)loaded / (double)total;
        BootView.DownloadListener listener = task.listener;
        if (listener != null) {
            listener.onProgress(task.tag, total, loaded, prog);
        }
    }
}
