/*
 * Stand-in for the show's media host (media.example), part of the stand-in server (not app code):
 * a file of stubs/data/media, or for any other *.png, *.jpg or *.jpeg name a small plain PNG of one
 * colour that the name picks.
 */
package stubs.server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

record Media(byte[] bytes, String type) {
    private static final int SIZE = 64;

    /** The media of that name, or null when there is none. */
    static Media find(Path dir, String name) {
        try {
            Path file = dir.resolve(name);
            if (Files.isRegularFile(file)) return new Media(Files.readAllBytes(file), URLConnection.guessContentTypeFromName(name));
            if (!name.matches("(?i).+\\.(png|jpe?g)")) return null;
            BufferedImage image = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.HSBtoRGB((name.hashCode() & 0xffff) / 65536f, 0.5f, 0.8f);
            for (int y = 0; y < SIZE; y++) {
                for (int x = 0; x < SIZE; x++) image.setRGB(x, y, rgb);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return new Media(out.toByteArray(), "image/png");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
