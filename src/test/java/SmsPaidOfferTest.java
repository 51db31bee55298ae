import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** The success branch of an SMS offer, with the billing stand-in set to paid by this test. */
public class SmsPaidOfferTest {
    @After
    public void unpaid() {
        SmsSender.paid = false;
    }

    @Test
    public void paidOfferOpensTheKingdomAndSavesItInTheProfile() throws Exception {
        SmsSender.paid = true;
        MenuScreen m = SmsOfferTest.sendSecondKingdomOffer();
        GameHost.waitUntil(() -> GameData.stageOpened[1], 3000);
        GameHost.waitUntil(() -> GameHost.num(m, "subState") != 11, 3000);
        GameData.stageOpened[1] = false;
        assertTrue(GameData.loadRecord());
        assertTrue(GameData.stageOpened[1]);
    }
}
