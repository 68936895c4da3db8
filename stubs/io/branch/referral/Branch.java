/*
 * Stand-in for Branch, a deep-link and attribution service: gives one shared instance and
 * does nothing else.
 */
package io.branch.referral;

import android.content.Context;

public class Branch
{
    private static Branch instance;

    public static synchronized Branch getAutoInstance(Context context)
    {
        if (instance == null)
        {
            instance = new Branch();
        }
        return instance;
    }
}
