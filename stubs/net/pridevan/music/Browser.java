/*
 * Stand-in for the system's browser that "rundll32.exe url.dll,FileProtocolHandler LINK" opens: it
 * fetches a web link, following redirects, so a sign-in page that signs in at once comes back.
 * Run from its source file by stubs/bin/rundll32.exe; it needs nothing but the JDK.
 */
package net.pridevan.music;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

public final class Browser {
    public static void main(String[] args) throws Exception {
        HttpClient.newBuilder().followRedirects(HttpClient.Redirect.ALWAYS).build()
                .send(HttpRequest.newBuilder(URI.create(args[0])).build(), HttpResponse.BodyHandlers.discarding());
    }
}
