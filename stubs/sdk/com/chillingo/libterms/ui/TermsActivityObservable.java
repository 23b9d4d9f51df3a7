// Stand-in for the terms / age SDK (outside code that can't be had here): keeps the listener and the
// age entered on its screen.
package com.chillingo.libterms.ui;

import com.chillingo.libterms.TermsListener;

public class TermsActivityObservable
{
    private static final TermsActivityObservable sInstance = new TermsActivityObservable();

    private TermsListener mListener;
    private Integer mAgeOnAcceptance;

    public static TermsActivityObservable getInstance()
    {
        return sInstance;
    }

    public void setListener(TermsListener listener)
    {
        mListener = listener;
    }

    TermsListener getListener()
    {
        return mListener;
    }

    void setAgeOnAcceptance(Integer age)
    {
        mAgeOnAcceptance = age;
    }

    public Integer getAgeOnAcceptance()
    {
        return mAgeOnAcceptance;
    }
}
