/*
 * Gate activity run at launch before the game. It keeps the screen on, closes a duplicate launcher
 * instance, and stops with a dialog if external storage has under 5 MB free. Otherwise it builds a
 * Terms SDK instance and either opens the terms dialog activity or, if the static gAgeVerified
 * already holds a result, goes straight to the game. The SDK reports back through the
 * TermsListener callbacks. The two age callbacks save the reported age and an estimated birth date
 * in default shared preferences, record the outcome in gAgeVerified, and start the game, which
 * finishes this activity.
 */
package com.ea.game.bejeweled3;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.view.WindowManager;

import com.chillingo.libterms.Terms;
import com.chillingo.libterms.TermsFactory;
import com.chillingo.libterms.TermsListener;
import com.chillingo.libterms.ui.TermsActivityObservable;

import java.util.Calendar;

//
// Runs the terms / age verification flow before starting the game activity.
//
public class COPPAActivity extends Activity implements TermsListener{

    /**
     * While this is false, every println guarded by it is skipped.
     */
    private boolean mEnableLogs = false;

    //
    // Age Verification Related variables
    // 0->Init, 1->AgeVerificationMet, 2->NotMet but accepted
    private static final int TERMS_SDK_AGE_NOT_VERIFIED = 0x0;
    /**
     * These two values are written only by the listener callbacks; onCreate treats any value other
     * than NOT_VERIFIED as a finished terms flow.
     */
    private static final int TERMS_SDK_AGE_VERIFIED_MET = 0x1;
    private static final int TERMS_SDK_AGE_VERIFIED_NOT_MET = 0x2;

    /**
     * Static, so a result survives this activity being finished and recreated within the same
     * process. It is not written to preferences, so a new process starts at NOT_VERIFIED again.
     */
    public static int gAgeVerified = TERMS_SDK_AGE_NOT_VERIFIED;

    //---------------------------------------------------------------------------------------------
    // Name: GetResourceId
    //
    // purpose:	Get resource Id
    // in: resource name and type
    // returns : reources id.
    //---------------------------------------------------------------------------------------------
    public int GetResourceId(String resName, String resType)
    {
        // Stays -1 only if the lookup throws. When getIdentifier finds no resource of that name
        // and type, it returns 0 instead.
        int id = -1;
        try
        {
            id = getResources().getIdentifier(resName, resType, getPackageName());
        }
        catch(Exception e)
        {
        }

        return id;
    }


    //
    // If the device is running low on storage,
    //
    // Display a low memory error message
    //
    // in/out: none
    //
    protected void ShowLowMemoryAlert()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        System.out.println("Bej3 COPPAActivity ShowLowMemoryAlert 1");
        // Title and message are looked up by name at runtime rather than through generated
        // resource constants.
        builder.setTitle(getString(GetResourceId("lowmemory_title","string")));
        builder.setMessage(getString(GetResourceId("lowmemory_desc","string")))
    		.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int id) {
    				// The only button finishes the activity, so on low storage neither the terms
    				// screen nor the game is started.
    				finish();
    			}
    	});
        AlertDialog alertDialog = builder.create();
        System.out.println("Bej3 COPPAActivity ShowLowMemoryAlert 2");
        alertDialog.show();
    }

    //
    // purpose:	Get free space on external storage
    // in: none
    // returns : free space in MB
    //
    public static long getAvailableSpaceInMB() {
        final long SIZE_KB = 1024;
        final long SIZE_MB = SIZE_KB * SIZE_KB;
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Both factors are cast to long before multiplying so the byte count cannot overflow int.
        // For example, 3,000,000 blocks of 4096 bytes is 12,288,000,000 bytes, and integer
        // division by 1,048,576 gives 11718 MB.
        long availableSpace = (long) stat.getAvailableBlocks() * (long) stat.getBlockSize();
        return availableSpace/SIZE_MB;
    }

    public static boolean getIsAgeVerificationCriteriaMet()
    {
       // True only for VERIFIED_MET. Both NOT_VERIFIED and VERIFIED_NOT_MET give false.
       return (gAgeVerified ==TERMS_SDK_AGE_VERIFIED_MET);
    }

    //
    // purpose:	standard app state  routine
    // in: bundle object
    // returns : Nothing
    //
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if(mEnableLogs)
    		System.out.println("Bej3 COPPAActivity onCreate ");
         
        // Keeps the display on while this activity's window is visible.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // If launched from the launcher while not the task root, close this instance.
        if (!isTaskRoot())
        {
            // If the task already has activities below this one, a second launcher start would
            // stack a new flow on top. Finishing here returns the user to the existing task.
            final Intent intent = getIntent();
            final String intentAction = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null && intentAction.equals(Intent.ACTION_MAIN))
            {
                if(mEnableLogs)
                    System.out.println("Bej3 COPPAActivity onCreate *************");

            	finish();
            	return;
            }
        }

        if(mEnableLogs)
    		System.out.println("Bej3 COPPAActivity onCreate 1");

        long freeSpaceMB = getAvailableSpaceInMB();
     
        // The check runs before the Terms SDK instance is created, so returning here starts no
        // other activity.
        if(freeSpaceMB < 5)
        {
        	ShowLowMemoryAlert();
        	System.out.println("Bej3 COPPAActivity ShowLowMemoryAlert ");
        	return;
        }

        // Create Terms SDK Object with the compliance level.
        mTermsSDKInstance = TermsFactory.getInstance(this, this, false,Terms.TermsComplianceLevel.TERMS_COMPLIANCE_LEVEL_AGE_SENSITIVE, null, false);
        // Once a result is recorded in this process, the terms screen is not shown again and the
        // game starts at once.
        if(gAgeVerified == TERMS_SDK_AGE_NOT_VERIFIED)
        {
            // The terms activity runs on its own, and the result comes back through the listener
            // callbacks below, each of which calls startGameActivity.
            startTermActivity();
        }
        else
        {
            startGameActivity();
        }
    }

    /**
     * Static, shared by all instances, and cleared when the game activity is started or this
     * activity is destroyed.
     */
    static Terms mTermsSDKInstance = null;

    @Override 
    protected void onPause()
    {
    	super.onPause();
    	 
    	// Like onResume and onStop, this override only logs when logging is enabled.
    	if(mEnableLogs)
    		System.out.println("Bej3 COPPAActivity on Pause called");
    }

    @Override 
    protected void onResume()
    {
    	super.onResume();

        if(mEnableLogs)
    		System.out.println("Bej3 COPPAActivity onResume called ");
    }

    @Override 
    protected void onStop()
    {
    	super.onStop();

        if(mEnableLogs)
    		System.out.println("Bej3 COPPAActivity on Stop called ");
    }

    @Override 
    protected void onDestroy()
    {
    	super.onDestroy();
    	// Drops the static reference to the Terms object, which was created with this activity as
    	// both context and listener.
    	mTermsSDKInstance = null;
    	 
    	if(mEnableLogs)
    		System.out.println("Bej3 COPPAActivity on Destroy called ");
    }

    public void startGameActivity()
    {
    	if(mEnableLogs)
    		System.out.println("Bej3 COPPAActivity starting Game Activity ");
    	
    	// Starts the game through an implicit action, so an activity in the app must declare this
    	// action. Otherwise startActivity throws ActivityNotFoundException.
    	Intent goToNextActivity = new Intent("android.intent.action.Bej3_F2P");
    	startActivity(goToNextActivity);

    	mTermsSDKInstance = null;
    	// Finishing here means Back from the game does not return to this gate.
    	finish();//finish COPPA activity...
   }

    public void startTermActivity()
    {
    	if(mEnableLogs)
    		System.out.println("Bej3 COPPAActivity starting Term Activity ");
    	
    	// Null if onDestroy or startGameActivity has already cleared the shared instance; in that
    	// case no terms screen appears.
    	if(mTermsSDKInstance != null)
    	{
    		startActivity(mTermsSDKInstance.intentForTermsDialogActivity());
    	}
    }

    @Override
    public void ageVerificationCriteriaMet() {
    	if(mEnableLogs)
    		System.out.println("Bej3 COPPAActivity ageVerificationCriteriaMet");
        try
        {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            // The age entered on acceptance. When it is null, nothing is written to preferences,
            // but the outcome is still recorded and the game still starts.
            Integer userAge = TermsActivityObservable.getInstance().getAgeOnAcceptance();
            if(userAge != null)
            {

                SharedPreferences.Editor editor = sharedPreferences.edit();
                if (mEnableLogs)
                    System.out.println("Bej3 COPPAActivity ageVerificationCriteriaMet user's age " + userAge);

                 Calendar submitDate = Calendar.getInstance();
                int user_dob_yyyy, user_dob_mm, user_dob_dd;
                // Birth date is estimated as the current year minus the age, with today's month
                // and day. For example, age 12 gives a year 12 below the current one and the date
                // of submission.
                user_dob_yyyy = (submitDate.get(Calendar.YEAR) - userAge);
                // Calendar.MONTH counts from 0, so adding 1 stores months as 1 to 12; March (2) is
                // saved as 3.
                user_dob_mm = submitDate.get(Calendar.MONTH) + 1;
                user_dob_dd = submitDate.get(Calendar.DAY_OF_MONTH);

                editor.putInt("age", userAge);
                editor.putInt("dobyear", user_dob_yyyy);
                editor.putInt("dobmonth", user_dob_mm);
                editor.putInt("dobday", user_dob_dd);
                // commit writes synchronously, so the values are on disk before the game activity
                // is started below.
                editor.commit();
            }
            // Set before the game starts, so getIsAgeVerificationCriteriaMet already returns true
            // when the game first reads it.
            gAgeVerified = TERMS_SDK_AGE_VERIFIED_MET;
            startGameActivity();
        }
        catch(Exception e)
        {}
    }

    @Override
    public void ageVerificationCriteriaNotMet() {
    if(mEnableLogs)
    	System.out.println("Bej3 COPPAActivityage ageVerificationCriteriaNotMet");
        try
        {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            Integer userAge = TermsActivityObservable.getInstance().getAgeOnAcceptance();
            if(userAge != null)
            {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                if (mEnableLogs)
                    System.out.println("Bej3 COPPAActivity ageVerificationCriteriaNotMet user's age " + userAge);

                Calendar submitDate = Calendar.getInstance();
                int user_dob_yyyy, user_dob_mm, user_dob_dd;
                user_dob_yyyy = (submitDate.get(Calendar.YEAR) - userAge);
                user_dob_mm = submitDate.get(Calendar.MONTH) + 1;
                user_dob_dd = submitDate.get(Calendar.DAY_OF_MONTH);

                editor.putInt("age", userAge);
                editor.putInt("dobyear", user_dob_yyyy);
                editor.putInt("dobmonth", user_dob_mm);
                editor.putInt("dobday", user_dob_dd);
                editor.commit();
            }
            // The game still starts, but getIsAgeVerificationCriteriaMet returns false for this
            // outcome.
            gAgeVerified = TERMS_SDK_AGE_VERIFIED_NOT_MET;
            startGameActivity();
        }
        catch(Exception e)
        {}
    }

    @Override
    public void ageVerificationPendingDialogDisplay() {
    if(mEnableLogs)
    	System.out.println("Bej3 COPPAActivityage ageVerificationPendingDialogDisplay");
    // Resetting to NOT_VERIFIED means a recreated COPPAActivity opens the terms flow again instead
    // of jumping to the game.
    gAgeVerified = TERMS_SDK_AGE_NOT_VERIFIED;
    }

    @Override
    public void gappAdvisoryPendingDialogDisplay() {

    }

    @Override
    public void countryRequiresImpressum() {
    	 SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
      if(mEnableLogs)
    	System.out.println("Bej3 COPPAActivityage countryRequiresImpressum");
      SharedPreferences.Editor editor = sharedPreferences.edit();
     // Saved in the same default preferences as the age values, where other code can read it.
     editor.putBoolean("RequiresImpressum", true);
     editor.commit();
    }


    @Override
    public void countryIsRealNameSensitive() {
    }
}
