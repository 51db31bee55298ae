/*
 * Checks that the MIDlet reaches its main menu with the canvas in state 1 and command 1 selected,
 * and that one right press selects command 2.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MainMenuTest {
    @Test
    public void startReachesMainMenuAndRightMovesTheCursor() throws Exception {
        MenuScreen menu = GameHost.toMainMenu();
        assertEquals(1, GameHost.canvas().state);
        assertEquals(1, ((Number) GameHost.get(menu, "command")).intValue());
        GameHost.key(-4);
        GameHost.waitUntil(() -> ((Number) GameHost.get(menu, "command")).intValue() == 2, 5000);
    }
}
