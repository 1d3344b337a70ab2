/*
 * A JUnit runner for the app's Robolectric tests; it changes only the class-loader configuration
 * built for each test method.
 */
package com.garsanor.dropp.testing;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/** Keeps Robolectric off org.apache.http, so httpclient 4.5 is used whole instead of android-all's few classes. */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(org.junit.runners.model.FrameworkMethod method) {
        // The package is left to the parent loader, so classes such as BasicClientCookie in
        // Screens come from the test classpath.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http")
                .build();
    }
}
