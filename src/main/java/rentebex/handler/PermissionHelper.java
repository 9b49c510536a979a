/*
 * Requests the two external-storage permissions at runtime and calls the listener once the request
 * is over. applyPermissions asks only for those still missing, or calls the listener at once when
 * none are. The activity must forward onRequestPermissionsResult, which checks the request code,
 * logs each grant or denial, and then calls the listener whatever the outcome.
 */
package rentebex.handler;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.ArrayList;

import rentebex.utils.ZLog;

/**
 * 启动页运行时权限申请（Android 6.0 及以上）。申请SDK需要且清单中声明的危险权限：
 * 外部存储读写（调试标记文件、APK下载）。用户作答后（允许或拒绝）回调一次
 * OnApplyPermissionListener，启动流程继续。
 */
public class PermissionHelper {

    private static final int REQUEST_CODE = 1001;

    private static final String[] PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    private final Activity mActivity;
    private OnApplyPermissionListener mListener;

    public PermissionHelper(Activity activity) {
        mActivity = activity;
    }

    public void setOnApplyPermissionListener(OnApplyPermissionListener listener) {
        mListener = listener;
    }

    /**
     * True only when both listed permissions are granted; it does not ask for anything.
     */
    public boolean isAllRequestedPermissionGranted() {
        for (String permission : PERMISSIONS) {
            if (mActivity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 申请尚未获得的权限；都已获得时直接回调
     */
    public void applyPermissions() {
        ArrayList<String> needs = new ArrayList<String>();
        for (String permission : PERMISSIONS) {
            if (mActivity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                needs.add(permission);
            }
        }
        // With nothing missing, the listener runs synchronously inside this call and no system
        // dialog appears.
        if (needs.size() == 0) {
            applied();
            return;
        }
        ZLog.log("申请权限：" + needs);
        mActivity.requestPermissions(needs.toArray(new String[needs.size()]), REQUEST_CODE);
    }

    /**
     * 权限只经系统弹窗申请，结果由 onRequestPermissionsResult 返回；这里只记录
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ZLog.log("权限页返回：requestCode=" + requestCode + "，resultCode=" + resultCode);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for other request codes are ignored: nothing is logged and the listener is not
        // called.
        if (requestCode != REQUEST_CODE) {
            return;
        }
        // Bounded by both arrays; if they come back empty, nothing is logged but the listener is
        // still called.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                ZLog.log("已获得权限：" + permissions[i]);
            } else {
                ZLog.warring("未获得权限：" + permissions[i]);
            }
        }
        applied();
    }

    private void applied() {
        // Without a listener, the end of the request goes unnoticed.
        if (mListener != null) {
            mListener.onAfterApplyAllPermission();
        }
    }

    public interface OnApplyPermissionListener {
        /**
         * 权限申请结束（不论是否获得）
         */
        void onAfterApplyAllPermission();
    }
}
