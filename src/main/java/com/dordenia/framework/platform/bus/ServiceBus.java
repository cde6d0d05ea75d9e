/*
 * Reads a registry resource through JAXB and uses it to start the framework's pluggable parts.
 * Tool entries become ToolInfo records registered with the ToolManager, together with a merged
 * list of supported file types. Then each system-service group, and after them each app-service
 * group, has its library jar added through DordeniaUtil.addURL, and every listed class is
 * instantiated by reflection. A static flag means only the first loadAllService call does any
 * work.
 */
package com.dordenia.framework.platform.bus;

import com.dordenia.framework.tool.toolmanager.ToolInfo;
import com.dordenia.framework.tool.toolmanager.ToolManager;
import com.dordenia.framework.utils.DordeniaUtil;
import com.dordenia.framework.utils.constants.DordeniaConstants;
import com.dordenia.framework.utils.res.layout.AppService;
import com.dordenia.framework.utils.res.layout.AppServices;
import com.dordenia.framework.utils.res.layout.Registry;
import com.dordenia.framework.utils.res.layout.SupportTypes;
import com.dordenia.framework.utils.res.layout.SysSercive;
import com.dordenia.framework.utils.res.layout.SysSercives;
import com.dordenia.framework.utils.res.layout.Tool;
import com.dordenia.framework.utils.res.layout.ToolClient;
import com.dordenia.framework.utils.res.layout.ToolFrame;
import com.dordenia.framework.utils.res.layout.ToolPane;
import com.dordenia.platform.util.log.OriLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;

import org.apache.log4j.Logger;

public class ServiceBus {

	protected static Logger logger = OriLog.getLogger(ServiceBus.class);
	
	/**
	 * Set at the start of the first loadAllService call, before the registry is read, so later
	 * calls return at once even if that first load found no registry or failed.
	 */
	private static boolean isLoad = false;
	
	public static void loadAllService() {
		if(isLoad) {
			return;
		}
		
		isLoad = true;
		
		Registry registry = loadRegistry();
		if(registry == null) {
			logger.error("registry <" + DordeniaConstants.RES_APPPATH + "> is not found");
			return;
		}

		List<AppServices> appServiceList = getClientService(registry);
		List<SysSercives> sysSerciveList = getSysService(registry);
		// Runs outside the try block, so an exception while registering tools leaves
		// loadAllService and skips every service below.
		getToolClientService(registry);
		
		try {
			for(int k = 0; k < sysSerciveList.size(); k++) {
				SysSercives sysSercives = sysSerciveList.get(k);
				
				for(int g = 0; g < sysSercives.getSysSercive().size(); g++) {
					// The try wraps a single class, so a bad jar URL or a missing or failing class
					// is logged and the loop moves on to the next entry.
					try {
						SysSercive sysSercive = sysSercives.getSysSercive().get(g);
						// All classes in a group share the group's lib; the URL is the local
						// library prefix plus that name, added before Class.forName looks the
						// class up.
						URL url = new URL(DordeniaConstants.LOCAL_LIB_FILE_URL + sysSercives.getLib());	
						
						DordeniaUtil.addURL(url);
						
						Class<?> cls = Class.forName(sysSercive.getPath());
						// The new object is not stored, so only what its no-argument constructor
						// and static initializer do remains.
						cls.newInstance();
					} catch(Exception e) {
						logger.error("load jar <" + sysSercives.getLib() + ">is error:" + OriLog.logStack(e));
					}
				}
			}
			
			AppServices appservices = null;
			for(int h = 0; h < appServiceList.size(); h++) {
				appservices = appServiceList.get(h);
				
				for(int i = 0; i < appservices.getAppService().size(); i++) {
					try {
						AppService appservice = appservices.getAppService().get(i);
						URL url = new URL(DordeniaConstants.LOCAL_LIB_FILE_URL + appservices.getLib());	
						
						DordeniaUtil.addURL(url);
						
						Class<?> cls = Class.forName(appservice.getPath());
						cls.newInstance();
					} catch(Exception e) {
						logger.error("load jar <" + appservices.getLib() + ">is error:" + OriLog.logStack(e));
					}
				}
			}
		} catch (Exception e) {
			OriLog.getLogger(ServiceBus.class).error(OriLog.logStack(e));
		}
	}
	
	/**
	 * Keeps the app-service list of each registered client app, dropping lists with no entries.
	 */
	private static List<AppServices> getClientService(Registry registry) {
		List<AppServices> ret = new ArrayList<AppServices>();
		
		for(int i = 0; i < registry.getDordeniaClients().getApp().size(); i++) {
			AppServices appservices = registry.getDordeniaClients().getApp().get(i).getAppServices();	
			
			if(appservices.getAppService().size() > 0) {
				ret.add(appservices);			
			}
		}		
		
		return ret;
	}
	
	private static List<SysSercives> getSysService(Registry registry) {
		List<SysSercives> ret = new ArrayList<SysSercives>();
		
		for(int i = 0; i < registry.getDordeniaSercives().getSysSercives().size(); i++) {
			SysSercives sysSercives = registry.getDordeniaSercives().getSysSercives().get(i);
			
			if(sysSercives.getSysSercive().size() > 0) {
				ret.add(sysSercives);
			}
		}
		
		return ret;
	}

    /**
     * For each tool, copies id, name, image, jar path and frame and pane class names into a
     * ToolInfo. The colon-separated type string is split; the raw pieces become the tool's
     * extensions, while upper-cased, trimmed pieces join the shared support-type list once each,
     * e.g. "doc: pdf" gives extensions [doc, " pdf"] and adds DOC and PDF.
     */
    private static void getToolClientService(Registry registry) {
        ToolManager toolManager = ToolManager.getToolManager();
        List<Tool> tool = registry.getDordeniaTools().getTool();
        List<String> list = toolManager.getSupportTypes();
        for (int i = 0; i < tool.size(); i++) {
            ToolInfo info = new ToolInfo();
            Tool t = tool.get(i);
            info.setToolId(t.getId());
            info.setToolName(t.getName());
            ToolClient client = t.getToolClient();
            info.setImage(client.getImg());
            info.setProjectJarPath(client.getLib());
            ToolFrame frame = client.getToolFrame();
            ToolPane pane = client.getToolPane();
            SupportTypes types = client.getSupportTypes();
            String type = types.getType();
            String[] arrType = type.split(":");
            info.setFrameClassPath(frame.getPath());
            info.setPaneClassPath(pane.getPath());
            info.setExtensions(Arrays.asList(arrType));
            for (String arr : arrType) {
                if (!list.contains(arr.toUpperCase().trim())) {
                    list.add(arr.toUpperCase().trim());
                }
            }
            toolManager.addToolInfo(t.getName(), info);
        }
        // The merged list is written back once, after all tools are registered.
        toolManager.setSupportTypes(list);
    }

	
	/**
	 * Returns null when the resource is not on the class path or cannot be unmarshalled; the
	 * exception is only logged, and loadAllService treats null as a missing registry.
	 */
	private static Registry loadRegistry() {
		Registry registry = null;
		InputStream in = null;
		
		String xmlPath = DordeniaConstants.RES_APPPATH;
				
		try{
			JAXBContext jc = JAXBContext.newInstance(Registry.class);
			Unmarshaller u = jc.createUnmarshaller();
			in = ServiceBus.class.getResourceAsStream(xmlPath);
			
			if(in != null) {
				registry = (Registry)u.unmarshal(in);
				in.close();
			}
		}catch(Exception ex){
			logger.error(ex);
		} finally {
			try {
				if(in != null) {
					in.close();
				}
			} catch (IOException ex) {
				logger.error(ex);
			}
		}

		return registry;	
	}	
}
