/*
 * Plays two won battles on the story map and checks what the map and campaign screens do
 * afterwards, reading GameData's shared fields and the menu's state through GameHost. The first
 * battle captures Shu's cell at (0,2) and its granary. The second is made Wei's last campaign
 * battle by setting subIndex and queueing a reward gem, and it leads through the reckoning screens
 * to the cleared campaign.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AfterBattleTest {
    @Test
    public void wonBattleCapturesCellAndGranaryThenCampaignReckoningAndEnding() throws Exception {
        MenuScreen m = GameHost.toStoryMap();
        // Kept for the gem-bag check at the end, which indexes gemBag by this hero.
        int h = GameData.heroId;
        GameHost.keys(-4, -5, -4);
        assertEquals(900, GameData.provisions);

        // (0,2) is Shu's and holds Shu's granary
        m = GameHost.wonBattle();
        // The march costs 100 provisions, from 900 to 800.
        assertEquals(800, GameData.provisions);
        assertEquals(36, GameHost.nextScreen(m));
        assertEquals(1, GameData.mapGrid[0][2]);
        assertEquals(1, GameData.capturedCamps);
        GameHost.key(-6);
        assertEquals(35, GameHost.nextScreen(m));
        assertEquals(1, GameData.granaries[1][2]);
        // The granary adds 1000, from 800 to 1800.
        assertEquals(1800, GameData.provisions);
        GameHost.key(-6);
        assertEquals(8, GameHost.nextScreen(m));

        // the last battle of Wei's campaign, on the enemy capital (1,2); a gem won earlier waits
        GameHost.key(-2);
        // subIndex runs 0..4, so 4 is the campaign's last stage.
        GameData.subIndex = 4;
        GameData.rewardGems = new byte[] {3};
        GameData.rewardGemBonus = new byte[] {7};
        int points = GameData.points;
        MenuScreen last = GameHost.wonBattle();
        assertEquals(36, GameHost.nextScreen(last));
        assertTrue(GameData.points > points);
        // the reckoning counts both battles' kills (a lancer and a soldier, no general) and camps
        short[] counted = (short[]) GameHost.get(last, "basicStats");
        assertEquals("2,0,2", counted[0] + "," + counted[1] + "," + counted[2]);
        GameHost.key(-6);
        assertEquals(37, GameHost.nextScreen(last));
        GameHost.key(-6);
        assertEquals(38, GameHost.nextScreen(last));
        // Confirms until the menu reaches state 1, subState 9, capped at 40 presses so a stuck
        // screen fails the asserts instead of hanging.
        for (int i = 0; i < 40 && !(GameHost.state(last) == 1 && GameHost.num(last, "subState") == 9); i++) {
            GameHost.key(-6);
        }
        assertEquals(1, GameHost.state(last));
        assertEquals(9, GameHost.num(last, "subState"));
        assertEquals(1, GameData.kingdomStates[0]);
        boolean gem = false;
        // The reward queues were set as parallel arrays, so gem 3 must arrive paired with bonus 7
        // in the same slot.
        for (int i = 0; i < GameData.gemBag[h].length; i++) {
            gem |= GameData.gemBag[h][i] == 3 && GameData.gemBonus[h][i] == 7;
        }
        assertTrue(gem);
    }
}
