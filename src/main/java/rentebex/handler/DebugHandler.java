/*
 * Static entry points for a debug panel and for list dialogs showing ad parameters, ad placements,
 * pay codes and registered SDKs; each reads a list from a handler or factory and passes it to
 * DialogHandler. DialogHandler.initAppliction must have run first, since its getInstance returns
 * null before then.
 */
package rentebex.handler;

import android.view.View;

import java.util.ArrayList;

import rentebex.activitys.DebugAlertDialog;
import rentebex.baseframe.kengsdk.R;
import rentebex.factorys.ApplicationInitFactory;
import rentebex.factorys.PayFactory;
import rentebex.factorys.PluginFactory;
import rentebex.factorys.PublicizesFactory;
import rentebex.utils.Utils;

public class DebugHandler {
    public static void showAdParamList() {
        ArrayList<String> publicizesPlatformConfigArrayList = PublicizesHandler.getInstance().plans.getPublicizesPlatformConfigArrayList();
        DialogHandler.getInstance().showDialog("广告参数列表", publicizesPlatformConfigArrayList);
    }

    public static void showAdPointList() {
        ArrayList<String> plansArrayList = PublicizesHandler.getInstance().plans.getPlansArrayList();
        DialogHandler.getInstance().showDialog("广告位列表", plansArrayList);
    }

    public static void showDebugTools() {

        final DebugAlertDialog dialog = new DebugAlertDialog(Utils.getContext());

        dialog.builder(R.layout.rentebex_alertdialog_debug).setTitle("调试面板").setPositiveButton("关闭", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // In portrait the panel's scroll area is doubled, so a height of 300 becomes 600.
        if (!Utils.getIsLandScape()) {
            dialog.setScrollViewHeight(dialog.getScrollViewHeight() * 2);
        }

        dialog.show();
    }

    public static void showPayCodeList() {
        ArrayList<String> payCodeArrayList = PayHandler.getInstance().payCodes.getPayCodeArrayList();
        DialogHandler.getInstance().showDialog("计费点列表", payCodeArrayList);
    }

    public static void showSdkList() {
        // The list returned for publicizes serves as the accumulator: the pay, application init
        // and plugin lists are appended to it in that order before it is shown.
        ArrayList publicizesInstanceArrayList = PublicizesFactory.getInstanceArrayList();
        ArrayList<String> payInstanceArrayList = PayFactory.getInstanceArrayList();
        ArrayList<String> applicationInitInstanceArrayList = ApplicationInitFactory.getInstanceArrayList();
        ArrayList<String> pluginInstanceArrayList = PluginFactory.getInstanceArrayList();

        publicizesInstanceArrayList.addAll(payInstanceArrayList);
        publicizesInstanceArrayList.addAll(applicationInitInstanceArrayList);
        publicizesInstanceArrayList.addAll(pluginInstanceArrayList);

        DialogHandler.getInstance().showDialog("SDK列表", publicizesInstanceArrayList);
    }
}
