/*
 * Keeps the context given at creation in mContext for subclasses to use.
 */
package rentebex.ipk.extension;

import android.content.Context;

/**
 * 旧版拓展模块的基类：创建时接收游戏的上下文，子类用它接入第三方SDK。
 */
public class SdkExtension {

    protected Context mContext;

    public SdkExtension(Context context) {
        mContext = context;
    }
}
