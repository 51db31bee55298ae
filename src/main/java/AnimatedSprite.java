/*
 * Draws one frame of a SpriteSheet sequence at the sprite's x and y, and keeps the sequence and
 * frame indices that choose that frame. draw finds the frame through sequenceOffset and frameMap,
 * then draws each part of it. Once slicesReady is set it uses the sheet's pre-cut sliceImages;
 * otherwise it cuts the part's rect out of sourceImages with drawRegion. The other methods move
 * the frame index within frameCounts for the current sequence.
 */
import javax.microedition.lcdui.Graphics;

final class AnimatedSprite extends Sprite {
    public SpriteSheet sheet;
    public byte sequenceIndex;
    public short frameIndex;

    public AnimatedSprite() {
        super(0, 0);
    }

    public final void draw(Graphics g) {
        if (this.sheet != null) {
            SpriteSheet sheet = this.sheet;
            byte sequence = this.sequenceIndex;
            int frame = this.frameIndex;
            short x = this.x;
            short y = this.y;
            // Nothing is drawn when the sequence is past the last offset or when offset plus frame
            // runs past frameMap. Example: offset 10 and frame 3 read frameMap[13].
            if (sequence < sheet.sequenceOffset.length && sheet.sequenceOffset[sequence] + frame < sheet.frameMap.length) {
                int frameId = sheet.frameMap[sheet.sequenceOffset[sequence] + frame] & 255;

                for(int part = 0; part < sheet.partCount[frameId]; ++part) {
                    int partIndex = sheet.partStart[frameId] + part;
                    // Each part's stored offset is added to the sprite position. Anchor 20 is
                    // TOP|LEFT.
                    int drawX = sheet.partPos[partIndex << 1] + x;
                    int drawY = sheet.partPos[(partIndex << 1) + 1] + y;
                    if (sheet.slicesReady) {
                        int slice = sheet.partRect[partIndex] & 255;
                        if (sheet.sliceImages != null) {
                            g.drawImage(sheet.sliceImages[slice], drawX, drawY, 20);
                        } else {
                            ResourceTools.log("resImg = null");
                        }
                    } else {
                        // A rect is six values: source image index, x, y, width, height and
                        // transform, in the order drawRegion takes them.
                        int rect = (sheet.partRect[partIndex] & 255) * 6;
                        g.drawRegion(sheet.sourceImages[sheet.frameRects[rect]], sheet.frameRects[rect + 1], sheet.frameRects[rect + 2], sheet.frameRects[rect + 3], sheet.frameRects[rect + 4], sheet.frameRects[rect + 5], drawX, drawY, 20);
                    }
                }

                int nextFrame = frame + 1;
                if (nextFrame < sheet.frameCounts[sequence]) {
                    frame = nextFrame;
                }
            }

        }
    }

    public final int getFrameCount(int sequence) {
        return this.sheet.frameCounts[sequence];
    }

    public final void setSequence(int sequence) {
        // A sequence past the last offset entry is ignored.
        if (sequence <= (byte)this.sheet.sequenceOffset.length - 1) {
            this.sequenceIndex = (byte)sequence;
        }

    }

    public final void nextFrame() {
        // After the last frame the index wraps to 0, so frameIndex returning to 0 marks one full
        // pass of the sequence.
        if (this.frameIndex < this.getFrameCount(this.sequenceIndex) - 1) {
            ++this.frameIndex;
        } else {
            this.frameIndex = 0;
        }
    }

    public final void stepFrame() {
        // This has no bound check, unlike setFrame and nextFrame.
        ++this.frameIndex;
    }

    public final void setFrame(int frame) {
        // A frame past the sequence's last is rejected, and only a message naming the sheet is
        // printed.
        if (frame <= this.getFrameCount(this.sequenceIndex) - 1) {
            this.frameIndex = (short)frame;
        } else {
            System.out.println("动画" + this.sheet.name + "帧越界");
        }
    }
}
