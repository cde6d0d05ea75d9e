// Stand-in for DJ Native Swing's WMPControls (the play/stop controls of Windows Media Player).
// Nothing plays in the stand-in player, so stop has nothing to stop.
package chrriis.dj.nativeswing.swtimpl.components.win32;

public class WMPControls {

	public void stop() {
	}
}
