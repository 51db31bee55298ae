import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class MusicSettingTest {
    /** The settings screen's music value: 0 on, 1 off. */
    private static int music(MenuScreen menu) {
        return ((Number) GameHost.get(menu, "musicSettingChoice")).intValue();
    }

    /** From the main menu on command 5 (settings): opens it, confirms music at its other value, backs out. */
    private static void toggleMusic(MenuScreen menu) throws Exception {
        GameHost.key(-6);
        GameHost.waitUntil(() -> GameHost.state(menu) == 5, 5000);
        GameHost.keys(-2, -2, -4, -6, -7);
        GameHost.waitUntil(() -> GameHost.state(menu) == 0 && (Boolean) GameHost.get(menu, "busy"), 5000);
    }

    @Test
    public void musicTurnedOffAndOnIsSeenBySettings() throws Exception {
        // Yes to the first-run prompt turns the music on.
        MenuScreen menu = GameHost.toMainMenu();
        assertNotNull(GameData.soundPlayer);
        for (int i = 0; i < 4; i++) {
            int next = i + 2;
            GameHost.menuRight(menu);
            GameHost.waitUntil(() -> ((Number) GameHost.get(menu, "command")).intValue() == next, 5000);
        }
        toggleMusic(menu);
        assertNull(GameData.soundPlayer);
        GameHost.key(-6);
        GameHost.waitUntil(() -> GameHost.state(menu) == 5, 5000);
        assertEquals(1, music(menu));
        GameHost.key(-7);
        GameHost.waitUntil(() -> GameHost.state(menu) == 0 && (Boolean) GameHost.get(menu, "busy"), 5000);
        toggleMusic(menu);
        assertNotNull(GameData.soundPlayer);
        GameHost.key(-6);
        GameHost.waitUntil(() -> GameHost.state(menu) == 5, 5000);
        assertEquals(0, music(menu));
    }
}
