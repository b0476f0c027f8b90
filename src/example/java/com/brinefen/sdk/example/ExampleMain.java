/*
 * Runs the ExampleRun JUnit class in the same process, prints each failure's stack trace and a
 * one-word verdict, then ends the JVM with a status a shell can test.
 */
package com.brinefen.sdk.example;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** Runs {@link ExampleRun} under Robolectric, the Android host here, and exits non-zero if it fails. */
public class ExampleMain {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(ExampleRun.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.out.println("example finished: " + (result.wasSuccessful() ? "OK" : "FAILED"));
        // The status is 0 only when every test passed, and 1 otherwise.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
