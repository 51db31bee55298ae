/*
 * Parses an animation file, read through EncryptedImage, as a count of typed blocks, and keeps the
 * tables AnimatedSprite draws from. Block 0xA0 names the source images. 0xA1 lists rects of six
 * values: image index, x, y, width, height and transform. 0xA2 lists frames with their parts and
 * hit boxes, and 0xA3 lists sequences and the frame map; any other block type is skipped by its
 * length. A frame is found by adding the frame number to sequenceOffset, looking that up in
 * frameMap to get the frame id, and then using partStart and partCount to pick its parts, each
 * with a position and a rect. cutFrames and cutFramesFrom cut the rects into separate images, and
 * findHitBoxes returns a frame's boxes of one type.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

final class SpriteSheet {
    private EncryptedImage reader;
    /**
     * Six shorts per rect; rect r starts at index 6r.
     */
    short[] frameRects;
    /**
     * Indexed by frame id: the first part of the frame, with partCount giving how many parts
     * follow.
     */
    short[] partStart;
    short[] partCount;
    short[] partPos;
    byte[] partRect;
    /**
     * A frame's hit boxes are groupSize boxes starting at groupStart.
     */
    private byte[] groupSize;
    private short[] groupStart;
    private short[] hitBoxes;
    private byte[] hitBoxType;
    /**
     * Frame ids stored as bytes and read unsigned with & 255, so up to 256 distinct frames.
     */
    byte[] frameMap;
    short[] frameCounts;
    /**
     * Where each sequence starts in frameMap; frameCounts gives its length.
     */
    short[] sequenceOffset;
    Image[] sourceImages;
    String[] imageNames;
    byte imageCount;
    public String name;
    Image[] sliceImages;
    /**
     * Set by either cutting method. AnimatedSprite then draws from sliceImages instead of using
     * drawRegion.
     */
    boolean slicesReady;

    public SpriteSheet() {
    }

    public final void load(String path) {
        this.reader = new EncryptedImage(path);
        byte blockCount = this.reader.readByte();

        for(byte block = 0; block < blockCount; ++block) {
            byte blockType = this.reader.readByte();
            short blockLength = this.reader.readShort();
            switch(blockType) {
                // blockType is a signed byte, so 0xA0 reads as -96. These int labels are written
                // sign-extended so they match.
                case 0xffffffa0:
                    // Names are parsed from reader.data at the current position through a separate
                    // stream, then the reader moves past the block.
                    this.readNames(blockLength);
                    this.reader.position += blockLength;
                    break;
                case 0xffffffa1:
                    // The stored count is of rects; six values are read for each one.
                    int rectValues = this.reader.readShort() * 6;
                    byte wideCoords = this.reader.readByte();
                    this.frameRects = new short[rectValues];

                    for(short i = 0; i < rectValues; ++i) {
                        // the x and y of each rect are shorts when wideCoords is 1, everything else is an unsigned byte
                        if (i % 6 != 1 && i % 6 != 2) {
                            this.frameRects[i] = (short)(this.reader.readByte() & 255);
                        } else if (wideCoords == 1) {
                            this.frameRects[i] = this.reader.readShort();
                        } else {
                            this.frameRects[i] = (short)(this.reader.readByte() & 255);
                        }
                    }
                    break;
                case 0xffffffa2:
                    short frameTotal = this.reader.readShort();
                    this.partStart = new short[frameTotal];
                    this.partCount = new short[frameTotal];
                    this.groupStart = new short[frameTotal];
                    this.groupSize = new byte[frameTotal];

                    for(int i = 0; i < frameTotal; ++i) {
                        this.partStart[i] = this.reader.readShort();
                        // Part count is read unsigned, so a frame can have up to 255 parts.
                        this.partCount[i] = (short)(this.reader.readByte() & 255);
                        this.groupStart[i] = this.reader.readShort();
                        this.groupSize[i] = this.reader.readByte();
                    }

                    short partTotal = this.reader.readShort();
                    // Part i keeps x at 2i and y at 2i+1. partRect holds the rect index it draws.
                    this.partPos = new short[partTotal << 1];
                    this.partRect = new byte[partTotal];

                    for(int i = 0; i < partTotal; ++i) {
                        this.partPos[i << 1] = this.reader.readShort();
                        this.partPos[(i << 1) + 1] = this.reader.readShort();
                        this.partRect[i] = this.reader.readByte();
                    }

                    short boxTotal = this.reader.readShort();
                    // Four values per box: signed x and y, unsigned width and height. hitBoxType
                    // holds one type per box, which findHitBoxes matches against.
                    this.hitBoxes = new short[boxTotal << 2];
                    this.hitBoxType = new byte[boxTotal];

                    for(int i = 0; i < boxTotal; ++i) {
                        this.hitBoxes[i << 2] = this.reader.readShort();
                        this.hitBoxes[(i << 2) + 1] = this.reader.readShort();
                        this.hitBoxes[(i << 2) + 2] = (short)(this.reader.readByte() & 255);
                        this.hitBoxes[(i << 2) + 3] = (short)(this.reader.readByte() & 255);
                        this.hitBoxType[i] = this.reader.readByte();
                    }
                    break;
                case 0xffffffa3:
                    short sequenceTotal = this.reader.readShort();
                    this.sequenceOffset = new short[sequenceTotal];
                    this.frameCounts = new short[sequenceTotal];

                    for(int i = 0; i < sequenceTotal; ++i) {
                        this.sequenceOffset[i] = this.reader.readShort();
                        this.frameCounts[i] = this.reader.readShort();
                    }

                    short mapLength = this.reader.readShort();
                    this.frameMap = new byte[mapLength];

                    for(int i = 0; i < mapLength; ++i) {
                        this.frameMap[i] = this.reader.readByte();
                    }
                    break;
                default:
                    // Unknown blocks are passed over by their declared length, so the blocks after
                    // them still line up.
                    this.reader.skip(blockLength);
            }
        }

        // The parsed arrays are kept, the reader is cleared and dropped, and the path becomes the
        // sheet's name.
        this.reader.clear();
        this.reader = null;
        this.name = path;
    }

    private void readNames(short length) {
        // Reads through a separate stream over the same bytes, so reader.position does not move
        // here; load advances it afterwards.
        ByteArrayInputStream stream = new ByteArrayInputStream(this.reader.data, this.reader.position, length);
        DataInputStream input = new DataInputStream(stream);

        try {
            byte count = input.readByte();
            this.imageCount = count;
            this.imageNames = new String[count];
            this.sourceImages = new Image[count];

            for(byte i = 0; i < count; ++i) {
                // Each name is modified UTF-8 with a two-byte length prefix, as
                // DataInputStream.readUTF expects.
                this.imageNames[i] = input.readUTF();
            }

            stream.close();
            input.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pre-cuts every rect into its own image so drawing can use drawImage instead of drawRegion.
     * Rect 0 is never cut. A failed cut is printed and leaves that image null; slicesReady is still
     * set.
     */
    public final void cutFrames() {
        System.out.println("切割精灵图片:" + this.name);
        int sliceCount = this.frameRects.length / 6;
        System.gc();

        try {
            Thread.sleep(20L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        this.sliceImages = new Image[sliceCount];

        // Slice indices match rect indices, so partRect values index sliceImages directly.
        for(short slice = 1; slice < sliceCount; ++slice) {
            int rect = slice * 6;

            try {
                this.sliceImages[slice] = Image.createImage(this.sourceImages[this.frameRects[rect]], this.frameRects[rect + 1], this.frameRects[rect + 2], this.frameRects[rect + 3], this.frameRects[rect + 4], this.frameRects[rect + 5]);
            } catch (Exception e) {
                System.out.println("动画预切割图块出错，出错动画文件：" + this.name);
                System.out.println("图块文件名：" + this.imageNames[this.frameRects[rect]]);
                System.out.println("错误切割范围：x=" + this.frameRects[rect + 1] + ",y=" + this.frameRects[rect + 2] + ",w=" + this.frameRects[rect + 3] + ",h=" + this.frameRects[rect + 4]);
            }
        }

        this.slicesReady = true;
    }

    /**
     * Cuts the rects from the given images instead of sourceImages and sets slicesReady; the
     * returned array is not stored in sliceImages.
     */
    public final Image[] cutFramesFrom(Image[] images) {
        Image[] slices = new Image[this.frameRects.length / 6];

        for(short slice = 1; slice < slices.length; ++slice) {
            try {
                slices[slice] = Image.createImage(images[this.frameRects[slice * 6]], this.frameRects[slice * 6 + 1], this.frameRects[slice * 6 + 2], this.frameRects[slice * 6 + 3], this.frameRects[slice * 6 + 4], this.frameRects[slice * 6 + 5]);
            } catch (Exception e) {
                System.out.println("SpLib类incisionIMG方法动画预切割图块出错，出错动画文件：" + this.name);
                System.out.println("图块文件名：" + this.imageNames[this.frameRects[slice * 6]]);
                System.out.println("错误切割范围：x=" + this.frameRects[slice * 6 + 1] + ",y=" + this.frameRects[slice * 6 + 2] + ",w=" + this.frameRects[slice * 6 + 3] + ",h=" + this.frameRects[slice * 6 + 4]);
            }
        }

        this.slicesReady = true;
        return slices;
    }

    /**
     * Returns x, y, width and height for each matching box of the frame, four shorts per box, with
     * x and y shifted by the offset. Returns null when the sequence or frame is out of range or
     * nothing matches. Example: a box at (-5, -10) of size 20x30 with offset (100, 200) gives 95,
     * 190, 20, 30.
     */
    public final short[] findHitBoxes(int sequence, int frame, int offsetX, int offsetY, int type) {
        short[] boxes = null;
        if (sequence < this.sequenceOffset.length) {
            if (this.sequenceOffset[sequence] + frame > this.frameMap.length - 1) {
                return null;
            }

            int frameId = this.frameMap[this.sequenceOffset[sequence] + frame] & 255;
            if (this.groupSize[frameId] > 0) {
                for(int box = this.groupStart[frameId]; box < this.groupStart[frameId] + this.groupSize[frameId]; ++box) {
                    // type 0 matches every hit box
                    if (this.hitBoxType[box] == type || type == 0) {
                        if (boxes == null) {
                            boxes = new short[4];
                        } else {
                            // The result grows by four for each match, copying what was found so
                            // far.
                            short[] grown = new short[boxes.length + 4];
                            System.arraycopy(boxes, 0, grown, 0, boxes.length);
                            boxes = grown;
                        }

                        boxes[boxes.length - 4] = (short)(this.hitBoxes[box << 2] + offsetX);
                        boxes[boxes.length - 3] = (short)(this.hitBoxes[(box << 2) + 1] + offsetY);
                        boxes[boxes.length - 2] = this.hitBoxes[(box << 2) + 2];
                        boxes[boxes.length - 1] = this.hitBoxes[(box << 2) + 3];
                    }
                }
            }
        }

        return boxes;
    }
}
