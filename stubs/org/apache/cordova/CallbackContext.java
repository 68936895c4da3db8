/*
 * Stand-in for Apache Cordova's CallbackContext: keeps the plugin's answer for the caller that
 * plays the web app.
 */
package org.apache.cordova;

public class CallbackContext
{
    private String answer;
    private boolean error;

    /**
     * Unlike Cordova, which ignores answers after the first, a later call here overwrites the
     * stored answer.
     */
    public void success(String message)
    {
        answer = message;
    }

    public void success(int message)
    {
        answer = Integer.toString(message);
    }

    public void error(String message)
    {
        answer = message;
        error = true;
    }

    public String getAnswer()
    {
        return answer;
    }

    public boolean isError()
    {
        return error;
    }
}
