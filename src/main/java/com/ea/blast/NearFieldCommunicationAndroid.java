/*
 * Bridges native code to Android Beam NFC. Init checks that an adapter exists and is enabled, then
 * registers this object for both push callbacks on the main activity. When a peer comes near,
 * createNdefMessage asks native code for text using the registered user data and wraps it in a
 * MIME record, optionally followed by an application record. Push completion is reported back to
 * native code with the same user data. Incoming tags flow the other way: the activity fills a
 * shared static queue, and GetPendingNFC drains it oldest first.
 */
package com.ea.blast;

import android.content.Context;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.NfcEvent;
import android.nfc.NfcManager;

import java.nio.charset.Charset;

public class NearFieldCommunicationAndroid implements
        NfcAdapter.CreateNdefMessageCallback, NfcAdapter.OnNdefPushCompleteCallback {

    // Valid only for sender, is set when a user data is registered
    public int mUserData = 0;
    private NfcAdapter mNfcAdapter;
    private String mMimeType;
    /**
     * Init resets this to true each time, so EnableAAR only takes effect when called after Init.
     */
    private boolean mAAREnabled;

    public native void cbNFCCompletedTX(int UserData);
    /**
     * Returns the text to push; an empty string means nothing is sent.
     */
    public native String cbNFCProximityTX(int UserData);

    // value for initialization
    NearFieldCommunicationAndroid() {
        mMimeType = "text/plain";
    }

    public boolean Init() {
        mUserData = 0;
        mAAREnabled = true;
        // When NFC is absent or switched off, Init returns false and registers no callbacks.
        boolean success = IsAvailable();
        if (success) {
            NfcManager manager = (NfcManager) MainActivity.GetInstance().getSystemService(Context.NFC_SERVICE);
            mNfcAdapter = manager.getDefaultAdapter();
            success = (mNfcAdapter != null);
            if (success) {
                mNfcAdapter.setNdefPushMessageCallback(this, MainActivity.GetInstance());
                mNfcAdapter.setOnNdefPushCompleteCallback(this, MainActivity.GetInstance());
            }
        }
        return success;
    }

    public void Exit() {
    }

    public boolean IsAvailable() {
        boolean IsAvailable = false;

        // Any exception, such as there being no activity instance yet, is swallowed and reported
        // as unavailable.
        try {
            NfcManager manager = (NfcManager) MainActivity.GetInstance().getSystemService(Context.NFC_SERVICE);
            NfcAdapter adapter = manager.getDefaultAdapter();
            // Make sure it has NFC and that it is on
            if (adapter != null) {
                IsAvailable = adapter.isEnabled();
            }
        } catch (Exception ex) {}

        return IsAvailable;
    }

    public void RegisterUserData(int UserData) {
        mUserData = UserData;
    }

    @Override
    public void onNdefPushComplete(NfcEvent event) {
        cbNFCCompletedTX(mUserData);
    }

    @Override
    public NdefMessage createNdefMessage(NfcEvent event) {
        String message = cbNFCProximityTX(mUserData);
        // Returning null tells Android Beam there is no message to push.
        if (message.equals("")) {
            return null;
        }

        // Recommendation for Android Beam :
        // If possible, always include an Android application record in your NDEF
        // message to ensure that your application is started when the other device's
        // NFC tag is scanned.
        NdefMessage msg = null;
        try {
            if (mAAREnabled) {
                // The MIME record comes first, so a reader of record zero, as GetPendingNFC is,
                // gets the text. The text is encoded with the platform default charset.
                msg = new NdefMessage(
                        new NdefRecord[]{
                                createMimeRecord(
                                        mMimeType, message.getBytes()),
                                NdefRecord.createApplicationRecord(MainActivity.GetInstance().getPackageName())
                        });
            } else {
                msg = new NdefMessage(
                        new NdefRecord[]{
                                createMimeRecord(
                                        mMimeType, message.getBytes())
                        });
            }
        } catch (Exception ex) { }
        return msg;
    }

    public String GetPendingNFC() {
        // An empty queue yields null. Otherwise the oldest message is removed and returned.
        if (MainActivity.mPendingNFCList.size() == 0) {
            return null;
        }
        Object message = MainActivity.mPendingNFCList.get(0);
        MainActivity.mPendingNFCList.remove(0);
        // Only the first record is decoded, with the default charset; any later records are
        // ignored.
        return new String(((NdefMessage)message).getRecords()[0].getPayload());
    }

    public NdefRecord createMimeRecord(String mimeType, byte[] payload) {
        // The type field is encoded as US-ASCII, and the record gets an empty id.
        byte[] mimeBytes = mimeType.getBytes(Charset.forName("US-ASCII"));
        return new NdefRecord(
                NdefRecord.TNF_MIME_MEDIA, mimeBytes, new byte[0], payload);
    }

    /**
     * Want to know what happen in AAR ?
     * See android.nfc.NdefRecord.createApplicationRecord(String packageName) Doc
     */
    public void EnableAAR(boolean enabled) {
        mAAREnabled = enabled;
    }

    /** Set mime type for current request
     *
     */
    public void SetMimeType(String mimeType) {
        mMimeType = mimeType;
    }
}
