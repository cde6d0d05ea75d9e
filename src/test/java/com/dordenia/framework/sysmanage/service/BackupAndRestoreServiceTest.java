/*
 * Runs BackupAndRestoreChild in a separate JVM with the temporary folder as its working directory,
 * then passes its exit code to BackupAndRestoreExecutor. The executor zips data/mongo into a
 * .cybak file or unpacks one back into it. The test backs up two files, changes the data,
 * restores, and checks that the contents came back and the added file is gone. It ends with an
 * exit code that asks for nothing and a missing backup file.
 */
package com.dordenia.framework.sysmanage.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.BackupAndRestoreExecutor;

/**
 * Backup and restore as the desktop asks for them: it writes its config and exits with 2207 or
 * 2208; the steps for that exit code then zip the database folder into a .cybak file or put it back.
 */
class BackupAndRestoreServiceTest {

	/**
	 * The child's working directory, holding the data folder, the backups, the child's log and the
	 * config files.
	 */
	@TempDir
	Path work;

	int runDesktop(String... args) throws Exception {
		// The child runs with work as its directory, so this link makes a relative lib resolve to
		// the project's lib folder. createSymbolicLink fails if the link exists, so it is deleted
		// after each run.
		Files.createSymbolicLink(work.resolve("lib"), Paths.get("lib").toAbsolutePath());
		String[] cmd = new String[4 + args.length];
		// Uses the java of the running JDK and the same class path, followed by the child class
		// and the given arguments. Output and errors both go to desktop.log.
		cmd[0] = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
		cmd[1] = "-cp";
		cmd[2] = System.getProperty("java.class.path");
		cmd[3] = BackupAndRestoreChild.class.getName();
		System.arraycopy(args, 0, cmd, 4, args.length);
		Process p = new ProcessBuilder(cmd).directory(work.toFile()).redirectErrorStream(true)
				.redirectOutput(work.resolve("desktop.log").toFile()).start();
		// The child must end within 60 s.
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		Files.delete(work.resolve("lib"));
		return p.exitValue();
	}

	static void write(File f, String text) throws IOException {
		FileUtils.writeStringToFile(f, text, StandardCharsets.UTF_8);
	}

	@Test
	void dataIsBackedUpToACybakFileAndRestoredFromIt() throws Exception {
		File data = work.resolve("data/mongo").toFile();
		write(new File(data, "standin.mv"), "库");
		write(new File(data, "sub/more.mv"), "更多");
		File backups = work.resolve("备份").toFile();

		int code = runDesktop("backup", backups.getPath());
		// Only the low 8 bits of an exit status reach the parent, so both sides are masked: 2207 &
		// 0xFF = 2207 - 8*256 = 159.
		assertEquals(2207 & 0xFF, code & 0xFF);
		// For 2207 the executor performs the backup and returns true. The file is named from the
		// logged-in user, a fixed text and today's yyyyMMdd, and backup_config.txt is gone
		// afterwards.
		assertTrue(BackupAndRestoreExecutor.execute(work.toFile(), code));
		File cybak = new File(backups, "张三_慧影系统备份文件_" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".cybak");
		assertTrue(cybak.isFile());
		assertFalse(work.resolve("backup_config.txt").toFile().exists());

		// One file is changed and one is added, so the restore must both overwrite and delete.
		write(new File(data, "standin.mv"), "改过");
		write(new File(data, "new.mv"), "新");
		code = runDesktop("restore", cybak.getPath());
		// 2208 & 0xFF = 160.
		assertEquals(2208 & 0xFF, code & 0xFF);
		assertTrue(BackupAndRestoreExecutor.execute(work.toFile(), code));
		assertEquals("库", FileUtils.readFileToString(new File(data, "standin.mv"), StandardCharsets.UTF_8));
		assertEquals("更多", FileUtils.readFileToString(new File(data, "sub/more.mv"), StandardCharsets.UTF_8));
		assertFalse(new File(data, "new.mv").exists());

		// other exit codes ask for nothing; a missing backup file leaves the data as it is
		assertFalse(BackupAndRestoreExecutor.execute(work.toFile(), 0));
		// A direct restore from a file that does not exist throws IOException, and the existing
		// data file stays in place.
		assertThrows(IOException.class, () -> BackupAndRestoreExecutor.restore(new File(backups, "none.cybak"), data));
		assertTrue(new File(data, "standin.mv").exists());
	}
}
