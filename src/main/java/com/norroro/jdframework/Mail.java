/*
 * Sends an email through the proxy's "mail" service, with the message fields as the post payload.
 * It returns the boolean "result" from the JSON reply.
 */
package com.norroro.jdframework;

import android.content.Context;

import org.json.JSONObject;

public class Mail
{
    public static boolean Send(String fromName, String fromMail, String toMail, String subject, String body, boolean isHtml, Context AppContext)
    {
        try
        {
            JSONObject pars = new JSONObject();
            pars.put("FromName", fromName);
            pars.put("FromMail", fromMail);
            pars.put("ToMail", toMail);
            pars.put("Subject", subject);
            pars.put("Body", body);
            pars.put("IsHtml", isHtml);

            String response = AppProxy.Call("mail", "SendMail", "", pars, AppContext);
            // A null response from AppProxy.Call makes this constructor throw, so any proxy
            // failure returns false.
            JSONObject result = new JSONObject(response);
            return result.getBoolean("result");
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            return false;
        }
    }
}
