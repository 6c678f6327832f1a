// Stand-in for the vendor cloud used by runs and tests: the ota API and the plain downloads (firmware, zone info, help PDFs, alarm media).
package com.selnevik.standin.cloud;

import com.google.gson.JsonObject;

import com.selnevik.standin.cloud.CloudServer.Call;
import com.selnevik.standin.cloud.CloudServer.Reply;
import com.selnevik.standin.cloud.CloudState.Device;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.imageio.ImageIO;

import static com.selnevik.standin.cloud.CloudState.obj;

/** Firmware info and files, zone info, help PDFs; the files are generated here, none is stored. */
final class OtaApi {

    private final CloudState st;

    OtaApi(CloudState st) {
        this.st = st;
    }

    void register(CloudServer s) {
        s.route("/ota/GET/fwInfo/", new CloudServer.Handler() {
            public Reply handle(Call c) { return fwInfo(c); }
        });
        s.route("/ota/fw/", new CloudServer.Handler() {
            public Reply handle(Call c) { return fwFile(c); }
        });
        s.route("/zoneinfo/", new CloudServer.Handler() {
            public Reply handle(Call c) { return zoneInfo(c); }
        });
        synchronized (st) {
            for (final Map.Entry<String, String> doc : st.helpDocs.entrySet()) {
                s.exact(doc.getKey(), new CloudServer.Handler() {
                    public Reply handle(Call c) {
                        return Reply.bytes("application/pdf", pdf(doc.getValue(), new String[]{
                                "This is a stand-in for the printed manual.",
                                "Document: " + doc.getKey()}));
                    }
                });
            }
        }
    }

    /**
     * /ota/GET/fwInfo/00s/01/x/300/&lt;ver&gt;/&lt;dev&gt;/android/&lt;ts&gt;: the firmware offered for the device,
     * "mcuFW" being a JSON string {fwVer, summary, forceUpdate, url} as the callers parse it.
     */
    private Reply fwInfo(Call c) {
        synchronized (st) {
            Device d = st.devices.get(c.seg(5));
            if (d == null) {
                return Reply.code("404");
            }
            JsonObject fw = obj("fwVer", d.fwVer, "summary", d.summary, "forceUpdate", d.forceUpdate,
                    "url", st.fwUrl(d));
            return Reply.ok(obj("status", "200", "deviceID", d.id, "currentVer", c.seg(4),
                    "mcuFW", fw.toString()));
        }
    }

    /** /ota/fw/&lt;dev&gt;/&lt;ver&gt;.bin: the firmware file the info pointed at. */
    private Reply fwFile(Call c) {
        synchronized (st) {
            Device d = st.devices.get(c.seg(0));
            if (d == null || !(d.fwVer + ".bin").equals(c.seg(1))) {
                return Reply.code("404");
            }
            StringBuilder sb = new StringBuilder("STANDIN-FW\nmodel=" + d.model + "\nversion=" + d.fwVer
                    + "\ndevice=" + d.id + "\n");
            for (int i = 0; i < 16; i++) {
                sb.append(String.format(Locale.ROOT, "%04x:%s\n", i * 16, d.fwVer));
            }
            return Reply.bytes("application/octet-stream", sb.toString().getBytes(StandardCharsets.US_ASCII));
        }
    }

    /** /zoneinfo/&lt;Area/City&gt; (also "Area-City"): the zone's offsets, computed by the JDK. */
    private Reply zoneInfo(Call c) {
        String id = CloudState.zoneId(c.segs(0, c.segCount()));
        if (id == null) {
            return Reply.code("404");
        }
        TimeZone tz = TimeZone.getTimeZone(id);
        long now = System.currentTimeMillis();
        boolean dst = tz.inDaylightTime(new Date(now));
        return Reply.ok(obj("status", "200", "timezone", id, "rawOffset", CloudState.offset(tz.getRawOffset()),
                "offset", CloudState.offset(tz.getOffset(now)), "dstSavings", tz.getDSTSavings() / 60000,
                "inDaylightTime", dst ? "1" : "0", "shortName", tz.getDisplayName(dst, TimeZone.SHORT, Locale.US)));
    }

    // ---------------------------------------------------------------- generated files

    /** A one-page PDF with a title and some lines, in the base Helvetica font. */
    static byte[] pdf(String title, String[] lines) {
        StringBuilder content = new StringBuilder();
        content.append("BT /F1 20 Tf 72 770 Td (").append(pdfText(title)).append(") Tj ET\n");
        int y = 740;
        for (String l : lines) {
            content.append("BT /F1 11 Tf 72 ").append(y).append(" Td (").append(pdfText(l)).append(") Tj ET\n");
            y -= 18;
        }
        String[] objs = {
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R"
                    + " /Resources << /Font << /F1 5 0 R >> >> >>",
            "<< /Length " + content.length() + " >>\nstream\n" + content + "endstream",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
            "<< /Title (" + pdfText(title) + ") /Producer (cloud stand-in) >>"
        };
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objs.length];
        for (int i = 0; i < objs.length; i++) {
            offsets[i] = pdf.length();
            pdf.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
        for (int off : offsets) {
            pdf.append(String.format(Locale.ROOT, "%010d 00000 n \n", off));
        }
        pdf.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R /Info 6 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    private static String pdfText(String s) {
        StringBuilder sb = new StringBuilder();
        for (char ch : s.toCharArray()) {
            if (ch == '(' || ch == ')' || ch == '\\') {
                sb.append('\\');
            }
            sb.append(ch < 32 || ch > 126 ? '?' : ch);
        }
        return sb.toString();
    }

    /** A small JPEG thumbnail whose colours follow the seed number (no text, so no fonts needed). */
    static byte[] jpeg(int seed) {
        BufferedImage img = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(60, 70, 80));
        g.fillRect(0, 0, 320, 180);
        g.setColor(new Color(Color.HSBtoRGB((seed % 12) / 12f, 0.6f, 0.9f)));
        g.fillRect(20 + (seed * 37) % 200, 40, 80, 100);
        g.setColor(Color.WHITE);
        g.fillRect(0, 160, 320, 20);
        g.dispose();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "jpg", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A few bytes of MP4 (an ftyp box and a free box naming the clip): enough to store and hand on. */
    static byte[] mp4(String label) {
        byte[] text = ("stand-in clip " + label).getBytes(StandardCharsets.US_ASCII);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        box(out, "ftyp", concat("isom".getBytes(StandardCharsets.US_ASCII), new byte[]{0, 0, 2, 0},
                "isomiso2mp41".getBytes(StandardCharsets.US_ASCII)));
        box(out, "free", text);
        return out.toByteArray();
    }

    private static void box(ByteArrayOutputStream out, String type, byte[] payload) {
        int size = 8 + payload.length;
        out.write((size >>> 24) & 0xff);
        out.write((size >>> 16) & 0xff);
        out.write((size >>> 8) & 0xff);
        out.write(size & 0xff);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(t, 0, t.length);
        out.write(payload, 0, payload.length);
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            out.write(p, 0, p.length);
        }
        return out.toByteArray();
    }
}
