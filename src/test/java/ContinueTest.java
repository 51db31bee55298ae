/*
 * Saves a story-map position from the in-game menu, then reopens the game in a second JVM. That
 * run continues from the main menu and prints the map, cursor, provisions, hero and life. The
 * first run moves right, marches with the centre key and sets life to 700 before saving.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ContinueTest {
    /** The second run: continue from the main menu, then print what the map holds. */
    public static void main(String[] args) throws Exception {
        try {
            run();
        } finally {
            System.exit(0);
        }
    }

    static void run() throws Exception {
        MenuScreen m = GameHost.toMainMenu();
        GameHost.menuRight(m);
        GameHost.keys(-6, -6);
        GameHost.waitUntil(() -> GameHost.state(m) == 3 && GameHost.num(m, "nextScreen") == 55, 20000);
        byte[] c = (byte[]) GameHost.get(m, "cursorPos");
        System.out.println("RESULT map=" + GameData.mapId + " cursor=" + c[0] + "," + c[1] + " food=" + GameData.provisions
                + " hero=" + GameData.heroId + " life=" + GameData.heroStats[GameData.heroId][0]);
    }

    @Test
    public void continueAfterSaveRestoresMapCursorFoodAndHero() throws Exception {
        MenuScreen m = GameHost.toStoryMap();
        GameHost.keys(-4, -5);
        // 1000 at the start of map 1, less 100 for marching one linked cell.
        assertEquals(900, GameData.provisions);
        GameData.heroStats[GameData.heroId][0] = 700;
        GameHost.key(-6);
        GameHost.key(-6);
        GameHost.waitUntil(() -> GameHost.state(m) == 3 && GameHost.num(m, "nextScreen") == 10, 10000);
        String out = GameHost.restart(ContinueTest.class);
        // Everything before RESULT is dropped, leaving only the line run printed.
        assertEquals("RESULT map=1 cursor=0,1 food=900 hero=1 life=700", out.substring(out.indexOf("RESULT")).trim());
    }
}
