/*
 * Declares a member-less class in the validate package, with nothing to call.
 */
package com.dordenia.framework.datasync.validate;

public class UserAuthority
{

}
