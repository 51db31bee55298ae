/*
 * Runs the game as one full-screen canvas driven by its own thread. The constructor reads settings
 * from /txt/config.txt into ResourceTools, chooses key tables and starts the loop in run. Each
 * pass of run swaps screen objects when state changes, updates and draws the current screen into
 * an off-screen image, then requests a repaint, and paint copies that image to the display. The
 * frameReady flag hands each frame between run and paint, so a new frame is built only after paint
 * has shown the last one. Key callbacks turn key codes into event bits and pass the events to the
 * current screen.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainCanvas extends Canvas implements Runnable {

    // Bit mask of currently held key events
    protected int keyStates;
    // Bit mask of key events released since the last consume
    protected int releasedKeys;

    /**
     * Every frame is drawn here first and copied to the display in paint.
     */
    private Image bufferImage;
    private Graphics bufferGraphics;

    private Thread thread;
    private boolean running;
    private boolean paused;

    /**
     * 0 runs the splash screen, 1 the menu and 2 the battle scene. Other code sets it to switch
     * screens, and run applies the change on its next pass.
     */
    public byte state;
    /**
     * Starts at -1 so the first pass of run sees a change and creates the splash screen without
     * releasing anything.
     */
    private byte lastState;

    private SplashScreen splash;
    public MenuScreen menu;
    private BattleScene battleScene;
    /**
     * Set by run once a frame is in the buffer, and cleared by paint after copying it. While it is
     * true, run skips building another frame.
     */
    private boolean frameReady;

    protected MainCanvas() {
        String txt = ResourceTools.readTextResource("/txt/config.txt");
        ResourceTools.qwertyKeyboard = ResourceTools.getByte(txt, "w958");
        // The pair from "wh" sets the off-screen buffer size used below. Without it, the earlier
        // screenWidth and screenHeight values are kept.
        short[] size = ResourceTools.getShortArray(txt, "wh");
        if (size != null) {
            ResourceTools.screenWidth = size[0];
            ResourceTools.screenHeight = size[1];
        }

        // A zero value selects the device default font. Anything else selects the small plain
        // system font.
        if (ResourceTools.getByte(txt, "myFont") == 0) {
            ResourceTools.smallFont = Font.getDefaultFont();
        } else {
            ResourceTools.smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        }
        if (ResourceTools.smallFont != null) {
            // The width of one wide character and the font height, each cast to a byte.
            ResourceTools.charWidth = (byte) ResourceTools.smallFont.stringWidth("\u7530");
            ResourceTools.fontHeight = (byte) ResourceTools.smallFont.getHeight();
        }

        // Each of these flags is true for any nonzero value and false for zero.
        if (ResourceTools.getByte(txt, "gc") == 0) {
            ResourceTools.gcOnScreenSwitch = false;
        } else {
            ResourceTools.gcOnScreenSwitch = true;
        }
        if (ResourceTools.getByte(txt, "cutIMG") == 0) {
            ResourceTools.cutImages = false;
        } else {
            ResourceTools.cutImages = true;
        }
        if (ResourceTools.getByte(txt, "collision") == 0) {
            GameData.showCollision = false;
        } else {
            GameData.showCollision = true;
        }
        if (ResourceTools.getByte(txt, "music") == 0) {
            ResourceTools.musicSupported = false;
        } else {
            ResourceTools.musicSupported = true;
        }
        if (ResourceTools.getByte(txt, "prevue") == 0) {
            ResourceTools.startAnimationEnabled = false;
        } else {
            ResourceTools.startAnimationEnabled = true;
        }

        // Stored as read, without the zero-or-nonzero test used for the flags above.
        ResourceTools.softKeysSwapped = ResourceTools.getByte(txt, "moto");

        // Rows of each key table are taken from between its start and end markers. If either table
        // is null, that is logged and setKeyTables is skipped below.
        ResourceTools.primaryKeyTables = ResourceTools.extractByteRows(txt, "key1", "key1End", "=");
        if (ResourceTools.primaryKeyTables == null) {
            ResourceTools.log("***\u65e0\u6cd5\u83b7\u53d6\u6309\u952e\u503c***");
        }
        ResourceTools.secondaryKeyTables = ResourceTools.extractByteRows(txt, "key2", "key2End", "=");
        if (ResourceTools.secondaryKeyTables == null) {
            ResourceTools.log("***\u65e0\u6cd5\u83b7\u53d6\u6570\u5b57\u952e\u503c***");
        }

        // loadKey must run before the table choice, because keyScheme picks the row of both key
        // tables. A value of -1 or less falls back to row 0, and any other value must be below the
        // row count.
        ResourceTools.loadKey();
        if (ResourceTools.primaryKeyTables != null && ResourceTools.secondaryKeyTables != null) {
            if (ResourceTools.keyScheme > -1) {
                KeyMapping.setKeyTables(ResourceTools.primaryKeyTables[ResourceTools.keyScheme], ResourceTools.secondaryKeyTables[ResourceTools.keyScheme]);
            } else {
                KeyMapping.setKeyTables(ResourceTools.primaryKeyTables[0], ResourceTools.secondaryKeyTables[0]);
            }
        } else {
            ResourceTools.log("***key is null***");
        }

        LoadingScreen.load(false);

        // Loading starts false, so the first frames draw the current screen rather than the
        // loading screen.
        ResourceTools.loading = false;
        this.frameReady = false;
        this.setFullScreenMode(true);
        // Image.createImage rejects a zero or negative size, so screenWidth and screenHeight must
        // be positive by this point.
        this.bufferImage = Image.createImage(ResourceTools.screenWidth, ResourceTools.screenHeight);
        this.bufferGraphics = this.bufferImage.getGraphics();
        this.state = 0;
        this.lastState = -1;
        this.running = true;
        this.paused = false;
        // The thread starts last because run uses the buffer and the state fields at once.
        this.thread = new Thread(this);
        this.thread.start();
    }

    public final void resume() {
        if (GameData.soundPlayer != null) {
            GameData.soundPlayer.start();
        }
        this.paused = false;
    }

    public final void pause() {
        if (GameData.soundPlayer != null) {
            GameData.soundPlayer.stop();
        }
        this.paused = true;
    }

    /**
     * The loop in run ends after its current pass. The sound player is closed and dropped, so a
     * later resume has no music to start.
     */
    public final void stop() {
        this.running = false;
        if (GameData.soundPlayer != null) {
            GameData.soundPlayer.stop();
            GameData.soundPlayer.close();
            GameData.soundPlayer = null;
        }
    }

    protected final void hideNotify() {
        // Called when the canvas leaves the screen. Music stops and run idles in 1500 ms sleeps
        // until showNotify resumes it.
        this.pause();
    }

    protected final void showNotify() {
        this.resume();
        // Key masks are cleared so keys held when the canvas was hidden do not stay set.
        this.keyStates = 0;
        this.releasedKeys = 0;
    }

    public final void run() {
        while (this.running) {
            if (!this.paused) {
                if (this.state != this.lastState) {
                    // The old screen is released before the new one is built, so both are never
                    // held at once. When gcOnScreenSwitch is set, a garbage collection and a 2000
                    // ms pause follow.
                    switch (this.lastState) {
                        case 0:
                            if (this.splash != null) {
                                this.splash.release();
                                this.splash = null;
                            }
                            break;
                        case 1:
                            if (this.menu != null) {
                                this.menu.release();
                                this.menu = null;
                            }
                            break;
                        case 2:
                            if (this.battleScene != null) {
                                // The battle scene is reset and dropped rather than released.
                                this.battleScene.resetBattle();
                                this.battleScene = null;
                            }
                            break;
                    }
                    if (ResourceTools.gcOnScreenSwitch) {
                        System.gc();
                        ResourceTools.sleep(2000);
                    }
                    this.lastState = this.state;

                    // A fresh screen object is built for the new state. A state outside 0 to 2
                    // leaves no screen active, so nothing is updated or drawn for it.
                    switch (this.state) {
                        case 0:
                            if (this.splash == null) {
                                this.splash = new SplashScreen();
                                this.splash.setup();
                            }
                            break;
                        case 1:
                            if (this.menu == null) {
                                this.menu = new MenuScreen();
                            }
                            break;
                        case 2:
                            if (this.battleScene == null) {
                                this.battleScene = new BattleScene();
                            }
                            break;
                    }
                }

                if (!this.frameReady) {
                    // When the loading screen reports ready, its images are released and the flag
                    // is cleared, so this happens once per ready signal.
                    if (LoadingScreen.ready) {
                        ResourceTools.releaseImages(LoadingScreen.dragonImages);
                        LoadingScreen.ready = false;
                    }

                    // paused is checked again before each step because pause can be called from
                    // another thread during the pass.
                    if (!this.paused) {
                        // The update is synchronized on the canvas, as keyPressed is, so a key
                        // handler never runs in the middle of an update.
                        synchronized (this) {
                            switch (this.state) {
                                case 0:
                                    if (this.splash != null) {
                                        this.splash.update();
                                    }
                                    break;
                                case 1:
                                    if (this.menu != null) {
                                        this.menu.update();
                                    }
                                    break;
                                case 2:
                                    if (this.battleScene != null) {
                                        this.battleScene.updateBattle();
                                    }
                                    break;
                            }
                        }
                    }

                    if (!this.paused) {
                        synchronized (this) {
                            this.bufferGraphics.setFont(ResourceTools.smallFont);
                            // The clip is reset each frame so a clip left by the previous drawing
                            // cannot cut the next frame.
                            this.bufferGraphics.setClip(0, 0, ResourceTools.screenWidth, ResourceTools.screenHeight);
                            // While loading is true, the loading screen is drawn in place of the
                            // current screen.
                            if (ResourceTools.loading) {
                                LoadingScreen.update();
                                LoadingScreen.render(this.bufferGraphics);
                            } else {
                                switch (this.state) {
                                    case 0:
                                        if (this.splash != null) {
                                            this.splash.render(this.bufferGraphics);
                                        }
                                        break;
                                    case 1:
                                        if (this.menu != null) {
                                            this.menu.paintScreen(this.bufferGraphics);
                                        }
                                        break;
                                    case 2:
                                        if (this.battleScene != null) {
                                            this.battleScene.paint(this.bufferGraphics);
                                        }
                                        break;
                                }
                            }
                        }
                    }
                    // Set even if the pass was paused partway. paint then shows the buffer once
                    // play resumes, and no new frame is built before that.
                    this.frameReady = true;
                }
                if (!this.paused) {
                    // serviceRepaints blocks until paint has run, so the next pass normally finds
                    // frameReady cleared.
                    this.repaint();
                    this.serviceRepaints();
                }
            } else {
                ResourceTools.sleep(1500);
            }
        }
    }

    public final void paint(Graphics g) {
        if (!this.paused && this.frameReady) {
            // 20 is Graphics.TOP | Graphics.LEFT, which places the buffer at the top-left corner.
            g.drawImage(this.bufferImage, 0, 0, 20);
            this.frameReady = false;
        }
    }

    // Returns the held keys and clears those marked as released
    private int consumeKeys() {
        // Example: with keyStates 0b1010 and releasedKeys 0b0010, it returns 0b1010 and leaves
        // keyStates as 0b1000.
        int keys = this.keyStates;
        this.keyStates &= ~this.releasedKeys;
        this.releasedKeys = 0;
        return keys;
    }

    protected final void keyPressed(int keyCode) {
        if (!this.paused) {
            synchronized (this) {
                // An event of 0 means the key has no game meaning. It sets no bit but is still
                // passed to the menu or the battle scene.
                byte event = KeyMapping.mapKey(keyCode);
                if (event != 0) {
                    // Event 3 gives mask 8. Clearing that bit from releasedKeys first means an
                    // earlier release cannot undo this fresh press. consumeKeys then drops the
                    // bits of other keys already released.
                    int eventMask = 1 << event;
                    this.keyStates |= eventMask;
                    this.releasedKeys &= ~eventMask;
                    this.consumeKeys();
                }
                // Key presses reach no handler while the splash screen is up.
                switch (this.state) {
                    case 0:
                        if (this.splash != null) {
                        }
                        break;
                    case 1:
                        if (this.menu != null) {
                            this.menu.handleKey(event);
                        }
                        break;
                    case 2:
                        if (this.battleScene != null) {
                            this.battleScene.onKeyPressed(event);
                        }
                        break;
                }
            }
        }
    }

    protected final void keyReleased(int keyCode) {
        // consumeKeys clears the released bit from keyStates at once, so keyStates holds only keys
        // still down. Only the battle scene receives releases.
        byte event = KeyMapping.mapKey(keyCode);
        if (event != 0) {
            this.releasedKeys |= 1 << event;
            this.consumeKeys();
        }
        switch (this.state) {
            case 2:
                if (this.battleScene != null) {
                    this.battleScene.onKeyReleased(event);
                }
                break;
        }
    }
}
