package com.calvatix.sharebox.util;

/**
 * Defines common MIME types and helper methods.
 */
public final class MimeTypes {

    public static final String AUDIO_DTS = "audio/vnd.dts";
    public static final String AUDIO_DTS_HD = "audio/vnd.dts.hd";
    public static final String AUDIO_DTS_HD_LBR = "audio/vnd.dts.hd;profile=lbr";
    public static final String AUDIO_VORBIS = "audio/vorbis";
    public static final String AUDIO_OPUS = "audio/opus";
    public static final String AUDIO_3GPP = "audio/3gpp";
    public static final String AUDIO_AMR_WB = "audio/amr-wb";
    public static final String AUDIO_FLAC = "audio/x-flac";
    public static final String TEXT_UNKNOWN = "text/x-unknown";
    public static final String TEXT_VTT = "text/vtt";
    public static final String APPLICATION_MP4 = "application/mp4";
    public static final String APPLICATION_WEBM = "application/webm";
    public static final String APPLICATION_ID3 = "application/id3";
    public static final String APPLICATION_EIA_608 = "application/eia-608";
    public static final String APPLICATION_SUBRIP = "application/x-subrip";
    public static final String APPLICATION_TTML = "application/ttml+xml";
    public static final String APPLICATION_MPEG_URL = "application/x-mpegURL";
    public static final String APPLICATION_QUICKTIME_TX3G = "application/x-quicktime-tx3g";
    public static final String APPLICATION_MP4VTT = "application/x-mp4vtt";
    public static final String APPLICATION_VOBSUB = "application/vobsub";
    public static final String APPLICATION_PGS = "application/pgs";
    public static final String VIDEO = "video";
    public static final String AUDIO = "audio";
    public static final String TEXT = "text";
    public static final String APPLICATION = "application";
    public static final String VIDEO_UNKNOWN = "video/x-unknown";
    public static final String VIDEO_MP4 = "video/mp4";
    public static final String VIDEO_WEBM = "video/webm";
    public static final String VIDEO_3GPP = "video/3gpp";
    public static final String VIDEO_AVC = "video/avc";
    public static final String VIDEO_HEVC = "video/hevc";
    public static final String VIDEO_VP8 = "video/x-vnd.on2.vp8";
    public static final String VIDEO_VP9 = "video/x-vnd.on2.vp9";
    public static final String VIDEO_MP4V = "video/mp4v-es";
    public static final String VIDEO_MPEG2 = "video/mpeg2";
    public static final String VIDEO_VC1 = "video/wvc1";
    public static final String AUDIO_UNKNOWN = "audio/x-unknown";
    public static final String AUDIO_MP4 = "audio/mp4";
    public static final String AUDIO_MP4A_LATM = "audio/mp4a-latm";
    public static final String AUDIO_WEBM = "audio/webm";
    public static final String AUDIO_MPEG = "audio/mpeg";
    public static final String AUDIO_MPEG_L1 = "audio/mpeg-L1";
    public static final String AUDIO_MPEG_L2 = "audio/mpeg-L2";
    public static final String AUDIO_RAW = "audio/raw";
    public static final String AUDIO_AC3 = "audio/ac3";
    public static final String AUDIO_EAC3 = "audio/eac3";
    public static final String AUDIO_TRUE_HD = "audio/true-hd";

    private MimeTypes() {
        // Prevent instantiation.
    }

    /**
     * Whether the top-level type of {@code mimeType} is audio.
     *
     * @param mimeType The mimeType whose top-level type is being checked.
     * @return Whether the top-level type is audio.
     */
    public static boolean isAudio(String mimeType) {
        // getTopLevelType throws IllegalArgumentException when there is no '/', so "audio" or ""
        // throws instead of returning false. A null mimeType throws NullPointerException.
        return AUDIO.equals(getTopLevelType(mimeType));
    }

    /**
     * Returns the audio mime type corresponding to a codecs attribute value.
     *
     * @param codecs The codecs attribute.
     * @return The corresponding audio mime type, or {@link #AUDIO_UNKNOWN} if it could not be
     * determined.
     */
    public static String getAudioMimeType(String codecs) {
        // A null attribute maps to AUDIO_UNKNOWN. An empty string splits into one empty token that
        // matches no prefix, so it gives AUDIO_UNKNOWN too.
        if (codecs == null) {
            return AUDIO_UNKNOWN;
        }
        // The first recognised token wins. For "avc1.4d401e, mp4a.40.2" the avc1 token matches
        // nothing here and mp4a gives AUDIO_MP4A_LATM. Matching is by case-sensitive prefix, so
        // "MP4A.40.2" is not recognised.
        for (String codec : codecs.split(",")) {
            // Trimming lets lists written with a space after each comma still match by prefix.
            codec = codec.trim();
            if (codec.startsWith("mp4a")) {
                return AUDIO_MP4A_LATM;
            } else if (codec.startsWith("ac-3") || codec.startsWith("dac3")) {
                return AUDIO_AC3;
            } else if (codec.startsWith("ec-3") || codec.startsWith("dec3")) {
                return AUDIO_EAC3;
            } else if (codec.startsWith("dtsc")) {
                return AUDIO_DTS;
            } else if (codec.startsWith("dtsh") || codec.startsWith("dtsl")) {
                // Both "dtsh" and "dtsl" map to plain DTS-HD. Only "dtse" selects the LBR profile
                // type.
                return AUDIO_DTS_HD;
            } else if (codec.startsWith("dtse")) {
                return AUDIO_DTS_HD_LBR;
            } else if (codec.startsWith("opus")) {
                return AUDIO_OPUS;
            } else if (codec.startsWith("vorbis")) {
                return AUDIO_VORBIS;
            }
        }
        return AUDIO_UNKNOWN;
    }

    /**
     * Returns the top-level type of {@code mimeType}.
     *
     * @param mimeType The mimeType whose top-level type is required.
     * @return The top-level type.
     */
    private static String getTopLevelType(String mimeType) {
        // Only the first '/' matters: "audio/vnd.dts.hd;profile=lbr" gives "audio". "/x" gives an
        // empty top-level type, which none of the isXxx checks accept.
        int indexOfSlash = mimeType.indexOf('/');
        if (indexOfSlash == -1) {
            throw new IllegalArgumentException("Invalid mime type: " + mimeType);
        }
        return mimeType.substring(0, indexOfSlash);
    }

    /**
     * Returns the video mime type corresponding to a codecs attribute value.
     *
     * @param codecs The codecs attribute.
     * @return The corresponding video mime type, or {@link #VIDEO_UNKNOWN} if it could not be
     * determined.
     */
    public static String getVideoMimeType(String codecs) {
        if (codecs == null) {
            return VIDEO_UNKNOWN;
        }
        // Same rule as the audio lookup: the first token with a known video prefix decides. So
        // "mp4a.40.2,avc1.64001f" gives VIDEO_AVC, and a list with no video codec gives
        // VIDEO_UNKNOWN.
        for (String codec : codecs.split(",")) {
            codec = codec.trim();
            if (codec.startsWith("avc1") || codec.startsWith("avc3")) {
                return VIDEO_AVC;
            } else if (codec.startsWith("hev1") || codec.startsWith("hvc1")) {
                return VIDEO_HEVC;
            } else if (codec.startsWith("vp9")) {
                return VIDEO_VP9;
            } else if (codec.startsWith("vp8")) {
                return VIDEO_VP8;
            }
        }
        return VIDEO_UNKNOWN;
    }

    /**
     * Whether the top-level type of {@code mimeType} is application.
     *
     * @param mimeType The mimeType whose top-level type is being checked.
     * @return Whether the top-level type is application.
     */
    public static boolean isApplication(String mimeType) {
        return APPLICATION.equals(getTopLevelType(mimeType));
    }

    /**
     * Whether the top-level type of {@code mimeType} is text.
     *
     * @param mimeType The mimeType whose top-level type is being checked.
     * @return Whether the top-level type is text.
     */
    public static boolean isText(String mimeType) {
        return TEXT.equals(getTopLevelType(mimeType));
    }

    /**
     * Whether the top-level type of {@code mimeType} is video.
     *
     * @param mimeType The mimeType whose top-level type is being checked.
     * @return Whether the top-level type is video.
     */
    public static boolean isVideo(String mimeType) {
        return VIDEO.equals(getTopLevelType(mimeType));
    }
}
