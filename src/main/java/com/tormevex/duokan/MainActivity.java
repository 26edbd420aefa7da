/*
 * Full-screen splash screen: onCreate sets the layout, looks up its views, asks the ad manager to
 * load ad configs from the server, and posts a 1200 ms delayed task that opens the main tab screen
 * and finishes this activity. The delayed task lives on mHandler, which onDestroy empties, so the
 * order of creation and destruction decides whether the jump happens.
 */
package com.tormevex.duokan;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.monitor.AdMgr;

public class MainActivity extends XiaoYouActivity {

    private Handler mHandler = new Handler();
    TextView startWelcomeCopyright;
    private View container;
    static MainActivity instance;
    int alpha = 255;
    int step = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        startWelcomeCopyright = (TextView) findViewById(R.id.start_welcome_copyright);
        container = findViewById(R.id.container);
        getAdPositions();

        // Replaces the handler made at field initialisation; onDestroy empties this current
        // handler, which is the one holding the delayed task.
        mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loginFoward();
            }
        }, 1200);
        instance = this;
    }

    private void getAdPositions() {
        // Both callbacks are empty, so success or failure of the load changes nothing here and the
        // splash moves on after the fixed delay either way.
        AdMgr.getAdMgr().loadAdConfigsFromServer(new HttpModuleHandleListener() {
            @Override
            public void onFail(Object input, String msg) {
            }

            @Override
            public void onComplete(Object input, Object datas) {
            }
        });
    }

    /**
     * 跳转到主界面
     */
    public void loginFoward() {
        ForwardHelper.toMain(MainActivity.this);
        // Finishing after startActivity takes the splash off the back stack, so pressing back on
        // the main screen does not return to it.
        finish();
    }

    @Override
    protected void onDestroy() {
        // Clears the fullscreen flag that onCreate added to this window and drops the pending
        // opening of the main screen, so leaving the splash early opens nothing.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
