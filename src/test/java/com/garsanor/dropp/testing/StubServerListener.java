/*
 * A JUnit run listener that launches backend.StubServer in a child JVM, passing on the stub.ip and
 * stub.cp system properties and writing its output to target/stub-server.log. It polls port 443
 * until it accepts a connection. testRunFinished destroys the process.
 */
package com.garsanor.dropp.testing;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

import java.io.File;
import java.net.Socket;

/** Starts the backend replacement (stubs/backend) in a JVM of its own for the test run, and stops it at the end. */
public class StubServerListener extends RunListener {

    private Process server;

    @Override
    public void testRunStarted(Description description) throws Exception {
        File log = new File("target/stub-server.log");
        String ip = System.getProperty("stub.ip");
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dstub.ip=" + ip, "-cp", System.getProperty("stub.cp"),
                "backend.StubServer", "target/tls/server.p12", "443", "80", "--exit-on-eof")
                .redirectErrorStream(true).redirectOutput(log).start();
        // 300 tries with a 100 ms sleep after each failure allow about 30 seconds, plus connect
        // time.
        for (int i = 0; i < 300; i++) {
            try (Socket s = new Socket(ip, 443)) {
                return;
            } catch (Exception e) {
                // An early crash fails at once with the log path rather than waiting out every
                // try.
                if (!server.isAlive()) throw new IllegalStateException("stub server exited, see " + log);
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException("stub server did not open port 443");
    }

    @Override
    public void testRunFinished(Result result) {
        // The field is null when the process could not be started.
        if (server != null) server.destroy();
    }
}
