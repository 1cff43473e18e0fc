/*
 * Wraps a FingerprintManager to read enrolled fingerprints. getIds copies each biometric ID into
 * an int array in list order and prints it, while getFingerprint returns the manager's list
 * directly. Both methods are package-private and call getEnrolledFingerprints afresh on each use.
 */
package com.miui.cit.hardware;

import android.hardware.fingerprint.Fingerprint;
import android.hardware.fingerprint.FingerprintManager;

import java.util.List;

public class CitFpFodFingerprintHelper {
    FingerprintManager mManager;

    public CitFpFodFingerprintHelper(FingerprintManager mFingerprintManager) {
        this.mManager = mFingerprintManager;
    }

    /**
     * An empty enrolled list yields a zero-length array. Each ID is also printed to standard
     * output.
     */
    int[] getIds() {
        List<Fingerprint> result = mManager.getEnrolledFingerprints();
        int size = result.size();
        System.out.println("devuser getEnrolledFingerprints size " + size);
        int[] arr = new int[size];
        for (int i = 0; i < size; i++) {
            arr[i] = result.get(i).getBiometricId();
            System.out.println("devuser Fingerprint " + arr[i]);
        }
        return arr;
    }

    List<Fingerprint> getFingerprint() {
        List<Fingerprint> result = mManager.getEnrolledFingerprints();
        return result;
    }
}
