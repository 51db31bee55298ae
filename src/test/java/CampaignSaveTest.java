/*
 * Checks that a story-mode campaign saved to the record store comes back unchanged. The first test
 * fills every campaign field of GameData with distinctive values and snapshots them as one string.
 * It then saves with writeStageData and saveStageData, wipes progress, reads the save back with
 * loadStageData and compares the two snapshots. The second test saves owned heroes and kingdom
 * states, then runs Continued in a second JVM on the same home folder; Continued loads the save
 * and prints those values for the test to match.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class CampaignSaveTest {
    /**
     * Arrays.deepToString walks nested arrays, so rows of byte, short, boolean and String arrays
     * compare by content, and null rows or entries print as null. Both snapshots use this one
     * field order.
     */
    private static String campaign() {
        return Arrays.deepToString(new Object[] {GameData.storyMode, GameData.kingdom, GameData.mapId, GameData.subIndex,
                GameData.playerSide, GameData.heroId, GameData.provisions, GameData.totalKills, GameData.generalsKilled,
                GameData.capturedCamps, GameData.mapGrid, GameData.granaries, GameData.mapCursor, GameData.currentCity,
                GameData.roleSpritePath, GameData.roleSpriteNames, GameData.heroStats, GameData.weaponNames,
                GameData.hiddenWeaponNames, GameData.weaponPowers, GameData.hiddenWeaponPowers, GameData.weaponTypes,
                GameData.weaponLevels, GameData.hiddenWeaponTypes, GameData.hiddenWeaponLevels, GameData.weaponGems,
                GameData.equippedWeapon, GameData.gemBag, GameData.gemBonus, GameData.skillList, GameData.skillSlots,
                GameData.skillLearned, GameData.rewardWeaponNames, GameData.rewardWeaponPowers,
                GameData.rewardWeaponTypes, GameData.rewardWeaponLevels, GameData.rewardGems, GameData.rewardGemBonus});
    }

    @Test
    public void savedCampaignLoadsBackAsSaved() throws Exception {
        // Starts the MIDlet once for this JVM and waits for the main menu, the screen the continue
        // path loads from.
        GameHost.toMainMenu();
        GameData.storyMode = true;
        GameData.kingdom = 2;
        GameData.mapId = 3;
        GameData.subIndex = 4;
        GameData.playerSide = 2;
        GameData.heroId = 5;
        GameData.provisions = 1234;
        GameData.totalKills = 300;
        GameData.generalsKilled = 7;
        // 70000 lies above 32767, the largest signed 16-bit value, so the comparison shows whether
        // this count is kept whole.
        GameData.capturedCamps = 70000;
        GameData.mapGrid = new byte[][] {{0, 1, 2}, {2, 2, 1}};
        GameData.granaries = new byte[][] {{1, 2, 2}};
        GameData.mapCursor = new byte[] {1, 2};
        GameData.currentCity = new byte[] {0, 1};
        GameData.roleSpritePath = "/ani/hero5.ani";
        // Null entries, null rows and the -1 and -2 values below must come back as themselves. The
        // comparison fails if any of them returns as a different value.
        GameData.roleSpriteNames = new String[] {"/hero5a.ps", null};
        GameData.heroStats = new short[][] {{500, 200, 90, 40, 600, 250}, {-1, -1, -1, -1, -1, -1}};
        GameData.weaponNames = new String[][] {{"剑", null}, null};
        GameData.hiddenWeaponNames = new String[][] {{null, "刀"}};
        GameData.weaponPowers = new short[][] {{100, -2}};
        GameData.hiddenWeaponPowers = new short[][] {{-1, 320}};
        GameData.weaponTypes = new byte[][] {{1, -2}};
        GameData.weaponLevels = new byte[][] {{0, -2}};
        GameData.hiddenWeaponTypes = new byte[][] {{-1, 2}};
        GameData.hiddenWeaponLevels = new byte[][] {{-1, 1}};
        GameData.weaponGems = new byte[][][] {{{1, 3, -1, -1, -1, 5, 0, 0, 0}, {-2}}, null};
        GameData.equippedWeapon = new byte[] {0, 1};
        GameData.gemBag = new byte[][] {{2, -1}};
        GameData.gemBonus = new byte[][] {{8, 0}};
        GameData.skillList = new byte[][] {{0, 3, -1}};
        GameData.skillSlots = new byte[][] {{0, 3, -1, -1}};
        GameData.skillLearned = new boolean[][] {{true, false, false, true}};
        GameData.rewardWeaponNames = new String[] {"枪"};
        GameData.rewardWeaponPowers = new short[] {450};
        GameData.rewardWeaponTypes = new byte[] {3};
        GameData.rewardWeaponLevels = new byte[] {2};
        GameData.rewardGems = new byte[] {1, 4};
        GameData.rewardGemBonus = new byte[] {6, 0};
        // The snapshot is taken before saving, so a save that changes any field shows up as a
        // mismatch.
        String saved = campaign();
        // The in-game "save" (MenuScreen state 10)
        GameData.writeStageData();
        GameData.saveStageData();
        // Progress is reset and the scalar fields and sprite names are cleared by hand. A passing
        // comparison must then come from the load, not from values left over.
        GameData.resetProgress();
        GameData.storyMode = false;
        GameData.kingdom = GameData.mapId = GameData.subIndex = GameData.playerSide = GameData.heroId = 0;
        GameData.roleSpritePath = null;
        GameData.roleSpriteNames = null;
        // The main menu's "continue" (MenuScreen state 11)
        GameData.loadStageData();
        // After this save is loaded, the game reports a next stage to continue from.
        assertTrue(GameData.hasNextStage());
        assertEquals(saved, campaign());
    }

    /** The restarted MIDlet continues the saved run: the main menu's "continue" (state 11). */
    public static class Continued {
        public static void main(String[] args) throws Exception {
            GameHost.toMainMenu();
            GameData.loadStageData();
            System.out.println("owned " + GameData.hasNextStage() + Arrays.toString(GameData.heroOwned)
                    + Arrays.toString(GameData.kingdomStates));
            System.exit(0);
        }
    }

    @Test
    public void runContinuedAfterRestartKeepsWhatItOwned() throws Exception {
        GameHost.toMainMenu();
        // A story run that bought a hero and cleared a kingdom, saved in game (state 10).
        GameData.storyMode = true;
        GameData.heroOwned = new byte[] {1, 0, 1, 0, 1, 0, 0, 0, 1, 0, 0, 0, 0, 0};
        GameData.kingdomStates = new byte[] {0, 1, 0};
        GameData.writeStageData();
        GameData.saveStageData();
        // restart reuses this JVM's home folder, where saveStageData's record store lives as
        // files, and returns what the child printed.
        String out = GameHost.restart(Continued.class);
        assertTrue(out, out.contains("owned true[1, 0, 1, 0, 1, 0, 0, 0, 1, 0, 0, 0, 0, 0][0, 1, 0]"));
    }
}
