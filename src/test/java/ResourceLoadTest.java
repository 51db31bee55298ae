/*
 * Writes small binary files beside the test classes and feeds them to the game's loaders. The
 * cases are a sprite sheet whose names block precedes its rect and sequence blocks, and a
 * collision section with more than 127 points. The last case is a tile layer whose cell is set
 * twice before it paints into a recording Graphics.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The binary loaders' rules that the battle maps and sprites rest on, on files of their layout. */
public class ResourceLoadTest {
    /** Puts a resource beside the test classes, where the game's getResourceAsStream finds it. */
    private static String resource(String name, ByteArrayOutputStream bytes) throws Exception {
        // The test class's code source is its compiled classes folder, the root that a leading
        // slash in getResourceAsStream resolves against.
        Path root = Paths.get(ResourceLoadTest.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        Files.write(root.resolve(name), bytes.toByteArray());
        return "/" + name;
    }

    @Test
    public void spriteBlocksAfterTheNamesBlockAreRead() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(3);
        out.writeByte(0xA0); // names: a count byte, then UTF strings
        // Each block's length counts the bytes after it: one count byte, the two-byte UTF length
        // and the five bytes of a.png make 8.
        out.writeShort(1 + 2 + 5);
        out.writeByte(1);
        out.writeUTF("a.png");
        out.writeByte(0xA1); // rects: a count short, a wide flag, six values a rect
        // A two-byte count and the one-byte flag make 3; with the flag at 0, each of the six
        // values takes one byte.
        out.writeShort(3 + 6);
        out.writeShort(1);
        out.writeByte(0);
        out.write(new byte[] {0, 2, 4, 16, 24, 0});
        out.writeByte(0xA3); // sequences: offset and count shorts, then the frame map
        // Nine bytes follow: four shorts and the single frame-map byte.
        out.writeShort(2 + 4 + 2 + 1);
        out.writeShort(1);
        out.writeShort(0);
        out.writeShort(1);
        out.writeShort(1);
        out.writeByte(0);
        SpriteSheet sheet = new SpriteSheet();
        sheet.load(resource("names-first.ani", bytes));
        assertArrayEquals(new String[] {"a.png"}, sheet.imageNames);
        assertArrayEquals(new short[] {0, 2, 4, 16, 24, 0}, sheet.frameRects);
        assertArrayEquals(new short[] {1}, sheet.frameCounts);
    }

    @Test
    public void mapPointsPastRow127AreRead() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.write(new byte[] {(byte) 0xFF, 11, 0}); // section 11, then the byte before the count
        // 130 points pass 127, the largest signed byte value, so a count or index kept in a byte
        // would wrap before the last point.
        out.writeShort(130);
        // Each point is four shorts and one byte, read back as a row of five shorts, so point i
        // comes back as {i, 1, 2, 3, 4}.
        for (int i = 0; i < 130; i++) {
            out.writeShort(i);
            out.writeShort(1);
            out.writeShort(2);
            out.writeShort(3);
            out.writeByte(4);
        }
        GameDataLoader loader = new GameDataLoader();
        loader.setPath(resource("points.map", bytes));
        short[][] points = loader.loadCollisionRects();
        assertEquals(130, points.length);
        assertArrayEquals(new short[] {129, 1, 2, 3, 4}, points[129]);
    }

    @Test
    public void aCellSetAgainDrawsOnlyItsNewTile() {
        Metrics large = new Metrics();
        large.tileId = 1;
        large.tileSetId = 1;
        large.width = 32; // wider than a 16-px cell, so drawn as an overlay
        large.height = 32;
        Metrics small = new Metrics();
        small.tileId = 2;
        small.tileSetId = 1;
        small.width = 16;
        small.height = 16;
        Entry set = new Entry();
        set.tileSetId = 1;
        TileLayer layer = new TileLayer(new Metrics[] {large, small}, new Entry[] {set}, 2, 2, 16, 16, 4);
        layer.setCell((byte) 0, (byte) 0, (byte) 1);
        // Setting the same cell again to the 16-pixel tile must drop the 32-pixel overlay left by
        // the first set.
        layer.setCell((byte) 0, (byte) 0, (byte) 2);
        List<Integer> drawnWidths = new ArrayList<>();
        // The clip of 240 by 320 pixels holds every cell, and drawRegion records only the width of
        // each region drawn.
        layer.paint(new Graphics() {
            public int getClipX() {
                return 0;
            }

            public int getClipY() {
                return 0;
            }

            public int getClipWidth() {
                return 240;
            }

            public int getClipHeight() {
                return 320;
            }

            public void drawRegion(Image image, int srcX, int srcY, int width, int height, int flip, int x, int y, int anchor) {
                drawnWidths.add(width);
            }
        });
        // One draw of width 16: the small tile alone, with no 32-wide overlay.
        assertEquals(List.of(16), drawnWidths);
    }
}
