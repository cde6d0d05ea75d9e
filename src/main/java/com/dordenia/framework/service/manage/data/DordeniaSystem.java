/*
 * Holds process-wide session state (the current user, a customer user record and a time period) in
 * one lazily created shared instance, and drives application shutdown. The accessors only store
 * and return references, and getArch reads environment variables to report a 64-bit platform. exit
 * first scans the installed input languages and clears every exit marker file. It then writes the
 * marker matching the status and starts a thread that calls System.exit, plus a second thread that
 * waits 500 ms and force-kills processes with taskkill.
 */
package com.dordenia.framework.service.manage.data;

import com.dordenia.app.explorer.data.overtp.TimePeriod;
import com.dordenia.app.explorer.data.sys.PipsUser;
import com.dordenia.framework.common.nativekit.ONativeFunctions;
import com.dordenia.framework.common.process.ProcessUtils;
import com.dordenia.platform.util.log.OriLog;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;

public class DordeniaSystem
{
	protected static Logger logger = OriLog.getLogger(DordeniaSystem.class);

	/**
	 * Created on the first getInstance call and never reset, so every caller shares the same
	 * stored user, period and setter effects.
	 */
	private static DordeniaSystem inst  = null;
	private DordeniaUser          user;		//用户
	private PipsUser     pipsUser;	//用户
	private TimePeriod         timePeriod;	//周期

	// 退出时创建的标记文件，按退出状态区分
	private File normalLock;
	private File installLock;
	private File backupLock;
	private File restoreLock;

	/**
	 * Synchronized so two threads calling at once cannot each create an instance; after the first
	 * call it just returns the stored one.
	 */
	public synchronized static DordeniaSystem getInstance()
	{
		if (inst == null)
			inst = new DordeniaSystem();
		return inst;
	}

	/**
	 * @return the user
	 */
	public DordeniaUser getUser()
	{
		return user;
	}

	/**
	 * @param user
	 *            the user to set
	 */
	public void setUser(DordeniaUser user)
	{
		this.user = user;
	}

	public TimePeriod getTimePeriod()
	{
		return timePeriod;
	}

	public void setTimePeriod(TimePeriod timePeriod)
	{
		this.timePeriod = timePeriod;
	}

	/**
	 * @return the pipsUser
	 */
	public PipsUser getPipsUser()
	{
		return pipsUser;
	}

	/**
	 * @param pipsUser
	 *            the pipsUser to set
	 */
	public void setPipsUser(PipsUser pipsUser)
	{
		this.pipsUser = pipsUser;
	}

    public String getArch()
    {
        String arch = System.getenv("PROCESSOR_ARCHITECTURE");//->x86,x64,IA64
        String wow64Arch = System.getenv("PROCESSOR_ARCHITEW6432");
        String str = "";
        // PROCESSOR_ARCHITEW6432 is set for a 32-bit process on 64-bit Windows, so a 32-bit JVM
        // there (arch "x86", wow64 "AMD64") still gets "64". When PROCESSOR_ARCHITECTURE is
        // absent, the JVM's os.arch decides. Every other case returns the empty string, not "32".
        if ((arch != null && arch.endsWith("64")) || (arch == null && System.getProperty("os.arch").endsWith("64")) || (wow64Arch != null && wow64Arch.endsWith("64")))
            str = "64";
        return str;
    }

    /**
     * Only status values 0, 2206, 2207 and 2208 create a marker and start threads; any other value
     * just deletes the four marker files and returns without exiting.
     */
    public void exit(int status){
    	boolean IsInsertedGooglePinyin = false;
		ONativeFunctions nativefuncs = new ONativeFunctions();
		String[] inputlanlist = nativefuncs.loadInputLanguage();
		// A null or empty list from the native call leaves the flag false, so the System.exit
		// thread is started.
		if (inputlanlist != null && inputlanlist.length > 0)
		{
			for(int index=0;index<inputlanlist.length;index++)
			{
				//如果已经装了"谷歌拼音输入法"，则不用System.exit关闭
				if(inputlanlist[index].contains("谷歌拼音输入法")){
					IsInsertedGooglePinyin = true;
					break;
				}
			}
		}


		// All four markers are deleted first so at most one remains afterward, naming the exit
		// reason; the paths are relative to the process working directory.
		normalLock = new File("exit_normal.lock");
		if(normalLock.exists()){
			normalLock.delete();
		}
		installLock = new File("exit_installupdate.lock");
		if(installLock.exists()){
			installLock.delete();
		}
		backupLock = new File("exit_backup.lock");
		if(backupLock.exists()){
			backupLock.delete();
		}
		restoreLock = new File("exit_restore.lock");
		if(restoreLock.exists()){
			restoreLock.delete();
		}
		if (status == 0)
		{
			try{
				// A failure to create the marker is only logged, and shutdown continues.
				normalLock.createNewFile();
			}catch(IOException ex){
				logger.error(OriLog.logStack(ex));
			}
			// When the listed input method is present, no System.exit call is made, and shutdown
			// relies on the taskkill thread below.
			if (!IsInsertedGooglePinyin)
			{
				(
						new Thread("ExitNormalThread")
						{
							@Override
							public void run()
							{
								logger.info("exit normal Dordenia");
								System.exit(0);
							}
						}
				).start();
			}
			(
					new Thread("ExitNormalHangsThread")
					{
						@Override
						public void run()
						{
							try{
								// The pause gives the System.exit thread time to end the JVM
								// first; if it does, this thread is halted before reaching the
								// kill commands.
								Thread.sleep(500);
								logger.info("exit normal hangs Dordenia");
								if(normalLock.exists()){
									normalLock.delete();
								}
								// /F forces termination and /T also ends each process's child
								// tree.
								ProcessUtils.executeCommand("taskkill /F /T /IM mongod.exe", true);
								ProcessUtils.executeCommand("taskkill /F /T /IM dordenia.exe", true);
							}catch(Exception ex){
								logger.error(OriLog.logStack(ex));
							}
						}
					}
			).start();
		}
		else if (status == 2206)
		{
			try{
				installLock.createNewFile();
			}catch(IOException ex){
				logger.error(OriLog.logStack(ex));
			}
			if (!IsInsertedGooglePinyin)
			{
				(
						new Thread("ExitInstallUpdateThread")
						{
							@Override
							public void run()
							{
								logger.info("exit installupdate Dordenia");
								System.exit(2206);
							}
						}
				).start();
			}
			(
					new Thread("ExitInstallUpdateHangsThread")
					{
						@Override
						public void run()
						{
							try{
								Thread.sleep(500);
								logger.info("exit installupdate hangs Dordenia");
								// Kills all processes named java.exe after 500 ms, and leaves the
								// install-update marker in place.
								ProcessUtils.executeCommand("taskkill /F /T /IM java.exe", true);
							}catch(Exception ex){
								logger.error(OriLog.logStack(ex));
							}
						}
					}
			).start();
		}
		else if (status == 2207)
		{
			try{
				backupLock.createNewFile();
			}catch(IOException ex){
				logger.error(OriLog.logStack(ex));
			}
			if (!IsInsertedGooglePinyin)
			{
				(
						new Thread("ExitBackupThread")
						{
							@Override
							public void run()
							{
								logger.info("exit backup Dordenia");
								System.exit(2207);
							}
						}
				).start();
			}
			(
					new Thread("ExitBackupHangsThread")
					{
						@Override
						public void run()
						{
							try{
								Thread.sleep(500);
								logger.info("exit backup hangs Dordenia");
								// Same fallback as status 2206, with the backup marker left in
								// place.
								ProcessUtils.executeCommand("taskkill /F /T /IM java.exe", true);
							}catch(Exception ex){
								logger.error(OriLog.logStack(ex));
							}
						}
					}
			).start();
		}
		else if (status == 2208)
		{
			try{
				restoreLock.createNewFile();
			}catch(IOException ex){
				logger.error(OriLog.logStack(ex));
			}
			if (!IsInsertedGooglePinyin)
			{
				(
						new Thread("ExitRestoreThread")
						{
							@Override
							public void run()
							{
								logger.info("exit restore Dordenia");
								System.exit(2208);
							}
						}
				).start();
			}
			(
					new Thread("ExitRestoreHangsThread")
					{
						@Override
						public void run()
						{
							try{
								Thread.sleep(500);
								logger.info("exit restore hangs Dordenia");
								ProcessUtils.executeCommand("taskkill /F /T /IM java.exe", true);
							}catch(Exception ex){
								logger.error(OriLog.logStack(ex));
							}
						}
					}
			).start();
		}
	}
}
