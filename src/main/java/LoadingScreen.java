/*
 * Static loading screen shown while data loads or saves. It draws a black screen, two lines of
 * loading text, a caption and a two-image dragon effect. Each load call moves on to the next state
 * and text pair, reads images, texts and positions the first time they are needed, and resets
 * effectProgress. update then advances the effect once per tick and render draws it. In state 1
 * the dragon slides right and leaves a trail; in state 2 the first image is revealed over the
 * second.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LoadingScreen {
    /**
     * It starts at -1, so successive loads give 0, 1, 2, 1, 2. In state 0 no dragon is moved or
     * drawn.
     */
    private static byte state = -1;
    /**
     * Points one past the pair of loadingTexts lines on screen. load adds 2 to it each time.
     */
    private static byte textIndex = -2;

    public static short sleepTime = -1;
    public static boolean ready = false;

    static Image[] dragonImages;
    private static short[] dragonPos1;
    private static short[] dragonPos2;
    private static byte[]  dragonSize;
    private static byte[]  dragonStep;

    /**
     * In state 1 this is the number of trail copies; in state 2 it is the revealed width in
     * pixels.
     */
    private static byte  effectProgress;
    private static String[] loadingTexts;
    private static boolean saving;

    public static void load(boolean savingMode) {
        saving = savingMode;
        if (++state > 2) {
            state = 1;
        }

        // MainCanvas drops the images once a load is done (ResourceTools.releaseImages), so they are
        // read again here.
        if (dragonImages == null || dragonImages[0] == null) {
            dragonImages = new Image[2];
            for (byte i = 0; i < dragonImages.length; ++i) {
                dragonImages[i] = ResourceTools.loadImage("/dragon" + (i + 1) + ".ps");
            }
        }

        // Width and height are taken from the first image only and stored as bytes.
        if (dragonSize == null && dragonImages[0] != null) {
            dragonSize = new byte[2];
            dragonSize[0] = (byte) dragonImages[0].getWidth();
            dragonSize[1] = (byte) dragonImages[0].getHeight();
        }

        String str;
        if (loadingTexts == null) {
            str = ResourceTools.readTextResource("/txt/loading.txt");
            if (str != null) {
                if ((loadingTexts = ResourceTools.extractLines(str, "loadTXT", "end", "=")) == null) {
                    ResourceTools.log("***LOADING类info为空***");
                }
            }
            else {
                ResourceTools.log("***LOADING类loading.txt为空***");
            }
        }

        // Example with 6 lines: successive loads give 0, 2, 4 and 6, then 8 exceeds 6 and wraps to
        // 2.
        if ((textIndex = (byte) (textIndex + 2)) > loadingTexts.length) {
            textIndex = 2;
        }

        // Positions are read only on the first load. Each index pair is x, y, and the second pair
        // of xy1 is where the slide starts.
        if (dragonPos1 == null && dragonPos2 == null) {
            str = ResourceTools.readTextResource("/txt/gameData.txt");
            if (str != null) {
                if ((dragonPos1 = ResourceTools.getShortArray(str, "xy1")) == null) {
                    ResourceTools.log("***LOADING类dragon_XY1为空***");
                }

                if ((dragonPos2 = ResourceTools.getShortArray(str, "xy2")) == null) {
                    ResourceTools.log("***LOADING类dragon_XY2为空***");
                }

                if ((sleepTime = ResourceTools.getShort(str, "time")) < 0) {
                    ResourceTools.log("***LOADING类sleepTime为零***");
                }
            }
            else {
                ResourceTools.log("***LOADING类gameData.txt为空***");
            }
        }
        else {
            // Later loads put the dragon back at its start x and y, which render also uses as the
            // trail origin.
            dragonPos1[0] = dragonPos1[2];
            dragonPos1[1] = dragonPos1[3];
        }

        // Computed once. Example: screenWidth 240 gives 240/9 = 26 and 240%10 = 0, so the step is
        // 26.
        if (dragonStep == null && dragonSize != null) {
            dragonStep = new byte[2];
            dragonStep[0] = (byte) (ResourceTools.screenWidth / 9);
            if (ResourceTools.screenWidth % 10 != 0) {
                ++dragonStep[0];
            }

            // The reveal step is derived from the dragon's width in the same way.
            dragonStep[1] = (byte) (dragonSize[0] / 9);
            if (dragonSize[0] % 10 != 0) {
                ++dragonStep[1];
            }
        }

        // Reset so each load begins with no trail and nothing revealed.
        effectProgress = 0;
    }

    /**
     * State 1 moves the dragon right until its right edge meets screenWidth, adding one trail copy
     * for each step that is not clamped. State 2 widens the reveal up to the dragon's width.
     */
    public static void update() {
        switch (state) {
            case 1:
                if (dragonPos1 != null && dragonSize != null) {
                    dragonPos1[0] = (short) (dragonPos1[0] + dragonStep[0]);
                    if (dragonPos1[0] > ResourceTools.screenWidth - dragonSize[0]) {
                        dragonPos1[0] = (short) (ResourceTools.screenWidth - dragonSize[0]);
                    }
                    else {
                        ++effectProgress;
                    }
                }
                break;
            case 2:
                effectProgress = (byte) (effectProgress + dragonStep[1]);
                if (effectProgress > dragonSize[0]) {
                    effectProgress = dragonSize[0];
                }
        }
    }

    public static void render(Graphics g) {
        // The whole screen is cleared to black on every render.
        g.setColor(0);
        g.fillRect(0, 0, ResourceTools.screenWidth, ResourceTools.screenHeight);
        if (loadingTexts != null) {
            short y = 10;
            // Two lines starting at y = 10, each fontHeight + 10 below the one before. Anchor 17
            // is TOP|HCENTER.
            for (byte i = (byte) (textIndex - 2); i < textIndex; ++i) {
                ResourceTools.drawOutlinedString(g, loadingTexts[i], ResourceTools.screenWidth >> 1, y, 255, 16777215, (byte) 17);
                y = (short) (y + (ResourceTools.fontHeight + 10));
            }
        }

        // The caption is chosen by the flag passed to load.
        if (saving) {
            ResourceTools.drawOutlinedString(g, "存储中…", ResourceTools.screenWidth >> 1, ResourceTools.screenHeight >> 1, 255, 16777215, (byte) 17);
        }
        else {
            ResourceTools.drawOutlinedString(g, "载入中…", ResourceTools.screenWidth >> 1, ResourceTools.screenHeight >> 1, 255, 16777215, (byte) 17);
        }

        int i;
        short x;
        switch (state) {
            case 1:
                // The trail is effectProgress copies of the second image, spaced dragonStep[0] apart
                // from the start x. Anchor 20 is TOP|LEFT.
                x = dragonPos1[2];
                for (i = 0; i < effectProgress; ++i) {
                    if (dragonImages[1] != null) {
                        g.drawImage(dragonImages[1], x, dragonPos1[1], 20);
                    }

                    x = (short) (x + dragonStep[0]);
                }

                if (dragonImages[0] != null) {
                    g.drawImage(dragonImages[0], dragonPos1[0], dragonPos1[1], 20);
                }
                break;
            case 2:
                if (dragonImages[1] != null) {
                    // In state 2 the second image is drawn first as the backdrop, at the xy2
                    // position.
                    g.drawImage(dragonImages[1], dragonPos2[0], dragonPos2[1], 20);
                }

                if (dragonImages[0] != null) {
                    // Clipping to a width of effectProgress reveals the first image left to right
                    // over the second. The clip is reset to the full area afterwards.
                    g.setClip(dragonPos2[0], dragonPos2[1], effectProgress, dragonSize[1]);
                    g.drawImage(dragonImages[0], dragonPos2[0], dragonPos2[1], 20);
                    g.setClip(0, 0, ResourceTools.screenWidth, ResourceTools.screenHeight);
                }
        }
    }
}
