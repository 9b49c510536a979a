/*
 * Shows how a host game's main activity hooks in KengSDK. onCreate first passes the activity to
 * the SDK and then starts its core. After that, every lifecycle, new-intent, activity-result and
 * permission-result callback goes to the same SDK instance once the framework has handled it.
 */
package rentebex.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import rentebex.core.KengSDK;

/**
 * Example of a game's main activity: the one that meta-data KENG_ACTIVITY names. It starts the SDK
 * and hands it the activity's lifecycle calls; the game itself is the host's part.
 */
public class GameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // KengSDK.init receives this activity before any getInstance() call in this class, so
        // every forwarded callback below reaches the instance set up here.
        KengSDK.init(this);
        KengSDK.getInstance().initCore();
    }

    /**
     * Each override calls super first and then hands the same call to the SDK, so the SDK sees
     * events in the order the framework delivers them.
     */
    @Override protected void onStart() { super.onStart(); KengSDK.getInstance().onStart(); }
    @Override protected void onRestart() { super.onRestart(); KengSDK.getInstance().onRestart(); }
    @Override protected void onResume() { super.onResume(); KengSDK.getInstance().onResume(); }
    @Override protected void onPause() { super.onPause(); KengSDK.getInstance().onPause(); }
    @Override protected void onStop() { super.onStop(); KengSDK.getInstance().onStop(); }
    @Override protected void onDestroy() { super.onDestroy(); KengSDK.getInstance().onDestroy(); }
    @Override protected void onNewIntent(Intent intent) { super.onNewIntent(intent); KengSDK.getInstance().onNewIntent(intent); }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        KengSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        KengSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
