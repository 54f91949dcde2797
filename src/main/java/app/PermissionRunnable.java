/*
 * Carries a recording request's file name, mode and limit onto the UI thread. When run, it asks
 * the main view for permission, and PermissionCallback reads these fields to start recording.
 */
package app;

import ex.view.MainViewCocos;

final class PermissionRunnable implements Runnable {

    PermissionRunnable(AppState appState, String fileName, int mode, long limit)
    {
        this.appState = appState;
        this.fileName = fileName;
        this.mode = mode;
        this.limit = limit;
    }

    @Override
    public void run()
    {
        MainViewCocos m = MainViewCocos.ins;
        m.checkAndRequestPermission(new PermissionCallback(this));
    }

    final long limit;
    final AppState appState;
    final int mode;
    final String fileName;

}
