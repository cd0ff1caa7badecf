/*
 * Stand-in for the stats SDK's server settings (obfuscated class com.qihoo.sdk.report.b, named b_2
 * where the code uses it), which no registry serves: the three server addresses handed to a_2.a.
 */
package com.qihoo.sdk.report;

public class b_2 {
    final String server;
    final String encryptServer;
    final String configServer;

    public b_2(String server, String encryptServer, String configServer) {
        this.server = server;
        this.encryptServer = encryptServer;
        this.configServer = configServer;
    }

    @Override
    public String toString() {
        return "server=" + server + " encrypt=" + encryptServer + " config=" + configServer;
    }
}
