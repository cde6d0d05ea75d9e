// Stand-in for the external launcher that starts the desktop and acts on its exit codes:
// it starts the database stand-in and the desktop (com.dordenia.framework.launch.DordeniaLauncher)
// as child processes from the working directory; when the desktop exits with 2207 (backup) or
// 2208 (restore) it stops the database, carries out the backup or restore the desktop asked for
// (BackupAndRestoreExecutor) and starts both again. Any other exit code ends it.
// Usage: DesktopStarter [--no-db] [host] [port]   (defaults 127.0.0.1 27017; --no-db when a database already runs)
package standin;

import java.io.File;
import java.net.Socket;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import com.dordenia.platform.util.log.OriLog;

public class DesktopStarter {

	public static void main(String[] args) throws Exception {
		List<String> rest = new ArrayList<String>();
		boolean db = true;
		for (String a : args) {
			if (a.equals("--no-db")) {
				db = false;
			} else {
				rest.add(a);
			}
		}
		String host = rest.size() > 0 ? rest.get(0) : "127.0.0.1";
		String port = rest.size() > 1 ? rest.get(1) : "27017";
		File workDir = new File(".").getAbsoluteFile();
		while (true) {
			Process dbProc = null;
			if (db) {
				dbProc = java("standin.MongoStandIn", host, port).start();
				waitForPort(host, Integer.parseInt(port));
			}
			int code = java("com.dordenia.framework.launch.DordeniaLauncher").start().waitFor();
			if (dbProc != null) {
				dbProc.destroy();
				dbProc.waitFor();
			}
			OriLog.getLogger(DesktopStarter.class).info("desktop exited with " + code);
			if (!BackupAndRestoreExecutor.execute(workDir, code)) {
				System.exit(code);
			}
		}
	}

	private static ProcessBuilder java(String... mainAndArgs) throws Exception {
		List<String> cmd = new ArrayList<String>();
		cmd.add(Paths.get(System.getProperty("java.home"), "bin", "java").toString());
		cmd.add("-cp");
		cmd.add(classPath());
		for (String s : mainAndArgs) {
			cmd.add(s);
		}
		return new ProcessBuilder(cmd).inheritIO();
	}

	/**
	 * The class path this class was loaded from: under mvn exec:java that is the project's class
	 * loader, while java.class.path is Maven's own.
	 */
	private static String classPath() throws Exception {
		ClassLoader loader = DesktopStarter.class.getClassLoader();
		if (!(loader instanceof URLClassLoader)) {
			return System.getProperty("java.class.path");
		}
		StringBuilder sb = new StringBuilder();
		for (URL url : ((URLClassLoader) loader).getURLs()) {
			sb.append(Paths.get(url.toURI())).append(File.pathSeparator);
		}
		return sb.toString();
	}

	private static void waitForPort(String host, int port) throws InterruptedException {
		for (int i = 0; i < 300; i++) {
			try (Socket s = new Socket(host, port)) {
				return;
			} catch (Exception ex) {
				Thread.sleep(100);
			}
		}
	}
}
