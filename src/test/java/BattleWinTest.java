import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BattleWinTest {
    /**
     * Marches onto Wu's (1,1), whose battle1 holds one general (kind 1) to beat and a soldier
     * (kind 2) that respawns and never counts; the won cell is captured and the next march, onto
     * (1,2), starts with the HP the first battle ended with (the hero starts wounded).
     */
    @Test
    public void killingTheLastKind1EnemyWinsAndHpCarriesOver() throws Exception {
        MenuScreen m = GameHost.toStoryMap();
        GameHost.keys(-4, -5, -2);
        // a wounded hero: the battle starts with the map's HP
        GameData.heroStats[GameData.heroId][0] = 500;
        Object b = BattleHost.march();
        assertEquals(500 + GameData.statTotals[0], BattleHost.role(b)[0]);
        assertEquals(8, GameHost.state(b));
        BattleHost.ready(b);
        GameHost.key(-7);
        GameHost.waitUntil(() -> GameHost.state(b) == 1, 5000);
        short kills = GameData.totalKills;
        short generals = GameData.generalsKilled;

        // the soldier (30 HP) falls to the first attacks that reach it, long before the general
        // (200 HP); the general still stands and the soldier is back, at full HP
        BattleHost.fight(b, 1, () -> GameData.totalKills != kills, 30000);
        assertEquals(kills + 1, GameData.totalKills);
        boolean[][] active = (boolean[][]) GameHost.get(b, "enemyActive");
        assertTrue(active[0][0]);
        GameHost.waitUntil(() -> active[1][0] && BattleHost.enemyStats(b)[1][0] == 30, 5000);
        assertEquals(1, GameHost.state(b));

        // the general falls, and no key is pressed once it has: any key leaves the result screen
        BattleHost.fight(b, 0, () -> BattleHost.enemyStats(b)[0][0] == 0, 30000);
        GameHost.waitUntil(() -> GameHost.state(b) == 3, 10000);
        assertTrue(GameData.totalKills > kills);
        assertEquals(generals + 1, GameData.generalsKilled);
        assertTrue(GameData.battleWon);
        int hp = BattleHost.role(b)[0];
        assertTrue(hp < BattleHost.role(b)[4]);
        GameHost.key(-6);

        // back on the map: the cell is captured and counted
        GameHost.waitUntil(() -> GameHost.menu() != null && GameHost.menu() != m && GameHost.state(GameHost.menu()) == 3
                && GameHost.num(GameHost.menu(), "nextScreen") == 36, 10000);
        MenuScreen n = GameHost.menu();
        assertEquals(1, GameData.mapGrid[1][1]);
        assertEquals(1, GameData.capturedCamps);
        GameHost.key(-6);
        assertEquals(8, GameHost.num(n, "nextScreen"));

        GameHost.key(-4);
        Object c = BattleHost.march();
        assertEquals(hp, BattleHost.role(c)[0]);
    }
}
