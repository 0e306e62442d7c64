/*
 * Prepares the game's resource folder on external storage and reports failures through dialogs.
 * The constructor loads saved progress flags from the "fileinit" preferences, then init() picks a
 * setup path, and worker threads copy assets, fetch a properties list or zip packages, and unzip
 * them. Download threads share fileSize, nowDownid and prop with the rest of the class. They
 * report completion by sending message 6 or 7 to the activity's innerhandler, and failure by
 * sending message 1 to myHandler, which opens the network error dialog. The jieyaOK field is set
 * to 1 when each setup path finishes.
 */
package com.privoza.jni;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.privoza.network.DownloadProgressListener;
import com.privoza.network.FileDownloader;
import com.privoza.util.LogUtil;
import com.privoza.util.MyUtil;
import com.privoza.util.ZipUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Properties;
import java.util.Random;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class JniUtil {

    public static final String TAG = "huanxian";
    /**
     * Root of external storage. It is set in the constructor, and every path below is built from
     * it.
     */
    public static String FP;
    /**
     * Target folder FP/huanxian/res, which receives copied assets and unzipped packages.
     */
    public static File savePath = null;
    /**
     * The most recently constructed instance, used by the static myHandler and by initFile's
     * download calls.
     */
    public static JniUtil instance;
    /**
     * Read from preferences. In the zip path, a nonzero value sets how many downloads count as
     * enough: maxSize / 2000000 + 1.
     */
    public static int maxSize = 0;
    public GameActivity gameInstance;
    public SharedPreferences spf;
    /**
     * Maps a download index to the total size its FileDownloader reported. The progress listener
     * compares against this entry to detect completion.
     */
    public HashMap<Integer, Integer> fileSize;
    /**
     * Number of finished type 1 downloads. Worker threads increment it under a lock on this
     * instance, and saveDownId persists it.
     */
    public int nowDownid = 0;
    /**
     * Number of version packages between the stored version and the app version, computed in
     * initFile.
     */
    public int nowMaxid = 0;
    public int jieyaId = 0;
    public int maxFileId = 0;
    public int myflag = 0;
    public int initOK = 0;
    public int jieyaOK = 0;
    /**
     * Stores whether every asset copy in initZpk succeeded, so later launches skip the copy.
     */
    public int kaobeiOK = 0;
    /**
     * Version-to-filename list loaded from res.properties by initFile. uzipRes reads it, so it
     * must be loaded first.
     */
    private Properties prop;

    public JniUtil(GameActivity gameInstance) {
        // Registered before init() runs, because init's worker threads may call instance.download.
        instance = this;
        this.gameInstance = gameInstance;
        fileSize = new HashMap<Integer, Integer>();
        FP = Environment.getExternalStorageDirectory().getAbsolutePath();
        savePath = new File(FP + "/huanxian/res");
        spf = gameInstance.getSharedPreferences("fileinit", Context.MODE_PRIVATE);
        maxSize = spf.getInt("maxSize", 0);
        myflag = spf.getInt("myflag", 0);
        initOK = spf.getInt("isOk", 0);
        kaobeiOK = spf.getInt("kaobeiOK", 0);
        nowDownid = spf.getInt("nowDownid", 0);
// 文件更新应用初始化
        init();
    }

    /**
     * On a first or unfinished setup (isOk not 1), checks free space and then runs one setup
     * strategy. Otherwise it only refreshes ThirdPlatCfg.txt.
     */
    private void init() {

        if (initOK != 1) {
            // Below 200 as measured by MyUtil, the app shows a warning and exits instead of
            // starting any copy.
            if (MyUtil.getSDFreeSize() < 200) {
                Toast.makeText(gameInstance,
                        gameInstance.getStringValues(15), Toast.LENGTH_LONG)
                        .show();
                System.exit(0);
            } else {
                // The switch expression is the literal 1, so initZpk is the branch that runs.
                switch (1) {
                    case 0:// 大zip解压方式
                        final String path = gameInstance.getStringValues(14);// 文件更新地址
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                delRes();
                                // Example: maxSize 5,000,000 gives 5,000,000 / 2,000,000 + 1 = 3,
                                // so the download starts while nowDownid is below 3. Otherwise
                                // only the two config assets are copied.
                                if (nowDownid < (maxSize / 2000000 + 1)) {
                                    fileSize.put(0, 0);
                                    download(path, savePath, 0, 0);
                                } else {
                                    onecopy("ThirdPlatCfg.txt", savePath.getPath());
                                    onecopy("DownLoadCfg.ini", savePath.getPath());
                                    jieyaOK = 1;
                                }
                            }
                        }).start();

                        break;
                    case 1:// 使用幻仙自带生成zpk包
                        initZpk();
                        break;
                    case 2:// 使用幻仙自带生成散文件

                        initFile();

                        break;
                }
            }
        } else {
            copyThirdFile();
        }
    }

    /**
     * The positive button closes the dialog and lets the game continue. The negative button
     * finishes the activity and kills the process.
     */
    public void cfgErrorDialog() {
        AlertDialog.Builder build = new AlertDialog.Builder(gameInstance);
        build.setTitle("提示")
                .setMessage("服务器列表获取失败,是否进入游戏")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        gameInstance.finish();
                        System.exit(0);
                    }
                }).create().show();

    }

    /**
     * 清除不需要的资源文件
     */
    public void clearRes() {
        // Example: a stored version of 3 and an app version of 5 give oldversion 4, so 4.zip and
        // 5.zip are deleted.
        int version = getVersionCode(gameInstance);
        int oldversion = spf.getInt("version", 0) + 1;
        for (int i = oldversion; i <= version; i++) {
            File file = new File(FP + "/huanxian/" + i + ".zip");
            if (file.exists()) {
                file.delete();
            }
        }
        copyThirdFile();
        // Marks setup finished after the old zips are removed and the third-party config is
        // refreshed.
        jieyaOK = 1;
    }

    public void copyThirdFile() {
        // Creates the res folder if needed, so the asset copy has a destination.
        File file = new File(savePath.getPath());
        if (!file.exists()) {
            file.mkdirs();
        }
        onecopy("ThirdPlatCfg.txt", savePath.getPath());
    }

    protected void delRes() {
        // Wipes the res folder only on the first run. Persisting myflag = 1 makes later runs keep
        // existing files.
        if (myflag == 0) {
            File file = new File(FP + "/huanxian/res");
            if (file.exists() && file.isDirectory()) {
                MyUtil.delAllFile(FP + "/huanxian/res");
            }
            myflag = 1;
            saveFlag();
        }
        // 屏蔽sd卡扫描
        File nomedia = new File(FP + "/huanxian/res/.nomedia");
        // mkdirs also creates FP/huanxian/res and its parents, which later copies write into.
        nomedia.mkdirs();
    }


    /**
     * 下载配置文件
     *
     * @param path
     */

    public void downCfg(String path) {
        // Uses a fresh map so sizes from earlier downloads cannot satisfy these completion checks.
        // The two files use indexes 0 and 1, and both are saved under FP/huanxian/bak with type 2.
        fileSize = new HashMap<Integer, Integer>();
        fileSize.put(0, 0);// 傻白甜方式
        download(path + "DownLoadCfg.ini", new File(FP + "/huanxian/" + "bak"), 2, 0);
        fileSize.put(1, 0);// 傻白甜方式
        download(path + "Servercfg.ini", new File(FP + "/huanxian/" + "bak"), 2, 1);
    }

    /**
     * 多文件下载
     *
     * @param path
     * @param savedir
     * @param type
     * @param index
     */
    public void download(final String path, final File savedir, final int type, final int index) {
        // Each call starts its own thread, so several downloads can run at once. Each one writes
        // to fileSize under its own index.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "开始下载");
                FileDownloader loader = new FileDownloader(gameInstance, path, savedir, 3, type);
                // Replaces the placeholder 0 that callers put in, so the completion check below
                // compares against the real total.
                fileSize.put(index, loader.getFileSize());
                Log.i(TAG, "index:" + index);
                Log.i(TAG, "type:" + type);
                try {
                    loader.download(new DownloadProgressListener() {
                        @Override
                        public void onDownloadSize(int size) {
                            // Completion is detected when the reported size reaches the recorded
                            // total. The type decides which message the activity's innerhandler
                            // receives; other types send nothing.
                            if (size >= fileSize.get(index)) {
                                Log.i(TAG, "下载完成");
                                if (type == 2) {
                                    gameInstance.innerhandler
                                            .sendEmptyMessage(7);
                                } else if (type == 1) {
                                    synchronized (JniUtil.this) {
                                        nowDownid++;
                                    }
                                    gameInstance.innerhandler
                                            .sendEmptyMessage(6);
                                }
                            }
                        }

                        @Override
                        public void onDownloadSize(int[] size) {
                            // Adds up the per-part sizes only for logging. Nothing else is
                            // changed.
                            int downSum = 0;
                            for (int i = 0; i < size.length; i++) {
                                downSum += size[i];
                            }
                            Log.i(TAG, "size:" + downSum + "maxSize:" + maxSize);
                        }
                    });
                } catch (Exception e) {
                    LogUtil.i(TAG, e.getMessage());
                    // Workers must not show dialogs themselves, so failure goes through myHandler.
                    myHandler.sendEmptyMessage(1);

                }
            }
        }).start();
    }

    /**
     * Created with the no-argument Handler constructor, so messages are handled on the looper of
     * the thread that initialises this class. Only what == 1 is handled.
     */
    static Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    instance.netErrorDialog();
                    break;
            }
        }
    };

    /**
     * Falls back to a generated 15-character id when the telephony id is null.
     */
    public String getDeviceId() {
        TelephonyManager tm = (TelephonyManager) gameInstance
                .getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = tm.getDeviceId();
        if (deviceId == null) {
            Random random = new Random(System.currentTimeMillis());
            // Example: a 13-digit millisecond timestamp such as 1234567890123 becomes 123456 after
            // substring(0, 6).
            String key = System.currentTimeMillis()
                    + "";// 十三位时间戳
            key = key.substring(0, 6);// 截取前六位
            String randmkey = Math.abs(random.nextInt()) + "";
            // Redraws until the absolute value has exactly 9 digits, between 100,000,000 and
            // 999,999,999. The result is those 9 digits followed by the 6 timestamp digits.
            while (true) {
                if (randmkey.length() != 9) {
                    randmkey = Math.abs(random.nextInt()) + "";
                } else {
                    break;
                }
            }
            deviceId = randmkey + key;
            Log.i(TAG, "deviceId:" + deviceId);
        }
        Log.i(TAG, "deviceId:" + deviceId);
        return deviceId;

    }

    /**
     * 统计首次打开游戏数据
     */
    public void getRequest() {
        // Blocks on the network, so it must be called off the UI thread. initZpk calls it from its
        // worker thread. Failures are only printed.
        try {
            // 创建HttpGet对象
            HttpGet get = new HttpGet(
                    "http://stats.example/index.php/Install/count/device_id/"
                            + getDeviceId());
            // 发送请求
            new DefaultHttpClient().execute(get);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 if the package lookup fails, so callers treat a failed lookup as version 0.
     */
    public int getVersionCode(Context ctx) {
        int versionCode = 0;
        try {
            // 获取软件版本号，对应AndroidManifest.xml下android:versionCode
            versionCode = ctx.getPackageManager().getPackageInfo(
                    ctx.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 返回当前程序版本名
     */
    public String getVersionName(Context context) {
        // Returns null if the package lookup fails.
        String versionName = null;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(
                    context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Downloads the missing version packages listed in res.properties, or unzips them once they
     * have all been downloaded.
     */
    public void initFile() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                onecopy("DownLoadCfg.ini", savePath.getPath());
                onecopy("Servercfg.ini", savePath.getPath());
                int version = getVersionCode(gameInstance);
                int oldversion = spf.getInt("version", 0);
                try {
                    // If the stored version is newer than the app version, the thread does
                    // nothing.
                    if (oldversion <= version) {
                        // Example: a stored version of 3 and an app version of 5 give nowMaxid 2,
                        // matching the loop over versions 4 and 5.
                        nowMaxid = version - oldversion;
                        URL url = new URL(
                                gameInstance.getStringValues(13) + "res.properties");
                        HttpURLConnection conn = (HttpURLConnection) url
                                .openConnection();
                        conn.connect();
                        if (conn.getResponseCode() == 200) {
                            InputStream in = conn.getInputStream();
                            prop = new Properties();
                            prop.load(in);
                            in.close();
                            // 解压资源包
                            if (nowDownid >= nowMaxid) {// 下载已经全部完成
                                uzipRes();
                            } else {
                                for (int i = oldversion + 1; i <= version; i++) {
                                    // Only versions that have an entry in the properties list are
                                    // downloaded. Each uses its version number as the fileSize
                                    // index and type 1.
                                    if (prop.getProperty(i + "") != null) {
                                        String fileName = gameInstance
                                                .getStringValues(13)
                                                + prop.getProperty(i + "");
                                        Log.i(TAG, "zipName:" + fileName);
                                        fileSize.put(i, 0);// 傻白甜方式
                                        instance.download(fileName, new File(FP + "/huanxian/"), 1, i);
                                    }
                                }
                            }
                        } else if (conn.getResponseCode() == 404) {
                            Log.i(TAG, "没有资源更新配置，不需要更新");
                            jieyaOK = 1;
                            initOk();
                        }
                    }
                } catch (Exception e) {
                    // Any failure, including a bad URL or a parse error, shows the network error
                    // dialog.
                    myHandler.sendEmptyMessage(1);
                }
            }
        }).start();
    }

    /**
     * Writes isOk = 1, which the constructor reads into initOK. It does not change this instance's
     * field.
     */
    public void initOk() {
        SharedPreferences.Editor editor = gameInstance.getSharedPreferences("fileinit", Context.MODE_PRIVATE)
                .edit();
        editor.putInt("isOk", 1);
        editor.commit();
    }

    public void initZpk() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                delRes();
                // Skipped when an earlier launch copied all assets successfully.
                if (kaobeiOK == 0) {
                    // The non-short-circuit & runs all four copies even if an earlier one fails.
                    // The result is true only if all four return true.
                    boolean copied = onecopy("DownLoadCfg.ini", savePath.getPath())
                            & onecopy("Servercfg.ini", savePath.getPath())
                            & onecopy("res.zpk", savePath.getPath())
                            & onecopy("ThirdPlatCfg.txt", savePath.getPath());
                    kaobeiOK = copied ? 1 : 0;
                    // Set whether or not the copies succeed. Only kaobeiOK records a failure, so
                    // the copy is retried on the next launch.
                    jieyaOK = 1;
                    SharedPreferences.Editor editor = spf.edit();
                    editor.putInt("kaobeiOK", kaobeiOK);
                    editor.commit();
                    getRequest();
                }

            }
        }).start();
    }

    /**
     * The only button finishes the activity and exits the process.
     */
    public void netErrorDialog() {
        AlertDialog.Builder build = new AlertDialog.Builder(gameInstance);
        build.setTitle("提示")
                .setMessage("网络连接失败,请稍后再试")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        gameInstance.finish();
                        System.exit(0);
                    }
                }).create().show();
    }

    /**
     * Replaces the destination file with the named asset and returns true only when the whole copy
     * completes.
     */
    public boolean onecopy(String filename, String savePath) {
        File file = new File(savePath, filename);
        if (file.exists()) {
            file.delete();
        }
        InputStream is = null;
        OutputStream os = null;
        try {
            is = gameInstance.getAssets().open(filename);
            if (is != null) {
                os = new FileOutputStream(file);
                byte[] buff = new byte[2048];
                while (true) {
                    // Copies in 2048-byte chunks until read returns 0 or less; -1 marks end of
                    // stream.
                    int len = is.read(buff);
                    if (len > 0) {
                        os.write(buff, 0, len);
                    } else {
                        break;
                    }
                }
                os.flush();
                is.close();
                os.close();
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void saveDownId() {
        SharedPreferences.Editor editor = spf.edit();
        editor.putInt("nowDownid", nowDownid);
        editor.commit();
    }

    // 保存flag
    public void saveFlag() {
        SharedPreferences.Editor editor = spf.edit();
        editor.putInt("myflag", myflag);
        editor.commit();
    }

    public void uzipRes() {
        // Clears the in-memory download count. Nothing is persisted here unless saveDownId is
        // called.
        nowDownid = 0;
        int version = getVersionCode(gameInstance);
        // Uses the same range as clearRes, starting at one past the stored version. Only versions
        // listed in prop are unzipped.
        int oldversion = spf.getInt("version", 0) + 1;
        for (int i = oldversion; i <= version; i++) {
            if (prop.getProperty(i + "") != null) {
                ZipUtil zipu = new ZipUtil(gameInstance, 2048);
                zipu.unZip(FP + "/huanxian/" + i + ".zip", FP
                        + "/huanxian/res");
            }
        }
    }
}
