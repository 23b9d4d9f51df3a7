// Stand-in for the terms / age SDK (outside code that can't be had here): creates the SDK object and
// registers the listener that its screen reports to.
package com.chillingo.libterms;

import android.content.Context;

import com.chillingo.libterms.ui.TermsActivityObservable;

public class TermsFactory
{
    public static Terms getInstance(Context context, TermsListener listener, boolean debug,
            Terms.TermsComplianceLevel complianceLevel, Object configuration, boolean forceDialog)
    {
        TermsActivityObservable.getInstance().setListener(listener);
        return new Terms(context);
    }
}
