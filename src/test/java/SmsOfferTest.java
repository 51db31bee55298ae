import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** The second story kingdom's SMS offer (purchase 7), from the main menu's story mode. */
public class SmsOfferTest {
    /** Main menu, story mode, down to the second kingdom, confirm: its offer text, confirm twice. */
    static MenuScreen sendSecondKingdomOffer() throws Exception {
        MenuScreen m = GameHost.toMainMenu();
        GameHost.key(-6);
        GameHost.waitUntil(() -> GameHost.state(m) == 1 && GameHost.num(m, "subState") == 1 && (Boolean) GameHost.get(m, "busy"), 10000);
        GameHost.keys(-2, -6);
        assertEquals(10, GameHost.num(m, "subState"));
        assertEquals(7, GameHost.num(m, "keyZone"));
        GameHost.keys(-6, -6);
        GameHost.waitUntil(() -> GameHost.num(m, "subState") == 11, 3000);
        return m;
    }

    @Test
    public void unpaidOfferCountsDownToItsFailureScreen() throws Exception {
        MenuScreen m = sendSecondKingdomOffer();
        assertEquals(ResourceTools.smsPhoneNums[7], GameData.smsSender.number);
        assertEquals(ResourceTools.smsCommands[7], GameData.smsSender.text);
        GameHost.waitUntil(() -> GameHost.num(m, "subState") == 13, 15000);
        assertArrayEquals(new String[] {"发送失败！"}, (String[]) GameHost.get(m, "currentText"));
        assertFalse(GameData.stageOpened[1]);
    }
}
