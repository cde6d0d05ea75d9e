// Stand-in for DJ Native Swing's JWMediaPlayer (Windows Media Player ActiveX, Windows only). A
// plain Swing panel that names the loaded file; there is no player behind it.
package chrriis.dj.nativeswing.swtimpl.components.win32;

import chrriis.dj.nativeswing.NSOption;

import java.awt.BorderLayout;
import java.io.File;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class JWMediaPlayer extends JPanel {

	private static final long serialVersionUID = 1L;

	private final JLabel label = new JLabel("", SwingConstants.CENTER);

	private final WMPControls controls = new WMPControls();

	public JWMediaPlayer(NSOption... options) {
		super(new BorderLayout());
		add(label, BorderLayout.CENTER);
	}

	public static NSOption constrainVisibility() {
		return new NSOption("constrainVisibility");
	}

	public void load(String resourcePath) {
		label.setText("本机没有媒体播放器，无法播放：" + new File(resourcePath).getName());
	}

	public WMPControls getWMPControls() {
		return controls;
	}
}
