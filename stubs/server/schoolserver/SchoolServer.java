// Stand-in for the school's web server (www.schoolapp.example on http, www.schoolportal.example on https).
// It answers the app's XML URLs from the data files in stubs/data, keeping only the items whose text
// holds txt_search and, where an item names a phone (tel), only that phone's; it serves the attached
// images from there too, and keeps the fields that register.php receives. The test JVM's hosts file
// (stubs/hosts) points both names at this machine; its https key is the build's target/school.p12.
package schoolserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class SchoolServer {
    static final String DATA = "stubs/data/";
    /** The forms that register.php has received, in order. */
    public static final List<Map<String, String>> registres = new CopyOnWriteArrayList<>();
    private static boolean started;

    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        http.createContext("/app_escoles/xml_notificacionsHTML.php", e -> llista(e, "comunicats.xml", "comunicat"));
        http.createContext("/app_pmans/xml_agenda.php", e -> llista(e, "agenda.xml", "agenda"));
        http.createContext("/app_pmans/xml_missatges.php", e -> llista(e, "missatges.xml", "missatge"));
        http.createContext("/imatges/", e -> respon(e, Files.readAllBytes(Paths.get(DATA, new File(e.getRequestURI().getPath()).getName()))));
        http.start();

        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/app_escoles/register.php", e -> {
            registres.add(camps(new String(e.getRequestBody().readAllBytes(), UTF_8), UTF_8));
            respon(e, "OK".getBytes(UTF_8));
        });
        https.start();
        started = true;
    }

    static void llista(HttpExchange e, String file, String tag) throws IOException {
        Map<String, String> query = camps(e.getRequestURI().getRawQuery(), ISO_8859_1);
        String cerca = query.getOrDefault("txt_search", "").toLowerCase();
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(DATA + file));
            NodeList items = doc.getElementsByTagName(tag);
            for (int i = items.getLength() - 1; i >= 0; i--) {
                Element item = (Element) items.item(i);
                String tel = item.getAttribute("tel");
                String text = item.getElementsByTagName("desc").item(0).getTextContent().toLowerCase();
                if (!text.contains(cerca) || !tel.isEmpty() && !tel.equals(query.get("tel"))) {
                    item.getParentNode().removeChild(item);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
            respon(e, out.toByteArray());
        } catch (Exception ex) {
            throw new IOException(ex);
        }
    }

    static Map<String, String> camps(String form, Charset charset) {
        Map<String, String> camps = new HashMap<>();
        for (String camp : form == null ? new String[0] : form.split("&")) {
            String[] kv = camp.split("=", 2);
            camps.put(URLDecoder.decode(kv[0], charset), kv.length > 1 ? URLDecoder.decode(kv[1], charset) : "");
        }
        return camps;
    }

    static void respon(HttpExchange e, byte[] body) throws IOException {
        e.sendResponseHeaders(200, body.length);
        e.getResponseBody().write(body);
        e.close();
    }
}
