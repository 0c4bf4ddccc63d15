package com.drarezo.start.bean;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;

import io.reactivex.Observable;

/**
 * The fingerprint sensor, through the support library: whether the device has one with a print
 * enrolled, and identification that allows a few prints that do not match.
 */
public final class FingerprintHelper {
    /** Prints that may fail to match before identification stops, as the system's own lock-out. */
    static final int MAX_TRIES = 5;

    private FingerprintHelper() {
    }

    public static Observable<CheckResult> checkIdentify(Context context) {
        return Observable.fromCallable(() -> {
            FingerprintManagerCompat manager = FingerprintManagerCompat.from(context);
            CheckResult result = new CheckResult(new Identify(manager));
            result.isHardwareEnable = manager.isHardwareDetected();
            result.isRegisteredFingerprint = result.isHardwareEnable && manager.hasEnrolledFingerprints();
            return result;
        });
    }

    public static final class CheckResult {
        public boolean isHardwareEnable;
        public boolean isRegisteredFingerprint;
        public final Identify identify;

        CheckResult(Identify identify) {
            this.identify = identify;
        }

        public void startIdentify(IdentifyResult result) {
            identify.start(result);
        }
    }

    /**
     * What identification tells; the callbacks come on the main thread.
     */
    public interface IdentifyResult {
        void onSucceed();

        /**
         * @param availableTimes the prints that may still fail to match
         */
        void onNotMatch(int availableTimes);

        /**
         * Identification stopped: the tries are used up, the sensor failed, or the system locked it
         * (isDeviceLocked).
         */
        void onFailed(boolean isDeviceLocked);

        /**
         * The system had locked the sensor already when identification started.
         */
        void onStartFailedByDeviceLocked();
    }

    public static final class Identify extends FingerprintManagerCompat.AuthenticationCallback {
        private final FingerprintManagerCompat manager;
        private IdentifyResult result;
        private CancellationSignal listening;
        private boolean justStarted;
        private int availableTimes;

        Identify(FingerprintManagerCompat manager) {
            this.manager = manager;
        }

        void start(IdentifyResult result) {
            this.result = result;
            availableTimes = MAX_TRIES;
            listen();
        }

        private void listen() {
            listening = new CancellationSignal();
            justStarted = true;
            manager.authenticate(null, 0, listening, this, null);
        }

        public void cancelIdentify() {
            if (listening != null) {
                listening.cancel();
                listening = null;
            }
        }

        /**
         * Listens again after identification stopped, while tries are left.
         */
        public void resumeIdentify() {
            if (listening == null && result != null && availableTimes > 0) {
                listen();
            }
        }

        @Override
        public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult authenticationResult) {
            listening = null;
            result.onSucceed();
        }

        @Override
        public void onAuthenticationFailed() {
            justStarted = false;
            if (--availableTimes > 0) {
                result.onNotMatch(availableTimes);
            } else {
                cancelIdentify();
                result.onFailed(false);
            }
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onAuthenticationError(int errMsgId, CharSequence errString) {
            boolean atStart = justStarted;
            listening = null;
            justStarted = false;
            if (errMsgId == FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
                return;
            }
            boolean locked = errMsgId == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT
                    || errMsgId == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT_PERMANENT;
            if (locked && atStart) {
                result.onStartFailedByDeviceLocked();
            } else {
                result.onFailed(locked);
            }
        }
    }
}
