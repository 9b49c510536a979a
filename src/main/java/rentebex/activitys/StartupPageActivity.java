/*
 * First screen at launch. It shows the startup layout, initializes Utils with this Activity, and
 * makes sure permissions are in place before initApp runs. Below API 23 initApp runs at once. On
 * later versions PermissionHelper either finds everything granted or requests the permissions and
 * calls initApp from its listener. initApp waits 3 seconds and then requests the start ad. Both ad
 * outcomes finish this screen and launch IntroductoryPagesActivity with the KENG_ACTIVITY
 * meta-data value.
 */
package rentebex.activitys;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import rentebex.baseframe.kengsdk.R;
import rentebex.handler.PermissionHelper;
import rentebex.handler.StartAdHandler;
import rentebex.listeners.CommonCallListener;
import rentebex.utils.KSDK;
import rentebex.utils.SharedObject;
import rentebex.utils.Utils;
import rentebex.utils.ZLog;

public class StartupPageActivity extends KengBaseActivity {

    /**
     * Assigned only in onCreate on API 23 and later.
     */
    PermissionHelper permissionHelper;
    /**
     * Created during construction on the main thread, so delayed runnables run there; onDestroy
     * clears it.
     */
    private Handler handler = new Handler();

    /**
     * Returns true only when the permission is currently granted.
     */
    private Boolean check(String permission) {
        if (ActivityCompat.checkSelfPermission(this, permission)
                != PackageManager.PERMISSION_GRANTED) {

            return false;
        } else {
            return true;
        }

    }

    private void checkPermissions() {
        // Returns at once unless KSDK.isDebug is set.
        if (!KSDK.isDebug) {
            return;
        }

        PackageManager pm = this.getPackageManager();
        try {
            // GET_PERMISSIONS asks for the requested permission list to be filled in;
            // requestedPermissions is null when none are declared.
            PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS);
            String[] requestedPermissions = packageInfo.requestedPermissions;
            Log.i("name", packageInfo.packageName);
            if (requestedPermissions != null) {

                for (int i = 0; i < requestedPermissions.length; i++) {
                }
            } else {
                ZLog.log("权限配置[无法读取]");
            }
        } catch (PackageManager.NameNotFoundException e) {
            // The failure is only printed, and startup carries on.
            e.printStackTrace();
        }
    }

    public void initApp() {
        // Can be reached from onCreate directly or from the permission listener, and each call
        // schedules its own delayed ad request.
        ZLog.log("initApp");
        checkPermissions();

        // 启动页停留3秒后展示开屏广告
        handler.postDelayed(new Runnable() {
            public void run() {
                ZLog.log("启动页关闭");
                showStartAd();
            }
        }, 3000);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // permissionHelper is created only on API 23 and later. Below that it stays null, and these
        // forwarders would throw if called.
        permissionHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rentebex_start_vertical);
        // Utils is initialized with this Activity before any path reaches initApp or the ad
        // request.
        Utils.init(this);
        hideBottomUIMenu();


        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            initApp();
        } else {
            ZLog.log("请求获取权限！");
            permissionHelper = new PermissionHelper(this);
            permissionHelper.setOnApplyPermissionListener(new PermissionHelper.OnApplyPermissionListener() {
                @Override
                public void onAfterApplyAllPermission() {
                    ZLog.log("权限已应用！");
                    initApp();
                }
            });
            if (permissionHelper.isAllRequestedPermissionGranted()) {
                ZLog.log("已获得基本权限！");
                initApp();
            } else {
                ZLog.log("正在申请基本权限！");
                permissionHelper.applyPermissions();
            }
        }


        // Runs on every creation, so each launch resets the single notice flag that NoticeAdapter
        // reads back to unread.
        SharedObject.updateKey("k_click_Notice", "unclick");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending 3-second runnable, so showStartAd does not run after this Activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void showStartAd() {
        ZLog.log("开屏广告调起展示");
        // Both callbacks lead to startIntroductoryPages, so an ad failure does not stop the app
        // from moving on.
        StartAdHandler.getInstance().requestOtherStartAd(new CommonCallListener() {
            @Override
            public void onError(int errCode, String errInfo) {
                ZLog.log("广告调起展示失败，错误代码：" + errCode + "，错误信息：" + errInfo);
                startIntroductoryPages();
            }

            @Override
            public void onSuccess() {
                ZLog.log("广告调起展示成功");

                startIntroductoryPages();

            }
        });
    }

    public void startIntroductoryPages() {
        // Finishing first keeps the startup screen out of the back stack.
        finish();
        IntroductoryPagesActivity.runActivity(Utils.getMetaDataKey("KENG_ACTIVITY"));
    }
}
