// Stand-in for jmtp's be.derycke.pieter.com.COMException (a failed Windows COM call, carrying its
// HRESULT). jmtp talks to phones through Windows MTP and is not served.
package be.derycke.pieter.com;

public class COMException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int hresult;

	public COMException(String message, int hresult) {
		super(message);
		this.hresult = hresult;
	}

	public int getHresult() {
		return hresult;
	}
}
