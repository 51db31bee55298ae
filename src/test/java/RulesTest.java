import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RulesTest {
    @Test
    public void shortProvisionsStopTheMarchAndPayPartOfTheHealThenSaveLoadRoundTrip() throws Exception {
        MenuScreen m = GameHost.toStoryMap();
        int h = GameData.heroId;
        byte[] city = (byte[]) GameHost.get(m, "cellCode");

        // under 100 provisions nothing moves
        GameData.provisions = 99;
        GameHost.keys(-4, -5);
        assertEquals(99, GameData.provisions);
        assertEquals("0,0", city[0] + "," + city[1]);

        // 350: the march takes 100, the own granary heals what the other 250 pay for (half of 500)
        GameData.provisions = 350;
        GameData.heroStats[h][0] = 500;
        GameHost.key(-5);
        assertEquals("0,1", city[0] + "," + city[1]);
        assertEquals(0, GameData.provisions);
        assertEquals(750, GameData.heroStats[h][0]);
        assertEquals("生命+250,兵粮-250！", ((String[]) GameHost.get(m, "currentText"))[0]);
        GameHost.key(-6);

        // the campaign save gives back what it held
        GameData.provisions = 1234;
        GameData.weaponPowers[h][3] = 321;
        GameData.gemBag[h][2] = 1;
        GameData.skillSlots[h][1] = 5;
        // what the menu's save (state 10) runs
        GameData.loadLevel();
        GameData.nextStage();
        byte[][] grid = {GameData.mapGrid[0].clone(), GameData.mapGrid[1].clone()};
        GameData.provisions = 1;
        GameData.weaponPowers[h][3] = -1;
        GameData.gemBag[h][2] = -1;
        GameData.skillSlots[h][1] = -1;
        GameData.mapGrid[0][2] = 1;
        GameData.heroStats[h][0] = 1;
        GameData.loadStageData();
        assertTrue(GameData.hasNextStage());
        assertEquals(1234, GameData.provisions);
        assertEquals(321, GameData.weaponPowers[h][3]);
        assertEquals(1, GameData.gemBag[h][2]);
        assertEquals(5, GameData.skillSlots[h][1]);
        assertEquals(750, GameData.heroStats[h][0]);
        assertArrayEquals(grid, GameData.mapGrid);
        assertArrayEquals(new byte[] {0, 1}, GameData.currentCity);
        assertEquals(1, GameData.mapId);
    }
}
