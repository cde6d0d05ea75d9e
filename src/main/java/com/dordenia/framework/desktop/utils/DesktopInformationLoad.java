/*
 * Loads the application registry and the desktop layout from classpath XML once, when the object
 * is built, and answers later lookups from the two parsed trees. A missing or unparsable registry
 * leaves `registry` null, and the lookups then behave as if no application were registered. A
 * missing layout is replaced by an empty `DesktopLayout`. `launchApplication` and
 * `launchAppAction` both find the application through `getRegistryApp`. They then use reflection
 * to build its frame, or to load its action class.
 */
package com.dordenia.framework.desktop.utils;

import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.utils.constants.DordeniaConstants;
import com.dordenia.framework.utils.res.layout.App;
import com.dordenia.framework.utils.res.layout.AppAction;
import com.dordenia.framework.utils.res.layout.DesktopBasesize;
import com.dordenia.framework.utils.res.layout.DesktopLayout;
import com.dordenia.framework.utils.res.layout.DesktopPanelIndexs;
import com.dordenia.framework.utils.res.layout.DordeniaClients;
import com.dordenia.framework.utils.res.layout.Registry;
import com.dordenia.platform.util.log.OriLog;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBContext;

import org.apache.log4j.Logger;

/**
 * 读取应用注册表（/Registry.xml）与桌面布局（/DesktopLayout.xml），按其创建应用窗口和应用动作
 */
public class DesktopInformationLoad {

	protected static Logger log = OriLog.getLogger(DesktopInformationLoad.class);

	public static final String DESKTOP_LAYOUT_PATH = "/DesktopLayout.xml";

	/**
	 * Null when the registry resource is missing or fails to parse. Read it only through
	 * `getDordeniaClients`, which covers that case.
	 */
	private Registry registry;

	/**
	 * Never null after the constructor, so the layout getters can use it without a check.
	 */
	private DesktopLayout desktopLayout;

	public DesktopInformationLoad() {
		registry = (Registry) load(DordeniaConstants.RES_APPPATH, Registry.class);
		desktopLayout = (DesktopLayout) load(DESKTOP_LAYOUT_PATH, DesktopLayout.class);
		if (desktopLayout == null) {
			desktopLayout = new DesktopLayout();
		}
	}

	/**
	 * Unmarshals the resource at `path` into an instance of `cls` using a fresh JAXB context. Each
	 * failure is logged and returned as null instead of being thrown, so callers must handle null.
	 */
	private Object load(String path, Class<?> cls) {
		InputStream in = DesktopInformationLoad.class.getResourceAsStream(path);
		if (in == null) {
			log.error("resource <" + path + "> is not found");
			return null;
		}
		try {
			return JAXBContext.newInstance(cls).createUnmarshaller().unmarshal(in);
		} catch (Exception ex) {
			log.error(OriLog.logStack(ex));
			return null;
		} finally {
			// The stream is closed whether parsing succeeds or fails. A close error is only
			// logged, so it cannot replace the parsed result.
			try {
				in.close();
			} catch (Exception ex) {
				log.error(ex);
			}
		}
	}

	public DesktopPanelIndexs getDesktopPanelIndexs() {
		return desktopLayout.getPanelIndexs();
	}

	/**
	 * 桌面尺寸：布局文件里有的取布局文件，没有的取框架的基本尺寸
	 */
	public int getDesktopBasesize(String id) {
		for (DesktopBasesize size : desktopLayout.getBasesizes().getBasesize()) {
			if (size.getId().equals(id)) {
				return size.getValue();
			}
		}
		// Ids that the layout does not override fall back to the framework-wide size table.
		return UIAdapterUtil.getInstance().getGlobalBaseSize(id);
	}

	public DordeniaClients getDordeniaClients() {
		// A missing registry yields an empty client list, so `getRegistryApp` loops zero times and
		// returns null.
		return registry == null ? new DordeniaClients() : registry.getDordeniaClients();
	}

	/**
	 * @return 注册表中名为appname的应用，没有时为null
	 */
	public App getRegistryApp(String appname) {
		// A linear scan that returns the first match. With duplicate names, later entries are
		// never reached.
		for (App app : getDordeniaClients().getApp()) {
			if (app.getName().equals(appname)) {
				return app;
			}
		}
		return null;
	}

	/**
	 * 创建应用窗口：窗口类有以Object[]为参数的构造函数时把data传入，否则用无参构造函数
	 * 
	 * @return 应用窗口，应用未注册或窗口类无法创建时为null
	 */
	public OBaseFrame launchApplication(String app, Object[] data) {
		App registryApp = getRegistryApp(app);
		// Any missing link in app, client or frame is logged and reported as null, not thrown.
		if (registryApp == null || registryApp.getAppClient() == null || registryApp.getAppClient().getAppFrame() == null) {
			log.error("application <" + app + "> has no frame in the registry");
			return null;
		}
		String path = registryApp.getAppClient().getAppFrame().getPath();
		try {
			Class<?> cls = Class.forName(path);
			Constructor<?> ctor;
			try {
				ctor = cls.getConstructor(Object[].class);
				// The array is wrapped in another `Object[]`, so `data` arrives as the single
				// constructor argument and is not spread out as the argument list.
				return (OBaseFrame) ctor.newInstance(new Object[] { data });
			} catch (NoSuchMethodException ex) {
				// Reached only when no `Object[]` constructor exists. The frame class then needs a
				// public no-argument constructor.
				return (OBaseFrame) cls.getConstructor().newInstance();
			}
		} catch (Throwable ex) {
			log.error("application <" + app + "> frame <" + path + "> cannot be created: " + OriLog.logStack(ex));
			return null;
		}
	}

	/**
	 * 取应用动作
	 * 
	 * @return [方法名, 动作类]
	 * @throws Exception 应用或动作未注册，或动作类无法加载
	 */
	public List<Object> launchAppAction(String app, String actionId, Object[] data) throws Exception {
		App registryApp = getRegistryApp(app);
		if (registryApp == null || registryApp.getAppClient() == null) {
			throw new Exception("application <" + app + "> is not registered");
		}
		for (AppAction action : registryApp.getAppClient().getAppAction()) {
			if (action.getId().equals(actionId)) {
				// The action class is only loaded, not instantiated. Calling `method` on it is
				// left to the caller.
				List<Object> result = new ArrayList<Object>();
				result.add(action.getMethod());
				result.add(Class.forName(action.getPath()));
				return result;
			}
		}
		throw new Exception("action <" + actionId + "> of application <" + app + "> is not registered");
	}
}
