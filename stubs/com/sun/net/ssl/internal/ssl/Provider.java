// Stand-in for the old Sun JSSE provider class com.sun.net.ssl.internal.ssl.Provider, which Java 17 no longer
// has and Android never had: a security provider that registers nothing, so TLS stays with the providers
// the runtime already has.
package com.sun.net.ssl.internal.ssl;

public final class Provider extends java.security.Provider {

    private static final long serialVersionUID = 1L;

    public Provider() {
        super("SunJSSE-stand-in", 1.0, "Stand-in that adds no algorithms");
    }
}
