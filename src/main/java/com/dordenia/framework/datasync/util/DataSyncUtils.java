/*
 * Declares one static no-argument method whose body is empty.
 */
package com.dordenia.framework.datasync.util;

public class DataSyncUtils
{

    public static void convertBytesToJson()
    {
    }
}
