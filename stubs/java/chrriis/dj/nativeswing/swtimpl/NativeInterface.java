// Stand-in for DJ Native Swing's NativeInterface (starts and stops the SWT native peer). The plain
// Swing stand-ins need no native peer, so closing it does nothing.
package chrriis.dj.nativeswing.swtimpl;

public class NativeInterface {

	public static void close() {
	}
}
