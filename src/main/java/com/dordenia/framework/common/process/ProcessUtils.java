/*
 * Runs an external command, split on whitespace and started without a shell. It either waits and
 * returns the exit code, or returns at once. A failure to start is logged and returned as -1.
 */
package com.dordenia.framework.common.process;

import com.dordenia.platform.util.log.OriLog;

import java.io.InputStream;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * 外部进程工具。
 */
public class ProcessUtils {

	private static Logger log = OriLog.getLogger(ProcessUtils.class);

	/**
	 * 执行命令行（按空白分词，不经shell）。
	 *
	 * @param cmd  命令行
	 * @param wait 是否等待其结束
	 * @return 等待时为退出码，不等待时为0，无法执行时为-1
	 */
	public static int executeCommand(String cmd, boolean wait) {
		// Quotes are not honoured, so "a 'b c'" yields three tokens. A blank cmd gives an empty
		// argument array, which start rejects; that exception is caught and returns -1.
		StringTokenizer st = new StringTokenizer(cmd);
		String[] args = new String[st.countTokens()];
		for (int i = 0; i < args.length; i++) {
			args[i] = st.nextToken();
		}
		try {
			ProcessBuilder builder = new ProcessBuilder(args).redirectErrorStream(true);
			if (!wait) {
				// When not waiting nobody reads the child's output, so it is discarded to keep the
				// child from blocking on a full pipe.
				builder.redirectOutput(ProcessBuilder.Redirect.DISCARD);
			}
			Process process = builder.start();
			if (wait) {
				try (InputStream out = process.getInputStream()) {
					// The merged stdout and stderr are drained before waitFor, so a chatty child
					// cannot stall on a full pipe while we wait for it.
					out.readAllBytes();
				}
				return process.waitFor();
			}
			return 0;
		} catch (Exception ex) {
			log.warn("无法执行命令：" + cmd + "，" + ex.getMessage());
			return -1;
		}
	}
}
