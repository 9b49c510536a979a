/*
 * Shows the start4399 layout as a splash screen, closes itself after three seconds and ignores key
 * presses in the meantime.
 */
package lib.core.libpay4399;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 4399 start activity.
 */
public class Start4399 extends Activity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(com.ipeaksoft.libpay4399.R.layout.start4399);

        // The TimerTask runs on the timer's own thread. It finishes the activity and then cancels
        // the timer, so that thread ends after the single run.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Start4399.this.finish();
                timer.cancel();
            }
        }, 3000); //设置splash界面的时间，单位毫秒
    }

    /**
     * Consumes every key event, including back, so the splash cannot be skipped.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return true;
    }

}
