/*
 * Stand-in for AWS S3 (<bucket>.s3.<region>.amazonaws.com), for the stand-in server: PUT of an
 * object (its body plain or aws-chunked, as the SDK streams it) keeps its bytes, Content-Type and
 * canned ACL (x-amz-acl) and answers the ETag, the MD5 of the bytes, that the SDK checks; GET of an
 * object answers it when its ACL is public-read, else 403 AccessDenied, as S3 does for a request
 * without credentials. Signatures are not checked.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

final class StandInS3 {
    /** Host and path to [bytes, content type, ACL]. */
    private final Map<String, Object[]> objects = new HashMap<>();

    /** The data of an aws-chunked body: chunks of "<hex size>;chunk-signature=<sig>\r\n<data>\r\n", the last one empty. */
    private static byte[] unchunk(byte[] body) {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        int at = 0;
        while (true) {
            int line = at;
            while (body[line] != '\r') line++;
            int size = Integer.parseInt(new String(body, at, line - at, StandardCharsets.US_ASCII).split(";")[0], 16);
            if (size == 0) return data.toByteArray();
            data.write(body, line + 2, size);
            at = line + 2 + size + 2;
        }
    }

    synchronized void call(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "") + exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        if ("STREAMING-AWS4-HMAC-SHA256-PAYLOAD".equals(exchange.getRequestHeaders().getFirst("x-amz-content-sha256"))) body = unchunk(body);
        if (exchange.getRequestMethod().equals("PUT")) {
            objects.put(name, new Object[] {body, exchange.getRequestHeaders().getFirst("Content-Type"), exchange.getRequestHeaders().getFirst("x-amz-acl")});
            try {
                exchange.getResponseHeaders().set("ETag", "\"" + String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(body))) + "\"");
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
            return;
        }
        Object[] object = objects.get(name);
        if (object == null || !"public-read".equals(object[2])) {
            StandInSns.send(exchange, 403, "application/xml", "<Error><Code>AccessDenied</Code><Message>Access Denied</Message></Error>");
            return;
        }
        byte[] bytes = (byte[]) object[0];
        exchange.getResponseHeaders().set("Content-Type", (String) object[1]);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
