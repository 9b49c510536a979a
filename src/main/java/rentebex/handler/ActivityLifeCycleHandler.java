/*
 * Fans each activity lifecycle callback out to every listener registered through
 * addActivityLifeCycle, in the order they were added, through one lazily created process-wide
 * instance. The host activity has to forward its own callbacks into this instance for listeners to
 * see them, and each method passes its arguments through unchanged.
 */
package rentebex.handler;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import rentebex.interfaces.ActivityLifeCycle;

public class ActivityLifeCycleHandler implements ActivityLifeCycle {

    /**
     * Created by the first getInstance call, with no locking around the null check.
     */
    private static ActivityLifeCycleHandler _handler;
    /**
     * Listeners are never removed and duplicates are kept, so adding the same listener twice makes
     * it receive each callback twice.
     */
    private List<ActivityLifeCycle> _list = new ArrayList<>();

    public static ActivityLifeCycleHandler getInstance() {
        if (_handler == null) {
            _handler = new ActivityLifeCycleHandler();
        }
        return _handler;
    }

    public void addActivityLifeCycle(ActivityLifeCycle activityLifeCycle) {
        _list.add(activityLifeCycle);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A listener that throws ends the loop, so listeners added after it miss this callback;
        // the same holds for every forwarding method below.
        for (ActivityLifeCycle activityLifeCycle : _list) {
            activityLifeCycle.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onDestroy() {
        for (ActivityLifeCycle activityLifeCycle : _list) {
            activityLifeCycle.onDestroy();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        for (ActivityLifeCycle activityLifeCycle : _list) {
            activityLifeCycle.onNewIntent(intent);
        }
    }

    @Override
    public void onPause() {
        for (ActivityLifeCycle activityLifeCycle : _list) {
            activityLifeCycle.onPause();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (ActivityLifeCycle activityLifeCycle : _list) {
            activityLifeCycle.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onRestart() {
        for (ActivityLifeCycle activityLifeCycle : _list) {
            activityLifeCycle.onRestart();
        }
    }

    @Override
    public void onResume() {
        for (ActivityLifeCycle activityLifeCycle : _list) {
            activityLifeCycle.onResume();
        }
    }

    @Override
    public void onStart() {
        for (ActivityLifeCycle activityLifeCycle : _list) {
            activityLifeCycle.onStart();
        }
    }

    @Override
    public void onStop() {
        for (ActivityLifeCycle activityLifeCycle : _list) {
            activityLifeCycle.onStop();
        }
    }
}
