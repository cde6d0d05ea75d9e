/*
 * Holds one SMTP user name and password and hands them to JavaMail as a PasswordAuthentication
 * whenever a session asks for credentials while connecting.
 */
package com.dordenia.platform.util.email;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

public class EMailAuthentication extends Authenticator{

    private String username="";
    private String passwd="";

    public EMailAuthentication(String user, String password)
    {
       username=user;
       passwd=password;
    }

    // 类的实例方法，获取username
    public String getUsername()
    {
        return username;
    }
    protected PasswordAuthentication getPasswordAuthentication()
    {
        return new PasswordAuthentication(username,passwd);
    }


}
