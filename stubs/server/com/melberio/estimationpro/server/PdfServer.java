// Stand-in for the app's server (not to be had here): turns uploaded HTML into PDF, serves it back,
// and refuses every promo code, as a licence server must here.
package com.melberio.estimationpro.server;

import com.openhtmltopdf.pdfboxout.PdfRendererBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.jsoup.Jsoup;
import org.jsoup.helper.W3CDom;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

/**
 * The three paths of apiservice.FileUploadDownloadService, on 127.0.0.1. Converted PDFs are kept
 * in a temporary folder under the name returned by the upload.
 */
public class PdfServer {
    private static final String BASE = "/estimation-subscription/";
    private final HttpServer server;
    private final Path folder;

    public PdfServer(int port) throws IOException {
        folder = Files.createTempDirectory("pdf-server");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(BASE + "upload-estimation-pdf", this::upload);
        server.createContext(BASE + "download-estimation-pdf", this::download);
        server.createContext(BASE + "subscription-detail", exchange ->
                send(exchange, 403, "application/json", "{\"errors\":\"Promo code is not valid.\"}".getBytes(StandardCharsets.UTF_8)));
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void upload(HttpExchange exchange) throws IOException {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] html = filePart(exchange.getRequestBody().readAllBytes(), contentType);
        if (html == null) {
            send(exchange, 400, "application/json", "{\"errors\":\"No file part.\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String fileName = UUID.randomUUID() + ".pdf";
        try (OutputStream out = Files.newOutputStream(folder.resolve(fileName))) {
            PdfRendererBuilder builder = new PdfRendererBuilder();
            builder.withW3cDocument(new W3CDom().fromJsoup(Jsoup.parse(new String(html, StandardCharsets.UTF_8))), "/");
            builder.toStream(out);
            builder.run();
        }
        send(exchange, 200, "application/json", ("{\"file_name\":\"" + fileName + "\"}").getBytes(StandardCharsets.UTF_8));
    }

    private void download(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String name = query != null && query.startsWith("file_name=")
                ? URLDecoder.decode(query.substring("file_name=".length()), "UTF-8") : "";
        Path pdf = folder.resolve(name).normalize();
        if (name.isEmpty() || !pdf.getParent().equals(folder) || !Files.exists(pdf)) {
            send(exchange, 404, "application/json", "{\"errors\":\"No such file.\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, "application/pdf", Files.readAllBytes(pdf));
    }

    /**
     * The content of the multipart part named "file", or null.
     */
    static byte[] filePart(byte[] body, String contentType) {
        if (contentType == null || !contentType.contains("boundary=")) {
            return null;
        }
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd > 0 && part.substring(0, headerEnd).contains("name=\"file\"")) {
                String content = part.substring(headerEnd + 4);
                if (content.endsWith("\r\n")) {
                    content = content.substring(0, content.length() - 2);
                }
                return content.getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        return null;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        PdfServer server = new PdfServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("PDF server on http://127.0.0.1:" + server.port() + "/");
    }
}
