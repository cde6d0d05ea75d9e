// Stand-in for the JDK's old com.sun.net.ssl.internal.ssl.Provider, which was only another name
// for the SunJSSE provider and is gone from JDK 17. It carries the same name, so
// Security.addProvider(new Provider()) finds SunJSSE already installed and changes nothing.
package com.sun.net.ssl.internal.ssl;

public final class Provider extends java.security.Provider {

	private static final long serialVersionUID = 1L;

	public Provider() {
		super("SunJSSE", "17", "Stand-in name for the installed SunJSSE provider");
	}
}
