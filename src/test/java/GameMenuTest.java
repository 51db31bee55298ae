import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GameMenuTest {
    /** Opens row `row` of the in-game menu (screen 9) with the confirm key. */
    static void open(MenuScreen m, int row) throws Exception {
        while (GameHost.num(m, "cursorRow") != row) {
            GameHost.key(-2);
        }
        GameHost.key(-6);
    }

    @Test
    public void saveConditionsWeaponsSkillsAttributesSettingsAndQuit() throws Exception {
        MenuScreen m = GameHost.toStoryMap();
        int h = GameData.heroId;
        GameHost.key(-6);
        assertEquals(9, GameHost.nextScreen(m));
        open(m, 0);
        GameHost.waitUntil(() -> GameHost.state(m) == 3 && GameHost.nextScreen(m) == 10, 10000);
        GameHost.key(-6);
        open(m, 1);
        assertEquals(11, GameHost.nextScreen(m));
        assertEquals(2, ((String[]) GameHost.get(m, "listItems")).length);
        GameHost.key(-6);

        // equip slot 0, open its sockets and inlay the gem lying in the bag
        GameData.gemBag[h][0] = 0;
        GameData.gemBonus[h][0] = 5;
        open(m, 2);
        assertEquals(12, GameHost.nextScreen(m));
        GameHost.keys(-6, -6, -6);
        assertEquals(32, GameHost.nextScreen(m));
        GameHost.key(-6);
        assertEquals(30, GameHost.nextScreen(m));
        assertEquals(0, GameData.weaponGems[h][0][1]);
        assertEquals(5, GameData.weaponGems[h][0][5]);
        assertEquals(-1, GameData.gemBag[h][0]);
        GameHost.key(-7);
        assertEquals(9, GameHost.nextScreen(m));

        // the skill list is {1, 2, unload}: unloading slot 0
        open(m, 3);
        assertEquals(13, GameHost.nextScreen(m));
        GameHost.key(-6);
        assertEquals(34, GameHost.nextScreen(m));
        GameHost.keys(-2, -2, -6);
        assertEquals(13, GameHost.nextScreen(m));
        assertEquals(-1, GameData.skillSlots[h][0]);
        GameHost.key(-7);

        // life: +100 for max/25 points, refused when short, clamped at the cap of 5000
        GameData.points = 0;
        open(m, 4);
        assertEquals(14, GameHost.nextScreen(m));
        GameHost.key(-6);
        assertEquals("点数不够！", GameHost.get(m, "statusText"));
        GameData.points = 1000;
        GameHost.key(-6);
        assertEquals(1100, GameData.heroStats[h][4]);
        assertEquals(960, GameData.points);
        GameData.heroStats[h][4] = 4950;
        GameHost.keys(-6, -6);
        assertEquals(5000, GameData.heroStats[h][4]);
        assertEquals("命已达到最大值！", GameHost.get(m, "statusText"));
        // attack: +10 for half its value; with the stat unlock its cap goes from 500 to 999
        GameHost.keys(-2, -2);
        assertEquals(2, GameHost.num(m, "statIndex"));
        GameData.heroStats[h][2] = 495;
        GameHost.keys(-6, -6);
        assertEquals(500, GameData.heroStats[h][2]);
        assertEquals("攻已达到最大值！", GameHost.get(m, "statusText"));
        GameHost.key(-7);
        GameData.unlocked[4] = true;
        GameData.heroStats[h][2] = 995;
        open(m, 4);
        GameHost.keys(-6, -6);
        assertEquals(999, GameData.heroStats[h][2]);
        GameHost.keys(-7, -7);
        assertEquals(8, GameHost.nextScreen(m));

        // in-game settings
        GameHost.key(-7);
        assertEquals(53, GameHost.nextScreen(m));
        GameHost.key(-7);
        assertEquals(8, GameHost.nextScreen(m));

        // save and quit: back to the main menu
        GameHost.key(-6);
        open(m, 5);
        GameHost.waitUntil(() -> GameHost.menu() != null && GameHost.state(GameHost.menu()) == 0, 10000);
    }
}
