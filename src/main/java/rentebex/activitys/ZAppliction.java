/*
 * Runs SDK start-up only in the app's main process, which it finds by comparing the current
 * process name with the package name. The init path installs MultiDex and sets up Utils, the
 * application factory, the crash handler, the SDK core, shared storage, the download library and
 * each handler. It then logs diagnostic details about the app and the device's network.
 */
package rentebex.activitys;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Process;
import android.support.multidex.MultiDex;

import com.download.library.DownloadImpl;

import rentebex.core.KengSDK;
import rentebex.factorys.ApplicationInitFactory;
import rentebex.handler.DialogHandler;
import rentebex.handler.ExchangeCodeHandler;
import rentebex.handler.PayHandler;
import rentebex.handler.PayOrderIDHandler;
import rentebex.handler.PluginHandler;
import rentebex.handler.PublicizesHandler;
import rentebex.utils.CrashStack;
import rentebex.utils.KSDK;
import rentebex.utils.SharedObject;
import rentebex.utils.Utils;
import rentebex.utils.ZLog;

public class ZAppliction extends TransferApplication
{

	@Override
	public void onCreate()
	{
		super.onCreate();
		String processName = Utils.getProcessName(this, Process.myPid());
		ZLog.log("ZAppliction onCreate from " + processName);
		// Processes named differently from the package, such as a component declared to run in its
		// own process, do nothing beyond the parent onCreate.
		if (processName.equals(getPackageName()))
		{
			init();
		}
	}

	private void init()
	{
		MultiDex.install(Utils.getContext());
		Utils.init(this);
		ApplicationInitFactory.initAppliction();
		CrashStack.getInstance().init(this);
		KengSDK.initAppliction();
		SharedObject.init(this);
		DownloadImpl.getInstance().with(this);
		PayHandler.initAppliction();
		PluginHandler.initAppliction();
		PublicizesHandler.initAppliction();
		DialogHandler.initAppliction();
		ExchangeCodeHandler.initAppliction();
		PayOrderIDHandler.init();
		initKSDK();
	}

	private void initKSDK()
	{
		KSDK.init();
		ZLog.log("应用启动[" + Process.myPid() + "]");
		// pkgInfo stays null if the lookup fails, and the log line below then prints a placeholder
		// name instead of throwing.
		PackageInfo pkgInfo = null;
		try
		{
			pkgInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		ZLog.log("应用名称[" + (pkgInfo == null ? "未知应用" : pkgInfo.applicationInfo.loadLabel(getPackageManager()).toString())+"]");
		ZLog.log("APPID[" + Utils.getMetaDataKey("KENG_APPID")+"]");
		ZLog.log("渠道[" + Utils.getMetaDataKey("KENG_CHANNEL")+"]");
		ZLog.log("TARGETSDK[" + this.getApplicationInfo().targetSdkVersion+"]");
		ZLog.log("VERSIONCODE[" + Utils.getVersionCode()+"]");
		ZLog.log("PKG[" + this.getPackageName()+"]");
		ZLog.log("APPSHA1[" + Utils.getSHA1()+"]");
		ZLog.log("APPSHA256[" + Utils.getSHA256()+"]");
		ZLog.log("KengSDK版本[" + KengSDK.getVersion() + "(v2)]");
		ZLog.log("网络状态[" + Utils.getNetworkType() + "]");

		// In debug mode each declared content provider is logged, and any authority that does not
		// contain the package name as a substring is reported as an error. Two installed packages
		// with the same authority cannot both be installed.
		if (KSDK.isDebug)
		{
			try
			{
				PackageInfo pkg = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS);
				ProviderInfo[] providers = pkg.providers;
				if (providers != null)
				{
					for (ProviderInfo provider : providers)
					{
						String authority = provider.authority;
						ZLog.log("PROVIDERS[" + authority + "|" + provider.name+"]");
						if (authority.indexOf(getPackageName()) == -1)
						{
							ZLog.error("发现providers的规则没有包含你的包名，请定位：" + authority, "每个providers只能有一个authority名，如果有多个相同的，会导致其中一个包体无法安装，请联系技术定位！");
						}
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
}
