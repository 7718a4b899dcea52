/*
 * Calls Delegate.getResultsChart directly, with no activity launched, and expects an HttpException
 * when the back end answers with a status other than 200.
 */
package com.selvilio.todaysracing.service;

import com.selvilio.todaysracing.BackendServer;
import com.selvilio.todaysracing.exception.HttpException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.fail;

/** Delegate as the app calls it, through the keystore and the back-end replacement. */
@RunWith(RobolectricTestRunner.class)
public class DelegateTest {

    @Test
    public void aStatusOtherThan200ThrowsHttpException() throws Exception {
        BackendServer.ensureStarted();
        try {
            new Delegate(RuntimeEnvironment.getApplication()).getResultsChart("HDP", 1999, 1, 1, 1, "D", "USA");
            // Reached only if the call returned normally, so a normal return fails the test.
            fail();
        } catch (HttpException expected) {
        }
    }
}
