package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * STAND-IN, not the real services: the online translators the reader asks can't be had here, so
 * this one small HTTPS server on this machine answers for both.
 * - Gosha's script endpoints: GET /macros/s/ID/exec?q=TEXT&target=ru|bg&source=LANG, the
 *   translation as plain text.
 * - The Yandex translate API: GET /api/v1.5/tr.json/translate?key=K&text=T&lang=ru&format=html,
 *   JSON with code and text. A key of the form Yandex gives (starting with "trnsl.") is taken;
 *   any other is refused with code 401.
 * It translates word by word from its own small word list and leaves unknown words as they are.
 * Start: java stubs/TranslatorStub.java PORT KEYSTORE PASSWORD (the keystore is made with keytool,
 * see README.md); the reader then runs with -Dtopreader.gosha.host=https://localhost:PORT and
 * -Dtopreader.yandex.host=https://localhost:PORT, trusting the keystore.
 */
public class TranslatorStub {

    static final Map<String, String> RU = new HashMap<>();
    static final Map<String, String> BG = new HashMap<>();

    static {
        String[][] words = {
                // word, Russian, Bulgarian
                {"cat", "кошка", "котка"}, {"dog", "собака", "куче"}, {"black", "чёрная", "черна"},
                {"sat", "сидела", "седеше"}, {"on", "на", "на"}, {"mat", "коврике", "постелката"},
                {"she", "она", "тя"}, {"has", "", ""}, {"taken", "взяла", "взе"}, {"book", "книгу", "книгата"},
                {"number", "номер", "номер"}, {"house", "дом", "къща"}, {"and", "и", "и"}, {"is", "", ""},
                {"good", "хороший", "добър"}, {"the", "", ""}, {"a", "", ""}, {"test", "проверка", "проверка"},
                {"gato", "кот", "котка"}, {"hombre", "мужчина", "мъж"}, {"chat", "кот", "котка"},
                {"homme", "мужчина", "мъж"}, {"le", "", ""}, {"el", "", ""},
        };
        for (String[] w : words) {
            RU.put(w[0], w[1]);
            BG.put(w[0], w[2]);
        }
    }

    static String translate(String text, Map<String, String> dict) {
        Matcher m = Pattern.compile("\\p{L}+").matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(sb, Matcher.quoteReplacement(dict.getOrDefault(m.group().toLowerCase(), m.group())));
        }
        m.appendTail(sb);
        return sb.toString().replaceAll(" {2,}", " ").replaceAll(" ([.,!?])", "$1").trim();
    }

    static Map<String, String> query(HttpExchange ex) {
        Map<String, String> params = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw == null) return params;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return params;
    }

    static void answer(HttpExchange ex, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static String json(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    public static HttpsServer start(int port, String keystore, String password) throws Exception {
        KeyStore ks = KeyStore.getInstance("JKS");
        try (FileInputStream in = new FileInputStream(keystore)) {
            ks.load(in, password.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/macros/", ex -> {
            Map<String, String> p = query(ex);
            answer(ex, "text/plain", translate(p.getOrDefault("q", ""), "bg".equals(p.get("target")) ? BG : RU));
        });
        server.createContext("/api/v1.5/tr.json/translate", ex -> {
            Map<String, String> p = query(ex);
            if (!p.getOrDefault("key", "").startsWith("trnsl.")) {
                answer(ex, "application/json", "{\"code\":401,\"message\":\"API key is invalid\",\"text\":[]}");
            } else {
                answer(ex, "application/json", "{\"code\":200,\"lang\":\"en-ru\",\"text\":[\""
                        + json(translate(p.getOrDefault("text", ""), RU)) + "\"]}");
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        HttpsServer server = start(Integer.parseInt(args[0]), args[1], args.length > 2 ? args[2] : "changeit");
        System.out.println("translator stand-in on https://localhost:" + server.getAddress().getPort());
    }
}
