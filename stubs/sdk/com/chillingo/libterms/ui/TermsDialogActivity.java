// Stand-in for the terms / age SDK (outside code that can't be had here): its screen asks the user's
// age and tells the listener whether the age criteria are met (13 or over).
package com.chillingo.libterms.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chillingo.libterms.TermsListener;

public class TermsDialogActivity extends Activity
{
    static final int MINIMUM_AGE = 13;

    EditText mAgeInput;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        TextView prompt = new TextView(this);
        prompt.setText("Please enter your age");
        mAgeInput = new EditText(this);
        mAgeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        Button accept = new Button(this);
        accept.setText("OK");
        accept.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                onAccept();
            }
        });

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(prompt);
        layout.addView(mAgeInput);
        layout.addView(accept);
        setContentView(layout);

        TermsListener listener = TermsActivityObservable.getInstance().getListener();
        listener.ageVerificationPendingDialogDisplay();
        if ("DE".equals(getResources().getConfiguration().getLocales().get(0).getCountry()))
        {
            listener.countryRequiresImpressum();
        }
    }

    void onAccept()
    {
        int age;
        try
        {
            age = Integer.parseInt(mAgeInput.getText().toString().trim());
        }
        catch (NumberFormatException e)
        {
            mAgeInput.setError("Enter your age in years");
            return;
        }

        TermsActivityObservable observable = TermsActivityObservable.getInstance();
        observable.setAgeOnAcceptance(age);
        finish();
        if (age >= MINIMUM_AGE)
        {
            observable.getListener().ageVerificationCriteriaMet();
        }
        else
        {
            observable.getListener().ageVerificationCriteriaNotMet();
        }
    }
}
