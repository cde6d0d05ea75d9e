/*
 * Checks that framework resources reach callers through the ResLoader and UIAdapterUtil
 * singletons. It covers strings, base sizes, fonts, colours, button widths and the registration of
 * the framework's UI delegates. It also checks block layouts resolved against the current screen,
 * and that every shipped image decodes. Screen width, height and task-bar height are read from the
 * loader at run time, so expected positions are computed from them rather than fixed.
 */
package com.dordenia.framework.utils.res;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

class ResLoaderTest {

	@Test
	void frameworkResourcesReachScreensThroughTheAdapter() {
		UIAdapterUtil adapter = UIAdapterUtil.getInstance();
		assertEquals("输入密码不正确。", adapter.getGlobalString("Login_Tip_PassowrdError"));
		assertEquals(40, adapter.getGlobalBaseSize("TASKBAR_HEIGHT"));
		Font body = adapter.getGlobalFont("BODY_FONT");
		assertEquals(14, body.getSize());
		assertEquals(new Color(255, 255, 255, 51), adapter.getGlobalColor("WHITE_PER2"));
		// 按钮宽取文字宽加两侧间距与最小宽中的大者
		assertEquals(80, adapter.getButtonW("FUNCTION", body, "登录"));
		// the framework's own UI delegates are registered
		assertEquals("com.dordenia.framework.widget.basic.plaf.OButtonExUI", javax.swing.UIManager.get("OButtonExUI"));
	}

	@Test
	void blocksAreResolvedAgainstTheScreen() {
		ResLoader loader = ResLoader.getInstance();
		// The base sizes are copied into a new map so the test passes its own map to getParams
		// rather than the one getBasesize returned.
		Map<String, Object> res = new java.util.HashMap<String, Object>(loader.getBasesize("framework"));
		Map<String, int[]> blocks = loader.getParams(false, "framework", res);
		int w = loader.screenWidth;
		// The usable height leaves out the task bar. For example, a 1080 screen with a 40 task bar
		// gives 1040, so the LOGIN_ALIGN y below is round(1040 * 0.58) = 603.
		int h = loader.screenHeight - loader.taskBarHeight;
		int[] login = blocks.get("framework_LOGIN.LOGIN_ALIGN");
		// The x centres a 560-wide block: on a 1920-wide screen, (1920 - 560) / 2 = 680.
		assertEquals((w - 560) / 2, login[0]);
		assertEquals(Math.round(h * 0.58f), login[1]);
		int[] head = blocks.get("framework_DESKTOP.USERHEAD");
		// negative x counts from the right edge, size names come from the base sizes
		assertEquals(w - 25 - 96, head[0]);
		assertEquals(96, head[3]);
		// The adapter takes the block name without the "framework_" prefix that keys the loader's
		// map, and its height is resolved the same way against the usable height.
		Rectangle center = UIAdapterUtil.getInstance().getGlobalBlockParams("REGIST_INFO.CENTER");
		assertEquals(Math.round(h * 0.88f), center.height);
	}

	@Test
	void everyShippedImageDecodes() throws Exception {
		// The path is relative, so the test must run with the project root as working directory.
		Path root = new File("src/main/resources/res/framework/image/normal").toPath();
		List<Path> files;
		try (Stream<Path> s = Files.walk(root)) {
			files = s.filter(Files::isRegularFile).collect(Collectors.toList());
		}
		// This check fails the test when the walk finds few or no files, which happens when the
		// working directory is wrong, instead of letting an empty loop pass.
		assertTrue(files.size() > 40);
		ResLoader loader = ResLoader.getInstance();
		for (Path p : files) {
			// The id is the path below root with forward slashes and a leading slash. For example,
			// root/basic/x.png becomes "/basic/x.png" on any OS.
			String id = "/" + root.relativize(p).toString().replace(File.separatorChar, '/');
			assertNotNull(loader.getImage(id, "framework"), id);
			assertTrue(loader.getImage(id, "framework") instanceof BufferedImage, id);
		}
		// The id given to getGlobalImagePath must turn into a path that resolves on the classpath.
		assertNotNull(getClass().getResource(UIAdapterUtil.getInstance().getGlobalImagePath("/basic/widget/checking.gif")));
	}
}
