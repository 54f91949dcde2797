/*
 * Receives the result of the main view's permission request. On success it starts recording to the
 * owner's file under PATH_DATA, using the owner's mode and limit. On failure it shows a localized
 * toast.
 */
package app;

import air.pool.App;

import alib.AudioRecordManager;
import alib.Language;

import android.widget.Toast;

import ex.view.MainViewCocos;

import java.io.File;

class PermissionCallback implements MainViewCocos.PermissionListener {

    final PermissionRunnable owner;

    PermissionCallback(PermissionRunnable pr)
    {
        owner = pr;
    }

    @Override
    public void okay()
    {
        String name = String.format("%s/%s", owner.appState.PATH_DATA, owner.fileName);
        File f = new File(name);
        AudioRecordManager.ins().start(f, owner.mode, owner.limit);
    }

    @Override
    public void fail()
    {
        Toast.makeText(App.ins().currentActivity, Language.id(17), Toast.LENGTH_LONG).show();
    }

}
