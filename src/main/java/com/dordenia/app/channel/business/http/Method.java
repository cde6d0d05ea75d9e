/*
 * Holds the two HTTP method names as string constants.
 */
package com.dordenia.app.channel.business.http;

public class Method {
    public static final String GET = "GET";
    public static final String POST = "POST";
}
