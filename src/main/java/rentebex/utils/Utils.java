/*
 * Static helpers that share one stored context: they read package meta-data, version, signing
 * fingerprints and device state, show toasts, open other apps, store pages, URLs and the in-app
 * web page, queue APK downloads into a file derived from the URL and launch its install, and post
 * a server-time request. Most of them read the context, so init must come first.
 */
package rentebex.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;

import rentebex.activitys.WebViewActivity;
import rentebex.handler.ApiHandler;
import rentebex.listeners.PostListener;

/**
 * SDK 通用工具：上下文、应用信息、提示、打开应用/网页、APK 下载安装
 */
public final class Utils {

    /**
     * The download request and the installer intent both use this MIME type, so the system treats
     * the file as an installable package.
     */
    private static final String APK_MIME = "application/vnd.android.package-archive";

    private static Context _context;

    /*保存上下文，以最后一次调用为准（Application 或当前 Activity）*/
    public static void init(Context context) {
        _context = context;
    }

    public static Context getContext() {
        return _context;
    }

    /*应用 <meta-data> 值，不存在时为 null*/
    public static String getMetaDataKey(String key) {
        try {
            // GET_META_DATA is needed, or the returned ApplicationInfo carries no metaData bundle.
            Bundle metaData = _context.getPackageManager()
                    .getApplicationInfo(_context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (metaData == null || metaData.get(key) == null) {
                return null;
            }
            // Non-string entries are converted with String.valueOf, so an integer meta-data value
            // 123 comes back as the string 123.
            return String.valueOf(metaData.get(key));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /*应用名（清单中的 label）*/
    public static String getAppName() {
        return _context.getApplicationInfo().loadLabel(_context.getPackageManager()).toString();
    }

    public static String getAppID() {
        // Null when the KENG_APPID meta-data is absent, unlike getChannel.
        return getMetaDataKey("KENG_APPID");
    }

    public static String getChannel() {
        String channel = getMetaDataKey("KENG_CHANNEL");
        // An absent KENG_CHANNEL yields an empty string instead of null.
        return channel == null ? "" : channel;
    }

    public static String getDeviceId() {
        return Settings.Secure.getString(_context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static int getVersionCode() {
        try {
            return _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /*网络类型：WIFI / MOBILE / NONE，其它连接返回其类型名*/
    public static String getNetworkType() {
        ConnectivityManager cm = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network and a network that is present but not connected both map to NONE.
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return "MOBILE";
        }
        // Other transports, for example ETHERNET, return the platform's type name unchanged.
        return info.getTypeName();
    }

    public static boolean getIsLandScape() {
        return _context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /*进程名：先查运行中的进程，再取 Application.getProcessName()，都没有时用包名*/
    public static String getProcessName(Context context, int pid) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningAppProcesses can return null; the loop is then skipped and the later fallbacks
        // apply.
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        String name = Application.getProcessName();
        return name != null ? name : context.getPackageName();
    }

    public static String getSHA1() {
        return getSignature("SHA1");
    }

    public static String getSHA256() {
        return getSignature("SHA256");
    }

    /*签名证书指纹，冒号分隔的大写十六进制；读不到时为 null*/
    private static String getSignature(String algorithm) {
        try {
            // GET_SIGNATURES fills in the signing certificates; only the first one is
            // fingerprinted.
            PackageInfo info = _context.getPackageManager()
                    .getPackageInfo(_context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (info.signatures == null || info.signatures.length == 0) {
                return null;
            }
            byte[] digest = MessageDigest.getInstance(algorithm).digest(info.signatures[0].toByteArray());
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < digest.length; i++) {
                if (i > 0) {
                    sb.append(":");
                }
                // Each byte is masked to 0..255 and written as two uppercase digits, so the bytes
                // 0x0A and 0xFF give 0A:FF.
                sb.append(String.format("%02X", digest[i] & 0xFF));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /*资源文件不加密，原样返回*/
    public static String decrypt(String content) {
        return content;
    }

    /*小写十六进制 MD5*/
    public static String encryptionMD5(byte[] data) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Unlike the signature fingerprint, the digits are lowercase with no separator, so
                // the 16-byte digest gives a 32-character string.
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean foundClass(String className) {
        try {
            // Class.forName also initializes the class and runs its static initializers; only
            // ClassNotFoundException is caught, so an error from a failing initializer propagates.
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public static void showLongToast(String msg) {
        // Toast needs a thread with a Looper, normally the main thread.
        Toast.makeText(_context, msg, Toast.LENGTH_LONG).show();
    }

    /*带标签的提示：标签只用于日志*/
    public static void showLongToast(String msg, String tag) {
        Log.i(tag, msg);
        showLongToast(msg);
    }

    /*退出：结束当前 Activity 及其任务中的界面*/
    public static void close() {
        // Does nothing when the stored context is not an Activity, as after init with the
        // Application.
        if (_context instanceof Activity) {
            ((Activity) _context).finishAffinity();
        }
    }

    public static boolean cheakApp(String pkg) {
        try {
            _context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void openApp(String pkg) {
        Intent intent = _context.getPackageManager().getLaunchIntentForPackage(pkg);
        // A package that is not installed, or has no launcher activity, gives null and is silently
        // skipped.
        if (intent != null) {
            _context.startActivity(intent);
        }
    }

    public static void openUrl(String url) {
        // No resolve check here, unlike openMoreGameAppStore: if no app can handle the URL,
        // startActivity throws ActivityNotFoundException.
        _context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void openWebView(String url) {
        Intent intent = new Intent(_context, WebViewActivity.class);
        // Passes the address in the url extra; the overload below also adds a color extra.
        intent.putExtra("url", url);
        _context.startActivity(intent);
    }

    public static void openWebView(String url, int color) {
        Intent intent = new Intent(_context, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("color", color);
        _context.startActivity(intent);
    }

    public static boolean cheakDeeplink(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Only checks that some activity resolves the intent; openDeeplink launches the same
        // intent, so checking first avoids ActivityNotFoundException.
        return intent.resolveActivity(_context.getPackageManager()) != null;
    }

    public static void openDeeplink(String url) {
        _context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /*在指定应用商店打开应用详情页，商店无法处理时返回 false*/
    public static boolean openMoreGameAppStore(String appPkg, String storePkg) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPkg));
        intent.setPackage(storePkg);
        if (intent.resolveActivity(_context.getPackageManager()) == null) {
            return false;
        }
        _context.startActivity(intent);
        return true;
    }

    /*APK 保存位置：应用外部文件目录 Download 下，文件名取自 URL*/
    private static File getApkFile(String url) {
        return new File(_context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), Uri.parse(url).getLastPathSegment());
    }

    public static void donwloadApk(String url) {
        File file = getApkFile(url);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setMimeType(APK_MIME);
        request.setTitle(file.getName());
        // This is the same file getApkFilePath later checks, which ties download, existence check
        // and install together by URL.
        request.setDestinationUri(Uri.fromFile(file));
        DownloadManager dm = (DownloadManager) _context.getSystemService(Context.DOWNLOAD_SERVICE);
        // enqueue returns at once; the system DownloadManager runs the download, and only its id
        // is logged here, with no completion callback.
        long id = dm.enqueue(request);
        ZLog.log("开始下载APK[" + id + "]：" + url);
    }

    /*已下载的 APK 路径，没有文件时为 null*/
    public static String getApkFilePath(String url) {
        File file = getApkFile(url);
        return file.exists() ? file.getAbsolutePath() : null;
    }

    public static boolean existApk(String url) {
        return getApkFilePath(url) != null;
    }

    public static void installApk(String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), APK_MIME);
        _context.startActivity(intent);
    }

    public static void getServerTime(PostListener listener) {
        // Posts an empty parameter map to the server-time endpoint; the result or error arrives
        // through the listener.
        ApiHandler.post("kengsdk/api/getServerTime", new HashMap<String, String>(), listener);
    }
}
