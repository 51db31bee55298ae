/*
 * Plays the startup logos named in ResourceTools.logoPaths as a small state machine that update
 * advances and render draws. setup picks the starting state from the number of paths. With three
 * paths, the first image is wiped in by horizontal strips (state 0); after a pause (state 1) the
 * second image is wiped in by vertical columns (state 2); after another pause (state 3) the last
 * logo shows (states 4 and 5). Two paths start at state 2 and one path starts at state 4. The last
 * path is either an .ani animation or a still image. In state 5 control passes to the canvas by
 * setting its state to 1.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen {
    private byte state;

    /**
     * Shown first when there are three paths, wiped in by strips.
     */
    private Image topImage;
    private Image mainImage;
    /**
     * Used only when the last path does not end in .ani.
     */
    private Image fallbackImage;
    /**
     * Width of the main image; both wipes end when a strip length reaches it.
     */
    private short imageWidth;

    private short topX;
    private short topY;
    private short mainX;
    private short mainY;

    private AnimatedSprite animation;
    /**
     * One eighth of the main image's height. It is the strip height for the top image and the
     * column width for the main image.
     */
    private byte sliceThickness;
    /**
     * Index 0 is where even strips start and index 1 where odd strips start. Odd strips move back
     * as they grow, so they come in from the far edge.
     */
    private short[] sliceStart;
    private short[] sliceLength;

    /**
     * Drops the images and the animation; fallbackImage is kept.
     */
    public final void release() {
        this.topImage = null;
        this.mainImage = null;
        this.animation = null;
    }

    public final void setup() {
        // A path list is used once, because it is set to null at the end.
        if (ResourceTools.logoPaths != null) {
            switch (ResourceTools.logoPaths.length) {
                case 1:
                    // Only the .ani suffix, in any letter case, selects an animation; any other
                    // path is loaded as an image.
                    if (ResourceTools.logoPaths[0].toLowerCase().endsWith(".ani")) {
                        this.animation = ResourceTools.createSpriteFromPaths(true, ResourceTools.logoPaths[0], "ani/", 0, 0, ResourceTools.screenWidth >> 1, ResourceTools.screenHeight >> 1);
                    }
                    else {
                        this.fallbackImage = ResourceTools.loadImage(ResourceTools.logoPaths[0]);
                    }

                    this.state = 4;
                    break;
                case 2:
                    this.mainImage = ResourceTools.loadImage(ResourceTools.logoPaths[0]);
                    // Centred with (screen - image) >> 1. Example: a 240-pixel screen and a
                    // 100-pixel image give 70.
                    this.mainX = (short) ((ResourceTools.screenWidth - this.mainImage.getWidth()) >> 1);
                    this.mainY = (short) ((ResourceTools.screenHeight - this.mainImage.getHeight()) >> 1);
                    this.imageWidth = (short) this.mainImage.getWidth();
                    // Example: a 64-pixel-high image gives 8-pixel strips, so the 8 strips cover
                    // it.
                    this.sliceThickness = (byte) (this.mainImage.getHeight() / 8);
                    this.initSlices();

                    if (ResourceTools.logoPaths[1].toLowerCase().endsWith(".ani")) {
                        this.animation = ResourceTools.createSpriteFromPaths(true, ResourceTools.logoPaths[1], "ani/", 0, 0, ResourceTools.screenWidth >> 1, ResourceTools.screenHeight >> 1);
                    }
                    else {
                        this.fallbackImage = ResourceTools.loadImage(ResourceTools.logoPaths[1]);
                    }

                    this.state = 2;
                    break;
                case 3:
                    this.topImage = ResourceTools.loadImage(ResourceTools.logoPaths[0]);
                    this.topX = (short) ((ResourceTools.screenWidth - this.topImage.getWidth()) >> 1);
                    this.topY = (short) ((ResourceTools.screenHeight - this.topImage.getHeight()) >> 1);
                    this.mainImage = ResourceTools.loadImage(ResourceTools.logoPaths[1]);
                    this.mainX = (short) ((ResourceTools.screenWidth - this.mainImage.getWidth()) >> 1);
                    this.mainY = (short) ((ResourceTools.screenHeight - this.mainImage.getHeight()) >> 1);
                    this.imageWidth = (short) this.mainImage.getWidth();
                    this.sliceThickness = (byte) (this.mainImage.getHeight() / 8);
                    // For the top image, sliceStart holds x starts. Even strips grow from topX. Odd
                    // strips start at sliceStart[1], which moves left as they widen, so they come in
                    // from the right.
                    this.sliceStart = new short[2];
                    this.sliceStart[0] = this.topX;
                    this.sliceStart[1] = (short) (this.topX + this.topImage.getWidth());
                    this.sliceLength = new short[2];
                    this.sliceLength[0] = 0;
                    this.sliceLength[1] = 0;

                    if (ResourceTools.logoPaths[2].toLowerCase().endsWith(".ani")) {
                        this.animation = ResourceTools.createSpriteFromPaths(true, ResourceTools.logoPaths[2], "ani/", 0, 0, ResourceTools.screenWidth >> 1, ResourceTools.screenHeight >> 1);
                    }
                    else {
                        this.fallbackImage = ResourceTools.loadImage(ResourceTools.logoPaths[2]);
                    }

                    this.state = 0;
            }

            ResourceTools.logoPaths = null;
        }
        else {
            ResourceTools.log("***获取LOGO信息失败***");
        }
    }

    /**
     * For the main image, sliceStart holds y starts. Even columns grow down from the top; odd columns
     * start at the bottom and move up. Existing arrays are reused.
     */
    private void initSlices() {
        if (this.sliceStart == null) {
            this.sliceStart = new short[2];
        }

        this.sliceStart[0] = this.mainY;
        this.sliceStart[1] = (short) (this.mainY + this.mainImage.getHeight());
        if (this.sliceLength == null) {
            this.sliceLength = new short[2];
        }

        this.sliceLength[0] = 0;
        this.sliceLength[1] = 0;
    }

    public final void update() {
        switch (this.state) {
            case 0:
                // Each tick, even strips grow by one pixel. Odd strips also grow by one while
                // their start moves back one, so the two fronts meet. Example: with width 100,
                // after 30 ticks the even strips show topX to topX+30 and the odd strips show
                // topX+70 to topX+100.
                this.sliceLength[0]++;
                ++this.sliceLength[1];
                this.sliceStart[1]--;
                // Once a strip is full the values are pinned, so the image covers exactly its
                // width.
                if (this.sliceLength[0] >= this.imageWidth) {
                    this.sliceLength[0] = this.imageWidth;
                    this.sliceLength[1] = this.imageWidth;
                    this.sliceStart[1] = this.topX;
                    this.state = 1;
                }
                break;
            case 1:
                // Re-seeds the slice arrays for the main image's column wipe before the pause.
                this.initSlices();
                if (ResourceTools.logoTimes != null) {
                    ResourceTools.sleep(ResourceTools.logoTimes[0]);
                }

                this.state = 2;
                break;
            case 2:
                // Same growth as in state 0, here along y for the columns.
                this.sliceLength[0]++;
                ++this.sliceLength[1];
                this.sliceStart[1]--;
                if (this.sliceLength[0] >= this.imageWidth) {
                    this.sliceLength[0] = this.imageWidth;
                    this.sliceLength[1] = this.imageWidth;
                    this.sliceStart[1] = this.mainY;
                    this.state = 3;
                }
                break;
            case 3:
                if (ResourceTools.logoTimes != null) {
                    ResourceTools.sleep(ResourceTools.logoTimes[1]);
                }

                this.state = 4;
                break;
            case 4:
            case 6:
            case 7:
            default:
                break;
            case 5:
                if (this.animation != null) {
                    // Each animation frame waits logoTimes[2] ms when that value is positive.
                    if (ResourceTools.logoTimes != null && ResourceTools.logoTimes[2] > 0) {
                        ResourceTools.sleep(ResourceTools.logoTimes[2]);
                    }

                    this.animation.nextFrame();
                    // nextFrame wraps to 0 after the last frame, so control passes to the canvas
                    // after one pass of the sequence.
                    if (this.animation.frameIndex == 0) {
                        GameMIDlet.self.gameCanvas.state = 1;
                    }
                }
                else {
                    // Without an animation, the still logo stays for 1500 ms.
                    ResourceTools.sleep(1500);
                    GameMIDlet.self.gameCanvas.state = 1;
                }
        }
    }

    public final void render(Graphics g) {
        int i;
        switch (this.state) {
            case 0:
                if (this.topImage != null) {
                    g.setColor(16777215);
                    g.fillRect(0, 0, ResourceTools.screenWidth, ResourceTools.screenHeight);
                    short y = this.topY;

                    // Eight horizontal strips, each sliceThickness high, stacked down from topY.
                    // Each clip exposes part of its strip, and the whole image is drawn through
                    // it.
                    for (i = 0; i < 8; ++i) {
                        if (i % 2 == 0) {
                            g.setClip(this.sliceStart[0], y, this.sliceLength[0], this.sliceThickness);
                            g.drawImage(this.topImage, this.topX, this.topY, 20);
                        }
                        else {
                            g.setClip(this.sliceStart[1], y, this.sliceLength[1], this.sliceThickness);
                            g.drawImage(this.topImage, this.topX, this.topY, 20);
                        }

                        y += this.sliceThickness;
                    }
                }
                break;
            case 1:
            default:
                break;
            case 2:
                if (this.mainImage != null) {
                    short x = this.mainX;

                    for (i = 0; i < 8; ++i) {
                        if (i % 2 == 0) {
                            // Each column is cleared to white inside its clip before the image is
                            // drawn, so only that column changes.
                            g.setClip(x, this.sliceStart[0], this.sliceThickness, this.sliceLength[0]);
                            g.setColor(16777215);
                            g.fillRect(0, 0, ResourceTools.screenWidth, ResourceTools.screenHeight);
                            g.drawImage(this.mainImage, this.mainX, mainY, 20);
                        }
                        else {
                            g.setClip(x, this.sliceStart[1], this.sliceThickness, this.sliceLength[1]);
                            g.setColor(16777215);
                            g.fillRect(0, 0, ResourceTools.screenWidth, ResourceTools.screenHeight);
                            g.drawImage(this.mainImage, this.mainX, mainY, 20);
                        }

                        // Columns sit side by side, sliceThickness apart, starting at mainX.
                        x += this.sliceThickness;
                    }
                }
                break;
            case 3:
                break;
            case 4:
            case 5:
                if (this.animation != null) {
                    g.setColor(1);
                    g.fillRect(0, 0, ResourceTools.screenWidth, ResourceTools.screenHeight);
                    this.animation.draw(g);
                }
                else if (this.fallbackImage != null) {
                    g.setColor(16777215);
                    g.fillRect(0, 0, ResourceTools.screenWidth, ResourceTools.screenHeight);
                    // Subtraction binds tighter than >>, so this centres the image.
                    g.drawImage(this.fallbackImage, ResourceTools.screenWidth - this.fallbackImage.getWidth() >> 1, ResourceTools.screenHeight - this.fallbackImage.getHeight() >> 1, 20);
                }

                // The first draw in state 4 moves to state 5, so update starts animating only
                // after the logo has been drawn once.
                this.state = 5;
        }
    }
}
