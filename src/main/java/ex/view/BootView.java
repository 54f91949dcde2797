package ex.view;

import air.pool.App;
import air.pool.R;

import alib.CsvTable;
import alib.DataIo;
import alib.Envir;
import alib.Language;
import alib.Patch;
import alib.Timer;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.emu.EmulatorDetector;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.scottyab.rootbeer.RootBeer;

import app.EventUploader;
import ex.ad.AdGAD;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * Splash activity that runs the boot sequence: config load, app update check, native library
 * update, ISO asset unpack, patch downloads and launch ad wait, then MainViewCocos. The dots in
 * _textStep mark the stage: ●○○○○ update check, ●●○○○ post-config init, ●●●○○ ISO load, ●●●●○ ad
 * wait, ●●●●● entering main.
 */
public class BootView extends MyActivity {

    /**
     * Called from the download worker thread, not the UI thread.
     */
    public interface DownloadListener {
        //失败传回的file为空
        public void onComplete(Object tag, File file, String md5, String err);
        //返回0~1的进度
        public void onProgress(Object tag, int totalSize, int receivedSize, double prog);
    }
    
    private BootViewUiHandler uiHandler;
    public TextView _textLogo;
    public TextView _textStep;
    public TextView _textPrompt;
    public TextView _textError;

    /**
     * Set in loadIsoUpdates; progressPoller measures elapsed time from here.
     */
    long loadStartMs;
    HashMap updateInfo;
    File isoDir;
    File apkFile;
    
    ReentrantLock lock = new ReentrantLock();
    /**
     * The local loader waits this long before it falls back to cached or bundled config. Remote
     * configs that arrive later are still accepted but are reported as overtime.
     */
    int confTimeoutMs = 1200; //CONF超时启用本地CONF帮助排查

    int maxPreLoadMs = 0; //AD最大等待时间
    /**
     * Comes from the matched isoUpdates entry. progressPoller only runs when files are queued, and
     * that happens only after this has been set.
     */
    int preLoadLimitMs = 0; //ISO最大等待时间
    
    boolean pendingEnter = false;
    private boolean stopReported = false;
    boolean updateChecked = false;
    boolean isoLoadStarted = false;
    
    /**
     * loadProgress and loadedFiles are parallel lists, indexed by the tag given to downloadFile.
     * Progress is 1 for done, -1 for failed and [0,1) while loading. Download threads write them
     * and the UI poller reads them.
     */
    ArrayList<Double> loadProgress = new ArrayList();
    ArrayList<File> loadedFiles = new ArrayList();
    /**
     * Runs every 100 ms on the UI handler until every file is done or failed, or until
     * preLoadLimitMs has elapsed.
     */
    Runnable progressPoller = new Runnable() {
        @Override
        public void run() {
            ArrayList strs = new ArrayList();
            boolean fail = false;
            int completed_count = 0;

            long nowMs = System.currentTimeMillis();
            double timeMs = nowMs - loadStartMs;
            //如果特大ISO，到时间立即进入
            double prog = timeMs / preLoadLimitMs;
            if (prog > 1)
                prog = 1;
            //1.ISO按加权
            for (int i=0; i<loadProgress.size(); i++) {
                double p = loadProgress.get(i);
                if (p >= 1)
                    completed_count++;
                else if (p < 0) {
                    fail = true;
                    completed_count++;
                    strs.add("load fail!");
                }
                else {
                    if (p < prog) p = prog;
                    strs.add(String.format(Locale.US, "load:%.2f%%", p * 100));
                }
            }

            uiHandler.updateBy(4, TextUtils.join("\n", strs));
            //err信息显示，然后继续正常队列
            if (completed_count == loadProgress.size()) {
                // One failure skips unzipping every file this run. Files that did arrive keep a
                // matching md5 and are queued as 1.0 on the next launch.
                if (!fail) {
                    for (File file : loadedFiles) {
                        if (BootView.this.unzip(file, isoDir)) {
                            String md5 = DataIo.getHexMd5ByFile(file);
                            // The ".unzipped" marker holds the md5. loadIsoUpdates skips a file
                            // whose marker equals the expected md5.
                            File f = new File(file.getAbsolutePath()+".unzipped");
                            DataIo.utf8ToFile(md5, f);
                        }
                    }
                }
                BootView.this.onInitFinished();
                return;
            }

            // When time runs out, boot goes on while downloads continue. Those files are not
            // unzipped this run because the poller stops rescheduling.
            if (timeMs >= preLoadLimitMs)
                BootView.this.onInitFinished();
            else
                uiHandler.postDelayed(this, 100);
        }
    };
    
    volatile boolean initFinished = false;
    int adWaitTicks = 0;
    /**
     * Waits for the launch ad in 100 ms ticks, up to maxPreLoadMs/100 ticks. Example: 3000 ms
     * allows 30 ticks. Any value under 100 gives 0 ticks, so it enters on the first run.
     */
    private final Runnable adWaitPoller = new Runnable() {
        @Override
        public void run() {
            if (_g.ad == null)
                return;
            
            //launch广告已加载
            if (_g.ad.getLoaded(_g.launchAdName)) {
                BootView.this.enterMainView();
                return;
            }
            
            if (adWaitTicks >= (maxPreLoadMs / 100))
                BootView.this.enterMainView();
            else {
                ++adWaitTicks;
                uiHandler.postDelayed(this, 100);
            }
        }
    };
    
    volatile boolean enteredMain = false;
    private int aniTicks = 0;
    private boolean aniRunning = true;
    
    void enterMainView() {
        // The lock and flag make the body run once, even when pollers and threads call it
        // together. Setting enteredMain elsewhere blocks entry on purpose.
        lock.lock();
        if (enteredMain) {
            lock.unlock();
            return;
        }
        enteredMain = true;
        lock.unlock();
        
        Patch.trace("[enterMainView]");
        uiHandler.updateBy(3, "●●●●●");
        _textPrompt.setText("");
        _textError.setText("");
        
        // runTimes counts earlier launches, so the permission prompt starts from the third launch,
        // and only on API 23 and above.
        if (Build.VERSION.SDK_INT >= 23 && _g.runTimes > 1)
            checkPermissions();
        else
            startMainActivity();
    }

    void startMainActivity() {
        startActivity(new Intent(BootView.this, MainViewCocos.class));
        finish();
    }
    
    /**
     * Asks only for coarse location. The reply arrives in onRequestPermissionsResult with code
     * 1024, which starts main whether or not it was granted.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void  checkPermissions(){
        // Without App there is no prompt and main is not started.
        if (App.ins() == null)
            return;

        // 1.check ACCESS_COARSE_LOCATION permission
        final List<String> missing = new ArrayList<String>();
        int checkResult = checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
        if (checkResult != PackageManager.PERMISSION_GRANTED)
            missing.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                
        // 3.alert
        if (missing.size() != 0) {
            // A dialog cannot be attached to a finishing activity.
            if (isFinishing()) {//whether Activity is finishing or not
                return;
            }
            
            String text = Language.id(17);
            AlertDialog alertDialog = new AlertDialog.Builder(BootView.this)
                .setMessage(text)
                .setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String[] permissions = new String[missing.size()];
                        missing.toArray(permissions);
                        
                        ActivityCompat.requestPermissions(BootView.this,permissions,1024);
                }
            }).setCancelable(false).create();
            alertDialog.show();
            return;
        }
		
        // 4.startMainActivity
        startMainActivity();
    }
    
    /**
     * __ver_ctrl__ holds one folder per app version, with the cached conf, ISO copies and unzip
     * markers. Removing other versions' folders means an upgraded app unpacks its ISO assets
     * again.
     */
    void clearOldVersionDirs() {
        //-----------------------------------
        //清除旧的版本文件，仅保留当前版本的
        //-----------------------------------
        String s = String.format("%s/%s", _g.PATH_DATA, "__ver_ctrl__");
        Object[] fs = Envir.getDirFileList(new File(s), false, null);
        //clear precessed files
        for (Object o : fs){
            File f = (File)o;
            if (f.getName().equals(Envir.getAppVer()))
                continue;
            Envir.deleteTree(f);
        }
    }

    /**
     * Each call runs on its own new thread.
     */
    void downloadFile(Object tag, String url, final File tFile, final String md5, final DownloadListener listener) {
        Patch.trace("[DOWNLOAD] %s", url);
        new Thread(new DownloadTask(this,listener,tag,tFile,url,md5)).start();
    }

    /**
     * Picks an ad slot from conf "ad". The selectors46 keys are tried as "chan-country", then
     * "chan", then index 0.
     */
    void initAd() {
        //使用conf_ad中配置
        HashMap conf_ad = (HashMap)_g.conf.get("ad");
        Object[] slots = (Object[])conf_ad.get("slots");
        maxPreLoadMs = (Integer)conf_ad.get("maxPreLoadMs");
        HashMap selectors = (HashMap)conf_ad.get("selectors46");

        String key = _g.getChanName();
        Object select_idx = selectors.get(String.format("%s-%s", key, Envir.getISO_3166()));

        if (select_idx == null)
            select_idx = selectors.get(String.format("%s", key));
        if (select_idx == null)
            select_idx = 0; //保护

        HashMap selRst = (HashMap)slots[(Integer)select_idx];
        // Launches with runTimes below this get no launch ad. Example: 3 means the first three
        // launches (runTimes 0, 1, 2) have none.
        int protect_age = (Integer)selRst.get("protectedModeInRunTimes");
        if (_g.runTimes < protect_age)
            _g.launchAdName = null; //保护期
        else
            _g.launchAdName = "launch";

        // 1=GAD 3=FB广告平台
        int sdk = (Integer)selRst.get("sdk");
        switch (sdk) {
            case 1:
                _g.ad = new AdGAD();
                break;
            case 3:
                if (Envir.isInstalledFacebook()) 
                {}
                break;
        }
        // If no ad object exists yet, slot 0 and AdGAD are used together, so init always gets a
        // matching config and _g.ad is non-null afterwards.
        if (_g.ad == null) {
            selRst = (HashMap)slots[0];
            _g.ad = new AdGAD();
        }

        _g.ad.init(this, selRst);
    }  

    //初始化F通过,下一步载入广告
    void onInitFinished() {
        if (initFinished)
            return;
        
        initFinished = true;
        Patch.trace("[initFinish]");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                uiHandler.updateBy(3, "●●●●○");
                // Restart the prompt timer for the ad wait.
                aniTicks = 0;
                aniRunning = true;
                // The same skip conditions as loadLaunchAd, so no wait happens for an ad that was
                // never requested.
                if (_g.isQPMode || _g.isAd0 || !_g.ad.isAllow(_g.launchAdName))
                    enterMainView();
                else
                    uiHandler.postDelayed(adWaitPoller, 100);
            }
        });
    }

    /**
     * Must run after initAd because it uses _g.ad. A "fakeVer" entry for this channel that equals
     * the app version turns on isQPMode, which skips the launch ad here and in onInitFinished. A
     * missing entry counts as 0.0.
     */
    void loadLaunchAd() {
        Number d = (Number)((HashMap)_g.conf.get("fakeVer")).get(_g.getChanName());
        if (d == null)
            d = 0.0;
        if (d.floatValue() == Envir.getAppVerFloat())
            _g.isQPMode = true;
        
        if (_g.isQPMode || _g.isAd0 || !_g.ad.isAllow(_g.launchAdName))
            return;
        
        _g.ad.load(_g.launchAdName);
    }
    
    void initPurchaseReceipt() {
        Object purchaseReceipt = _g.conf.get("purchaseReceipt");
        if (purchaseReceipt != null) {
            HashMap pr = (HashMap)purchaseReceipt;
            EventUploader.init((String)pr.get("url"), (Integer)pr.get("sec"));
        }
    }
    
    void readStatIds() {
        Object[] statIds = (Object[])_g.conf.get("statIds");
    }

    /**
     * Three loaders race. Remote A starts after 1 ms, remote B after 700 ms, and the local
     * fallback after confTimeoutMs. Whichever sets _g.conf first under the lock wins, and the rest
     * see it and stop. Example: if A answers at 500 ms, B returns before making a request.
     */
    void startConfLoad() {
        if (_g.conf != null)
            return;
        //1.
        new Thread(new ConfRemoteLoader(_g.getRemoteConfUrlA(), 1)).start();
        new Thread(new ConfRemoteLoader(_g.getRemoteConfUrlB(), 700)).start();
        //2.
        new Thread(new ConfLocalLoader(confTimeoutMs)).start();
    }

    /**
     * Runs once, after a config exists. The channel and country select an appUpdate slot the same
     * way initAd selects an ad slot.
     */
    void checkAppUpdate(final boolean cocoaThread) {
        if (updateChecked)
            return;
        if (_g.conf == null)
            return;

        updateChecked = true;
        uiHandler.updateBy(3, "●○○○○");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The loop runs once. A break means "no update" and falls through to continueInit,
                // and every other path returns.
                do {
                    if (App.ins() == null)
                        return;
                    if (_g.conf == null)
                        return;

                    HashMap appUpdate = (HashMap)_g.conf.get("appUpdate");
                    //0.转成实效的信息
                    HashMap selectors = (HashMap)appUpdate.get("selectors");

                    String key = _g.getChanName();
                    Object selector = selectors.get(String.format("%s-%s", key, Envir.getISO_3166()));
                    
                    if (selector == null)
                        selector = selectors.get(String.format("%s", key));
                    if (selector == null)
                        selector = 0;

                    Object[] slots = (Object[])appUpdate.get("slots");
                    updateInfo = (HashMap)slots[(Integer)selector];

                    //1.对比版本
                    String pUrl = (String)updateInfo.get("downloadUrl");
                    String pMd5 = ((String)updateInfo.get("md5")).toLowerCase();
                    // {appVer} becomes the double's text, so 2 gives "2.0" and 1.5 gives "1.5".
                    pUrl = pUrl.replace("{appVer}", "" + ((Number)updateInfo.get("appVer")).doubleValue());
                    pUrl = _g.convertUrlVar(pUrl);

                    float assetVer = ((Number)updateInfo.get("appVer")).floatValue();
                    float myVer = Envir.getAppVerFloat();
                    if (myVer >= assetVer)
                        break;

                    String err = null;
                    //2.更新方式4下载APK
                    if ((((int)updateInfo.get("type")) & 4) != 0) {
                        //2.1.本地文件直接安装
                        apkFile = new File(_g.PATH_CACHE, "app_update.apk");
                        if (apkFile.exists() && Envir.getAppVerFloat(apkFile.getAbsolutePath()) > myVer)
                            err = String.format(Locale.getDefault(), "%s(%.2f)\r\n%s"
                                , Language.id(16), assetVer, Language.id(5));
                        else {
                            //2.2.删除旧文件进行下载
                            apkFile.delete();
                            downloadFile(null, pUrl, apkFile, pMd5, new DownloadListener() {
                                @Override
                                public void onProgress(Object tag, int totalSize, int receivedSize, double prog) {
                                }
                                @Override
                                public void onComplete(Object tag, File f, String md5, String err) {
                                    Patch.trace("initStep2_app_download_completed:%s", err);
                                    if (f != null)
                                        f.setReadable(true, false);
                                }
                            });
                        }
                    } 
                    else //3.提示更新
                        err = String.format(Locale.getDefault()
                        , "%s %.2f %s %.2f\r\n%s", Language.id(6),myVer, Language.id(7),assetVer, Language.id(5));
                    
                    //提示更新
                    if (err != null) {
                        AlertDialog alertDialog = new AlertDialog.Builder(BootView.this)
                            .setMessage(err)
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    onUpdateChoice(false);
                                }
                            }).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    onUpdateChoice(true);
                                }
                            }).setCancelable(false).create();
                        alertDialog.show();
                        
                    } else
                        continueInit();
                    return;
                } while (true);
                //无需更新
                continueInit();
            }
        });
    }

    /**
     * Bits of "type": 1 opens the store page, 2 opens openUrl, 4 installs apkFile, 8 stops boot
     * when the user declines. Setting enteredMain without entering main blocks enterMainView and
     * the prompt timer, so boot stays parked with message 9.
     */
    void onUpdateChoice(boolean positive) {
        int updType = (int)updateInfo.get("type");

        if (!positive) {
            //退出程序
            if ((updType & 8) != 0) {
                aniRunning = false;
                enteredMain = true;
                uiHandler.updateBy(3, "");
                _textPrompt.setText(Language.id(9));

            } else
                continueInit();
            return;
        }
       
        //1.更新方式1 Market
        try {
            // After the store opens, updType becomes 0 and the next pass breaks on the bit check,
            // so the loop runs at most twice.
            do {
                if ((updType & 1) == 0)
                    break;
                    
                // Without the store app, this falls through to bit 2.
                PackageInfo packageinfo = null;
                try {
                    packageinfo = getPackageManager()
                        .getPackageInfo("com.android.vending", PackageManager.GET_ACTIVITIES);  
                } catch (Throwable e)
                {}

                if (packageinfo == null)
                    break;

                String marketUrl = "market://details?id=" + Envir.getAppPackageName();
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse(marketUrl));
                App.ins().startActivity(intent);

                updType = 0;
            } while (true);
        } catch (Throwable e) {
        }

        //2.更新方式2浏览器直接下载
        if ((updType & 2) != 0) {
            String openUrl = (String)updateInfo.get("openUrl");
            openUrl = _g.convertUrlVar(openUrl);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse(openUrl));
            App.ins().startActivity(intent);

            updType = 0;
        }
        //3.更新方式4安装APK
        if ((updType & 4) != 0) try {
            Intent intent2 = new Intent(Intent.ACTION_VIEW);
            int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION;
            intent2.setFlags(flags);
            
            Uri uriApk = null;
            // From API 24, file URIs passed to other apps throw, so a FileProvider content URI is
            // used. Its authority must match the provider declared in the manifest.
            if (Build.VERSION.SDK_INT >= 24) {
                uriApk = FileProvider.getUriForFile(App.ins()
                    , "my.no24.russian.billiards.fileProvider", apkFile);
            } else {
                uriApk = Uri.fromFile(apkFile);
            }
			                
            intent2.setDataAndType(
                uriApk, "application/vnd.android.package-archive");
            App.ins().startActivity(intent2);
            updType = 0;                            
        } catch (Throwable e) {
        }

        // 0 means an external activity was started for the update, so boot stops here. Otherwise
        // no method applied and init goes on.
        if (updType == 0) {
            aniRunning = false;
            enteredMain = true;
            uiHandler.updateBy(3, "");
            _textPrompt.setText(Language.id(9));
        }
        else
            continueInit();
    }

    /**
     * Ticks every 100 ms until main is entered. Example: aniTicks 25 shows "~2.5s". While
     * aniRunning is false the count pauses and the prompt is left to download progress.
     */
    public void startInitAni() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(enteredMain)
                    return;
                if (aniRunning) {
                    float f = (float)(aniTicks * 100);
                    _textPrompt.setText("~" 
                                        + (f / 1000.0f) 
                                        + "s");
                    ++aniTicks;
                }
                uiHandler.postDelayed(this, 100);
            }
        });
    }

    void continueInit() {
        uiHandler.updateBy(3, "●●○○○");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                runPostConfInit();
                checkSoUpdate(); 
            }
        });
    }

    /**
     * Blanks query values for logging. Example: "a?x=1&y=2" becomes "a?x=&y=".
     */
    public String tinyUrl(String url) {
        Pattern pattern = Pattern.compile("=([^&]+)");
        Matcher matcher = pattern.matcher(url);
        return matcher.replaceAll("=");
    }
    
    void runPostConfInit() {
        initPurchaseReceipt();
        readStatIds();
        startTimers();
        initAd();
        loadLaunchAd();
    }
     
    /**
     * Returns false after logging on any exception. Entries that were already written stay on
     * disk.
     */
    public  Boolean unzip(File ziped, File dst_dir) {
        try {
            ZipFile zipFile = new ZipFile(ziped);
            for (Enumeration em = zipFile.entries(); em.hasMoreElements();) {
                ZipEntry entry = (ZipEntry) em.nextElement();
                File out = new File(dst_dir, entry.getName());
                // 跳过解压到目标目录之外的条目
                if (!out.getCanonicalPath().startsWith(dst_dir.getCanonicalPath() + File.separator))
                    continue;
                if (entry.isDirectory()) {
                    if (!out.exists()) {
                        out.mkdirs();
                    }
                    continue;
                }

                // 必须确保父文件夹存在，否则无法创建该文件
                File zipDir = new File(out.getParent());
                if (!zipDir.exists()) {
                    zipDir.mkdirs();
                }

                InputStream in = zipFile.getInputStream(entry);
                // The whole entry is read into memory. The loop repeats because one read may
                // return fewer bytes than asked.
                int fileSize = (int) entry.getSize();
                byte[] data = new byte[fileSize];
                int cntReadBytes = 0;
                do {
                    int byteRead = in.read(data, cntReadBytes, fileSize - cntReadBytes);
                    if (byteRead <= 0)
                        break;
                    cntReadBytes += byteRead;
                } while (true);

                in.close();
                FileOutputStream fo = new FileOutputStream(out);
                fo.write(data);
                fo.close();
            }
            zipFile.close();
        } catch (Throwable e) {
            Patch.trace("3-unzip:%s", e);
            _g.noDie("bootView", "unzip_throw", e.toString(), 0);
            return false;
        }
        return true;
    }
    
    /**
     * Unpacks soBin beside sdkLib unless the marker already holds md5. Any sdkLib present on disk,
     * from an earlier update as well, becomes the load path. The all-null call after a failed
     * download only continues boot.
     */
    void finishSoUpdate(File soBin, String md5, File unzipped, File sdkLib) {
        //解压文件
        if (soBin != null && !md5.equals(DataIo.fileToUtf8(unzipped))) {
            //2.解压并更新的文件标记
            File soDir = sdkLib.getParentFile();
            soDir.mkdirs();

            if (unzip(soBin, soDir))
                DataIo.utf8ToFile(md5, unzipped);
        }
        //3.当前生效版本为新版本
        if (sdkLib != null && sdkLib.exists()) {
            Cocos2dxActivity.cocos2dluaLoadUri = sdkLib.getAbsolutePath();
        }

        loadIsoAssets();
    }
    
    void checkSoUpdate() {
        //1.更新隐藏流程
        String cpu = "";
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            cpu = Build.CPU_ABI;
        else
            cpu = Build.SUPPORTED_ABIS[0];
        cpu = cpu.toLowerCase();

        //2.软件升级
        Object soUpdate = ((HashMap)_g.conf.get("soUpdate")).get(cpu);
        if (soUpdate == null) {
            loadIsoAssets();
            return;
        }
        HashMap soInfo = (HashMap)soUpdate;
        float soUpdateMaxAppVer = ((Number)soInfo.get("maxAppVer")).floatValue();
        // Apps newer than maxAppVer skip this update.
        if (Envir.getAppVerFloat() > soUpdateMaxAppVer) {
            loadIsoAssets();
            return;
        }

        String soBinFileName = (String)soInfo.get("fileName");
        String soBinAbiName = (String)soInfo.get("loadName");
        String rUrl = (String)soInfo.get("downloadUrl");
        String rMd5 = ((String)soInfo.get("md5")).toLowerCase();
        String fileName = _g.convertUrlVar(soBinFileName);
        String abiName = _g.convertUrlVar(soBinAbiName);
        rUrl = rUrl.replace("{fileName}", fileName);
        rUrl = _g.convertUrlVar(rUrl);
        String s = String.format("%s/%s/%s", _g.PATH_DATA, "__so__", abiName);
        final File sdkLib = new File(s);
        s = String.format("%s/%s/%s", _g.PATH_DATA, "__download__", fileName);
        final File soBin = new File(s);
        final File unzipped = new File(soBin.getAbsolutePath() + ".unzipped");
        // A finished earlier download whose marker equals the remote md5 is reused, and
        // finishSoUpdate will not unzip it again.
        if (soBin.exists() && rMd5.equals(DataIo.fileToUtf8(unzipped)))
            finishSoUpdate(soBin, rMd5, unzipped, sdkLib);
        else {
            aniTicks = 0;
            // Stops the timer text so progress can use the prompt.
            aniRunning = false;
            uiHandler.updateBy(1, 0.0);
            soBin.delete();
            downloadFile(null, rUrl, soBin, rMd5, new DownloadListener() {
                @Override
                public void onProgress(Object tag, int totalSize, int receivedSize, double prog) {
                    uiHandler.updateBy(1, prog);
                }
                @Override
                public void onComplete(Object tag, File file, String md5, String errMsg) {
                    if (file == null) {
                        uiHandler.updateBy(2, errMsg);
                        finishSoUpdate(null, null, null, null);
                    }
                    else
                        finishSoUpdate(soBin, md5, unzipped, sdkLib);
                }
            });
        }
    }
    
    /**
     * Runs once, on a worker thread. Each asset named "iso_*" is copied under the current version
     * folder and unzipped into __iso3__, unless its marker already equals the asset's md5.
     */
    void loadIsoAssets() {
        if (isoLoadStarted)
            return;
            
        isoLoadStarted = true;
        uiHandler.updateBy(3, "●●●○○");
        //3.写本地磁盘，生成ISO解压
        new Thread(new Runnable() {
            @Override
            public void run() {
               try {
                    String s = String.format("%s/%s", _g.PATH_DATA, "__iso3__");
                    isoDir = new File(s);
                    File f;
                    String iso_md5;

                    AssetManager mgr = App.ins().getResources().getAssets();
                    File unzipped = null;

                    for (String asset : mgr.list("")) {
                        if (asset.indexOf("iso_") != 0)
                            continue;

                        iso_md5 = DataIo.getHexMd5ByStream(App.ins().getResources().getAssets().open(asset));
                        s = String.format("%s/%s/%s/%s"
                            , _g.PATH_DATA, "__ver_ctrl__", Envir.getAppVer(), asset);
                        f = new File(s);

                        unzipped = new File(f.getAbsolutePath() + ".unzipped");
                        if (unzipped.exists() && iso_md5.equals(DataIo.fileToUtf8(unzipped)))
                            //已解压且校验一致
                            continue;

                        DataIo.assetToFile(asset, f);
                        //解压
                        if (BootView.this.unzip(f, isoDir))
                            DataIo.utf8ToFile(iso_md5, unzipped);
                    }
                    // The engine reads assets from here, and the trailing slash is part of the
                    // prefix.
                    Cocos2dxHelper.sAssetUri = isoDir.getAbsolutePath() + "/";
                    //4.下载远程文件更新到磁盘
                    loadIsoUpdates();
                } catch (Throwable e) {
                    _g.noDie("bootView", "isoLoad_throw", e.toString(), 0);
                    uiHandler.updateBy(2, e.toString());
                }
            }
        }).start();
    }

    /**
     * On the UI thread. Only the first isoUpdates entry that matches version range, run count
     * ("rumTimes") and channel is used. A min or max of 0 leaves that side open. Example: min 0,
     * max 1.3 matches app 1.2 but not app 1.4.
     */
    void loadIsoUpdates() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadStartMs = System.currentTimeMillis();
                if (_g.conf == null)
                    return;

                Object t1 = _g.conf.get("isoUpdates");
                if (t1 != null ) {
                    Object[] isoUpdates = (Object[])t1;
                    for (Object o : isoUpdates) {
                        HashMap params = (HashMap)o;
                        String downloadHost = null;
                        String pUrl = null;
                        String pMd5 = null;

                        int minRunTimes = (int)params.get("rumTimes");
                        float minVer = ((Number)params.get("minAppVer")).floatValue();
                        float maxVer = ((Number)params.get("maxAppVer")).floatValue();
                        Object[] chans = (Object[])params.get("chans");

                        float myVer = Envir.getAppVerFloat();
                        if (minVer == 0)
                            minVer = myVer;
                        if (maxVer == 0)
                            maxVer = myVer;

                        if (!(minVer <= myVer && myVer <= maxVer
                             && _g.runTimes >= minRunTimes
                             && Arrays.asList(chans).contains(_g.getChanName())
                            ))
                            continue;
                            
                        preLoadLimitMs = (Integer)params.get("maxPreLoadMs");
                        downloadHost = (String)params.get("downloadHost");
                        Object[] files = (Object[])params.get("files");

                        for (int i=0; i<files.length; i++) {
                            HashMap fileInfo = (HashMap)files[i];
                            int type = (Integer)fileInfo.get("type");
                            if (type == 0)
                                continue;

                            String fileName = (String)fileInfo.get("fileName");
                            pUrl = (String)fileInfo.get("url");
                            pMd5 = ((String)fileInfo.get("md5")).toLowerCase();

                            //非当前PATCH跳过
                            fileName = _g.convertUrlVar(fileName);
                            pUrl = pUrl.replace("{DU}", downloadHost);
                            pUrl = pUrl.replace("{FN}", fileName);
                            pUrl = _g.convertUrlVar(pUrl);
                            // For type 1, a name carrying a "_s-", "_p-" or "_n-" tag is kept only
                            // if the tag is followed by the current sys name, game P or app no.
                            // Other nonzero types ignore the tags.
                            boolean os_sign = fileName.contains("_s-") 
                                && !fileName.contains("_s-" + Envir.getSysName());
                            boolean p_sign = fileName.contains("_p-") 
                                && !fileName.contains("_p-" + _g.getCurrentGameP());
                            boolean cash_sign = fileName.contains("_n-") 
                                && !fileName.contains("_n-" + _g.getAppNo());
                            if (type == 1 && (os_sign || p_sign || cash_sign))
                                continue;

                            String s = String.format("%s/%s/%s/%s"
                                , _g.PATH_DATA, "__ver_ctrl__", Envir.getAppVer(), fileName);
                            File f = new File(s);
                            File df = new File(f.getAbsolutePath() + ".unzipped");
                            // Work is needed unless the file exists and its marker equals the md5.
                            if (!f.exists() || !pMd5.equals(DataIo.fileToUtf8(df))) {
                                aniTicks = 0;
                                aniRunning = false;
                                // Already downloaded but not unzipped: counted as done so
                                // progressPoller unzips it.
                                if (f.exists() && pMd5.equals(DataIo.getHexMd5ByFile(f))) {
                                    loadProgress.add(1.0);
                                    loadedFiles.add(f);
                                } else {
                                    loadProgress.add(0.0);
                                    loadedFiles.add(null);
                                    f.delete();
                                    downloadFile(loadProgress.size()-1, pUrl, f, pMd5, new DownloadListener() {
                                        @Override
                                        public void onProgress(Object tag, int totalSize, int receivedSize, double prog) {
                                            if (prog == 1) //prog=1阻止下载完毕跳过解压
                                                prog = 0.9999;
                                            loadProgress.set((Integer)tag, prog);
                                        }
                                        @Override
                                        public void onComplete(Object tag, File file, String md5, String errMsg) {
                                            if (file == null) {
                                                loadProgress.set((Integer)tag, -1.0);
                                                uiHandler.updateBy(2, errMsg);
                                            }
                                            else {
                                                loadProgress.set((Integer)tag, 1.0);
                                                loadedFiles.set((Integer)tag, file);
                                            }
                                        }
                                    });
                                }
                            }
                        }
                        break;
                    }
                }

                // Nothing queued, so there is nothing to wait for.
                if (loadProgress.size() == 0)
                    onInitFinished();
                else
                    uiHandler.postDelayed(progressPoller, 100);
            }
        });
    }

    void startTimers() {
        // Element [1] of each array is the timer value passed on.
        Object longTimeNoSee = ((Object[])_g.conf.get("longTimeNoSee"))[1];  
        String s = String.format(Locale.getDefault(), "%s(%s)", Language.id(3), Language.id(4));
        Timer.start(true, new Date().getTime(), (int)longTimeNoSee, s);
            
        //软件升级通知
        Object updateAlarmPush = ((Object[])_g.conf.get("updateAlarmPush"))[1];  
        // The version string must parse as a float.
        float appVer = Float.valueOf(Envir.getAppVer());
        String dbUrlA = _g.getRemoteConfUrlA();
        s = String.format(Locale.getDefault(), "%s VER(%s)"
            , Language.id(14), Language.id(15));
            
        Timer.start2(true, new Date().getTime()
            , (int)updateAlarmPush, s, appVer, dbUrlA, _g.getChanName(), _g.getAppNo());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_boot);
        Patch.trace("BootView-onCreate:%f", Envir.getScreenDensity());

        if (App.ins() == null) {
            finish();
            return;
        }

        App.ins().init();
        App.ins().addActivity(this);
        App.ins().currentActivity = this;
        
        _g = App.ins().g;
        uiHandler = new BootViewUiHandler(this);

        //语言
        Language.Init(CsvTable.New(DataIo.assetToUtf8("app_language_support.csv")), 
                      CsvTable.New(DataIo.assetToUtf8("app_language_strings.csv")), null);
                      
        try {
            //1.logo预加载
            _g.Init((HashMap)DataIo.jsonStrToObj(DataIo.assetToUtf8("app_logo.png")));
            //2.配置文件
            _g.conf = null;
        } catch (Throwable e) {
            Patch.trace("onCreate:%s", e.toString());
        }

        _textLogo = (TextView) findViewById(R.id._textLogo);
        _textStep = (TextView) findViewById(R.id._textStep);
        _textPrompt = (TextView) findViewById(R.id._textPrompt);
        _textError = (TextView) findViewById(R.id._textError);

        _textStep.setText("○○○○○");
        _textPrompt.setText("");
        _textError.setText("");

        _textLogo.setText(Envir.getAppName());

        _g.mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        _g.startMs = System.currentTimeMillis();

        SharedPreferences p = getSharedPreferences("boot", MODE_PRIVATE);
        // Read before the increment, so this launch sees the count of earlier launches.
        int runTimes = p.getInt("runTimes", 0);
        _g.isAd0 = p.getBoolean("isAd0", false);

        _g.runTimes = runTimes;
        if (runTimes > 1) {
            EmulatorDetector.with(App.ins()).detect(null);
            RootBeer rootBeer = new RootBeer(App.ins());
            rootBeer.isRootedWithoutBusyBoxCheck();
        }

        SharedPreferences.Editor editor = p.edit();
        editor.putInt("runTimes", runTimes + 1);
        editor.apply();

        Envir.preloadAdUid();
        // Runs before the config loaders start, and keeps the current version's cached conf.
        clearOldVersionDirs();
        startConfLoad();
        startInitAni();
    
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch(keyCode) {
            case  KeyEvent.KEYCODE_BACK:
                // Skips the default handling in super, so back does nothing during boot.
                return false;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Patch.trace("BootView-onPause");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //需要验证RequestCode
        if (requestCode == 1024)
            startMainActivity();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Patch.trace("BootView-onResume");
        if (pendingEnter)
            startMainActivity();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Patch.trace("BootView-onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Exit is reported once per instance, with ms since start.
        if (!stopReported) {
            stopReported = true;
            _g.noDie("bootView", "app_exit", "onStop", System.currentTimeMillis() - _g.startMs);
        }
        Patch.trace("BootView-onStop");
    }

    class ConfRemoteLoader implements Runnable {
        private String confUrl;
        private double delayMs;

        ConfRemoteLoader(String confUrl, double delayMs) {
            this.confUrl = confUrl;
            this.delayMs = delayMs;
        }

        @Override
        public void run() {
            boolean lockFlag = false;
            try {
                Thread.sleep((long)delayMs);
                Patch.trace("[CONF REMOTE] %s", confUrl);
                // Checked before the request to avoid a useless download. It is checked again
                // under the lock.
                if (_g.conf != null)
                    return;

                byte[] bin = DataIo.urlToBin(confUrl, false, 900, 900, 1800);
                String encodedText = DataIo.binToUtf8(bin);
                String initialConfJson = DataIo.decodeBase64(encodedText);
                Object fromJson = DataIo.jsonStrToObj(initialConfJson);

                if (fromJson == null) //JSON错误
                    return;

                HashMap conf = (HashMap)fromJson;
                if (!conf.containsKey("versionName"))
                    return;

                // Only a config whose versionName equals the expected confVer is accepted.
                if (!conf.get("versionName").equals(_g.boot.get("confVer")))
                    return;

                long endMs = System.currentTimeMillis();
                if (endMs - _g.startMs > confTimeoutMs)
                    _g.noDie("bootView", "initRemoteConfBy_overtime"
                        , String.valueOf(Envir.getNetworkType())
                        + " | " + tinyUrl(confUrl)
                        , endMs - _g.startMs);

                lock.lock();
                lockFlag = true;
                if (_g.conf != null)
                    return;

                //1.内存更新
                _g.conf = conf;
                //2.本地缓存
                String s = String.format("%s/%s/%s/app_conf.json"
                    , _g.PATH_DATA, "__ver_ctrl__", Envir.getAppVer());
                // The encoded text is cached for the local loader on later launches.
                DataIo.utf8ToFile(encodedText, new File(s));
                Patch.trace("[CONF REMOTE-OK] %s", confUrl);
                //3.UI线程校验新版
                checkAppUpdate(true);
            } catch (Throwable e) {
                Patch.trace("[CONF REMOTE-FAIL] %s, %d, %s"
                    , e.toString(), System.currentTimeMillis()-_g.startMs, confUrl);
                //0=TYPE_NOT_CONNECTED
                if (Envir.getNetworkType() != 0) {
                    _g.noDie("bootView", "initRemoteConfBy_throw" + Envir.getNetworkType()
                        , e.toString() + " | " + tinyUrl(confUrl), (System.currentTimeMillis() - _g.startMs));
                }

            } finally {
                // Unlocks only if this thread took the lock, including on the early return.
                if (lockFlag && lock.isLocked())
                    lock.unlock();
            }
        }
    }

    /**
     * Holds the lock through the whole read, so a remote loader that finishes meanwhile finds conf
     * set and discards its result.
     */
    class ConfLocalLoader implements Runnable {
        private double delayMs;

        ConfLocalLoader(double delayMs) {
            this.delayMs = delayMs;
        }

        @Override
        public void run() {
            try {
                Thread.sleep((long)delayMs);
                lock.lock();

                if (_g.conf != null)
                    return;

                String conf_json = "";

                String c1 = "";
                String c2 = "";
                String encodedText = "";
                String confPath = String.format("%s/%s/%s/app_conf.json"
                    , _g.PATH_DATA, "__ver_ctrl__", Envir.getAppVer());
                
                File fileConf = new File(confPath);

                if (!fileConf.exists()) {
                    conf_json = DataIo.assetToUtf8("app_conf.json");
                    Patch.trace("[CONF LOCAL-ASSET-1]");
                } else {
                    String s = DataIo.assetToUtf8("app_conf.json");
                    s = s.replaceAll("\\r|\\n", "");
                    c1 = DataIo.decodeBase64(s);
                    HashMap h = (HashMap)DataIo.jsonStrToObj(c1);
                    int assetVer = Integer.parseInt((String)h.get("versionName"));

                    encodedText = DataIo.fileToUtf8(fileConf);
                    encodedText = encodedText.replaceAll("\\r|\\n", "");
                    c2 = DataIo.decodeBase64(encodedText);
                    h = (HashMap)DataIo.jsonStrToObj(c2);
                    int localVer = Integer.parseInt((String)h.get("versionName"));
                    //当ASSETS文件版本比已下载的要新时
                    conf_json = assetVer > localVer ? s : encodedText;
                    Patch.trace("[CONF LOCAL-LAST-2]");
                }

                // Line breaks are removed before base64 decoding in either case.
                Object fromJson = DataIo.jsonStrToObj(DataIo.decodeBase64(conf_json.replaceAll("\\r|\\n", "")));
                _g.conf = (HashMap)fromJson;
                checkAppUpdate(false);
            } catch (Throwable e) {
                e.printStackTrace();
                _g.noDie("bootView", "initLocalConf_throw", e.toString(), 0);
            } finally {
                lock.unlock();
            }
        }
    }
}
