/*
 * Holds the installed version and patch strings for the running program, read once at construction
 * from two properties files under ./config, and derives a version type from the version string.
 * getInstance lazily creates one shared instance under a class lock, though the constructor is
 * public, so callers can still build more. Install records are kept through VersionManageDb:
 * addVersion writes one and checkVersionInstalled looks one up by name.
 */
package com.dordenia.framework.version;

import com.dordenia.framework.version.data.VersionInfo;
import com.dordenia.framework.version.db.VersionManageDb;
import com.dordenia.platform.util.log.OriLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;

public class VersionManager {
    protected static Logger logger = OriLog
            .getLogger(VersionManager.class);
    private static VersionManager inst = null;
    /**
     * Relative paths resolve against the process working directory, not the jar location.
     */
    private String localVerPath = "./config/Cydow.txt";
    private String localPatchPath = "./config/Patch.txt";
    /**
     * Stays null when the version file does not exist.
     */
    private String version;
    private String versionType;
    private String patch;
    private VersionManageDb manageDb;

    public static synchronized VersionManager getInstance() {
        if (null == inst) {
            inst = new VersionManager();
        }
        return inst;
    }
    
    public VersionManager() {
    	
    	File localVerFile = new File(localVerPath);
    	if (localVerFile.exists()) {
    		version = getLocalVersion(localVerFile); 
    		
        	// For example, "V1_Release_3" gives the type "Release"; a version without two "_" has no type.
        	if (version != null && version.indexOf("_") < version.lastIndexOf("_")) {
        		// the version type is the part between the first and the last underscore
        		versionType = version.substring(version.indexOf("_") + 1, version.lastIndexOf("_"));
        	}
    	}
    	
    	File localPatchFile = new File(localPatchPath);
    	if (localPatchFile.exists()) {
    		patch = getLocalPatch(localPatchFile);
    	}
    	
    	manageDb = new VersionManageDb();
    }
    
    /**
     * Loads the file as Properties and returns the trimmed value of the key "vesion". For example,
     * the line "vesion= V1_Release_3 " gives "V1_Release_3". If the file cannot be read, "" is
     * returned; if the key is absent, trim throws, the error is logged and null is returned.
     */
    private  String getLocalVersion(File localVerFile){
        String ver = "";
        InputStream in = null;
        try {
            in = new FileInputStream(localVerFile);
            Properties property=new Properties();
			property.load(in);
            ver = property.getProperty("vesion");
            ver = ver.trim();
        } catch (Exception ex) {
            logger.error(ex);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ex) {
                    logger.error(ex);
                }
            }
        }

        return ver;
    }
	 
    /**
     * Same approach as getLocalVersion, but reads the key "patch".
     */
    private  String getLocalPatch(File localPatchFile){
        String patchStr = "";
        InputStream in = null;
        try {
            in = new FileInputStream(localPatchFile);
            Properties property=new Properties();
			property.load(in);
            patchStr = property.getProperty("patch");
            patchStr = patchStr.trim();
        } catch (Exception ex) {
            logger.error(ex);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ex) {
                    logger.error(ex);
                }
            }
        }

        return patchStr;
    }
	 

    public String getVersion() {
        return version;
    }
    
    public String getVersionType() {
        return versionType;
    }
    
    /**
     * Failure is only logged, not thrown, so callers cannot tell whether the record was written.
     */
    public void addVersion(String version) {
    	String vid = manageDb.addVersion(version);
    	if (vid == null || vid.isEmpty()) {
    		logger.error("addVersion failed");
    	} else {
    		logger.info("install version：" + version);
    	}
    }
    
    public boolean checkVersionInstalled(String version) {
    	// quotes are doubled so the name stays inside the SQL string literal
    	String name = version == null ? null : version.replace("'", "''");
    	// The returned list is empty both when nothing matches and when the query failed, so a
    	// failed query reads as "not installed".
    	List<VersionInfo> list = manageDb.getVersion("name='" + name + "'");
    	return !list.isEmpty();
    }
    
    public void reload() {
    }

	/**
	 * Null when the patch file is missing, "" when it could not be read.
	 */
	public String getPatch() {
		return patch;
	}
 
}
