// Stand-in for DJ Native Swing's NSOption (a native-component option; the library is Windows/SWT
// only and not served). Here an option is only a name.
package chrriis.dj.nativeswing;

public class NSOption {

	private final String name;

	public NSOption(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
