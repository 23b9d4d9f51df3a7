// Stand-in for the terms / age SDK (outside code that can't be had here): hands out the intent of its screen.
package com.chillingo.libterms;

import android.content.Context;
import android.content.Intent;

import com.chillingo.libterms.ui.TermsDialogActivity;

public class Terms
{
    public enum TermsComplianceLevel
    {
        TERMS_COMPLIANCE_LEVEL_AGE_SENSITIVE
    }

    private final Context mContext;

    Terms(Context context)
    {
        mContext = context;
    }

    public Intent intentForTermsDialogActivity()
    {
        return new Intent(mContext, TermsDialogActivity.class);
    }
}
