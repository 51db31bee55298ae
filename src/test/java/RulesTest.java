import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RulesTest {
    @Test
    public void shortProvisionsStopTheMarchAndPayPartOfTheHeal() throws Exception {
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
    }
}
