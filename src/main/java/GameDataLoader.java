/*
 * Reads one binary map resource into memory once and parses tagged sections of it into public
 * fields. The first loader call after setPath caches the whole file in rawData. Each loader then
 * uses findSection to find a 0xFF byte followed by its section id, and reads big-endian values
 * from the byte after that id. Loaders can run in any order. Each returns false (or null) only
 * when the path is unset or an IOException occurs. A missing section leaves its fields as they
 * were and still returns true.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class GameDataLoader {

    /**
     * Map size and tile size come from section 1 and take six bytes: two shorts, then two bytes.
     */
    public short mapWidth;
    public short mapHeight;
    public byte tileWidth;
    public byte tileHeight;
    /**
     * Filled by loadImageEntries from section 2. It keeps its earlier value when that section is
     * absent or its count byte is zero.
     */
    public Entry[] entries;
    /**
     * Filled by loadTileFrames from section 3, one 12-byte record per frame.
     */
    public Metrics[] frames;
    /**
     * Rows read from section 7. Each row carries its own length, so the rows can differ in size.
     */
    public ByteTriple[][] cellLayers;

    /**
     * Up to 255 bytes from section 12, set by loadHeader only when the count byte is nonzero.
     */
    private byte[] extraData;
    /**
     * The whole resource, kept for every loader until setPath clears it.
     */
    private byte[] rawData;
    private String path;

    public final void setPath(String path) {
        this.path = path;
        // Clearing the cache makes the next loader read the new path. Without it, sections would
        // still be parsed from the old file's bytes.
        this.rawData = null;
    }

    /**
     * Returns the full resource bytes, or null when reading throws an IOException, which is
     * printed rather than passed on.
     */
    private byte[] readResource(String resource) {
        byte[] result = null;
        try {
            InputStream is = getClass().getResourceAsStream(resource);
            int available = 0;
            // When available() reports nothing, the stream is read in 256-byte chunks until it
            // ends. Otherwise the reported size is read in full.
            if ((available = is.available()) <= 0) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream(256);
                byte[] buf = new byte[256];
                int read;
                while ((read = is.read(buf)) != -1) {
                    bos.write(buf, 0, read);
                }
                result = bos.toByteArray();
            } else {
                result = new byte[available];
                new DataInputStream(is).readFully(result);
            }
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    // Returns the index of the id byte following a 0xFF marker, or -1
    private int findSection(int sectionId) {
        int result = -1;
        byte[] lastTwo = new byte[2];
        int count = 0;

        // lastTwo holds the last two bytes seen. The first two bytes fill it, and later bytes
        // shift it left.
        for (int i = 0; this.rawData != null && i < this.rawData.length; i++) {
            byte b = this.rawData[i];
            if (count <= 1) {
                lastTwo[count] = b;
                count++;
            } else {
                lastTwo[0] = lastTwo[1];
                lastTwo[1] = b;
            }
            // The pair is checked after every byte. With 0xFF at index 5 and id 3 at index 6,
            // findSection(3) returns 6 and the caller's stream starts at 7. Only the first
            // matching pair in the file counts.
            if (lastTwo[0] == -1 && lastTwo[1] == sectionId) {
                result = i;
                break;
            }
        }
        return result;
    }

    public final boolean loadHeader() {
        if (this.path == null) {
            return false;
        }

        try {
            // The file is read on first use only, and later loaders reuse rawData.
            if (this.rawData == null) {
                this.rawData = this.readResource(this.path);
            }

            // Both sections are optional; a missing one leaves its fields at their earlier values.
            int headerSection = this.findSection(1);
            int byteListSection = this.findSection(12);
            ByteArrayInputStream bis = null;
            DataInputStream dis = null;

            if (headerSection > -1) {
                // The stream starts just past the id byte and runs to the end of the file. Reads
                // that go beyond a section's own data continue into whatever bytes follow.
                bis = new ByteArrayInputStream(this.rawData, headerSection + 1, this.rawData.length - headerSection - 1);
                dis = new DataInputStream(bis);
                this.mapWidth = dis.readShort();
                this.mapHeight = dis.readShort();
                this.tileWidth = dis.readByte();
                this.tileHeight = dis.readByte();
                dis.close();
                bis.close();
            }

            if (byteListSection > -1) {
                bis = new ByteArrayInputStream(this.rawData, byteListSection + 1, this.rawData.length - byteListSection - 1);
                dis = new DataInputStream(bis);
                // Masking makes the count unsigned, so a byte of 0xC8 gives 200 rather than -56,
                // and counts run from 0 to 255.
                int count = dis.readByte() & 0xFF;

                if (count > 0) {
                    this.extraData = new byte[count];
                    for (int i = 0; i < count; i++) {
                        this.extraData[i] = dis.readByte();
                    }
                }
                dis.close();
                bis.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public final boolean loadImageEntries() {
        if (this.path == null) {
            return false;
        }

        try {
            if (this.rawData == null) {
                this.rawData = this.readResource(this.path);
            }

            int section = this.findSection(2);
            ByteArrayInputStream bis = null;
            DataInputStream dis = null;

            if (section > -1) {
                bis = new ByteArrayInputStream(this.rawData, section + 1, this.rawData.length - section - 1);
                dis = new DataInputStream(bis);
                int count = dis.readByte() & 0xFF;

                // When count is zero, entries keeps its earlier value and the loop below does not
                // run.
                if (count > 0) {
                    this.entries = new Entry[count];
                }
                for (int i = 0; i < count; i++) {
                    this.entries[i] = new Entry();
                    this.entries[i].tileSetId = dis.readByte();
                    // Each entry is one tileSetId byte followed by a modified UTF-8 string with a
                    // two-byte length.
                    this.entries[i].name = dis.readUTF();
                }
                dis.close();
                bis.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public final boolean loadTileFrames() {
        if (this.path == null) {
            return false;
        }

        try {
            if (this.rawData == null) {
                this.rawData = this.readResource(this.path);
            }

            int section = this.findSection(3);
            ByteArrayInputStream bis = null;
            DataInputStream dis = null;

            if (section > -1) {
                bis = new ByteArrayInputStream(this.rawData, section + 1, this.rawData.length - section - 1);
                dis = new DataInputStream(bis);
                int count = dis.readByte() & 0xFF;

                if (count > 0) {
                    this.frames = new Metrics[count];
                }
                // Each frame is 12 bytes: tileId and tileSetId, then four shorts for source x, y,
                // width and height, then the two mirror flag bytes.
                for (int i = 0; i < count; i++) {
                    this.frames[i] = new Metrics();
                    this.frames[i].tileId = dis.readByte();
                    this.frames[i].tileSetId = dis.readByte();
                    this.frames[i].sourceX = dis.readShort();
                    this.frames[i].sourceY = dis.readShort();
                    this.frames[i].width = dis.readShort();
                    this.frames[i].height = dis.readShort();
                    this.frames[i].mirrorHorizontal = dis.readByte();
                    this.frames[i].mirrorVertical = dis.readByte();
                }
                dis.close();
                bis.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public final boolean loadGrid() {
        if (this.path == null) {
            return false;
        }

        try {
            if (this.rawData == null) {
                this.rawData = this.readResource(this.path);
            }

            int section = this.findSection(7);
            ByteArrayInputStream bis = null;
            DataInputStream dis = null;

            if (section > -1) {
                bis = new ByteArrayInputStream(this.rawData, section + 1, this.rawData.length - section - 1);
                dis = new DataInputStream(bis);
                // The row count is an unsigned byte. Each row then begins with its own signed
                // short length, followed by that many three-byte column, row and tileId triples.
                int height = dis.readByte() & 0xFF;

                // Unlike the other loaders, this replaces cellLayers even when the row count is
                // zero, leaving an empty array.
                this.cellLayers = new ByteTriple[height][];
                for (int i = 0; i < height; i++) {
                    short width = dis.readShort();
                    this.cellLayers[i] = new ByteTriple[width];
                    for (int j = 0; j < width; j++) {
                        this.cellLayers[i][j] = new ByteTriple();
                        this.cellLayers[i][j].column = dis.readByte();
                        this.cellLayers[i][j].row = dis.readByte();
                        this.cellLayers[i][j].tileId = dis.readByte();
                    }
                }
                dis.close();
                bis.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Returns the section 11 rectangles as rows of five shorts. It returns null when the path is
     * unset, the section is missing, the count is not positive, or an IOException occurs.
     */
    public final short[][] loadCollisionRects() {
        if (this.path == null) {
            return null;
        }

        short[][] result = null;
        try {
            if (this.rawData == null) {
                this.rawData = this.readResource(this.path);
            }

            int section = this.findSection(11);
            ByteArrayInputStream bis = null;
            DataInputStream dis = null;

            if (section > -1) {
                bis = new ByteArrayInputStream(this.rawData, section + 1, this.rawData.length - section - 1);
                dis = new DataInputStream(bis);
                // The first byte after the id is skipped. The record count that follows is a
                // signed short rather than a byte.
                dis.readByte();
                short count = dis.readShort();

                if (count > 0) {
                    result = new short[count][5];
                    for (short i = 0; i < result.length; i++) {
                        for (byte j = 0; j < result[i].length; j++) {
                            // The first four values of each record are shorts and the fifth is one
                            // sign-extended byte, so each record takes 9 bytes and two records
                            // take 18.
                            if (j != result[i].length - 1) {
                                result[i][j] = dis.readShort();
                            } else {
                                result[i][j] = dis.readByte();
                            }
                        }
                    }
                }
                dis.close();
                bis.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return result;
    }

}
