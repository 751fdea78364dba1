/*
 * Contract for building a biometric task from a given subject.
 */
package com.pelnenor.samples.biometrics;

import com.pelnenor.biometrics.NBiometricTask;
import com.pelnenor.biometrics.NSubject;

public interface LongTaskInterface {
    NBiometricTask executeTask(NSubject subject);
}
