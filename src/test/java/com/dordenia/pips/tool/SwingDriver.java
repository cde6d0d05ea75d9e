package com.dordenia.pips.tool;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import com.dordenia.pips.tool.gui.OriConfDlg;
import com.dordenia.pips.tool.gui.OriMgtPanel;
import com.dordenia.pips.tool.gui.OriTable;

/**
 * Drives the tool's windows from a test thread: actions that open modal dialogs are started on the
 * event thread without waiting, and the dialogs are then found and answered from here.
 * It also keeps the config files the tool writes, and puts them back afterwards.
 */
final class SwingDriver {
	static final long TIMEOUT = 15000;
	static final String[] CONFIG_DIRS = {"config/pips", "config/istemplate"};
	static final Map<Path, byte[]> saved = new HashMap<>();

	private SwingDriver() {
	}

	/** Sets the look and feel as PIPSTool.main does and keeps the config files as they are. */
	static void setUp() throws Exception {
		edt(() -> {
			try {
				UIManager.setLookAndFeel("com.dordenia.pips.tool.gui.xplookandfeel.XPLookAndFeel");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		saved.clear();
		for (String d : CONFIG_DIRS)
			for (Path p : files(d))
				saved.put(p, Files.readAllBytes(p));
	}

	/** Closes every window, puts back the config files a test changed and removes the ones it added. */
	static void tearDown() throws Exception {
		edt(() -> {
			for (Window w : Window.getWindows())
				w.dispose();
		});
		for (String d : CONFIG_DIRS)
			for (Path p : files(d))
				if (!saved.containsKey(p))
					Files.delete(p);
		for (Map.Entry<Path, byte[]> e : saved.entrySet())
			if (!Files.exists(e.getKey()) || !Arrays.equals(e.getValue(), Files.readAllBytes(e.getKey())))
				Files.write(e.getKey(), e.getValue());
	}

	static List<Path> files(String dir) throws IOException {
		List<Path> all = new ArrayList<>();
		if (Files.isDirectory(Paths.get(dir)))
			try (Stream<Path> s = Files.list(Paths.get(dir))) {
				s.filter(Files::isRegularFile).forEach(all::add);
			}
		return all;
	}

	static void write(String file, String xml) throws IOException {
		Files.createDirectories(Paths.get(file).getParent());
		Files.write(Paths.get(file), xml.getBytes("UTF-8"));
	}

	static String read(String file) throws IOException {
		return new String(Files.readAllBytes(Paths.get(file)), "UTF-8");
	}

	static void edt(Runnable r) throws Exception {
		if (SwingUtilities.isEventDispatchThread())
			r.run();
		else
			SwingUtilities.invokeAndWait(r);
	}

	static <T> T edt(Callable<T> c) throws Exception {
		if (SwingUtilities.isEventDispatchThread())
			return c.call();
		AtomicReference<T> ref = new AtomicReference<>();
		AtomicReference<Exception> err = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				ref.set(c.call());
			} catch (Exception e) {
				err.set(e);
			}
		});
		if (err.get() != null)
			throw err.get();
		return ref.get();
	}

	/** Starts an action that may open a modal window, without waiting for it. */
	static void later(Runnable r) {
		SwingUtilities.invokeLater(r);
	}

	/** Presses the button with this text inside root, without waiting. */
	static void press(Container root, String text) throws Exception {
		AbstractButton b = edt(() -> find(root, AbstractButton.class, text));
		if (b == null)
			throw new AssertionError("no button " + text);
		later(b::doClick);
	}

	@SuppressWarnings("unchecked")
	static <T extends Component> T find(Container root, Class<T> cls, String text) {
		for (Component c : root.getComponents()) {
			if (cls.isInstance(c) && (text == null || (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()))))
				return (T) c;
			if (c instanceof Container) {
				T t = find((Container) c, cls, text);
				if (t != null)
					return t;
			}
		}
		return null;
	}

	/** Waits for a showing dialog with this title. */
	static JDialog dialog(String title) throws Exception {
		long end = System.currentTimeMillis() + TIMEOUT;
		while (System.currentTimeMillis() < end) {
			JDialog d = edt(() -> {
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getTitle() != null
							&& ((JDialog) w).getTitle().equals(title))
						return (JDialog) w;
				return null;
			});
			if (d != null)
				return d;
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog " + title);
	}

	/** Waits for the config dialog with this title and returns its panel. */
	@SuppressWarnings("unchecked")
	static <T extends OriConfDlg> T conf(String title) throws Exception {
		JDialog d = dialog(title);
		return (T) edt(() -> d.getContentPane().getComponent(0));
	}

	/** Double-clicks a row of a panel's table, without waiting. */
	static void doubleClick(OriMgtPanel p, int row) throws Exception {
		OriTable t = p.getMgtTable();
		Rectangle r = edt(() -> {
			p.setSelectedRow(row);
			return t.getCellRect(row, 0, true);
		});
		MouseEvent ev = new MouseEvent(t, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), InputEvent.BUTTON1_MASK,
				r.x + 2, r.y + 2, 2, false, MouseEvent.BUTTON1);
		later(() -> t.dispatchEvent(ev));
	}

	/** Presses 确认 on a config dialog, without waiting. */
	static void ok(OriConfDlg dlg) throws Exception {
		press(dlg, "确认");
	}

	/** Waits for a message box with this title, closes it and returns its text. */
	static String message(String title) throws Exception {
		JDialog d = dialog(title);
		JOptionPane pane = edt(() -> find(d, JOptionPane.class, null));
		String text = String.valueOf(pane.getMessage());
		edt(() -> pane.setValue(JOptionPane.OK_OPTION));
		waitClosed(d);
		return text;
	}

	/** Waits for a file chooser dialog, picks file and approves it. */
	static void choose(String title, File file) throws Exception {
		JDialog d = dialog(title);
		JFileChooser fc = edt(() -> find(d, JFileChooser.class, null));
		edt(() -> {
			if (fc.isMultiSelectionEnabled())
				fc.setSelectedFiles(new File[] {file});
			fc.setSelectedFile(file);
			fc.approveSelection();
		});
		waitClosed(d);
	}

	static void waitClosed(Window w) throws Exception {
		long end = System.currentTimeMillis() + TIMEOUT;
		while (edt(w::isShowing)) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("window stays open");
			Thread.sleep(30);
		}
	}

	/** Waits until the condition, checked on the event thread, holds. */
	static void until(Callable<Boolean> cond) throws Exception {
		long end = System.currentTimeMillis() + TIMEOUT;
		while (!Boolean.TRUE.equals(edt(cond))) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("condition not reached");
			Thread.sleep(30);
		}
	}

	/** Waits until the event thread has run everything queued so far. */
	static void idle() throws Exception {
		edt(() -> {
		});
	}
}
