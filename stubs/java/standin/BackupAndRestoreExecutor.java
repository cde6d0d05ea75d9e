// Stand-in for the outside launcher's backup and restore (see DesktopStarter).
package standin;

import com.dordenia.framework.sysmanage.constants.BackupAndRestoreConstants;
import com.dordenia.platform.util.log.OriLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

/**
 * 系统退出后执行退出码要求的备份(2207)或还原(2208)：读取BackupAndRestoreManager写下的
 * backup_config.txt / restore_config.txt，把数据库数据目录(srcpath)压缩为.cybak文件(destpath)，
 * 或把.cybak文件(srcpath)解压回数据目录(destpath)。须在数据库停止后执行。
 */
public class BackupAndRestoreExecutor {

	private static Logger logger = OriLog.getLogger(BackupAndRestoreExecutor.class);

	public static final int EXIT_BACKUP = 2207;

	public static final int EXIT_RESTORE = 2208;

	/**
	 * @param workDir 系统的运行目录（配置文件与相对路径以它为准）
	 * @param exitCode 系统的退出码（此平台上进程的退出码只有低8位，2207与2208到此为159与160）
	 * @return 执行了备份或还原时为true
	 */
	public static boolean execute(File workDir, int exitCode) throws IOException {
		String configName;
		boolean backup = (exitCode & 0xFF) == (EXIT_BACKUP & 0xFF);
		if (backup) {
			configName = BackupAndRestoreConstants.config_backup;
		} else if ((exitCode & 0xFF) == (EXIT_RESTORE & 0xFF)) {
			configName = BackupAndRestoreConstants.config_restore;
		} else {
			return false;
		}
		File config = new File(workDir, configName);
		if (!config.isFile()) {
			logger.error("没有" + configName);
			return false;
		}
		Properties property = new Properties();
		try (InputStream in = new FileInputStream(config)) {
			property.load(new InputStreamReader(in, "utf-8"));
		}
		File src = resolve(workDir, property.getProperty("srcpath"));
		File dest = resolve(workDir, property.getProperty("destpath"));
		if (backup) {
			backup(src, dest);
		} else {
			restore(src, dest);
		}
		config.delete();
		return true;
	}

	private static File resolve(File workDir, String path) {
		File file = new File(path);
		return file.isAbsolute() ? file : new File(workDir, path);
	}

	/**
	 * 把数据目录下的全部文件压缩为备份文件
	 */
	public static void backup(File dataDir, File backupFile) throws IOException {
		logger.info("backup " + dataDir + " to " + backupFile);
		File parent = backupFile.getAbsoluteFile().getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(backupFile))) {
			if (dataDir.isDirectory()) {
				for (File f : FileUtils.listFiles(dataDir, null, true)) {
					String name = dataDir.toURI().relativize(f.toURI()).getPath();
					zos.putNextEntry(new ZipEntry(name));
					try (InputStream in = new FileInputStream(f)) {
						IOUtils.copy(in, zos);
					}
					zos.closeEntry();
				}
			}
		}
	}

	/**
	 * 清空数据目录，再把备份文件解压到其中
	 */
	public static void restore(File backupFile, File dataDir) throws IOException {
		logger.info("restore " + backupFile + " to " + dataDir);
		if (!backupFile.isFile()) {
			throw new IOException("备份文件不存在：" + backupFile);
		}
		if (dataDir.exists()) {
			FileUtils.cleanDirectory(dataDir);
		}
		dataDir.mkdirs();
		String root = dataDir.getCanonicalPath() + File.separator;
		try (ZipInputStream zis = new ZipInputStream(new FileInputStream(backupFile))) {
			for (ZipEntry entry = zis.getNextEntry(); entry != null; entry = zis.getNextEntry()) {
				File target = new File(dataDir, entry.getName());
				if (!target.getCanonicalPath().startsWith(root)) {
					continue;
				}
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				target.getParentFile().mkdirs();
				try (OutputStream out = new FileOutputStream(target)) {
					IOUtils.copy(zis, out);
				}
			}
		}
	}
}
