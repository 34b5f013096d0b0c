/*
 * Classifies file names into coarse type strings by extension and turns a type into a SQL
 * selection over the _data column. Each type owns one dot-separated suffix list; at class load
 * those lists are split into a single suffix-to-type map, which getFileType consults after
 * lowercasing the extension, while buildSelection splits the same lists again into LIKE clauses. A
 * suffix listed under two types ends up with the type added last.
 */
package com.calvatix.sharebox.util;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.PatternSyntaxException;

public class FileTypes {

    public static final String ZIP_TYPE = "zip";
    public static final String APP_TYPE = "app";
    public static final String DOC_TYPE = "doc";
    public static final String UNKNOWN_TYPE = "unknown";
    public static final String WEB_TYPE = "web";
    public static final String VIDEO_TYPE = "video";
    public static final String AUDIO_TYPE = "audio";
    public static final String IMAGE_TYPE = "image";

    /**
     * Suffix lists begin with a dot and separate entries with dots; leading or trailing dots
     * produce empty pieces that both parsers skip.
     */
    private static final String IMAGE_SUFFIXES = ".bmp.cgm.g3.gif.ief.jpeg.jpg.jpe.ktx.png.btif.sgi"
            + ".svg.svgz.tiff.tif.psd.uvi.uvvi.uvg.uvvg.djvu.djv.sub.dwg.dxf.fbs.fpx.fst.mmr.rlc.mdi"
            + ".wdp.npx.wbmp.xif.webp.3ds.ras.cmx.fh.fhc.fh4.fh5.fh7.ico.sid.pcx.pic.pct.pnm.pbm"
            + ".pgm.ppm.rgb.tga.xbm.xpm.xwd.heic.heif";
    private static final String VIDEO_SUFFIXES = ".3gp.3g2.h261.h263.h264.jpgv.jpm.jpgm.mj2.mjp2"
            + ".mp4.mp4v.mpg4.mpeg.mpg.mpe.m1v.m2v.ogv.qt.mov.uvh.uvvh.uvm.uvvm.uvp.uvvp.uvs.uvvs"
            + ".uvv.uvvv.dvb.fvt.mxu.m4u.pyv.uvu.uvvu.viv.webm.f4v.fli.flv.m4v.mkv.mk3d.mks.mng.asf"
            + ".asx.vob.wm.wmv.wmx.wvx.avi.movie.smv.ts";
    private static final String AUDIO_SUFFIXES = ".adp.au.snd.mid.midi.kar.rmi.m4a.mp4a.mpga.mp2"
                + ".mp2a.mp3.m2a.m3a.oga.ogg.spx.s3m.sil.uva.uvva.eol.dra.dts.dtshd.lvp.pya.ecelp4800"
                + ".ecelp7470.ecelp9600.rip.weba.aac.aif.aiff.aifc.caf.flac.mka.m3u.wax.wma.ram.ra.rmp"
                + ".wav.xm.";
    private static final String DOC_SUFFIXES = ".ppt.pptx.doc.docx.xls.xlsx.pdf.txt.";
    private static final String APP_SUFFIXES = ".apk.ipa.exe.pkg.dmg.cab.";
    private static final String ZIP_SUFFIXES = ".zip.7z.rar.tar.gz.arj.bz2.gz.zipx.z.xz.uue.lzh.lz.";

    /**
     * Filled by buildSuffixMap at class initialisation and only read afterwards.
     */
    private static final Map<String, String> SUFFIX_TO_TYPE = buildSuffixMap();


    private static void addSuffixes(HashMap<String, String> map, String type, String suffixes) {
        // split drops trailing empty pieces but keeps the leading one produced by the initial dot,
        // hence the empty check below.
        String[] split = suffixes.split("\\.");
        if (split == null) return;
        for (String suffix : split) {
            if (TextUtils.isEmpty(suffix)) continue;
            map.put(suffix, type);
        }
    }


    /**
     * Returns the text after the last dot as written, without lowercasing; no dot or a dot at
     * index 0 yields empty, so '.nomedia' gives empty and 'a.tar.gz' gives 'gz'.
     */
    public static String getExtension(String fileName) {
        if (TextUtils.isEmpty(fileName)) return "";
        int i = fileName.lastIndexOf('.');
        if (i > 0) return fileName.substring(i + 1);
        return "";
    }

    /**
     * Same last-dot rule as getExtension, then a case-insensitive lookup: 'Report.PDF' maps to
     * doc, 'clip.mkv' to video, and 'README' or '.profile' to unknown.
     */
    public static String getFileType(String fileName) {

        if (TextUtils.isEmpty(fileName)) return UNKNOWN_TYPE;
        int i = fileName.lastIndexOf('.');
        if (i > 0) {
            fileName = fileName.substring(i + 1);
            return lookupType(fileName);
        }

        return UNKNOWN_TYPE;
    }

    // Builds a "_data LIKE" selection clause matching every suffix of the given type.
    public static String buildSelection(String type) {
        String result;

        // Unlisted types return null rather than an empty clause, so callers must handle null.
        switch (type) {
            case IMAGE_TYPE:
                result = IMAGE_SUFFIXES;
                break;
            case VIDEO_TYPE:
                result = VIDEO_SUFFIXES;
                break;
            case AUDIO_TYPE:
                result = AUDIO_SUFFIXES;
                break;
            case DOC_TYPE:
                result = DOC_SUFFIXES;
                break;
            case APP_TYPE:
                result = APP_SUFFIXES;
                break;
            case ZIP_TYPE:
                result = ZIP_SUFFIXES;
                break;
            default:
                return null;
        }

        if (TextUtils.isEmpty(result)) return result;

        try {
            // E.g. DOC gives _data LIKE '%.ppt' OR _data LIKE '%.pptx' and so on up to '%.txt';
            // the first clause opens without OR and each later one first closes the previous
            // quote.
            String[] split = result.split("\\.");
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < split.length; i ++) {
                if (TextUtils.isEmpty(split[i])) continue;
                if (sb.length() <= 0) {
                    sb.append("_data LIKE '%.");
                } else {
                    sb.append("' OR _data LIKE '%.");
                }

                sb.append(split[i]);
            }

            // Closes the final quote; skipped only when every piece was empty.
            if (sb.length() > 0) sb.append("'");
            result = sb.toString();
        } catch (PatternSyntaxException e) {

        }
        return result;
    }

    private static String lookupType(String suffix) {
        // Lowercasing makes lookups case-insensitive, since every map key comes from the
        // all-lowercase suffix lists.
        String type = SUFFIX_TO_TYPE.get(suffix.toLowerCase());
        return type == null ? UNKNOWN_TYPE : type;
    }

    private static Map<String, String> buildSuffixMap() {

        HashMap<String, String> map = new HashMap<>();
        addSuffixes(map, IMAGE_TYPE, IMAGE_SUFFIXES);
        addSuffixes(map, VIDEO_TYPE, VIDEO_SUFFIXES);
        addSuffixes(map, AUDIO_TYPE, AUDIO_SUFFIXES);
        addSuffixes(map, DOC_TYPE, DOC_SUFFIXES);
        addSuffixes(map, APP_TYPE, APP_SUFFIXES);
        addSuffixes(map, ZIP_TYPE, ZIP_SUFFIXES);
        return map;
    }


    // False for HEIC/HEIF files, true for everything else.
    public static boolean isSupportedFormat(String fileName) {
        // Compares the raw extension ignoring case, so 'IMG.HEIC' and 'x.heif' are rejected, even
        // though getFileType still classifies both as image.
        String ext = getExtension(fileName);
        return !"heic".equalsIgnoreCase(ext) && !"heif".equalsIgnoreCase(ext);
    }
}
