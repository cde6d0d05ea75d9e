/*
 * Builds settings pages on demand. It walks the apps in the DordeniaClients registry, finds the
 * AppSetting whose id matches, and instantiates the class named by its path through reflection.
 * Each call returns a new page object. The manager keeps only the registry and a static reference
 * to the last instance created.
 */
package com.dordenia.framework.setting.settingmanager;

import com.dordenia.framework.setting.base.view.OSettingBasePane;
import com.dordenia.framework.utils.res.layout.App;
import com.dordenia.framework.utils.res.layout.AppSetting;
import com.dordenia.framework.utils.res.layout.DordeniaClients;
import com.dordenia.platform.util.log.OriLog;

import org.apache.log4j.Logger;

/**
 * 各应用的设置页：按注册表中应用的setting项（id为"应用名.页名"）创建设置页
 */
public class OSettingManager {

	protected static Logger log = OriLog.getLogger(OSettingManager.class);

	private static OSettingManager inst;

	private DordeniaClients dordeniaClients;

	/**
	 * 最后创建的实例即为getInstance所取的实例
	 */
	public OSettingManager(DordeniaClients dordeniaClients) {
		// A null registry is replaced with an empty one, so lookups then find nothing and return
		// null instead of failing.
		this.dordeniaClients = dordeniaClients == null ? new DordeniaClients() : dordeniaClients;
		inst = this;
	}

	/**
	 * Creates an instance with an empty registry only when none has been constructed before.
	 */
	public static synchronized OSettingManager getInstance() {
		if (inst == null) {
			inst = new OSettingManager(null);
		}
		return inst;
	}

	/**
	 * @return id对应的新设置页；未注册或无法创建时为null
	 */
	public OSettingBasePane getAppSetting(String id) {
		if (id == null) {
			return null;
		}
		for (App app : dordeniaClients.getApp()) {
			// Apps without a client section carry no settings and are skipped.
			if (app.getAppClient() == null) {
				continue;
			}
			for (AppSetting setting : app.getAppClient().getAppSetting()) {
				if (id.equals(setting.getId())) {
					try {
						// The first matching id wins. Its class needs a public no-argument
						// constructor and must be an OSettingBasePane; any failure, including a
						// wrong type, is logged and gives null.
						return (OSettingBasePane) Class.forName(setting.getPath()).getConstructor().newInstance();
					} catch (Throwable ex) {
						log.error("setting page <" + id + "> cannot be created: " + OriLog.logStack(ex));
						return null;
					}
				}
			}
		}
		log.error("setting page <" + id + "> is not registered");
		return null;
	}
}
