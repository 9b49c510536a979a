/*
 * Gives each ExtendPay from PayFactory a chance to handle exit first and shows a confirmation
 * dialog only when none does; confirming calls Utils.close.
 */
package rentebex.handler;

import java.util.ArrayList;

import rentebex.activitys.AlertDialog;
import rentebex.factorys.PayFactory;
import rentebex.listeners.DialogListener;
import rentebex.modules.ExtendPay;
import rentebex.utils.Utils;

public class ExitHandler {

    public void exit() {

        ArrayList<ExtendPay> payInstanceArrayList = PayFactory.getExtendPayList();

        if (payInstanceArrayList.size() != 0) {
            for (ExtendPay pay : payInstanceArrayList) {
                // The first onExit returning true ends the loop and skips the dialog, so later pay
                // modules are not asked.
                if (pay.onExit()) {
                    return;
                }
            }
        }

        DialogHandler.getInstance().showDialog("退出游戏", "是否退出游戏？",
                "确定", "取消", new DialogListener() {

                    @Override
                    public void onSure(AlertDialog dialog) {
                        Utils.close();
                    }

                    @Override
                    public void onChannel() {
                    }
                });
    }

}
