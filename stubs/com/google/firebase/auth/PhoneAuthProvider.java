// Stand-in for Firebase Authentication's PhoneAuthProvider (not served here): no SMS is sent; the
// code is logged (tag "FirebaseAuthStandIn") as the SMS would carry it. Java, so that callers may
// override the callbacks with nullable or non-null parameter types.
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {

    private static final PhoneAuthProvider instance = new PhoneAuthProvider();
    private static final SecureRandom random = new SecureRandom();
    // Verification id to {phone number, code}, and phone number to the last code sent to it.
    private static final Map<String, String[]> verifications = new HashMap<>();
    private static final Map<String, String> lastCodes = new HashMap<>();

    private PhoneAuthProvider() {
    }

    public static PhoneAuthProvider getInstance() {
        return instance;
    }

    /** Makes a verification id and a random 6-digit code, logs the code and calls onCodeSent (onVerificationFailed while FirebaseAuth.unreachable). */
    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  final OnVerificationStateChangedCallbacks callbacks) {
        if (FirebaseAuth.getUnreachable()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callbacks.onVerificationFailed(new FirebaseException("No connection"));
                }
            });
            return;
        }
        // This stub ignores timeout, unit and activity, and it accepts any phone number. The real
        // provider reports a malformed number through onVerificationFailed. It may also call
        // onVerificationCompleted through automatic retrieval, which never happens in this stub.
        final String verificationId = UUID.randomUUID().toString();
        String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        synchronized (verifications) {
            verifications.put(verificationId, new String[]{phoneNumber, code});
            lastCodes.put(phoneNumber, code);
        }
        Log.i("FirebaseAuthStandIn", "SMS to " + phoneNumber + ": " + code + " is your verification code.");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callbacks.onCodeSent(verificationId, new ForceResendingToken());
            }
        });
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    /** Stand-in only (test hook): the last code sent to phoneNumber, or null. */
    public static String lastCodeFor(String phoneNumber) {
        synchronized (verifications) {
            return lastCodes.get(phoneNumber);
        }
    }

    /** The phone number verified by the code, or null when the code is not the one sent for the id. */
    static String phoneNumberFor(String verificationId, String smsCode) {
        synchronized (verifications) {
            String[] verification = verifications.get(verificationId);
            return verification != null && verification[1].equals(smsCode) ? verification[0] : null;
        }
    }

    static void clear() {
        synchronized (verifications) {
            verifications.clear();
            lastCodes.clear();
        }
    }

    /**
     * This stub lacks onCodeAutoRetrievalTimeOut. The real class has that callback and calls it
     * once the timeout has passed.
     */
    public abstract static class OnVerificationStateChangedCallbacks {

        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException exception);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }
    }

    public static class ForceResendingToken {

        ForceResendingToken() {
        }
    }
}
