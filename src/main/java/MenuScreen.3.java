import javax.microedition.lcdui.Image;

/**
 * Menu and result logic shared by granary visits and won battles. It writes its outcome to
 * nextScreen: 35 after a granary visit, 36 after a won battle.
 */
public final class MenuScreen {
   private final String[] settingLabels = new String[]{"游戏难度:", "按键设置:", "音乐设置:"};
   private final int[] colors = new int[]{13646233, 12135468, 13275167, 6345409, 2186404, 4960055, 6898352, 12135468, 13275167, 6345409, 2186404, 4960055, 6898352, 12135468, 13275167, 6345409, 2186404, 4960055, 6898352, 12500670};
   private final String[] statLabels = new String[]{"杀敌：", "斩将：", "夺阵：", "全区域占领：", "难度倍率：", "获得点数："};
   private final byte[] costValues = new byte[]{1, 20, 10, 100};
   private byte[] cellCode;
   private byte[] cursorPos;
   private boolean dialogOpen;
   private byte[][] mapGrid;
   private byte cursor;
   private byte count;
   private byte menuIndex;
   private byte[] cellBase;
   private String flashMessage;
   private String[] currentText;
   private String weaponName;
   private short randomDamage;
   private byte weaponLevel;
   private byte levelCount;
   private Image bgImage;
   private short[] bgXY;
   private String resultMessage;
   private Image thumbImage;
   private byte[] inputBuffer;
   private short[] yPositions;
   private short[] basicStats;
   private short[] computedStats;
   private short scrollX;
   private byte state;
   public byte nextScreen;
   private byte heroSlots;
   private byte animPhase;
   private byte[][] enemyCoords;
   private byte attempts;
   private byte index;
   private byte readIndex;

   /**
    * Handles the unit standing on cellCode when that cell matches a granary row [x, y, owner].
    * Only the first matching granary is handled, and nothing happens if either array is null.
    */
   private void resolveOccupation() {
      if (this.cellCode != null && GameData.granaries != null) {
         for(byte i = 0; i < GameData.granaries.length; ++i) {
            if (this.cellCode[0] == GameData.granaries[i][0] && this.cellCode[1] == GameData.granaries[i][1]) {
               if (GameData.playerSide != GameData.granaries[i][2]) {
                  // The gain is ten times the unit's current HP percentage, so a healthier unit
                  // gains more. For example, 60 of 100 HP gives 60% and 600 provisions.
                  short provisionGain = (short)((byte)(GameData.unitStats[GameData.currentUnit][0] * 100 / GameData.unitStats[GameData.currentUnit][4]) * 1000 / 100);
                  this.currentText = null;
                  // The message is built before HP is raised to max, so the difference it shows is
                  // the amount healed.
                  this.currentText = ResourceTools.splitString(new StringBuffer().append("占领粮仓！生命+").append(GameData.unitStats[GameData.currentUnit][4] - GameData.unitStats[GameData.currentUnit][0]).append(",兵粮+").append(provisionGain).append("！敌大营部队能力下降！").toString(), ResourceTools.playerLevel);
                  GameData.provisions += provisionGain;
                  GameData.unitStats[GameData.currentUnit][0] = GameData.unitStats[GameData.currentUnit][4];
                  // Ownership changes only after the gain has been paid out, so a second visit
                  // takes the own-side branch below.
                  GameData.granaries[i][2] = GameData.playerSide;
                  this.nextScreen = 35;
               } else if (GameData.unitStats[GameData.currentUnit][0] < GameData.unitStats[GameData.currentUnit][4]) {
                  // The cost is ten times the missing HP percentage. For example, 60 of 100 HP
                  // costs (100 - 60) * 10 = 400.
                  short provisionCost = (short)((byte)(100 - (byte)(GameData.unitStats[GameData.currentUnit][0] * 100 / GameData.unitStats[GameData.currentUnit][4])) * 1000 / 100);
                  if (GameData.provisions >= provisionCost) {
                     this.currentText = null;
                     this.currentText = ResourceTools.splitString(new StringBuffer().append("生命+").append(GameData.unitStats[GameData.currentUnit][4] - GameData.unitStats[GameData.currentUnit][0]).append(",兵粮-").append(provisionCost).append("！").toString(), ResourceTools.playerLevel);
                     GameData.provisions -= provisionCost;
                     GameData.unitStats[GameData.currentUnit][0] = GameData.unitStats[GameData.currentUnit][4];
                  } else {
                     // Not enough provisions: heal only the share that can be paid for
                     byte percent = (byte)(GameData.provisions * 100 / provisionCost);
                     short hpGain = (short)((GameData.unitStats[GameData.currentUnit][4] - GameData.unitStats[GameData.currentUnit][0]) * percent / 100);
                     this.currentText = null;
                     // The message uses provisions before they are zeroed below, so it shows the
                     // amount actually spent.
                     this.currentText = ResourceTools.splitString(new StringBuffer().append("生命+").append(hpGain).append(",兵粮-").append(GameData.provisions).append("！").toString(), ResourceTools.playerLevel);
                     GameData.provisions = 0;
                     // This must use the same formula as hpGain so the number shown matches the HP
                     // applied.
                     GameData.unitStats[GameData.currentUnit][0] += (GameData.unitStats[GameData.currentUnit][4] - GameData.unitStats[GameData.currentUnit][0]) * percent / 100;
                  }

                  this.nextScreen = 35;
               }

               return;
            }
         }

      }
   }

   /**
    * True only when the row for the player's side in enemyCoords matches cursorPos. playerSide is
    * used 1-based here, so it must be at least 1.
    */
   private boolean isOwnedByCurrent() {
      return this.cellCode != null && this.enemyCoords != null && this.enemyCoords[GameData.playerSide - 1][0] == this.cursorPos[0] && this.enemyCoords[GameData.playerSide - 1][1] == this.cursorPos[1];
   }

   /**
    * Runs only while battleWon is set, and clears it so each victory pays out once.
    */
   private void showRewardMenu() {
      if (GameData.battleWon) {
         String dataText = null;
         this.resultMessage = null;
         // The counter goes up before the stats are computed, so this camp counts toward
         // computedStats[2].
         ++GameData.capturedCamps;
         GameData.battleWon = false;
         if (this.bgImage == null) {
            this.bgImage = ResourceTools.loadImage("/win1.ps");
            if (this.bgImage == null) {
               ResourceTools.log("***MENU类win1IMG为空***");
            }

            if ((dataText = ResourceTools.readTextResource("/txt/gameData.txt")) != null) {
               this.bgXY = ResourceTools.getShortArray(dataText, "win1XY");
               if (this.bgXY == null) {
                  ResourceTools.log("***MENU类win1XY为空***");
               }
            } else {
               ResourceTools.log("***MENU类gameData.txt为空***");
            }
         }

         if (this.isOwnedByCurrent()) {
            this.index = 0;
            this.scrollX = 0;
            byte win2Flag;
            if ((win2Flag = ResourceTools.getByte(dataText, "win2")) == 1) {
               this.thumbImage = ResourceTools.loadImage("/win2.ps");
               if (this.thumbImage == null) {
                  ResourceTools.log("***MENU类win2IMG为空***");
               }
            }

            this.readIndex = ResourceTools.getByte(dataText, "reckoningSpeed");
            if (this.readIndex <= 0) {
               ResourceTools.log("***MENU类reckoningSpeed为零***");
            }

            this.inputBuffer = ResourceTools.getByteArray(dataText, "reckoningX");
            if (this.inputBuffer == null) {
               ResourceTools.log("***MENU类reckoningXY为空***");
            }

            if (this.yPositions == null) {
               this.yPositions = new short[this.statLabels.length];
            }

            for(byte i = 0; i < this.yPositions.length; ++i) {
               this.yPositions[i] = ResourceTools.playerLevel;
            }

            int allOccupied = 1;

            // The inner break leaves only one row. The flag cannot return to 1, so any cell that
            // is neither empty (0) nor the player's side clears it.
            for(byte row = 0; row < this.mapGrid.length; ++row) {
               for(byte col = 0; col < this.mapGrid[row].length; ++col) {
                  if (this.mapGrid[row][col] != 0 && this.mapGrid[row][col] != GameData.playerSide) {
                     allOccupied = 0;
                     break;
                  }
               }
            }

            if (this.basicStats == null) {
               this.basicStats = new short[3];
            }

            // Generals are subtracted from total kills so they are not scored in both rows.
            this.basicStats[0] = (short)(GameData.totalKills - GameData.generalsKilled);
            this.basicStats[1] = GameData.generalsKilled;
            this.basicStats[2] = (short)GameData.capturedCamps;
            if (this.computedStats == null) {
               this.computedStats = new short[this.statLabels.length];
            }

            // Plain kills score a tenth of a point each, clamped to 1..999. For example, 35 kills
            // give 3, and 0 kills still give 1.
            this.computedStats[0] = (short)(this.basicStats[0] * this.costValues[0] / 10);
            if (this.computedStats[0] <= 0) {
               this.computedStats[0] = 1;
            } else if (this.computedStats[0] > 999) {
               this.computedStats[0] = 999;
            }

            // Each general is worth 20 points and each captured camp is worth 10.
            this.computedStats[1] = (short)(this.basicStats[1] * this.costValues[1]);
            this.computedStats[2] = (short)(GameData.capturedCamps * this.costValues[2]);
            if (allOccupied != 0) {
               this.computedStats[3] = 100;
            } else {
               this.computedStats[3] = 0;
            }

            // Row 4 is displayed as 0. The sum below covers rows 0..3 only (length 6 - 2), leaving
            // out row 4 and the result in row 5.
            this.computedStats[4] = 0;
            short total = 0;

            for(byte i = 0; i < this.computedStats.length - 2; ++i) {
               total = (short)(total + this.computedStats[i]);
            }

            // The difficulty scales the total: 0 halves it, 1 keeps it, 2 takes 1.5x, 3 triples
            // it. For example, 120 at difficulty 2 gives 180. Any other difficulty leaves row 5
            // from the previous call.
            switch(GameData.difficulty) {
            case 0:
               this.computedStats[5] = (short)(total * 5 / 10);
               break;
            case 1:
               this.computedStats[5] = total;
               break;
            case 2:
               this.computedStats[5] = (short)(total * 15 / 10);
               break;
            case 3:
               this.computedStats[5] = (short)(total * 3);
            }

            GameData.points += this.computedStats[5];
         }

         // An item is granted only when the draw from 1..10 is 3 or less. A second draw from
         // 1..100 then picks a weapon (up to 50) or a gem.
         if (ResourceTools.randomRange(1, 10) <= 3) {
            String buyText;
            if ((buyText = ResourceTools.readTextResource("txt/buy.txt")) == null) {
               ResourceTools.log("***MENU类buy.txt为空***");
            } else if (ResourceTools.randomRange(1, 100) <= 50) {
               short[] damageRanges;
               // In the rdm2 list, element 0 is the damage maximum. Elements 1 onward are the
               // upper bounds of each grade, in ascending order.
               if ((damageRanges = ResourceTools.extractShorts(buyText, "rdm2", "end", "=")) != null) {
                  this.randomDamage = (short)ResourceTools.randomRange(1, damageRanges[0]);
                  switch(GameData.difficulty) {
                  case 0:
                     this.randomDamage = (short)(this.randomDamage >> 1);
                     break;
                  case 2:
                     this.randomDamage = (short)(this.randomDamage * 15 / 10);
                     break;
                  case 3:
                     this.randomDamage = (short)(this.randomDamage * 3);
                  }
               } else {
                  ResourceTools.log("***获取名将武器的随机范围为空***");
               }

               if (this.randomDamage < 1) {
                  this.randomDamage = 1;
               } else if (this.randomDamage > 999) {
                  this.randomDamage = 999;
               }

               // Damage above 500 needs unlockFlags[3]. The gem cap of 50 needs unlockFlags[2].
               if (!GameData.unlockFlags[3] && this.randomDamage > 500) {
                  this.randomDamage = 500;
               }

               if (GameData.weaponDamages == null) {
                  GameData.weaponDamages = new short[1];
                  GameData.weaponDamages[0] = this.randomDamage;
               } else {
                  short[] oldDamages = GameData.weaponDamages;
                  GameData.weaponDamages = null;
                  GameData.weaponDamages = new short[oldDamages.length + 1];
                  System.arraycopy(oldDamages, 0, GameData.weaponDamages, 0, oldDamages.length);
                  GameData.weaponDamages[oldDamages.length] = this.randomDamage;
               }

               byte soldierType = 0;
               String[] weaponNames;
               if (GameData.currentUnit == 0) {
                  // The soldier section number is 1-based. weaponLevel stores it 0-based, and
                  // heroes always get 0.
                  soldierType = (byte)ResourceTools.randomRange(1, 4);
                  weaponNames = ResourceTools.extractLines(buyText, new StringBuffer().append("soldiers").append(soldierType).toString(), "end", "=");
               } else {
                  weaponNames = ResourceTools.extractLines(buyText, new StringBuffer().append("hero").append(GameData.currentUnit).toString(), "end", "=");
               }

               if (damageRanges != null && weaponNames != null) {
                  // The first grade whose bound is at least the damage wins. Names have no entry
                  // for the leading maximum, which is why they are read at grade - 1. For example,
                  // bounds {999, 200, 500, 999} with damage 350 give grade 2, name index 1 and
                  // levelCount 1.
                  for(byte grade = 1; grade < damageRanges.length; ++grade) {
                     if (this.randomDamage <= damageRanges[grade]) {
                        this.weaponName = weaponNames[grade - 1];
                        this.levelCount = (byte)(grade - 1);
                        if (GameData.currentUnit == 0) {
                           this.weaponLevel = (byte)(soldierType - 1);
                        } else {
                           this.weaponLevel = 0;
                        }

                        // weaponNames, weaponOwners and weaponGrades each grow by one per match.
                        // They are read by the same index.
                        if (GameData.weaponNames == null) {
                           GameData.weaponNames = new String[1];
                           GameData.weaponNames[0] = this.weaponName;
                        } else {
                           String[] oldNames = GameData.weaponNames;
                           GameData.weaponNames = null;
                           GameData.weaponNames = new String[oldNames.length + 1];
                           System.arraycopy(oldNames, 0, GameData.weaponNames, 0, oldNames.length);
                           GameData.weaponNames[oldNames.length] = this.weaponName;
                        }

                        if (GameData.weaponOwners == null) {
                           GameData.weaponOwners = new byte[1];
                           GameData.weaponOwners[0] = this.weaponLevel;
                        } else {
                           byte[] oldOwners = GameData.weaponOwners;
                           GameData.weaponOwners = null;
                           GameData.weaponOwners = new byte[oldOwners.length + 1];
                           System.arraycopy(oldOwners, 0, GameData.weaponOwners, 0, oldOwners.length);
                           GameData.weaponOwners[oldOwners.length] = this.weaponLevel;
                        }

                        if (GameData.weaponGrades == null) {
                           GameData.weaponGrades = new byte[1];
                           GameData.weaponGrades[0] = this.levelCount;
                        } else {
                           byte[] oldGrades = GameData.weaponGrades;
                           GameData.weaponGrades = null;
                           GameData.weaponGrades = new byte[oldGrades.length + 1];
                           System.arraycopy(oldGrades, 0, GameData.weaponGrades, 0, oldGrades.length);
                           GameData.weaponGrades[oldGrades.length] = this.levelCount;
                        }
                        break;
                     }
                  }
               } else {
                  ResourceTools.log("***MENU类rdm1 || weapon为空***");
               }

               // The message is set whether or not a grade matched.
               this.resultMessage = "获得武器！";
            } else {
               byte[] gemRanges = ResourceTools.extractBytes(buyText, "rdm3", "end", "=");
               // A gem of type 4 has its value stored as 0 further down.
               byte gemType = (byte)ResourceTools.randomRange(0, 4);
               byte gemValue = (byte)ResourceTools.randomRange(1, gemRanges[0]);
               switch(GameData.difficulty) {
               case 0:
                  // The difficulty scaling matches the weapon branch. The result is then clamped
                  // to 1..99.
                  gemValue >>= 1;
                  break;
               case 2:
                  gemValue = (byte)(gemValue * 15 / 10);
                  break;
               case 3:
                  gemValue = (byte)(gemValue * 3);
               }

               if (gemValue < 1) {
                  gemValue = 1;
               } else if (gemValue > 99) {
                  gemValue = 99;
               }

               if (!GameData.unlockFlags[2] && gemValue > 50) {
                  gemValue = 50;
               }

               // gemTypes and gemValues grow together. Only gemTypes is tested, so both must be
               // null or both non-null.
               if (GameData.gemTypes == null) {
                  GameData.gemTypes = new byte[1];
                  GameData.gemTypes[0] = gemType;
                  GameData.gemValues = new byte[1];
                  GameData.gemValues[0] = gemValue;
               } else {
                  byte[] oldTypes = GameData.gemTypes;
                  GameData.gemTypes = null;
                  GameData.gemTypes = new byte[oldTypes.length + 1];
                  System.arraycopy(oldTypes, 0, GameData.gemTypes, 0, oldTypes.length);
                  GameData.gemTypes[oldTypes.length] = gemType;
                  byte[] oldValues = GameData.gemValues;
                  GameData.gemValues = null;
                  GameData.gemValues = new byte[oldValues.length + 1];
                  System.arraycopy(oldValues, 0, GameData.gemValues, 0, oldValues.length);
                  GameData.gemValues[oldValues.length] = gemValue;
               }

               if (gemType == 4) {
                  GameData.gemValues[GameData.gemValues.length - 1] = 0;
               }

               this.resultMessage = "获得宝石！";
            }
         }

         this.nextScreen = 36;
      }

   }
}
