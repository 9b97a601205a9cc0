package com.melralia.goodlock.util;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * Lyrics of a music file: the unsynchronised lyrics frame (USLT, ULT in ID3v2.2) of the file's
 * ID3v2 tag, or else the text of the .lrc file of the same name beside it, without its time tags.
 * Returns null when there are none.
 */
public class LyricsHelper {

    private static final String TAG = "LyricsHelper";

    /**
     * Lyrics already read, by music id: the two-argument form is called on every widget refresh.
     */
    private static final HashMap<Long, String> sLyricsCache = new HashMap<>();

    public static String getLyrics(String path, long musicId) {
        synchronized (sLyricsCache) {
            if (sLyricsCache.containsKey(musicId)) {
                return sLyricsCache.get(musicId);
            }
        }
        String lyrics = getLyrics(path);
        synchronized (sLyricsCache) {
            sLyricsCache.put(musicId, lyrics);
        }
        return lyrics;
    }

    public static String getLyrics(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        String lyrics = null;
        try {
            lyrics = readId3Lyrics(new File(path));
            if (TextUtils.isEmpty(lyrics)) {
                lyrics = readLrcFile(path);
            }
        } catch (IOException | RuntimeException e) {
            Logger.e(TAG, "getLyrics() " + path + " : " + e);
        }
        return TextUtils.isEmpty(lyrics) ? null : lyrics;
    }

    private static String readId3Lyrics(File file) throws IOException {
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            byte[] header = new byte[10];
            if (readFully(in, header) < 10 || header[0] != 'I' || header[1] != 'D' || header[2] != '3') {
                return null;
            }
            int version = header[3];
            byte[] tag = new byte[syncSafe(header, 6)];
            int tagLength = readFully(in, tag);
            boolean v22 = version == 2;
            int idLength = v22 ? 3 : 4;
            int frameHeader = v22 ? 6 : 10;
            int pos = 0;
            if (!v22 && (header[5] & 0x40) != 0 && tagLength >= 4) {
                // skip the extended header (v2.4 counts its size field, v2.3 does not)
                pos = version >= 4 ? syncSafe(tag, 0) : 4 + (((tag[0] & 0xff) << 24)
                        | ((tag[1] & 0xff) << 16) | ((tag[2] & 0xff) << 8) | (tag[3] & 0xff));
            }
            while (pos >= 0 && pos + frameHeader <= tagLength && tag[pos] != 0) {
                String id = new String(tag, pos, idLength, StandardCharsets.ISO_8859_1);
                int size;
                if (v22) {
                    size = ((tag[pos + 3] & 0xff) << 16) | ((tag[pos + 4] & 0xff) << 8) | (tag[pos + 5] & 0xff);
                } else if (version >= 4) {
                    size = syncSafe(tag, pos + 4);
                } else {
                    size = ((tag[pos + 4] & 0xff) << 24) | ((tag[pos + 5] & 0xff) << 16)
                            | ((tag[pos + 6] & 0xff) << 8) | (tag[pos + 7] & 0xff);
                }
                int start = pos + frameHeader;
                if (size <= 0 || start + size > tagLength) {
                    return null;
                }
                if ("USLT".equals(id) || "ULT".equals(id)) {
                    return decodeLyricsFrame(tag, start, size);
                }
                pos = start + size;
            }
        }
        return null;
    }

    /**
     * Frame body: encoding byte, 3-byte language, a terminated content descriptor, then the text.
     */
    private static String decodeLyricsFrame(byte[] data, int start, int size) {
        int encoding = data[start];
        boolean wide = encoding == 1 || encoding == 2;
        Charset charset = encoding == 0 ? StandardCharsets.ISO_8859_1
                : encoding == 1 ? StandardCharsets.UTF_16
                : encoding == 2 ? StandardCharsets.UTF_16BE : StandardCharsets.UTF_8;
        int end = start + size;
        int pos = start + 4;
        // skip the content descriptor and its terminator
        while (pos < end) {
            if (!wide && data[pos] == 0) {
                pos += 1;
                break;
            }
            if (wide && pos + 1 < end && data[pos] == 0 && data[pos + 1] == 0) {
                pos += 2;
                break;
            }
            pos += wide ? 2 : 1;
        }
        if (pos >= end) {
            return null;
        }
        return new String(data, pos, end - pos, charset).replace("\u0000", "").trim();
    }

    private static String readLrcFile(String path) throws IOException {
        int dot = path.lastIndexOf('.');
        File lrc = new File((dot > path.lastIndexOf('/') ? path.substring(0, dot) : path) + ".lrc");
        if (!lrc.isFile()) {
            return null;
        }
        byte[] bytes = new byte[(int) lrc.length()];
        try (InputStream in = new FileInputStream(lrc)) {
            readFully(in, bytes);
        }
        StringBuilder lyrics = new StringBuilder();
        for (String line : new String(bytes, StandardCharsets.UTF_8).split("\r?\n")) {
            // drop time tags like [01:02.03]; a line of only an id tag like [ar:...] is dropped too
            String text = line.replaceAll("\\[\\d+:\\d+(?:[.:]\\d+)?\\]", "");
            if (text.matches("\\s*\\[[a-zA-Z]+:.*\\]\\s*")) {
                continue;
            }
            lyrics.append(text.trim()).append('\n');
        }
        return lyrics.toString().trim();
    }

    private static int syncSafe(byte[] b, int offset) {
        return ((b[offset] & 0x7f) << 21) | ((b[offset + 1] & 0x7f) << 14)
                | ((b[offset + 2] & 0x7f) << 7) | (b[offset + 3] & 0x7f);
    }

    private static int readFully(InputStream in, byte[] buffer) throws IOException {
        int total = 0;
        while (total < buffer.length) {
            int read = in.read(buffer, total, buffer.length - total);
            if (read < 0) {
                break;
            }
            total += read;
        }
        return total;
    }
}
