/*
 * Makes placeholder media bytes on demand. The hash from mix picks a PNG's hue or a WAV tone's
 * pitch. Results are cached by kind, name and length, so repeat calls return the same array.
 * Uploads are kept by key as the given array, and an unknown key gives null.
 */
package stub.server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.imageio.ImageIO;

/** Placeholder media made on request: solid-colour PNGs, short WAV tones, and uploaded avatars. */
final class Media {
    static final int RATE = 8000;
    private final Map<String, byte[]> cache = new ConcurrentHashMap<>();
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();

    static {
        if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true");
    }

    private static int mix(String name) {
        int h = name.hashCode() * 0x9E3779B9;
        return h ^ (h >>> 15);
    }

    /** A 96x96 PNG in one colour; the hue follows the name, so each id gets its own colour. */
    byte[] png(String name) {
        return cache.computeIfAbsent("png:" + name, k -> {
            float hue = (mix(name) & 0xFFFF) / 65536f;
            int rgb = Color.HSBtoRGB(hue, 0.55f, 0.9f);
            BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < 96; y++) for (int x = 0; x < 96; x++) img.setRGB(x, y, rgb);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "png", out);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return out.toByteArray();
        });
    }

    /** An 8 kHz mono 8-bit WAV tone of exactly the given whole seconds. */
    byte[] wav(String name, int seconds) {
        return cache.computeIfAbsent("wav:" + name + ":" + seconds, k -> {
            int n = RATE * seconds;
            double freq = 330 + (mix(name) & 0x1FF);
            byte[] b = new byte[44 + n];
            put(b, 0, "RIFF");
            le(b, 4, 36 + n, 4);
            put(b, 8, "WAVEfmt ");
            le(b, 16, 16, 4);
            le(b, 20, 1, 2);          // PCM
            le(b, 22, 1, 2);          // mono
            le(b, 24, RATE, 4);
            le(b, 28, RATE, 4);       // byte rate
            le(b, 32, 1, 2);          // block align
            le(b, 34, 8, 2);          // bits per sample
            put(b, 36, "data");
            le(b, 40, n, 4);
            for (int i = 0; i < n; i++) {
                double env = Math.min(1.0, Math.min(i, n - i) / 400.0);
                b[44 + i] = (byte) (128 + (int) (60 * env * Math.sin(2 * Math.PI * freq * i / RATE)));
            }
            return b;
        });
    }

    String saveUpload(String key, byte[] data) {
        uploads.put(key, data);
        return "/media/upload/" + key;
    }

    byte[] upload(String key) {
        return uploads.get(key);
    }

    private static void put(byte[] b, int at, String s) {
        for (int i = 0; i < s.length(); i++) b[at + i] = (byte) s.charAt(i);
    }

    private static void le(byte[] b, int at, int v, int len) {
        for (int i = 0; i < len; i++) b[at + i] = (byte) (v >>> (8 * i));
    }
}
