/*
 * Browses and copies files on MTP portable devices through the jmtp library, using "/"-separated
 * paths whose first segment is a device's model name, for example "Phone/Internal storage/DCIM".
 * Each public method builds its own PortableDeviceManager and opens devices one at a time until
 * one's model equals that first segment. It closes the device before returning, except for
 * getDevice. Listings come back as PhoneFile records carrying the object id, persistent unique id,
 * name, full path, folder flag, size and modify time. A listed entry's path and unique id can be
 * passed back into findDataById, getParent or copyFile.
 */
package com.dordenia.framework.io.phone;

import be.derycke.pieter.com.COMException;

import com.dordenia.platform.util.log.OriLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import jmtp.PortableDevice;
import jmtp.PortableDeviceFolderObject;
import jmtp.PortableDeviceManager;
import jmtp.PortableDeviceObject;
import jmtp.PortableDeviceStorageObject;
import jmtp.PortableDeviceToHostImpl32;

import org.apache.log4j.Logger;

public class PhoneFileSystemView {
	protected static Logger logger=OriLog.getLogger(PhoneFileSystemView.class);
	/**
	 * Host temp directory read from java.io.tmpdir; it is public and not final, so any caller can
	 * reassign it.
	 */
	public static String TEMP_DIR=System.getProperty("java.io.tmpdir");
	
	public PhoneFileSystemView(){
		
	}
	
	/**
	 * Reports whether any portable device is attached: false when getDevices yields null or an
	 * empty array, true otherwise.
	 */
	public static boolean checkPortableDevice(){
		PortableDeviceManager pdm=new PortableDeviceManager();
		PortableDevice[] devices=pdm.getDevices();
		if(devices==null || devices.length==0)
			return false;
		return true;
	}
	
	/**
	 * 查询目录下的所有文件
	 * @param path 以“/”为分隔符的
	 * @throws Exception 
	 */
	public Collection<PhoneFile> findDataById(String uniqueId,String path) throws Exception{
		if(uniqueId==null||path==null)
			return null;
		// Only the first segment matters here, e.g. "Phone/DCIM" gives "Phone"; the folder itself
		// is found by uniqueId.
		String level=path.split("/")[0];
		PortableDeviceManager pdm=new PortableDeviceManager();
		PortableDevice[] devices=pdm.getDevices();
		PortableDevice device=null;
		List<PhoneFile> listFile=new ArrayList<PhoneFile>();
		// A device must be opened before its model can be read; non-matching devices are closed,
		// while the match stays open until the finally block below.
		for(PortableDevice de:devices){
			de.open();
			if(de.getModel().equals(level)){
				device=de;
				break;
			}
			de.close();
		}
		if(device==null)
			return null;
		try{
			// Folders and storages are listed the same way; a uniqueId that resolves to any other
			// kind of object yields an empty list.
			PortableDeviceObject obj=device.getPortableDeviceObjectsFromPersistentUniqueIDs(uniqueId);
			if(obj instanceof PortableDeviceFolderObject){
				PortableDeviceFolderObject folderobj=(PortableDeviceFolderObject)obj;
				PortableDeviceObject[] objects=folderobj.getChildObjects();
				for(PortableDeviceObject phonefile:objects){
					if(phonefile.isHidden())
						continue;
					PhoneFile file=new PhoneFile();
					file.setId(phonefile.getID());
					file.setUniqueId(phonefile.getPersistentUniqueIdentifier());
					file.setName(phonefile.getOriginalFileName());
					// Child paths are the given path plus the child's original file name, so path
					// should describe the folder named by uniqueId.
					file.setPath(path+"/"+phonefile.getOriginalFileName());
					file.setModifyTime(phonefile.getDateModified());
					if(phonefile instanceof PortableDeviceFolderObject){
						file.setFolder(true);
					}else{
						file.setFolder(false);
						// Size is only filled for non-folders; folder entries keep whatever
						// default PhoneFile gives.
						file.setSize(phonefile.getSize());
					}
					listFile.add(file);
				}
			}else if(obj instanceof PortableDeviceStorageObject){
				PortableDeviceStorageObject folderobj=(PortableDeviceStorageObject)obj;
				PortableDeviceObject[] objects=folderobj.getChildObjects();
				for(PortableDeviceObject phonefile:objects){
					if(phonefile.isHidden())
						continue;
					PhoneFile file=new PhoneFile();
					file.setId(phonefile.getID());
					file.setUniqueId(phonefile.getPersistentUniqueIdentifier());
					file.setName(phonefile.getOriginalFileName());
					file.setPath(path+"/"+phonefile.getOriginalFileName());
					file.setModifyTime(phonefile.getDateModified());
					if(phonefile instanceof PortableDeviceFolderObject){
						file.setFolder(true);
					}else{
						file.setFolder(false);
						file.setSize(phonefile.getSize());
					}
					listFile.add(file);
				}
			}
			
		}catch(Exception ex){
			// The exception is rethrown unchanged; the finally block still closes the device on
			// both outcomes.
			throw ex;
		}finally{
			device.close();
		}
		return listFile;
	}
	
	/**
	 * 查询目录下的所有文件
	 * @param path 以“/”为分隔符的
	 */
	public Collection<PhoneFile> findDataByPath(final String path){
		
		// Three cases by path: null or "" lists every device as a folder named by its model; one
		// segment lists that device's root objects; two or more segments walk down with
		// traverseData and list the last folder's children.
		PortableDeviceManager pdm=new PortableDeviceManager();
		PortableDevice[] devices=pdm.getDevices();
		
		List<PhoneFile> listFile=new ArrayList<PhoneFile>();
		if(path!=null && !path.equals("")){
			// split drops trailing empty strings, so a path such as "/" gives zero segments and
			// reaches the final else, which returns null.
			String[] level=path.split("/");
			if(level.length==1){
				for(PortableDevice device:devices){
					device.open();
					if(!device.getModel().equals(level[0])){
						device.close();
						continue;
					}
					PortableDeviceObject[] objects=device.getRootObjects();
					for(PortableDeviceObject obj:objects){
						if(obj.isHidden())
							continue;
						PhoneFile file=new PhoneFile();
						file.setId(obj.getID());
						file.setUniqueId(obj.getPersistentUniqueIdentifier());
						file.setName(obj.getName());
						// Root objects are named with getName rather than the original file name
						// and are always marked as folders.
						file.setPath(path+"/"+obj.getName());
						file.setFolder(true);
						file.setSize(null);
						file.setModifyTime(obj.getDateModified());
						listFile.add(file);
					}
					device.close();
					break;
				}
			}else if(level.length>=2){
				for(PortableDevice device:devices){
					device.open();
					if(!device.getModel().equals(level[0])){
						device.close();
						continue;
					}
					PortableDeviceObject[] objects=device.getRootObjects();
					// Each segment narrows to the matching child's children; e.g. "Phone/Internal
					// storage/DCIM" matches storage "Internal storage", then folder "DCIM". A miss
					// sets objects to null and stops the walk.
					for(int i=1;i<level.length && objects!=null;i++)
						objects=traverseData(objects, level[i]);
					// An unknown segment leaves listFile empty rather than returning null.
					if(objects==null){
						device.close();
						break;
					}
					// Unlike the root listing, this loop adds hidden entries too.
					for(PortableDeviceObject phonefile:objects){
						PhoneFile file=new PhoneFile();
						file.setId(phonefile.getID());
						file.setUniqueId(phonefile.getPersistentUniqueIdentifier());
						file.setName(phonefile.getOriginalFileName());
						file.setPath(path+"/"+phonefile.getOriginalFileName());
						file.setModifyTime(phonefile.getDateModified());
						if(phonefile instanceof PortableDeviceFolderObject){
							file.setFolder(true);
						}else{
							file.setFolder(false);
							file.setSize(phonefile.getSize());
						}
						listFile.add(file);
					}
					device.close();
					break;
				}
			}else
				return null;
		}else{
			for(PortableDevice device:devices){
				device.open();
				// Device entries have no ids; their path is the bare model, so feeding it back as
				// a path gives the one-segment case.
				PhoneFile pdevice=new PhoneFile();
				pdevice.setId(null);
				pdevice.setUniqueId(null);
				pdevice.setName(device.getModel());
				pdevice.setPath(device.getModel());
				pdevice.setFolder(true);
				pdevice.setSize(null);
				pdevice.setModifyTime(null);
				listFile.add(pdevice);
				device.close();
			}
		}
		return listFile ;
	}
	
	/**
	 * Returns the children of the first visible folder or storage whose name equals subpath, or
	 * null when none matches. Folders are compared by original file name, storages by getName,
	 * mirroring how listings name them.
	 */
	private PortableDeviceObject[] traverseData(PortableDeviceObject[] objects,String subpath){
		for(PortableDeviceObject obj:objects){
			if(obj.isHidden())
				continue;
			if(obj instanceof PortableDeviceFolderObject){
				PortableDeviceFolderObject folder=(PortableDeviceFolderObject)obj;
				if(folder.getOriginalFileName().equals(subpath))
					return folder.getChildObjects();
			}else if(obj instanceof PortableDeviceStorageObject){
				PortableDeviceStorageObject storage=(PortableDeviceStorageObject)obj;
				if(storage.getName().equals(subpath))
					return storage.getChildObjects();
			}
		}
		return null;
	}
	
	private String getIdByPath(String path){
		return null;
	}
	
	public PhoneFile getParent(String uniqueId,String path){
		// The path must have at least two segments (device plus item); its parent path is
		// everything before the last "/", e.g. "Phone/DCIM/a.jpg" gives "Phone/DCIM".
		if(uniqueId==null||path==null)
			return null;
		String[] level=path.split("/");
		if(level.length<=1)
			return null;
		PortableDeviceManager pdm=new PortableDeviceManager();
		PortableDevice[] devices=pdm.getDevices();
		PortableDevice device=null;
		PhoneFile file=null;
		for(PortableDevice de:devices){
			de.open();
			if(de.getModel().equals(level[0])){
				device=de;
				break;
			}
			de.close();
		}
		if(device==null)
			return null;
		PortableDeviceObject obj=device.getPortableDeviceObjectsFromPersistentUniqueIDs(uniqueId).getParent();
		// A storage parent gets only a name and path, with null ids, matching how findDataByPath
		// lists root entries.
		if(obj instanceof PortableDeviceStorageObject){
			file=new PhoneFile();
			file.setId(null);
			file.setName(obj.getName());
			file.setPath(path.substring(0,path.lastIndexOf("/")));
			file.setFolder(true);
			file.setSize(null);
			file.setModifyTime(null);
		}else{
			file=new PhoneFile();
			file.setId(obj.getID());
			file.setUniqueId(obj.getPersistentUniqueIdentifier());
			file.setName(obj.getOriginalFileName());
			file.setPath(path.substring(0,path.lastIndexOf("/")));
			file.setModifyTime(obj.getDateModified());
			if(obj instanceof PortableDeviceFolderObject)
				file.setFolder(true);
			else if(obj instanceof PortableDeviceStorageObject)
				file.setFolder(true);
			else{
				file.setFolder(false);
				file.setSize(obj.getSize());
			}
		}
		device.close();
		return file;
	}
	
	/**
	 * id is handed to the jmtp copy call as the device object id and the file lands in targetDir
	 * on the host. The returned host path is derived from the path's last segment, not from the
	 * device: targetDir "C:\tmp" and path "Phone/DCIM/a.jpg" give "C:\tmp" + separator + "a.jpg".
	 * Returns null when an argument is null, the path has a single segment or no model matches.
	 */
	public String copyFile(String id,String targetDir,String path) throws COMException{
		if(id==null||targetDir==null ||path==null)
			return null;
		String[] level=path.split("/");
		if(level.length<=1)
			return null;
		PortableDeviceManager pdm=new PortableDeviceManager();
		PortableDevice[] devices=pdm.getDevices();
		PortableDevice device=null;
		for(PortableDevice de:devices){
			de.open();
			if(de.getModel().equals(level[0])){
				device=de;
				break;
			}
			de.close();
		}
		if(device==null){
			return null;
		}
		try{
			PortableDeviceToHostImpl32 impl=new PortableDeviceToHostImpl32();
			impl.copyFromPortableDeviceToHost(id, targetDir, device);
		}catch(COMException ex){
			throw ex;
		}finally{
			device.close();
		}
		return targetDir+File.separator+level[level.length-1];
	}
	
	/**
	 * Keys are "/"-separated paths and values are the object ids to copy. All devices are opened
	 * once up front, and each entry picks its device by the first path segment; entries with no
	 * matching device are skipped. Returned host paths follow the map's iteration order.
	 */
	public List<String> copyFiles(Map<String,String> path_id,String targetDir) throws Exception{
		if(path_id==null || path_id.isEmpty() ||targetDir==null)
			return null;
		List<String> retVal=new ArrayList<String>();
		PortableDeviceManager pdm=new PortableDeviceManager();
		PortableDevice[] devices=pdm.getDevices();
		PortableDevice device=null;
		if(devices.length==0){
			return null;
		}
		for(PortableDevice des:devices){
			des.open();
		}
		for(Map.Entry<String,String> entry:path_id.entrySet()){
			String path=entry.getKey();
			String fileid=entry.getValue();
			String[] level=path.split("/");
			if(level.length<=1)
				return null;
			device=null;
			for(PortableDevice de:devices){
				if(de.getModel().equals(level[0])){
					device=de;
					break;
				}
			}
			if(device==null)
				continue;
			PortableDeviceToHostImpl32 impl=new PortableDeviceToHostImpl32();
			impl.copyFromPortableDeviceToHost(fileid, targetDir, device);
			retVal.add(targetDir+File.separator+level[level.length-1]);
		}
		for(PortableDevice des:devices){
			des.close();
		}
		return retVal;
	}
	
	/**
	 * The matching device is returned still open, so the caller owns closing it; devices checked
	 * before it are closed. Returns null when no model matches.
	 */
	public PortableDevice getDevice(String name){
		PortableDeviceManager pdm=new PortableDeviceManager();
		PortableDevice[] devices=pdm.getDevices();
		for(PortableDevice de:devices){
			de.open();
			if(de.getModel().equals(name))
				return de;
			de.close();
		}
		return null;
	}
}
