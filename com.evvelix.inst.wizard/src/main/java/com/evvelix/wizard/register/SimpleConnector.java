/*
 * Posts a form body to a URL and returns the value of one custom response header as the server's
 * reply. When the platform's HTTP proxy is enabled, its settings are first copied into JVM system
 * properties.
 */
package com.evvelix.wizard.register;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.eclipse.update.core.SiteManager;

public class SimpleConnector {
    public static String sendRegnRequest(String url, String data) throws UnsupportedEncodingException, MalformedURLException, IOException {

        //Send data
        if (SiteManager.isHttpProxyEnable()) {
            // These system properties are JVM-wide, so once set they apply to other URL
            // connections in the process.
            System.getProperties().put("proxySet", "true");
            System.getProperties().put("proxyHost",
                    SiteManager.getHttpProxyServer());
            System.getProperties().put("proxyPort",
                    SiteManager.getHttpProxyPort());
        }
        URL u = new URL(url);
        URLConnection conn = u.openConnection();
        // setDoOutput makes the connection send a request body; for HTTP this makes it a POST.
        conn.setDoOutput(true);
        OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
        wr.write(data);
        wr.flush();
        // Reading a header sends the request and waits for the response; null comes back when the
        // header is absent.
        String responseStr = conn.getHeaderField("EvveLixHeader");
        wr.close();
        return responseStr;
    }
        
}
