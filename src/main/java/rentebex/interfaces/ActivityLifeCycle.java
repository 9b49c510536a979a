/*
 * Callbacks that match the Android activity lifecycle and result methods, each taking the same
 * arguments as the Activity method of the same name, for modules that need those calls forwarded
 * to them.
 */
package rentebex.interfaces;

import android.content.Intent;

/**
 * 游戏Activity生命周期回调。KengSDK 收到游戏转发的回调后，经 ActivityLifeCycleHandler
 * 分发给实现了本接口的支付、插件、广告和初始化模块。
 */
public interface ActivityLifeCycle {

    void onStop();

    void onStart();

    void onDestroy();

    void onResume();

    void onPause();

    void onRestart();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onNewIntent(Intent intent);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
