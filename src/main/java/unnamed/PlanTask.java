/*
 * Computes the MKV plan of one URL: the byte patches MkvPlanDataSource lays over what it reads.
 * The rule: read the head of the file (its first 64 KiB) through source.readBytes; when it starts
 * with the EBML magic 1A 45 DF A3 and holds a Segment whose first SeekHead has a Seek entry for
 * the Cues (ID 1C 53 BB 6B) that points past that head, the whole Seek entry is overwritten with
 * an EBML Void element (ID EC) of the same size. The extractor then finds no far cue position and
 * does not jump to the end of the file for the cues before playing (the file plays without a cue
 * index). Anything else (not MKV, no such entry, cues inside the head) gets no patches. The plan
 * is cached in MkvPlanDataSource.planCache under the URL and returned.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class PlanTask implements Callable<List<BytePatch>> {
    public static final int HEAD_BYTES = 64 * 1024;

    public final MkvPlanDataSource source;
    public final ReadSpec spec;
    public final String url;

    public PlanTask(MkvPlanDataSource source, ReadSpec spec, String url) {
        this.source = source;
        this.spec = spec;
        this.url = url;
    }

    @Override
    public final List<BytePatch> call() {
        byte[] head = source.readBytes(spec.uri, 0, HEAD_BYTES);
        List<BytePatch> patches = plan(head);
        MkvPlanDataSource.planCache.put(url, patches);
        return patches;
    }

    /** The patches for a file whose first bytes are head, by the rule above. */
    public static List<BytePatch> plan(byte[] head) {
        List<BytePatch> patches = new ArrayList<>();
        int end = head.length;
        // The EBML header comes first; the Segment follows it, and positions in a Seek entry count
        // from the start of the Segment's body.
        long[] ebml = element(head, 0, end);
        if (ebml == null || ebml[0] != 0x1A45DFA3L || ebml[2] < 0) {
            return patches;
        }
        long[] segment = element(head, (int) Math.min(end, ebml[1] + ebml[2]), end);
        if (segment == null || segment[0] != 0x18538067L) {
            return patches;
        }
        long segmentStart = segment[1];
        int p = (int) segmentStart;
        long[] top;
        // The top-level elements up to the first Cluster (the media) or one of unknown size.
        while ((top = element(head, p, end)) != null && top[0] != 0x1F43B675L && top[2] >= 0) {
            if (top[0] == 0x114D9B74L) {
                addCuesPatch(head, (int) top[1], (int) Math.min(end, top[1] + top[2]), segmentStart, patches);
                break;
            }
            p = (int) Math.min(end, top[1] + top[2]);
        }
        return patches;
    }

    /** Adds the patch for a Seek entry of the SeekHead body [from, to) that points at far Cues. */
    public static void addCuesPatch(byte[] head, int from, int to, long segmentStart, List<BytePatch> patches) {
        int p = from;
        long[] seek;
        while ((seek = element(head, p, to)) != null && seek[2] >= 0 && seek[1] + seek[2] <= to) {
            int entryEnd = (int) (seek[1] + seek[2]);
            if (seek[0] == 0x4DBBL) {
                long seekId = -1;
                long seekPosition = -1;
                int q = (int) seek[1];
                long[] child;
                // SeekID and SeekPosition are both big-endian unsigned numbers of up to 8 bytes.
                while ((child = element(head, q, entryEnd)) != null && child[2] >= 0 && child[2] <= 8
                        && child[1] + child[2] <= entryEnd) {
                    long value = 0;
                    for (int i = 0; i < child[2]; i++) {
                        value = (value << 8) | (head[(int) child[1] + i] & 0xFF);
                    }
                    if (child[0] == 0x53ABL) {
                        seekId = value;
                    } else if (child[0] == 0x53ACL) {
                        seekPosition = value;
                    }
                    q = (int) (child[1] + child[2]);
                }
                if (seekId == 0x1C53BB6BL && seekPosition >= 0 && segmentStart + seekPosition >= head.length) {
                    byte[] voided = voidElement(entryEnd - p);
                    if (voided != null) {
                        patches.add(new BytePatch(p, voided));
                    }
                }
            }
            p = entryEnd;
        }
    }

    /** An EBML Void element of exactly total bytes, or null when total is too small for one. */
    public static byte[] voidElement(int total) {
        for (int sizeLength = 1; sizeLength <= 8; sizeLength++) {
            long body = total - 1 - sizeLength;
            // A size of all ones means "unknown" and is not used.
            if (body >= 0 && body < (1L << (7 * sizeLength)) - 1) {
                byte[] bytes = new byte[total];
                bytes[0] = (byte) 0xEC;
                long marked = body | (1L << (7 * sizeLength));
                for (int i = 0; i < sizeLength; i++) {
                    bytes[sizeLength - i] = (byte) (marked >>> (8 * i));
                }
                return bytes;
            }
        }
        return null;
    }

    /**
     * The element whose header starts at p: {ID (its length marker kept, as IDs are written),
     * start of its body, size of its body (-1 for "unknown")}, or null when the header is invalid
     * or does not end before end.
     */
    public static long[] element(byte[] data, int p, int end) {
        int idLength = vintLength(data, p, end);
        if (idLength == 0 || idLength > 4) {
            return null;
        }
        long id = 0;
        for (int i = 0; i < idLength; i++) {
            id = (id << 8) | (data[p + i] & 0xFF);
        }
        int s = p + idLength;
        int sizeLength = vintLength(data, s, end);
        if (sizeLength == 0) {
            return null;
        }
        long size = data[s] & (0xFF >> sizeLength);
        boolean allOnes = size == (0xFF >> sizeLength);
        for (int i = 1; i < sizeLength; i++) {
            size = (size << 8) | (data[s + i] & 0xFF);
            allOnes &= (data[s + i] & 0xFF) == 0xFF;
        }
        return new long[]{id, s + sizeLength, allOnes ? -1 : size};
    }

    /** The length of the EBML variable-size integer at p (1 to 8), or 0 if it is invalid or cut off. */
    public static int vintLength(byte[] data, int p, int end) {
        if (p >= end || data[p] == 0) {
            return 0;
        }
        int length = Integer.numberOfLeadingZeros(data[p] & 0xFF) - 23;
        return p + length <= end ? length : 0;
    }
}
