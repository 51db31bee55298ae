import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ShopTest {
    /** Turns the shop carousel (screen 15) to entry n and confirms it. */
    static void buy(MenuScreen m, int n) throws Exception {
        for (int i = 0; i < 12 && GameHost.num(m, "coinCount") != n; i++) {
            GameHost.key(-2);
        }
        assertEquals(n, GameHost.num(m, "coinCount"));
        GameHost.key(-6);
    }

    @Test
    public void buyWithPointsRefusalsUnlockListAndSms() throws Exception {
        MenuScreen m = GameHost.toStoryMap();
        int h = GameData.heroId;
        GameHost.key(-6);
        GameMenuTest.open(m, 6);
        assertEquals(15, GameHost.nextScreen(m));

        // a weapon costs 300: refused with 0 points, then bought into the first free slot
        GameData.points = 0;
        buy(m, 4);
        assertEquals(18, GameHost.nextScreen(m));
        assertEquals("点数不够！", ((String[]) GameHost.get(m, "currentText"))[0]);
        GameHost.key(-6);
        GameData.points = 2000;
        buy(m, 4);
        assertEquals(16, GameHost.nextScreen(m));
        GameHost.key(-6);
        assertEquals(17, GameHost.nextScreen(m));
        assertEquals(1700, GameData.points);
        assertTrue(GameData.weaponPowers[h][1] > 0);
        GameHost.key(-6);

        // provisions: 100 points for 2000
        int food = GameData.provisions;
        buy(m, 7);
        GameHost.keys(-6, -6);
        assertEquals(food + 2000, GameData.provisions);
        assertEquals(1600, GameData.points);

        // a gem (200) goes into the bag
        buy(m, 5);
        assertEquals(23, GameHost.nextScreen(m));
        GameHost.keys(-6, -6);
        assertEquals(17, GameHost.nextScreen(m));
        assertEquals(0, GameData.gemBag[h][0]);
        assertEquals(1400, GameData.points);
        GameHost.key(-6);

        // a skill (500): skill 0 is not learned yet
        buy(m, 6);
        assertEquals(28, GameHost.nextScreen(m));
        GameHost.keys(-6, -6);
        assertEquals(17, GameHost.nextScreen(m));
        assertTrue(GameData.skillLearned[h][0]);
        assertEquals(900, GameData.points);
        GameHost.key(-6);

        // identification (100) of a weapon a battle left unidentified in slot 2
        GameData.weaponPowers[h][2] = GameData.weaponTypes[h][2] = GameData.weaponLevels[h][2] = -2;
        GameData.hiddenWeaponPowers[h][2] = 250;
        GameData.hiddenWeaponNames[h][2] = "宝剑";
        GameData.hiddenWeaponTypes[h][2] = 0;
        GameData.hiddenWeaponLevels[h][2] = 2;
        buy(m, 3);
        assertEquals(45, GameHost.nextScreen(m));
        while (GameHost.num(m, "gridCursorIndex") != 2) {
            GameHost.key(-4);
        }
        GameHost.keys(-6, -6);
        assertEquals(250, GameData.weaponPowers[h][2]);
        assertEquals("宝剑", GameData.weaponNames[h][2]);
        assertEquals(800, GameData.points);
        GameHost.keys(-7, -7);

        // the unlock list: a locked entry offers its SMS
        buy(m, 8);
        assertEquals(19, GameHost.nextScreen(m));
        GameHost.key(-6);
        assertEquals(47, GameHost.nextScreen(m));
        GameHost.keys(-7, -7);
        assertEquals(15, GameHost.nextScreen(m));

        // the SMS entry "fill life and qi" is refused by the unpaid billing stand-in
        GameData.heroStats[h][0] = 10;
        buy(m, 0);
        assertEquals(50, GameHost.nextScreen(m));
        GameHost.keys(-6, -6);
        GameHost.waitUntil(() -> GameHost.nextScreen(m) == 52, 15000);
        assertEquals("发送失败！", ((String[]) GameHost.get(m, "currentText"))[0]);
        assertEquals(10, GameData.heroStats[h][0]);
        assertFalse(GameData.unlocked[0]);
    }
}
