/*
 * What the device can show, as reported to the page by window.BrironexTV.caps(): a 4K panel with
 * an HEVC decoder, HDR and Dolby Vision. forceUhd is the debug intent's "force4k".
 */
package unnamed;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

public final class DeviceCaps {
    public static boolean forceUhd;

    public final boolean uhd;
    public final boolean hdr;
    public final boolean dv;

    public DeviceCaps(boolean uhd, boolean hdr, boolean dv) {
        this.uhd = uhd;
        this.hdr = hdr;
        this.dv = dv;
    }

    /** Whether any decoder of the device takes the given MIME type. */
    public static boolean hasDecoder(String mime) {
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (info.isEncoder()) continue;
            for (String type : info.getSupportedTypes()) {
                if (type.equalsIgnoreCase(mime)) return true;
            }
        }
        return false;
    }
}
