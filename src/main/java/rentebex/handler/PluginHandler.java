/*
 * Loads the plugin mapping file at startup, runs each platform's application-init class, and lets
 * callers invoke a named method on the loaded plugins by reflection. initAppliction must run
 * first: it prepares PluginFactory and creates the single instance that getInstance returns, which
 * is null before that. init is a separate step that hands the SDK platform names from the same
 * config to PluginFactory.
 */
package rentebex.handler;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;

import rentebex.config.PluginConfig;
import rentebex.factorys.ApplicationInitFactory;
import rentebex.factorys.PluginFactory;
import rentebex.modules.Plugin;
import rentebex.utils.ZLog;

public class PluginHandler {

	public PluginConfig config;

	private static PluginHandler mPluginHandler;
	
	public PluginHandler() {
		// Reading the config and running the init classes both happen here, so creating the
		// instance has these side effects.
		config = new PluginConfig("kengpluginv2.config");
		onInitAllPlugin();
	}
	
	public static PluginHandler getInstance() {
		return mPluginHandler;
	}
	

	public static void initAppliction() {
		PluginFactory.init();
		// Later calls keep the first instance, though PluginFactory.init runs on every call.
		if (mPluginHandler == null) {
			mPluginHandler = new PluginHandler();
		}
	}
	

	private void onInitAllPlugin() {
		String[] pluginNames = config.getInitPlatformNames();
		if (pluginNames == null) {
			ZLog.warring("读取拓展映射配置表失败，配置表为空");
		} else {
			for (String sdk : pluginNames) {
				String className = config.getInitClassName(sdk);
				// Platforms with no init class name in the config are skipped.
				if (className != null) {
					ApplicationInitFactory.initApplictionInitClass(className);
				}
			}
		}
	}
	
	public void call(String apiName, String... args) {
		callArgs(apiName, args);
	}

	// Invokes the method on plugins in turn and stops after the first one that handles it without error
	public void callArgs(String apiName, String[] args) {
		// getMethod finds only public methods whose parameters are all declared as String,
		// matching the argument count from 0 to 5.
		for (Map.Entry<String, Plugin> s : PluginFactory.getPlugins().entrySet()) {
			try {
				if(args.length == 0) {
					s.getValue().getClass().getMethod(apiName).invoke(s.getValue());
				}
				else if(args.length == 1) {
					s.getValue().getClass().getMethod(apiName, new Class[]{ String.class }).invoke(s.getValue(), args[0]);
				}
				else if(args.length == 2) {
					s.getValue().getClass().getMethod(apiName, new Class[]{ String.class, String.class }).invoke(s.getValue(), args[0], args[1]);
				}
				else if(args.length == 3) {
					s.getValue().getClass().getMethod(apiName, new Class[]{ String.class, String.class, String.class }).invoke(s.getValue(), args[0], args[1], args[2]);
				}
				else if(args.length == 4) {
					s.getValue().getClass().getMethod(apiName, new Class[]{ String.class, String.class, String.class, String.class }).invoke(s.getValue(), args[0], args[1], args[2], args[3]);
				}
				else if(args.length == 5) {
					s.getValue().getClass().getMethod(apiName, new Class[]{ String.class, String.class, String.class, String.class ,String.class}).invoke(s.getValue(), args[0], args[1], args[2], args[3], args[4]);
				}
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
				continue;
			} catch (SecurityException e) {
				e.printStackTrace();
				continue;
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				continue;
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				continue;
			} catch (InvocationTargetException e) {
				e.printStackTrace();
				continue;
			}
			
			// Reached only when the call returned normally, so later plugins are not called.
			break;
		}
	}


	public void init() {
		PluginFactory.initPlugin(config.getSDKPlatformNames());
	}
}
