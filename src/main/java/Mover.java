/**
 * Moving object on the tile grid with a 16.16 fixed-point position.
 * Provides pushing, sliding and tile mapping logic.
 */
public class Mover extends FrameCounter {
    public Images board;
    public int startHeading;
    public int heading;
    /**
     * fixedX, fixedY and fixedZ are 16.16 fixed-point; a mover resting on tile x has fixedX = (x
     * << 16) + 32768, half a tile past x << 16.
     */
    public int fixedX;
    public int fixedY;
    public int fixedZ;

    public Mover(Images board) {
      this.place(0, 0, 0, -1);
      this.board = board;
   }

    public Mover(int x, int y, int fixedZ, int heading, Images board) {
      this.place(x, y, fixedZ, heading);
      this.board = board;
   }

    public final void place(int x, int y, int fixedZ, int heading) {
      this.setPosition(x, y);
      // Example: tile (3, 2) gives fixedX 229376 and fixedY 163840, the tile index shifted up 16
      // bits plus 32768.
      this.setLocation((x << 16) + 32768, (y << 16) + 32768, fixedZ);
      this.setStartHeading(heading);
   }

    public final void addOffset(int dx, int dy, int dz) {
      this.fixedX += dx;
      this.fixedY += dy;
      this.fixedZ += dz;
   }

    public final void setLocation(int fixedX, int fixedY, int fixedZ) {
      this.fixedX = fixedX;
      this.fixedY = fixedY;
      this.fixedZ = fixedZ;
   }

    public final void setStartHeading(int heading) {
      this.startHeading = heading;
      this.heading = heading;
   }

    public void resetToStart() {
      super.resetToStart();
      // Re-centres on the start tile from startX and startY but keeps the current fixedZ.
      this.setLocation((this.startX << 16) + 32768, (this.startY << 16) + 32768, this.fixedZ);
      this.heading = this.startHeading;
   }

    public boolean canBePushed(int dx, int dy) {
      int tileX = this.x + dx;
      int tileY = this.y + dy;
      Mover occupant;
      // An occupied tile is pushable only if its occupant can itself move one tile further the
      // same way, so the check recurses along a row of movers; a null cell gives false.
      if ((occupant = this.board.getMoverAt(tileX, tileY)) != null) {
         return occupant.canBePushed(dx, dy);
      } else {
         boolean free = false;
         CharacterState cell;
         if ((cell = this.board.cellAt(tileX, tileY)) != null) {
            free = cell.canPass();
         }

         return free;
      }
   }

    public final void pushObject(int distance, int dx, int dy) {
      CharacterState cell;
      if ((cell = this.board.cellAt(this.x + dx, this.y + dy)) != null) {
         Mover occupant = this.board.getMoverAt(this.x + dx, this.y + dy);
         boolean canPush = false;
         if (occupant != null) {
            if (occupant.canBePushed(dx, dy)) {
               occupant.pushObject(distance, dx, dy);
               canPush = true;
            }
         } else if (cell.canEnter(this.heading)) {
            canPush = true;
         }

         if (canPush) {
            this.slideBy(distance, dx, dy);
         }
      }

   }

    public void slideBy(int distance, int dx, int dy) {
      int projectedFrac = 0;
      int baseFrac = 0;
      int step = toStepFraction(distance);
      // Only one axis moves; dx wins when both are non-zero.
      if (dx != 0) {
         baseFrac = FixedMath.fraction(this.fixedX);
         projectedFrac = baseFrac + FixedMath.multiply(dx << 16, step);
      } else if (dy != 0) {
         baseFrac = FixedMath.fraction(this.fixedY);
         projectedFrac = baseFrac + FixedMath.multiply(dy << 16, step);
      }

      int remaining;
      // Crossing 32768 moving forward, or reaching 98304 or more, snaps to the next resting point:
      // remaining is the distance to 32768, a zero or negative remainder becoming a whole tile, so
      // baseFrac 16384 moves 16384 and baseFrac 32768 moves 65536, dropping any excess of the
      // step.
      if (projectedFrac >= 32768 && (baseFrac < 32768 || projectedFrac >= 98304)) {
         if ((remaining = 32768 - baseFrac) <= 0) {
            remaining += 65536;
         }

         this.moveTile(dx, dy);
         this.addOffset(FixedMath.multiply(dx << 16, remaining), FixedMath.multiply(dy << 16, remaining), 0);
      } else if (projectedFrac <= 32768 && (baseFrac > 32768 || projectedFrac <= -32768)) {
         if ((remaining = baseFrac - 32768) <= 0) {
            remaining += 65536;
         }

         this.moveTile(dx, dy);
         this.addOffset(FixedMath.multiply(dx << 16, remaining), FixedMath.multiply(dy << 16, remaining), 0);
      } else {
         this.addOffset(FixedMath.multiply(dx << 16, step), FixedMath.multiply(dy << 16, step), 0);
      }

   }

    /**
     * 300 distance units make one tile: distance 75 gives 16384, and anything from 300 up is
     * capped at 65536.
     */
    public static int toStepFraction(int distance) {
      int stepFrac;
      if ((stepFrac = (distance << 16) / 300) > 65536) {
         stepFrac = 65536;
      }

      return stepFrac;
   }

    /**
     * Inverse of toStepFraction: 16384 gives 75.
     */
    public static int toDistance(int fixedFraction) {
      return fixedFraction * 300 >> 16;
   }
}
