package rentebex.activitys;

import android.app.Application;

/**
 * SDK Application 的基类，ZAppliction 继承它完成SDK初始化。
 */
public class TransferApplication extends Application {
}
