package com.telviRel.objectid.util;

import com.telviRel.objectid.ObjectId;

import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;

public class GuidUtil {
    private static LinkedBlockingQueue<String> S_QUEUE = new LinkedBlockingQueue<String>();

    // Hands out ids from a pool that is refilled when it runs low.
    public static synchronized String get() {
        // Refills 150 when 50 or fewer remain, so poll never finds the queue empty. Pooled ids
        // carry the refill time.
        if (S_QUEUE.size() <= 50) {
            for (int t_i = 0; t_i < 150; t_i++) {
                S_QUEUE.offer(ObjectId.get().toHexString());
            }
        }
        return S_QUEUE.poll();
    }

    // Derives a new hex id from an existing one by mixing hash values into its bytes.
    public static synchronized String getNew(String old) {
        if (old == null || "".equals(old)) {
            return null;
        }
        final byte[] t_bArray = new byte[11];

        // Each hex pair becomes one byte. An odd length, a non-hex digit, or more than 22
        // characters throws.
        for (int t_i = 0; t_i < old.length(); t_i = t_i + 2) {
            String t_pair = String.valueOf(old.charAt(t_i))
                    + String.valueOf(old.charAt(t_i + 1));
            t_bArray[t_i / 2] = (byte) Integer.parseInt(t_pair, 16);
        }

        final ByteBuffer t_btBuf = ByteBuffer.wrap(t_bArray);

        // getInt reads bytes 0-3 and moves the position to 4, so hashCode covers bytes 4-10. The
        // write goes to bytes 1-4.
        t_btBuf.putInt(1, t_btBuf.getInt()+t_btBuf.hashCode()+old.hashCode());
        // Reads bytes 4-7 and writes bytes 2-5, so bytes 0 and 6-10 keep their old values.
        t_btBuf.putInt(2, t_btBuf.getInt()+t_btBuf.hashCode()+old.hashCode());

        final StringBuilder t_sb = new StringBuilder();
        for (final byte t_b : t_bArray) {
            t_sb.append(String.format("%02x", t_b & 0xff));
        }
        return t_sb.toString();
    }
}
