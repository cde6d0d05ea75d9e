// Stand-in for DJ Native Swing's JOfficeExplorer (Office documents in an ActiveX control, Windows
// only). A plain Swing panel for a machine without Office: it shows which document was asked for
// and that it cannot be shown; save/refresh/close do nothing to the file.
package chrriis.dj.nativeswing.swtimpl.components.win32;

import chrriis.dj.nativeswing.NSOption;

import java.awt.BorderLayout;
import java.io.File;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class JOfficeExplorer extends JPanel {

	private static final long serialVersionUID = 1L;

	private final JLabel label = new JLabel("", SwingConstants.CENTER);

	public JOfficeExplorer(NSOption... options) {
		super(new BorderLayout());
		add(label, BorderLayout.CENTER);
	}

	public static NSOption constrainVisibility() {
		return new NSOption("constrainVisibility");
	}

	/**
	 * @return 0: this machine has no Office to open the document
	 */
	public int load(String resourcePath) {
		label.setText("本机没有安装Office，无法打开：" + new File(resourcePath).getName());
		return 0;
	}

	public void save() {
	}

	public boolean isDirty() {
		return false;
	}

	public void refresh() {
	}

	public void close() {
		label.setText("");
	}
}
