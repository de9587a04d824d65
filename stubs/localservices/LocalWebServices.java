/*
 * Stand-in for the web services the app calls (Google speech recognition, Microsoft and Google
 * translation, Google's speech audio and transliteration), which can't be reached here: one small
 * HTTP server on this machine that answers each in the format the app parses, computed from the
 * request by Debian's tools (flac, pocketsphinx with its en-us model, apertium, espeak-ng) and
 * ICU4J. install() points the app's https addresses at it (see HttpsRedirect).
 */
package localservices;

import com.ibm.icu.text.Transliterator;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalWebServices {

    /** The system property that holds this server's host:port for HttpsRedirect. */
    public static final String ADDRESS_PROPERTY = "interpreter.services";

    private static HttpServer server;
    private static List<String> apertiumModes;

    /** Starts the server once and points the app's https addresses at it. */
    public static synchronized void install() throws IOException, InterruptedException {
        if (server == null) {
            apertiumModes = Arrays.asList(run(null, "apertium", "-l").trim().split("\\s+"));
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            route("/www.google.com/speech-api/v2/recognize", LocalWebServices::recognize);
            route("/api.microsofttranslator.com/v2/Http.svc/Translate", LocalWebServices::microsoftTranslate);
            route("/www.googleapis.com/language/translate/v2", LocalWebServices::googleTranslate);
            route("/translate.google.com/translate_tts", LocalWebServices::speech);
            route("/www.google.com/transliterate", LocalWebServices::transliterate);
            server.start();
        }
        System.setProperty(ADDRESS_PROPERTY, "127.0.0.1:" + server.getAddress().getPort());
        HttpsRedirect.install();
    }

    interface Service {
        byte[] answer(Map<String, String> query, byte[] body) throws Exception;
    }

    /** An exception from a service answers HTTP 400 with its message. */
    private static void route(String path, final Service service) {
        server.createContext(path, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                int status = 200;
                byte[] answer;
                try {
                    answer = service.answer(query(exchange.getRequestURI().getRawQuery()),
                            readAll(exchange.getRequestBody()));
                } catch (Exception e) {
                    status = 400;
                    answer = String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8);
                }
                exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
                OutputStream out = exchange.getResponseBody();
                out.write(answer);
                out.close();
            }
        });
    }

    /**
     * Decodes the FLAC body and recognizes it with pocketsphinx's en-us model. The confidence is the
     * mean posterior of the recognized words. A language without a model here, or no words heard,
     * answers an empty result.
     */
    static byte[] recognize(Map<String, String> query, byte[] body) throws Exception {
        String empty = "{\"result\":[]}\n";
        // Only English is recognized here, where Google's speech service takes many languages; any
        // other lang gets just the empty result line.
        if (!language(query.get("lang")).equals("en")) {
            return utf8(empty);
        }
        File flac = File.createTempFile("speech", ".flac");
        File wav = new File(flac.getPath().replace(".flac", ".wav"));
        try {
            Files.write(flac.toPath(), body);
            run(null, "flac", "-d", "-f", "-s", "-o", wav.getPath(), flac.getPath());
            String[] lines = run(null, "pocketsphinx_continuous", "-infile", wav.getPath(),
                    "-logfn", "/dev/null", "-time", "yes").split("\n");
            StringBuilder transcript = new StringBuilder();
            double posteriors = 0;
            int words = 0;
            for (String line : lines) {
                String[] fields = line.trim().split("\\s+");
                // Only timed word lines (word, start, end, posterior) end in three numbers; the
                // first line, the whole hypothesis, does not.
                if (line.trim().matches("\\S+(\\s+[0-9.]+){3}") && !fields[0].startsWith("<") && !fields[0].startsWith("[")) {
                    String word = fields[0].replaceAll("\\(\\d+\\)$", "");
                    transcript.append(transcript.length() > 0 ? " " : "").append(word);
                    posteriors += Double.parseDouble(fields[3]);
                    words++;
                }
            }
            if (words == 0) {
                return utf8(empty);
            }
            return utf8(empty + "{\"result\":[{\"alternative\":[{\"transcript\":\"" + transcript
                    + "\",\"confidence\":" + (posteriors / words) + "}],\"final\":true}],\"result_index\":0}\n");
        } finally {
            flac.delete();
            wav.delete();
        }
    }

    /** Takes plain language codes only; region codes such as pt-PT are refused, as that service named them otherwise. */
    static byte[] microsoftTranslate(Map<String, String> query, byte[] body) throws Exception {
        // No appid or Authorization header is checked here, where Microsoft's service refuses a
        // request without one.
        String from = query.get("from"), to = query.get("to");
        if (from.contains("-") || to.contains("-")) {
            throw new IllegalArgumentException("Invalid language code");
        }
        return utf8("<string xmlns=\"http://schemas.microsoft.com/2003/10/Serialization/\">"
                + escapeXml(translate(query.get("text"), from, to)) + "</string>");
    }

    static byte[] googleTranslate(Map<String, String> query, byte[] body) throws Exception {
        // The regions of source and target are dropped, so zh-CN and zh-TW give the same text,
        // where Google's v2 API tells them apart. The key parameter is never read. The text comes
        // back without the HTML entities that Google's API puts in translatedText by default.
        String translated = translate(query.get("q"), language(query.get("source")), language(query.get("target")));
        return utf8("{\"data\":{\"translations\":[{\"translatedText\":\"" + escapeJson(translated) + "\"}]}}");
    }

    /** espeak-ng speaks the text in language tl, as a WAV file. */
    static byte[] speech(Map<String, String> query, byte[] body) throws Exception {
        String voice = language(query.get("tl"));
        File wav = File.createTempFile("tts", ".wav");
        try {
            run(null, "espeak-ng", "-v", voice.equals("zh") ? "cmn" : voice, "-w", wav.getPath(), query.get("q"));
            // Google's translate_tts answers MP3 audio, not WAV.
            return Files.readAllBytes(wav.toPath());
        } finally {
            wav.delete();
        }
    }

    /** ICU4J's Latin-to-script transliterator of the target language (hi: Devanagari, ur: Arabic). */
    static byte[] transliterate(Map<String, String> query, byte[] body) throws Exception {
        String target = query.get("langpair").substring(query.get("langpair").indexOf('|') + 1);
        Map<String, String> scripts = new HashMap<>();
        scripts.put("hi", "Latin-Devanagari");
        scripts.put("ur", "Latin-Arabic");
        if (!scripts.containsKey(target)) {
            throw new IllegalArgumentException("No transliteration into " + target);
        }
        String word = query.get("text");
        String result = Transliterator.getInstance(scripts.get(target)).transliterate(word);
        return utf8("[[\"" + escapeJson(word) + "\",[\"" + escapeJson(result) + "\"]]]");
    }

    /**
     * Apertium's direct pair when one is installed, else through Spanish. A pair it cannot do
     * throws.
     */
    static String translate(String text, String from, String to) throws Exception {
        if (from.equals(to)) {
            return text;
        }
        String direct = mode(from, to);
        if (direct != null) {
            return run(text, "apertium", "-u", direct).trim();
        }
        String first = mode(from, "es"), second = mode("es", to);
        if (first == null || second == null) {
            throw new IllegalArgumentException("Unsupported language pair " + from + "-" + to);
        }
        return run(run(text, "apertium", "-u", first), "apertium", "-u", second).trim();
    }

    private static String mode(String from, String to) {
        for (String mode : apertiumModes) {
            String[] pair = mode.split("-");
            if (pair.length == 2 && names(from).contains(pair[0]) && names(to).contains(pair[1])) {
                return mode;
            }
        }
        return null;
    }

    /** Apertium names a language by its two- or three-letter code. */
    private static List<String> names(String language) {
        Map<String, String> threeLetters = new HashMap<>();
        threeLetters.put("en", "eng");
        threeLetters.put("es", "spa");
        threeLetters.put("fr", "fra");
        threeLetters.put("pt", "por");
        threeLetters.put("de", "deu");
        return Arrays.asList(language, threeLetters.get(language));
    }

    /** The language part of a code: pt-PT gives pt, en-US gives en. */
    private static String language(String code) {
        return code.split("-")[0].toLowerCase();
    }

    static String run(String input, String... command) throws IOException, InterruptedException {
        Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        OutputStream stdin = process.getOutputStream();
        if (input != null) {
            stdin.write(input.getBytes(StandardCharsets.UTF_8));
        }
        stdin.close();
        String output = new String(readAll(process.getInputStream()), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) {
            throw new IOException(command[0] + " failed");
        }
        return output;
    }

    private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    query.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
                }
            }
        }
        return query;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static byte[] utf8(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    private static String escapeXml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String escapeJson(String text) {
        return text.replace("\\", "\\\\").replace("\"", "\\\"");
    }
}
