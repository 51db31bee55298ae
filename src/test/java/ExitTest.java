import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import javax.microedition.midlet.MIDlet;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Exit and more games from the main menu: each ends the MIDlet, so more games runs in a second JVM. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ExitTest {
    /** MicroEmulator's MIDlet marks itself destroyed in notifyDestroyed. */
    static boolean destroyed(MIDlet midlet) throws Exception {
        Field f = MIDlet.class.getDeclaredField("destroyed");
        f.setAccessible(true);
        return f.getBoolean(midlet);
    }

    /** Opens main-menu item n with OK. */
    static void choose(int item) throws Exception {
        MenuScreen menu = GameHost.toMainMenu();
        while (((Number) GameHost.get(menu, "command")).intValue() != item) {
            GameHost.menuRight(menu);
        }
        // More games ends the MIDlet inside the key press, so the canvas is held for the release.
        MainCanvas canvas = GameHost.canvas();
        canvas.keyPressed(-6);
        canvas.keyReleased(-6);
    }

    @Test
    public void exitShowsTheExitImageThenTheMidletEnds() throws Exception {
        GameHost.toMainMenu();
        GameMIDlet midlet = GameMIDlet.self;
        MainCanvas canvas = GameHost.canvas();
        MenuScreen menu = GameHost.menu();
        choose(7);
        assertEquals(7, GameHost.state(menu));
        assertNotNull(GameHost.get(menu, "hintImage"));
        GameHost.waitUntil(() -> (Boolean) GameHost.get(menu, "exitRequested"), 5000);
        GameHost.waitUntil(() -> {
            try {
                return destroyed(midlet);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }, 8000);
        assertFalse((Boolean) GameHost.get(canvas, "running"));
    }

    @Test
    public void moreGamesHandsTheLinkToTheHostThenEnds() throws Exception {
        String out = GameHost.restart(MoreGames.class);
        assertTrue(out, out.contains("LINK MIDlet requests that the device handle the following URL: " + ResourceTools.addMenuLink));
        assertTrue(out, out.contains("ENDED"));
    }

    /** The second run: chooses more games and prints what the host was asked to open. */
    public static class MoreGames {
        public static void main(String[] args) throws Exception {
            try {
                org.microemu.app.ui.Message.addListener((level, title, text, e) -> System.out.println("LINK " + text));
                GameHost.toMainMenu();
                GameMIDlet midlet = GameMIDlet.self;
                choose(8);
                if (destroyed(midlet)) {
                    System.out.println("ENDED");
                }
            } finally {
                System.exit(0);
            }
        }
    }
}
