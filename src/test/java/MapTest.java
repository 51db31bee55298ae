import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MapTest {
    /** Moves the cursor with one arrow and checks where it lands. */
    static void move(MenuScreen m, int key, int row, int col) throws Exception {
        GameHost.key(key);
        byte[] c = (byte[]) GameHost.get(m, "cursorPos");
        assertEquals(row + "," + col, c[0] + "," + c[1]);
    }

    @Test
    public void cursorTooltipMarchGranaryAndBattle() throws Exception {
        MenuScreen m = GameHost.toStoryMap();
        int h = GameData.heroId;
        assertEquals(1000, GameData.provisions);
        move(m, -4, 0, 1);
        move(m, -4, 0, 2);
        move(m, -2, 1, 2);
        assertEquals("刘备", GameHost.get(m, "flashMessage"));

        // (0,1) is linked to the start cell and holds an own granary: the march costs 100, the
        // granary heals the missing half of life for 500 provisions
        move(m, -3, 1, 1);
        move(m, -1, 0, 1);
        GameData.heroStats[h][0] = 500;
        GameHost.key(-5);
        assertEquals(35, GameHost.nextScreen(m));
        assertEquals(400, GameData.provisions);
        assertEquals(1000, GameData.heroStats[h][0]);
        GameHost.key(-6);
        assertEquals(8, GameHost.nextScreen(m));

        // (1,0) is not linked to (0,1): nothing moves, nothing is spent
        move(m, -2, 1, 1);
        move(m, -3, 1, 0);
        GameHost.key(-5);
        assertEquals(400, GameData.provisions);

        // (1,1) is Wu's: marching there starts its battle
        move(m, -4, 1, 1);
        GameHost.canvas().keyPressed(-5);
        // read at once: the battle's loader takes the path over
        assertEquals("/txt/battle1.txt", GameData.pendingMapPath);
        GameHost.canvas().keyReleased(-5);
        GameHost.waitUntil(() -> GameHost.canvas().state == 2, 5000);
        assertEquals(300, GameData.provisions);
    }
}
