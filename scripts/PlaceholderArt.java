// Writes the placeholder art for buttons and badges that have no text of their own: one solid
// rounded shape each, in a colour of its own, with a word naming its action, at xxxhdpi (24dp tall)
// so that the word reads. Run from the project root: java scripts/PlaceholderArt.java
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.File;
import javax.imageio.ImageIO;

public class PlaceholderArt {
    public static void main(String[] args) throws Exception {
        // Set first so AWT draws without a display.
        System.setProperty("java.awt.headless", "true");
        String[][] art = {
            // name, word, fill, text
            {"chevron_back_24", "Back", "455A64", "FFFFFF"},
            {"add_boxed_fill_24", "New", "2E7D32", "FFFFFF"},
            {"more_24", "More", "1565C0", "FFFFFF"},
            {"expand_16", "Keys", "FFB300", "1A1A1A"},
            {"text_boxed_16", "Paste", "4DD0E1", "1A1A1A"},
            {"add_16", "Add", "AD1457", "FFFFFF"},
            {"pencil_24", "Edit", "283593", "FFFFFF"},
            {"pencil_16", "Edit", "283593", "FFFFFF"},
            {"trash_16", "Delete", "C62828", "FFFFFF"},
        };
        // Read from an absolute system path; if the file is absent createFont throws and nothing
        // is written.
        Font font = Font.createFont(Font.TRUETYPE_FONT, new File("/usr/share/fonts/truetype/dejavu/DejaVuSans-Bold.ttf")).deriveFont(52f);
        File dir = new File("src/main/res/drawable-xxxhdpi");
        dir.mkdirs();
        for (String[] a : art) {
            // A 1x1 image only lends a Graphics for measuring with the drawing font.
            FontMetrics metrics = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics().getFontMetrics(font);
            // 96 px is 24 dp at xxxhdpi's 4x density.
            int height = 96;
            // 24 px of padding on each side, matching drawString's x of 24; a word 100 px wide
            // makes a tile 148 px wide.
            int width = metrics.stringWidth(a[1]) + 48;
            // Sixteen shades from the fill to the text colour, and clear: small files, smooth edges.
            int fill = Integer.parseInt(a[2], 16), text = Integer.parseInt(a[3], 16);
            // Entry 16 stays all zero, alpha too, so it is the clear colour.
            byte[] r = new byte[17], gr = new byte[17], b = new byte[17], alpha = new byte[17];
            for (int i = 0; i < 16; i++) {
                r[i] = (byte) mix(fill >> 16, text >> 16, i);
                gr[i] = (byte) mix(fill >> 8, text >> 8, i);
                b[i] = (byte) mix(fill, text, i);
                alpha[i] = (byte) 255;
            }
            IndexColorModel palette = new IndexColorModel(8, 17, r, gr, b, alpha);
            BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = image.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g.setColor(new Color(fill));
            // Arcs of 48 give corners of 24 px radius.
            g.fillRoundRect(0, 0, width, height, 48, 48);
            g.setColor(new Color(text));
            g.setFont(font);
            // Baseline that centres the font's line box in the 96 px height.
            g.drawString(a[1], 24, (height - metrics.getHeight()) / 2 + metrics.getAscent());
            g.dispose();
            BufferedImage indexed = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_INDEXED, palette);
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // best stays at the clear entry unless the pixel is at least half opaque, so
                    // faint antialiased edges turn transparent.
                    int pixel = image.getRGB(x, y), best = 16;
                    for (int i = 0; i < 16 && (pixel >>> 24) >= 128; i++) {
                        // Keeps the nearest shade; best == 16 makes shade 0 the first candidate.
                        if (best == 16 || distance(pixel, palette.getRGB(i)) < distance(pixel, palette.getRGB(best))) best = i;
                    }
                    indexed.getRaster().setSample(x, y, 0, best);
                }
            }
            ImageIO.write(indexed, "png", new File(dir, a[0] + ".png"));
            // Drops a same-named PNG in the density-free folder so only the xxxhdpi copy remains.
            new File("src/main/res/drawable", a[0] + ".png").delete();
        }
    }

    private static int mix(int from, int to, int step) {
        // Blends one masked channel: step 0 is from, step 15 is to; 69 to 255 at step 5 gives
        // (69*10 + 255*5)/15 = 131.
        return ((from & 255) * (15 - step) + (to & 255) * step) / 15;
    }

    private static int distance(int a, int b) {
        int d = 0;
        // Sums the absolute differences of blue, green and red; alpha is ignored.
        for (int shift = 0; shift < 24; shift += 8) d += Math.abs((a >> shift & 255) - (b >> shift & 255));
        return d;
    }
}
