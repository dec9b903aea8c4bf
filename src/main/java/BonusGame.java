/*
 * Plays a bonus screen after a puzzle as a timed series of stages whose lengths in milliseconds
 * are held in stageDurations. The constructor reads its labels and markers from the display's
 * container and starts at stage 0. On each call, update adds the frame delta to stageTicks, and
 * when a stage's time has run out it moves on at the next call through setStage, which changes
 * text, colours and visibility for the new stage. Between those changes update animates counting
 * scores, flashing labels and a tries counter. paint clears the screen once, slides a pointer
 * along a track by total elapsed time, and draws a tier badge or a row of skulls. With tries of
 * zero or less the stages are bypassed and the screen ends after 6666 ms.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BonusGame {
   /**
    * Duration in milliseconds of each stage, indexed by stage number; the last entry, for stage
    * 24, is 0, and stage 24 is the one that makes update report -1.
    */
   private static final int[] stageDurations = new int[]{1000, 500, 1000, 1500, 500, 500, 500, 1000, 500, 1000, 1000, 1500, 500, 500, 500, 1000, 500, 100, 1500, 100, 500, 500, 1500, 500, 0};
   /**
    * Total time shown, capped at 6666 ms; paint turns it into the pointer's position on the track,
    * and in unlimited mode it alone decides when the screen ends.
    */
   private int elapsed;
   private Container context;
   private int stage;
   /**
    * Time spent in the current stage, clamped to that stage's duration so the interpolations never
    * pass 100 percent.
    */
   private int stageTicks;
   /**
    * targetScore and baseScore are the end and the start of the score count shown in stages 2, 10
    * and 15.
    */
   private int targetScore;
   private int baseScore;
   private int labelColor;
   private int skullWidth;
   private int bonusFrameWidth;
   private int badgeIndex;
   private int difficulty;
   private int tries;
   private int previousTotal;
   private int skullCount;
   private int slotCount;
   private int trackX;
   private int trackY;
   private int trackWidth;
   private int trackHeight;
   /**
    * Offset of the pointer's end item from its start item, kept constant as the pointer moves.
    */
   private int pointerDx;
   private int pointerDy;
   private Image skullImage;
   private Image bonusImage;
   private TextItem scoreLabel;
   private TextItem messageLabel;
   private boolean unlimited;
   /**
    * Set when the current stage's time has run out; the next update acts on it, so each stage
    * lasts one frame past its duration.
    */
   private boolean stageAdvance;
   private boolean rankRaised;
   /**
    * False until paint has filled the screen black; title stages and reset clear it to force
    * another fill.
    */
   private boolean screenCleared = false;
   private Component pointerStart;
   private Component pointerEnd;

   public BonusGame(Display2 display, int difficulty, int index, int previousTotal, int tries) {
      this.context = display.container;
      this.difficulty = difficulty;
      this.tries = tries;
      this.previousTotal = previousTotal;
      this.elapsed = 0;
      int headerY = this.context.getItem(2).y;
      this.pointerStart = this.context.getItem(3);
      this.pointerEnd = this.context.getItem(4);
      // The coordinates of items 3 and 4 are negated before use, and the end item's offset is
      // taken before the start item is shifted down by headerY, so that shift does not change the
      // offset.
      this.pointerStart.setX(-this.pointerStart.x);
      this.pointerStart.setY(-this.pointerStart.y);
      this.pointerEnd.setX(-this.pointerEnd.x);
      this.pointerEnd.setY(-this.pointerEnd.y);
      this.pointerDx = this.pointerEnd.x - this.pointerStart.x;
      this.pointerDy = this.pointerEnd.y - this.pointerStart.y;
      this.pointerStart.setY(headerY + this.pointerStart.y);
      this.trackX = this.pointerStart.x;
      this.trackY = this.pointerStart.y;
      Component trackEnd;
      // Item 6 marks the far end of the track; its y is relative to the header, so headerY is
      // added to compare it with trackY, which already includes headerY.
      this.trackWidth = (trackEnd = this.context.getItem(6)).x - this.trackX;
      this.trackHeight = trackEnd.y - this.trackY + headerY;
      Component footer;
      (footer = this.context.getItem(5)).setY(headerY + footer.y);
      this.bonusImage = (Image)ResourceLoader.load("bonus.png", true);
      this.bonusFrameWidth = this.bonusImage.getWidth() / 3;
      this.scoreLabel = (TextItem)this.context.getItem(9);
      this.messageLabel = (TextItem)this.context.getItem(8);
      this.slotCount = this.context.getItem(11).y + 1;
      // Zero or negative tries selects unlimited mode, which never computes a rank.
      this.unlimited = this.tries <= 0;
      this.rankRaised = false;
      if(!this.unlimited) {
         int solved = Engine.totalSolved();
         int total = Engine.totalLevels();
         // Rank in tenths of puzzles solved. For example, 7 of 20 gives 3. rankRaised is set when
         // the last solve raised the rank, as with (7-1)*10/20 = 3 versus 7*10/20 = 3, which does
         // not.
         this.skullCount = solved * 10 / total;
         if((solved - 1) * 10 / total != this.skullCount) {
            this.rankRaised = true;
         }
      }

      this.stageAdvance = false;
      this.setStage(0);
   }

   /**
    * Bonus from a puzzle's difficulty, with its stored status run through the same multiplier
    * table as tries. For example, difficulty 1 and status 2 give 2*10*5 = 100.
    */
   public static int computeBonus(int difficulty, int index) {
      return (difficulty + 1) * 10 * tierMultiplier(Engine.getStatus(difficulty, index));
   }

   /**
    * Interpolates linearly from the track start at 0 percent to the track end at 100; for example,
    * 50 percent with trackWidth 80 puts x at trackX + 40. The end item follows at the fixed
    * pointer offset.
    */
   private void placePointer(int percent) {
      int x = this.trackX + percent * this.trackWidth / 100;
      int y = this.trackY + percent * this.trackHeight / 100;
      this.pointerStart.setX(x);
      this.pointerStart.setY(y);
      this.pointerEnd.setX(x + this.pointerDx);
      this.pointerEnd.setY(y + this.pointerDy);
   }

   private void setStage(int newStage) {
      // Indices past the end of the table are ignored, so the stage stays as it was.
      if(newStage >= stageDurations.length) {
         return;
      }

      this.stage = newStage;
      this.stageTicks = 0;
      // In unlimited mode every call only shows the P30 title and items 11 and 12.
      if(this.unlimited) {
         TextItem title;
         (title = (TextItem)this.context.getItem(7)).setText(Strings.get("P30"));
         title.visible = true;
         this.setLabelsVisible(11, 12, true);
         return;
      }

      switch(newStage) {
      case 1:
         TextItem intro;
         (intro = (TextItem)this.context.getItem(7)).setText(Strings.get("P31"));
         intro.visible = true;
         this.setLabelsVisible(11, 12, true);
         this.screenCleared = false;
         return;
      case 2:
         this.baseScore = 0;
         // The base bonus is (difficulty+1)*10, counted up from 0 during stage 2.
         this.targetScore = (this.difficulty + 1) * 10;
         this.setLabelsVisible(7, 9, true);
         this.messageLabel.setText(Strings.get("M11A" + this.difficulty));
         return;
      case 3:
         this.scoreLabel.setText("" + this.targetScore);
         return;
      case 4:
         // Stages 4, 12 and 19 restore the normal context colour after the flashing stages 3, 11
         // and 18.
         this.labelColor = this.context.color;
         this.scoreLabel.setColor(this.labelColor);
         this.messageLabel.setColor(this.labelColor);
         return;
      case 5:
         // Stages 5 and 13 hide items 7 and 8 between sections.
         this.setLabelsVisible(7, 8, false);
         return;
      case 6:
         ((TextItem)this.context.getItem(7)).setText(Strings.get("P34"));
         this.screenCleared = false;
         return;
      case 7:
         this.messageLabel.setText("");
         this.setLabelsVisible(7, 9, true);
         return;
      case 8:
         this.messageLabel.setColor(this.context.color);
         // Stage 8 leaves the final tries text up after the counter of stage 7: P35a for a single
         // try, otherwise P35 with the count filled in.
         if(this.tries == 1) {
            this.messageLabel.setText(Strings.get("P35a"));
            return;
         }

         this.messageLabel.setText(Strings.get("P35"));
         this.messageLabel.replacePlaceholder("" + this.tries);
         return;
      case 9:
         // With more than three tries stage 9 shows P39; otherwise it changes nothing.
         if(this.tries > 3) {
            this.messageLabel.setText(Strings.get("P39"));
            return;
         }
         break;
      case 10:
         // Stage 10 multiplies the base bonus by the tier for the tries taken; for example, 20
         // with 2 tries counts up from 20 to 100 and picks badge 1.
         this.baseScore = this.targetScore;
         this.targetScore *= tierMultiplier(this.tries);
         this.badgeIndex = tierBadgeIndex(this.tries);
         this.setLabelsVisible(7, 9, true);
         return;
      case 11:
         this.scoreLabel.setText("" + this.targetScore);
         return;
      case 12:
         this.labelColor = this.context.color;
         this.scoreLabel.setColor(this.labelColor);
         this.messageLabel.setColor(this.labelColor);
         return;
      case 13:
         this.setLabelsVisible(7, 8, false);
         return;
      case 14:
         ((TextItem)this.context.getItem(7)).setText(Strings.get("P33"));
         this.screenCleared = false;
         return;
      case 15:
         // Stage 15 counts the bonus back down to 0 while update adds the part already moved to
         // the total in the message.
         this.baseScore = this.targetScore;
         this.targetScore = 0;
         this.setLabelsVisible(7, 9, true);
         return;
      case 16:
         this.scoreLabel.visible = false;
         return;
      case 17:
         // The new total: previousTotal plus the whole bonus.
         this.scoreLabel.setText("" + (this.previousTotal + this.baseScore));
         this.scoreLabel.visible = true;
         this.messageLabel.setText("");
         return;
      case 19:
         this.scoreLabel.setColor(this.context.color);
         return;
      case 20:
         // Stage 20 shows the P32 rank title only when the rank went up; otherwise it jumps
         // straight to stage 24, which ends the screen.
         if(this.rankRaised) {
            ((TextItem)this.context.getItem(7)).setText(Strings.get("P32"));
            this.screenCleared = false;
            this.setLabelsVisible(8, 9, false);
            return;
         }

         this.stage = 24;
         return;
      case 21:
         // Stage 21 shows the rank text keyed by R plus skullCount in a medium font; stages 22 and
         // 23 have no case here, because paint draws their skulls.
         this.scoreLabel.applyFontSize(Font.SIZE_MEDIUM);
         this.scoreLabel.setText(Strings.get("R" + this.skullCount));
         this.scoreLabel.visible = true;
      default:
      }
   }

   /**
    * Sets the visibility of container items first to last, inclusive.
    */
   private void setLabelsVisible(int first, int last, boolean visible) {
      for(int index = first; index <= last; ++index) {
         this.context.getItem(index).visible = visible;
      }

   }

   // Returns 0 while running, -1 when finished and -2 when skipped by the player.
   public final int update(int delta) {
      byte result = 0;
      int value;
      // Fire or the left soft key jumps to the rank stage when the rank went up, returning 0, and
      // otherwise ends at once with -1; the right soft key makes the same jump but returns -2.
      if(!GameScreen.keys.fire && !GameScreen.keys.softLeft) {
         if(GameScreen.keys.softRight) {
            GameScreen.keys.reset();
            result = -2;
            if(this.rankRaised) {
               this.setStage(20);
            } else {
               this.stage = 24;
            }
         } else {
            this.elapsed += delta;
            if(this.elapsed > 6666) {
               this.elapsed = 6666;
            }

            this.stageTicks += delta;
            if(!this.unlimited) {
               // The advance flagged by the previous call is applied after this frame's delta was
               // added, so setStage discards that delta and the new stage starts at 0 ticks.
               if(this.stageAdvance) {
                  this.setStage(this.stage + 1);
                  if(this.stage + 1 > stageDurations.length) {
                     result = -1;
                  }

                  this.stageAdvance = false;
               }

               if(this.stageTicks > stageDurations[this.stage]) {
                  this.stageTicks = stageDurations[this.stage];
                  this.stageAdvance = true;
               }

               switch(this.stage) {
               case 2:
                  // Linear count from baseScore to targetScore over the stage; for example, base
                  // 0, target 20 and 500 of 1000 ms gone shows 10.
                  value = (this.targetScore - this.baseScore) * this.stageTicks / stageDurations[this.stage] + this.baseScore;
                  this.scoreLabel.setText("" + value);
                  break;
               case 3:
                  // The labels alternate every 150 ms between the flash colour and black.
                  this.labelColor = this.stageTicks % 300 < 150?this.context.flashColor:0;
                  this.scoreLabel.setColor(this.labelColor);
                  this.messageLabel.setColor(this.labelColor);
                  break;
               case 7:
                  value = this.tries;
                  if(value < 1) {
                     value = 1;
                  }

                  // Counts the shown tries from 1 up to the final number over the stage; for
                  // example, 4 tries at 500 of 1000 ms shows 3*500/1000+1 = 2.
                  int shown = (value - 1) * this.stageTicks / stageDurations[this.stage] + 1;
                  // With one or two tries the message blinks: the period is the stage length
                  // divided by tries, and the text is black for the first 35 percent of that
                  // stage-length share. For example, 2 tries give a 500 ms period with 175 ms
                  // dark.
                  if(value < 3 && value != 0) {
                     int period = stageDurations[this.stage] / value;
                     int darkTime = stageDurations[this.stage] * 35 / (value * 100);
                     int color = this.context.color;
                     if(this.stageTicks % period < darkTime) {
                        color = 0;
                     }

                     this.messageLabel.setColor(color);
                  }

                  if(this.tries == 1) {
                     this.messageLabel.setText(Strings.get("P35a"));
                  } else {
                     this.messageLabel.setText(Strings.get("P35"));
                     this.messageLabel.replacePlaceholder("" + shown);
                  }
                  break;
               case 10:
                  value = (this.targetScore - this.baseScore) * this.stageTicks / stageDurations[this.stage] + this.baseScore;
                  this.scoreLabel.setText("" + value);
                  break;
               case 11:
                  this.labelColor = this.stageTicks % 300 < 150?this.context.flashColor:0;
                  this.scoreLabel.setColor(this.labelColor);
                  this.messageLabel.setColor(this.labelColor);
                  break;
               case 15:
                  // Counts the bonus from baseScore down to 0, while the message adds the amount
                  // moved so far to previousTotal; with base 100 at the halfway point it shows
                  // previousTotal + 50.
                  value = (this.targetScore - this.baseScore) * this.stageTicks / stageDurations[this.stage] + this.baseScore;
                  this.scoreLabel.setText("" + value);
                  this.messageLabel.setText(Strings.get("P36"));
                  this.messageLabel.replacePlaceholder("" + (this.previousTotal + (this.baseScore - value)));
                  break;
               case 18:
                  this.labelColor = this.stageTicks % 300 < 150?this.context.flashColor:0;
                  this.scoreLabel.setColor(this.labelColor);
                  break;
               case 24:
                  result = -1;
               }
            } else if(this.elapsed >= 6666) {
               result = -1;
            }
         }
      } else {
         GameScreen.keys.reset();
         if(this.rankRaised) {
            this.setStage(20);
         } else {
            this.stage = 24;
            result = -1;
         }
      }

      return result;
   }

   /**
    * Score multiplier by tries: 1 or fewer gives 10, 2 gives 5, 3 gives 2, and more gives 1.
    */
   private static int tierMultiplier(int tries) {
      if(tries <= 1) {
         return 10;
      }

      switch(tries) {
      case 2:
         return 5;
      case 3:
         return 2;
      default:
         return 1;
      }
   }

   /**
    * Frame of bonus.png for the tries tier, 0 to 2, or -1 for more than three tries, which paint
    * treats as no badge.
    */
   private static int tierBadgeIndex(int tries) {
      if(tries <= 1) {
         return 0;
      }

      switch(tries) {
      case 2:
         return 1;
      case 3:
         return 2;
      default:
         return -1;
      }
   }

   /**
    * Forces the next paint to refill the background.
    */
   public final void reset() {
      this.screenCleared = false;
   }

   public final void paint(Graphics graphics) {
      // Fills the 176 by 208 area black only once per clear request, so later frames draw over
      // what is already there.
      if(!this.screenCleared) {
         graphics.setColor(0);
         graphics.fillRect(0, 0, 176, 208);
         this.screenCleared = true;
      }

      // For example, elapsed 3333 puts the pointer at 50 percent.
      this.placePointer(this.elapsed * 100 / 6666);
      // The badge is drawn only in stages 9 to 12, with fewer than three tries and a valid badge
      // index; otherwise the skull row is drawn in stages 22 and 23.
      if(this.stage < 9 || this.stage >= 13 || this.tries >= 3 || this.badgeIndex < 0) {
         if(this.stage >= 22 && this.stage < 24) {
            int count;
            if(this.stage == 22) {
               // Stage 22 grows the row with time, so rank 6 at 750 of 1500 ms shows 3 skulls;
               // stage 23 shows them all.
               count = this.stageTicks * this.skullCount / stageDurations[this.stage];
            } else {
               count = this.skullCount;
            }

            // skull.png is loaded on first use; each frame is one sixteenth of its width, and only
            // frame 0 is drawn.
            if(this.skullImage == null) {
               this.skullImage = (Image)ResourceLoader.load("skull.png", true);
               this.skullWidth = this.skullImage.getWidth() / 16;
            }

            int rowWidth = this.skullWidth * count;
            int spacing = this.skullWidth;
            // A row wider than 123 pixels is squeezed by narrowing the spacing; for example, 9
            // skulls 16 pixels wide need 144, so spacing becomes 123/9 = 13 and the row 117.
            if(rowWidth > 123) {
               spacing = 123 / count;
               rowWidth = count * spacing;
            }

            for(int index = 0; index < count; ++index) {
               // The row is centred on the message label's x and sits on its y.
               int skullX = this.messageLabel.x - rowWidth / 2 + index * spacing;
               SpriteDrawer.draw(graphics, this.skullImage, 0, 0, this.skullWidth, this.skullImage.getHeight(), 0, skullX, this.messageLabel.y, Graphics.BOTTOM | Graphics.HCENTER);
            }
         }

      } else {
         // bonus.png holds three frames side by side; frame badgeIndex is drawn from the message
         // label's centre, with its bottom on the score label's y.
         int centerX = this.messageLabel.x + this.messageLabel.width / 2;
         int labelY = this.scoreLabel.y;
         SpriteDrawer.draw(graphics, this.bonusImage, this.badgeIndex * this.bonusFrameWidth, 0, this.bonusFrameWidth, this.bonusImage.getHeight(), 0, centerX, labelY, Graphics.BOTTOM | Graphics.LEFT);
      }
   }

   /**
    * Drops the references to the context, the images and the labels.
    */
   public final void release() {
      this.context = null;
      this.skullImage = null;
      this.bonusImage = null;
      this.scoreLabel = null;
      this.messageLabel = null;
   }
}
