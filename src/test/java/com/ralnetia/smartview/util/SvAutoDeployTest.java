/*
 * Starts SvAutoDeploy's main in a separate JVM from target/classes with a home directory property
 * set to "home", then checks that it exits with 0 and prints exactly four name:value lines.
 */
package com.ralnetia.smartview.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.Test;

/** SvAutoDeploy's main, started as the README says. */
class SvAutoDeployTest {

    @Test
    void mainPrintsTheVersionFilesFields() throws Exception {
        // Uses the java binary of the JVM running the test. Standard error is merged into the
        // output so any failure text shows in the assertion message.
        Process p = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-cp", "target/classes", "-DHYPERION_HOME=home", "com.ralnetia.smartview.util.SvAutoDeploy")
                .redirectErrorStream(true).start();
        // The output is read to the end before waitFor, so a full output pipe cannot block the
        // child process.
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, p.waitFor(), out);
        // Removing \r lets Windows line endings compare equal to the expected \n text.
        assertEquals("getInternalVersionMajor:11\ngetInternalVersionMinor:1.2.4\ngetExternalVersion:11.1.2.4\n"
                + "getInstallFile:SmartView.exe\n", out.replace("\r", ""));
    }
}
