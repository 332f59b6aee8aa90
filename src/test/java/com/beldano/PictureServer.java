/*
 * Builds a one-colour PNG by hand and serves it from the JDK's built-in HttpServer on a loopback
 * port that the system picks. Tests can then hand a real picture URL to the code under test and
 * count how often it is fetched. The image bytes are built once in the constructor, and every
 * request gets the same array.
 */
package com.beldano;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/** Serves one solid PNG of the given size on 127.0.0.1 and counts the requests for it. */
final class PictureServer implements AutoCloseable {

    final AtomicInteger requests = new AtomicInteger();
    private final HttpServer server;

    PictureServer(int width, int height) throws IOException {
        byte[] png = png(width, height);
        // Port 0 lets the system choose a free port, and url() reads back the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/picture.png", exchange -> {
            requests.incrementAndGet();
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, png.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(png);
            }
        });
        server.start();
    }

    String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/picture.png";
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private static byte[] png(int width, int height) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            // Each scanline starts with filter byte 0 (no filtering) and is followed by three
            // bytes per pixel. For 4×3 that gives 3 × (1 + 12) = 39 raw bytes.
            raw.write(0);
            for (int x = 0; x < width; x++) {
                raw.write(new byte[] {(byte) 0xE0, 0x20, 0x40});
            }
        }
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        // DeflaterOutputStream writes the zlib format, which PNG expects inside IDAT.
        try (DeflaterOutputStream deflate = new DeflaterOutputStream(pixels)) {
            raw.writeTo(deflate);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        // Width and height go into the low byte of each four-byte field, so only values 0–255
        // encode correctly. Then come bit depth 8, colour type 2 (RGB) and zero for the
        // compression, filter and interlace methods.
        chunk(out, "IHDR", new byte[] {0, 0, 0, (byte) width, 0, 0, 0, (byte) height, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        // The CRC covers the chunk type and data but not the length, as PNG requires.
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        out.write(int32(data.length));
        out.write(type.getBytes(StandardCharsets.US_ASCII));
        out.write(data);
        out.write(int32((int) crc.getValue()));
    }

    /**
     * Big-endian: 13 becomes {0, 0, 0, 13}.
     */
    private static byte[] int32(int value) {
        return new byte[] {(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }
}
