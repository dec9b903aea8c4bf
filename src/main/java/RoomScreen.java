/*
 * Draws the room board, a 10 by 11 grid of tiles, and the characters on it within a 176 by 208
 * screen area. update() loads every sprite sheet and derives frame sizes from the sheet
 * dimensions, reporting progress to an optional loading screen. paint() passes to paintState,
 * which repaints the whole room when drawState is -1 (set by invalidate) and otherwise repaints
 * only the block around the selection and cursor (state 1) or around the moving characters (state
 * 3). Each partial repaint goes through drawRegion, which clips to a tile rectangle and layers
 * floor, arrows, cell contents and sprites, using screen positions cached by updatePositions.
 */
import java.util.Enumeration;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The main room/board screen.
 * The screen contains a large amount of hand-tuned layout constants.
 */
public final class RoomScreen extends BaseScreen {
    /**
     * The board's top-left pixel and tile size come from shared tables when the class loads; every
     * tile coordinate below is mapped as originX + col * tileWidth and originY + row * tileHeight.
     */
    public static final short originX = ShortTables.boardOrigin[0];
    public static final short originY = ShortTables.boardOrigin[1];
    public static final short tileWidth = ShortTables.tileSize[0];
    public static final short tileHeight = ShortTables.tileSize[1];
    private Image tilesImage;
    private Image cursorImage;
    private Image selectedImage;
    private Image selectedBlockImage;
    private int selectedWidth;
    private int selectedHalfHeight;
    private int selectedBlockWidth;
    private int selectedBlockHalfHeight;
    private Image arrowsImage;
    private int arrowCellWidth;
    private int arrowHeight;
    private Image draculinImage;
    private int draculinWidth;
    private int draculinFrameHeight;
    private Image igorImage;
    private Image roomTopImage;
    private int roomTopHeight;
    private Image roomBottomImage;
    private Image wallsImage;
    private int wallsWidth;
    private int wallsTileHeight;
    private Image woodImage;
    private int woodWidth;
    private int woodTileHeight;
    private Image horizontalDoorImage;
    private int horizontalDoorFrameWidth;
    private int horizontalDoorHeight;
    private Image verticalDoorImage;
    private int verticalDoorFrameWidth;
    private int verticalDoorHeight;
    private Image padImage;
    private int padHalfWidth;
    private int padHeight;
    private Image coffinImage;
    private Image keyImage;
    private Image crossImage;
    private int crossWidth;
    private int crossHeight;
    /**
     * The state last painted; -1 makes the next paintState take the full-room path regardless of
     * the state passed in.
     */
    private int drawState;
    private Image whichWayImage;
    private Image whichWayArrowImage;
    /**
     * Set by requestFullRedraw so the next full repaint first fills the screen with the background
     * colour; cleared right after that fill.
     */
    private boolean needsClear = false;
    /**
     * Makes the next selection repaint also redraw the whole room and counter strip;
     * drawCounterStrip clears it.
     */
    private boolean needsFullRedraw;
    /**
     * A state 3 repaint redraws the bottom wall once when this is set and then clears it.
     */
    public boolean bottomDirty = false;
    /**
     * Tile and pixel positions of both characters, refreshed only by updatePositions; the Igor
     * values keep their old contents while igorPresent is false.
     */
    private int heroTileX;
    private int heroTileY;
    private boolean igorPresent;
    private int igorTileX;
    private int igorTileY;
    private int heroScreenX;
    private int heroScreenY;
    private int igorScreenX;
    private int igorScreenY;

    /**
     * Images stay null until update() runs, so no paint call may happen before it.
     */
    public RoomScreen(LoadingScreen loadingScreen) {
      super(loadingScreen);
   }

   /**
    * Does nothing when no loading screen was given, so update() also works without a progress
    * display.
    */
   private void reportProgress(int step) {
      if (this.loadingScreen != null) {
         this.loadingScreen.processMessage(1, new Integer(step));
         SpriteDrawer.collectGarbage();
      }
   }

   /**
    * Must match the number of reportProgress steps in update(); the loading screen is told
    * this total before the first step.
    */
   public static int getLoadSteps() {
      return 21;
   }

   /**
    * Loads each image, then reports a step, so the loading screen advances once per image; a
    * message carrying the total step count goes first.
    */
   public final void update() {
      if (this.loadingScreen != null) {
         this.loadingScreen.processMessage(0, new Integer(getLoadSteps()));
      }

      this.roomTopImage = (Image)ResourceLoader.load("roomtop.png", true);
      this.reportProgress(1);
      this.roomTopHeight = this.roomTopImage.getHeight();
      this.roomBottomImage = (Image)ResourceLoader.load("roombottom.png", true);
      this.reportProgress(2);
      this.tilesImage = (Image)ResourceLoader.load("tiles.png", true);
      this.reportProgress(3);
      this.wallsImage = (Image)ResourceLoader.load("walls.png", true);
      this.reportProgress(4);
      this.wallsWidth = this.wallsImage.getWidth();
      // walls.png holds 15 frames stacked vertically, and drawCell picks frame kind - 1 for wall
      // kinds 1 to 15.
      this.wallsTileHeight = this.wallsImage.getHeight() / 15;
      this.woodImage = (Image)ResourceLoader.load("wood.png", true);
      this.reportProgress(5);
      this.woodWidth = this.woodImage.getWidth();
      // wood.png holds 6 stacked frames: 0 to 3 for kinds 22 to 25, 4 for kind 16 and 5 for a
      // mover block.
      this.woodTileHeight = this.woodImage.getHeight() / 6;
      this.reportProgress(6);
      this.reportProgress(7);
      this.cursorImage = (Image)ResourceLoader.load("cursor.png", true);
      this.reportProgress(8);
      this.cursorImage.getWidth();
      this.cursorImage.getHeight();
      this.selectedImage = (Image)ResourceLoader.load("selected.png", true);
      this.reportProgress(9);
      this.selectedWidth = this.selectedImage.getWidth();
      // selected.png and selected_block.png each hold two frames stacked vertically, chosen by
      // selection.frame.
      this.selectedHalfHeight = this.selectedImage.getHeight() / 2;
      this.selectedBlockImage = (Image)ResourceLoader.load("selected_block.png", true);
      this.reportProgress(10);
      this.selectedBlockWidth = this.selectedBlockImage.getWidth();
      this.selectedBlockHalfHeight = this.selectedBlockImage.getHeight() / 2;
      this.arrowsImage = (Image)ResourceLoader.load("arrows.png", true);
      this.reportProgress(11);
      // arrows.png is 8 cells wide: 4 arrow types for each of the two sides counted in
      // drawCounterStrip.
      this.arrowCellWidth = this.arrowsImage.getWidth() / 8;
      this.arrowHeight = this.arrowsImage.getHeight();
      this.draculinImage = (Image)ResourceLoader.load("draculin.png", true);
      this.reportProgress(12);
      this.draculinWidth = this.draculinImage.getWidth();
      // draculin.png holds 4 frames stacked vertically, one per heading; Igor's sprite is cut with
      // these same dimensions.
      this.draculinFrameHeight = this.draculinImage.getHeight() / 4;
      this.reportProgress(13);
      this.igorImage = (Image)ResourceLoader.load("igor.png", true);
      this.reportProgress(14);
      this.horizontalDoorImage = (Image)ResourceLoader.load("door_horizontal.png", true);
      this.reportProgress(15);
      // Each door sheet holds 5 frames side by side, picked from the door's value in
      // drawHorizontalDoor and drawVerticalDoor.
      this.horizontalDoorFrameWidth = this.horizontalDoorImage.getWidth() / 5;
      this.horizontalDoorHeight = this.horizontalDoorImage.getHeight();
      this.verticalDoorImage = (Image)ResourceLoader.load("door_vertical.png", true);
      this.reportProgress(16);
      this.verticalDoorFrameWidth = this.verticalDoorImage.getWidth() / 5;
      this.verticalDoorHeight = this.verticalDoorImage.getHeight();
      this.padImage = (Image)ResourceLoader.load("pad.png", true);
      this.reportProgress(17);
      // pad.png holds two halves side by side, the left one normal and the right one pressed.
      this.padHalfWidth = this.padImage.getWidth() / 2;
      this.padHeight = this.padImage.getHeight();
      this.coffinImage = (Image)ResourceLoader.load("coffin.png", true);
      this.reportProgress(18);
      this.coffinImage.getWidth();
      this.coffinImage.getHeight();
      this.keyImage = (Image)ResourceLoader.load("key.png", true);
      this.reportProgress(19);
      this.crossImage = (Image)ResourceLoader.load("cross.png", true);
      this.reportProgress(20);
      this.crossWidth = this.crossImage.getWidth();
      this.crossHeight = this.crossImage.getHeight();
      // The collection runs after the last image is in place, before the final message goes to the
      // loading screen.
      System.gc();
      if (this.loadingScreen != null) {
         this.loadingScreen.handleMessage(2, null);
      }

   }

   /**
    * Cheap to call repeatedly; nothing is drawn until the next paint.
    */
   public final void invalidate() {
      this.drawState = -1;
   }

   /**
    * The board, the cursor mover and the selection are kept by BaseScreen and read during every
    * paint.
    */
   public final void init(Images board, Mover cursor, FrameCounter selection) {
      super.init(board, cursor, selection);
   }

   /**
    * The which-way images are loaded lazily by drawWhichWay, so dropping them here only means they
    * are loaded again on next use.
    */
   public final void release() {
      this.whichWayImage = null;
      this.whichWayArrowImage = null;
      super.release();
   }

   /**
    * Unlike invalidate alone, this also clears the whole screen before the room is redrawn.
    */
   public final void requestFullRedraw() {
      this.needsClear = true;
      this.invalidate();
   }

   public final void reset() {
      this.requestFullRedraw();
   }

   /**
    * Must run before drawRowsWithActors or the state 3 block maths, since both read the cached
    * fields rather than the characters.
    */
   private void updatePositions() {
      this.igorPresent = super.igor.present;
      this.heroTileX = this.runner.x;
      this.heroTileY = this.runner.y;
      // Subtracting 32768 removes the half-tile offset of a resting position, so a character
      // centred on tile n lands n tile widths right of originX, and the half-tile width added back
      // places the sprite's horizontal centre (HCENTER anchor) mid-tile.
      this.heroScreenX = originX + (FixedMath.multiply(this.runner.fixedX - 32768, this.tileWidth << 16) >> 16) + this.tileWidth / 2;
      // The Y form subtracts a full tile (65536) rather than half, then lifts the sprite by
      // lift scaled by 5 pixels per unit, so a raised character is drawn higher than its
      // tile.
      this.heroScreenY = originY + (FixedMath.multiply(this.runner.fixedY - 65536, this.tileHeight << 16) >> 16) - this.tileHeight / 2 - (FixedMath.multiply(this.runner.lift, 327680) >> 16);
      if (this.igorPresent) {
         this.igorTileX = super.igor.x;
         this.igorTileY = super.igor.y;
         this.igorScreenX = originX + (FixedMath.multiply(super.igor.fixedX - 32768, this.tileWidth << 16) >> 16) + this.tileWidth / 2;
         this.igorScreenY = originY + (FixedMath.multiply(super.igor.fixedY - 65536, this.tileHeight << 16) >> 16) - this.tileHeight / 2 - (FixedMath.multiply(super.igor.lift, 327680) >> 16);
      }

   }

   public final void markFullRedraw() {
      this.needsFullRedraw = true;
   }

   private void paintState(Graphics g, int state) {
      if (this.drawState == -1) {
         if (this.needsClear) {
            // Fills the 176 by 208 screen with the same background colour drawBottomWall uses.
            g.setColor(1519680);
            g.fillRect(0, 0, 176, 208);
            this.needsClear = false;
         }

         // Positions must be refreshed before drawRoomArea because drawRegion places the sprites
         // from the cached values.
         this.updatePositions();
         this.drawRoomArea(g);
         if (state == 1) {
            this.drawCounterStrip(g, false);
         }
      } else if (state == 1) {
         // Selection path: repaints a 5 by 5 tile block starting one tile up and left of the
         // selected tile, then overlays the selection frame and the cursor.
         int col = selection.x;
         int row = selection.y;
         boolean selectable = this.board.canPlace(col, row);
         if (col >= 0 && col < 10 && row >= 0 && row < 11) {
            this.drawRegion(g, col - 1, row - 1, 5, 5);
            // The counter strip is redrawn when the selection is in the top three rows or a full
            // redraw was marked; the clip is reset afterwards because the strip narrows it.
            if (row <= 2 || this.needsFullRedraw) {
               this.drawCounterStrip(g, true);
               g.setClip(0, 0, 176, 208);
            }

            if (selectable) {
               SpriteDrawer.draw(g, this.selectedImage, 0, selection.frame * this.selectedHalfHeight, this.selectedWidth, this.selectedHalfHeight, 0, originX + col * this.tileWidth, originY + row * this.tileHeight, Graphics.TOP | Graphics.LEFT);
               int arrow;
               // The tile is inside the board here, so cellAt is expected to return a cell; an
               // arrow value other than -1 picks a cell in arrows.png.
               if ((arrow = this.board.cellAt(col, row).arrow) != -1) {
                  SpriteDrawer.draw(g, this.arrowsImage, arrow * this.arrowCellWidth, 0, this.arrowCellWidth, this.arrowHeight, 0, originX + col * this.tileWidth - 1, originY + row * this.tileHeight - 2, Graphics.TOP | Graphics.LEFT);
               }
            } else {
               SpriteDrawer.draw(g, this.selectedBlockImage, 0, selection.frame * this.selectedBlockHalfHeight, this.selectedBlockWidth, this.selectedBlockHalfHeight, 0, originX + col * this.tileWidth, originY + row * this.tileHeight, Graphics.TOP | Graphics.LEFT);
            }
         }

         // Cursor pixel offset from the board origin; it is drawn only when it falls inside the 10
         // by 11 board, with the clip reaching tileHeight - 5 pixels below the last row.
         int cursorX = FixedMath.multiply(cursor.fixedX, this.tileWidth << 16) >> 16;
         int cursorY = FixedMath.multiply(cursor.fixedY, this.tileHeight << 16) >> 16;
         if (cursorX >= 0 && cursorX < 10 * this.tileWidth && cursorY >= 0 && cursorY < 11 * this.tileHeight) {
            g.setClip(originX, originY, 10 * this.tileWidth, 11 * this.tileHeight + (this.tileHeight - 5));
            g.drawImage(this.cursorImage, originX + cursorX - 2, originY + cursorY - 2, Graphics.TOP | Graphics.LEFT);
         }
      } else if (state == 3) {
         this.updatePositions();
         if (this.igorPresent) {
            // Repaints a 4 by 4 tile block around each character, widened by one tile on the side
            // given by heading when it pushed a block, so the old sprite position is erased too.
            int left = (this.igorScreenX - originX) / this.tileWidth - 1;
            int top = (this.igorScreenY - originY + this.draculinWidth / 2) / this.tileHeight - 1;
            int width = 4;
            int height = 4;
            if (super.igor.pushed) {
               // Heading 0 grows the block upward, 1 to the right, 2 downward and 3 to the left.
               switch (super.igor.heading) {
                  case 0:
                     --top;
                     ++height;
                     break;
                  case 1:
                     ++width;
                     break;
                  case 2:
                     ++height;
                     break;
                  case 3:
                     --left;
                     ++width;
                     break;
                  default:
                     break;
               }
            }

            this.drawRegion(g, left, top, width, height);
         }

         // The hero's block is computed last, so left, top, width and height below describe only
         // the hero's block in the door and cross checks.
         int left = (this.heroScreenX - originX) / this.tileWidth - 1;
         int top = (this.heroScreenY - originY + this.draculinWidth / 2) / this.tileHeight - 1;
         int width = 4;
         int height = 4;
         if (this.runner.pushed) {
            switch (this.runner.heading) {
               case 0:
                  --top;
                  ++height;
                  break;
               case 1:
                  ++width;
                  break;
               case 2:
                  ++height;
                  break;
               case 3:
                  --left;
                  ++width;
                  break;
               default:
                  break;
            }
         }

         this.drawRegion(g, left, top, width, height);
         if (this.bottomDirty) {
            this.drawBottomWall(g);
            this.bottomDirty = false;
         }

         // Redraw doors and crosses that reach into the repainted area from outside it.
         Enumeration cells = this.board.getCells();

         while (cells.hasMoreElements()) {
            CharacterState cell;
            int kind;
            // A kind 21 cell inside the block is already drawn; if only the tile below it is
            // inside, the door tile alone is redrawn, otherwise the door tile and the one below
            // it.
            if ((kind = (cell = (CharacterState)cells.nextElement()).kind) == 21) {
               if (cell.row >= top && cell.row < top + height && cell.column >= left && cell.column < left + width) {
                  continue;
               }

               if (cell.row + 1 >= top && cell.row + 1 < top + height && cell.column >= left && cell.column < left + width) {
                  this.drawRegion(g, cell.column, cell.row, 1, 1);
                  continue;
               }

               this.drawRegion(g, cell.column, cell.row, 1, 2);
               continue;
            }

            // A kind 26 cell outside the block is redrawn together with the tile above it.
            if (kind == 26 && (cell.row < top || cell.row >= top + height || cell.column < left || cell.column >= left + width)) {
               this.drawRegion(g, cell.column, cell.row - 1, 1, 2);
            }
         }
      }

      // Recording the state here is what takes later calls off the full-room path until invalidate
      // sets -1 again.
      this.drawState = state;
   }

   /**
    * Draws one arrow icon per remaining arrow, 4 types for each side, placed left to right in
    * consecutive slots along a band at the top of the screen; with redrawRoom the whole room is
    * drawn first.
    */
   private void drawCounterStrip(Graphics g, boolean redrawRoom) {
      if (redrawRoom) {
         this.drawRegion(g, 0, 0, 10, 11);
      }

      g.setClip(0, -2, 176, this.arrowHeight);
      int slot = 0;

      for (int side = 0; side <= 1; ++side) {
         for (byte arrowType = 0; arrowType < 4; ++arrowType) {
            int count = this.board.countArrows(side == 1, arrowType);
            // Side 1 reads its icons from the second group of four cells in arrows.png.
            int sideOffset = side * 4 * this.arrowCellWidth;

            for (int drawn = 0; drawn < count; ++slot) {
               int sourceX;
               // Icons whose source cell would start at or past x 176 are skipped, but their slot
               // is still used.
               if ((sourceX = sideOffset + arrowType * this.arrowCellWidth) < 176) {
                  SpriteDrawer.draw(g, this.arrowsImage, sourceX, 0, this.arrowCellWidth, this.arrowHeight, 0, slot * this.arrowCellWidth, -2, Graphics.TOP | Graphics.LEFT);
               }

               ++drawn;
            }
         }
      }

      this.needsFullRedraw = false;
   }

   private void drawRoomArea(Graphics g) {
      this.drawRegion(g, 0, 0, 10, 11);
   }

   /**
    * Clamps the tile rectangle to the 10 by 11 board, then draws layers under a clip of that
    * rectangle. A margin of one extra tile is used on each side not at a board edge: arrows are
    * anchored top-left and reach down and right, so neighbours above and left are redrawn for
    * them, while cell sprites are anchored bottom-right and reach up and left, so neighbours right
    * and below are redrawn. Example: left -1 and width 4 become left 0, width 3, with no left
    * margin.
    */
   private void drawRegion(Graphics g, int left, int top, int width, int height) {
      int extraLeft = 1;
      int extraBottom = 1;
      int extraRight = 1;
      int extraTop = 1;
      if (left <= 0) {
         extraLeft = 0;
         if (left < 0) {
            width += left;
            left = 0;
         }
      }

      if (left + width >= 10) {
         extraRight = 0;
         if (left + width > 10) {
            width = 10 - left;
         }
      }

      if (top <= 0) {
         extraTop = 0;
         if (top < 0) {
            height += top;
            top = 0;
         }
      }

      if (top + height >= 11) {
         extraBottom = 0;
         if (top + height > 11) {
            height = 11 - top;
         }
      }

      int count;
      int x;
      // A block touching row 0 also covers the top wall above the board, so the clip is stretched
      // up by roomTopHeight and one top wall piece is drawn per column, its bottom on originY.
      if (top <= 0) {
         g.setClip(originX + left * this.tileWidth, originY - this.roomTopHeight, width * this.tileWidth, (top + height) * this.tileHeight + this.roomTopHeight);
         count = 0;

         for(x = originX + left * this.tileWidth; count < width; x += this.tileWidth) {
            g.drawImage(this.roomTopImage, x, originY, Graphics.BOTTOM | Graphics.LEFT);
            ++count;
         }
      } else {
         g.setClip(originX + left * this.tileWidth, originY + top * this.tileHeight, width * this.tileWidth, height * this.tileHeight);
      }

      this.drawFloorTiles(g, left, top, width, height);
      this.drawArrowOverlay(g, left - extraLeft, top - extraTop, width + extraLeft, height + extraTop);
      this.drawRowsWithActors(g, left, top, width + extraRight, height + extraBottom);
      // When the block reaches row 9 or 10 the bottom wall pieces under those columns are redrawn
      // with a full-screen clip, because they lie below the board clip.
      if (top + height >= 10) {
         g.setClip(0, 0, 176, 208);
         count = 0;

         for(x = originX + left * this.tileWidth; count < width; x += this.tileWidth) {
            g.drawImage(this.roomBottomImage, x, originY + 11 * this.tileHeight + (this.tileHeight - 1), Graphics.BOTTOM | Graphics.LEFT);
            ++count;
         }
      }

   }

   /**
    * Clears everything below the wall's baseline, when that baseline is on screen, and redraws all
    * 10 bottom wall pieces.
    */
   private void drawBottomWall(Graphics g) {
      g.setClip(0, 0, 176, 208);
      int wallY;
      if ((wallY = originY + 11 * this.tileHeight + (this.tileHeight - 1)) < 208) {
         g.setColor(1519680);
         g.fillRect(0, wallY, 176, 208 - wallY);
      }

      int count = 0;

      for(int x = originX; count < 10; x += this.tileWidth) {
         g.drawImage(this.roomBottomImage, x, wallY, Graphics.BOTTOM | Graphics.LEFT);
         ++count;
      }

   }

   /**
    * A tile holding a mover that is not a Slider shows the mover's block, drawn at its exact
    * fixed-point position so it appears between tiles while sliding; otherwise the cell's kind
    * picks the sprite, with kind 0 drawing nothing.
    */
   private void drawCell(Graphics g, int col, int row) {
      Mover mover = null;
      int index;
      if ((index = this.findEntityIndex(col, row)) != -1) {
         mover = (Mover)this.board.movers.elementAt(index);
      }

      if (mover == null || mover instanceof Slider) {
         CharacterState cell;
         int kind;
         if ((kind = (cell = this.board.cellAt(col, row)).kind) != 0) {
            if (kind < 16) {
               SpriteDrawer.draw(g, this.wallsImage, 0, (kind - 1) * this.wallsTileHeight, this.wallsWidth, this.wallsTileHeight, 0, originX + col * this.tileWidth + this.tileWidth, originY + row * this.tileHeight + this.tileHeight, Graphics.BOTTOM | Graphics.RIGHT);
            } else if (kind == 16) {
               SpriteDrawer.draw(g, this.woodImage, 0, 4 * this.woodTileHeight, this.woodWidth, this.woodTileHeight, 0, originX + col * this.tileWidth + this.tileWidth, originY + row * this.tileHeight + this.tileHeight, Graphics.BOTTOM | Graphics.RIGHT);
            } else if (kind >= 22 && kind <= 25) {
               SpriteDrawer.draw(g, this.woodImage, 0, (kind - 22) * this.woodTileHeight, this.woodWidth, this.woodTileHeight, 0, originX + col * this.tileWidth + this.tileWidth, originY + row * this.tileHeight + this.tileHeight, Graphics.BOTTOM | Graphics.RIGHT);
            } else {
               if (kind == 21) {
                  this.drawHorizontalDoor(g, col, row, cell.value);
                  return;
               }

               if (kind == 20) {
                  this.drawVerticalDoor(g, col, row, cell.value);
               } else if (kind == 19) {
                  // The pad shows pressed while the cell's phase is negative.
                  this.drawPad(g, col, row, cell.phase < 0);
               } else {
                  if (kind == 26) {
                     this.drawCross(g, col, row, cell.value);
                     return;
                  }

                  if (kind == 17) {
                     drawImageAt(g, this.coffinImage, col, row);
                  } else if (kind == 18 && cell.isBlocked()) {
                     // The key is shown only while isBlocked returns true.
                     drawImageAt(g, this.keyImage, col, row);
                  }
               }
            }
         }

      } else {
         // Pixel offset of the block from its resting position, the same half-tile correction as
         // updatePositions.
         int offsetX = FixedMath.multiply(mover.fixedX - 32768, this.tileWidth << 16) >> 16;
         int offsetY = FixedMath.multiply(mover.fixedY - 32768, this.tileHeight << 16) >> 16;
         SpriteDrawer.draw(g, this.woodImage, 0, 5 * this.woodTileHeight, this.woodWidth, this.woodTileHeight, 0, originX + offsetX + this.tileWidth, originY + offsetY + this.tileHeight, Graphics.BOTTOM | Graphics.RIGHT);
      }
   }

   // Characters are drawn after the row they stand on; raised ones after all rows.
   private void drawRowsWithActors(Graphics g, int left, int top, int width, int height) {
      int right = left + width;
      int bottom = top + height;
      boolean splitRows = false;
      // Only the hero's tile, or else Igor's tile, decides where the row drawing
      // splits.
      boolean heroRaised = this.runner.lift > 0;
      boolean otherRaised = super.igor.lift > 0;
      int splitRow = bottom;
      if (this.heroTileY >= top && this.heroTileY < bottom && this.heroTileX >= left && this.heroTileX < right) {
         splitRow = this.heroTileY + 1;
         splitRows = true;
      } else if (this.igorPresent && this.igorTileY >= top && this.igorTileY < bottom && this.igorTileX >= left && this.igorTileX < right) {
         splitRow = this.igorTileY + 1;
         splitRows = true;
      }

      // Rows go top to bottom so lower rows overlap upper ones; within a row columns go right to
      // left. With neither character inside the region, splitRow equals bottom and no sprite is
      // drawn.
      for(int row = top; row < splitRow; ++row) {
         for(int col = right - 1; col >= left; --col) {
            this.drawCell(g, col, row);
         }
      }

      // Characters on the ground are drawn just after the split row so later rows cover them;
      // raised ones after every row so nothing covers them.
      if (splitRows) {
         if (this.igorPresent && !otherRaised) {
            this.drawIgorSprite(g);
         }

         if (!heroRaised) {
            this.drawHeroSprite(g);
         }

         for(int row = splitRow; row < bottom; ++row) {
            for(int col = right - 1; col >= left; --col) {
               this.drawCell(g, col, row);
            }
         }

         if (this.igorPresent && otherRaised) {
            this.drawIgorSprite(g);
         }

         if (heroRaised) {
            this.drawHeroSprite(g);
         }
      }

   }

   private void drawIgorSprite(Graphics g) {
      int frame;
      // A negative frame hides Igor.
      if ((frame = super.igor.heading) < 0) {
         return;
      } else {
         SpriteDrawer.draw(g, this.igorImage, 0, frame * this.draculinFrameHeight, this.draculinWidth, this.draculinFrameHeight, 0, this.igorScreenX, this.igorScreenY, Graphics.TOP | Graphics.HCENTER);
      }
   }

   private void drawHeroSprite(Graphics g) {
      // Like Igor, the hero is hidden with a negative frame (in the coffin).
      if (this.runner.heading < 0) {
         return;
      }

      SpriteDrawer.draw(g, this.draculinImage, 0, this.runner.heading * this.draculinFrameHeight, this.draculinWidth, this.draculinFrameHeight, 0, this.heroScreenX, this.heroScreenY, Graphics.TOP | Graphics.HCENTER);
   }

   private void drawArrowOverlay(Graphics g, int left, int top, int width, int height) {
      // Tile arrows are skipped when drawing into the shared BaseScreen.graphics.
      if (g != BaseScreen.graphics) {
         this.drawArrowTiles(g, left, top, width, height);
      }

   }

   private void drawArrowTiles(Graphics g, int left, int top, int width, int height) {
      for(int row = top; row < top + height; ++row) {
         for(int col = left; col < left + width; ++col) {
            CharacterState cell;
            int arrow;
            // Arrows already marked used are not drawn.
            if ((arrow = (cell = this.board.cellAt(col, row)).arrow) != -1 && !cell.arrowUsed) {
               SpriteDrawer.draw(g, this.arrowsImage, arrow * this.arrowCellWidth, 0, this.arrowCellWidth, this.arrowHeight, 0, originX + col * this.tileWidth, originY - 2 + row * this.tileHeight, Graphics.TOP | Graphics.LEFT);
            }
         }
      }

   }

   public final void paint(Graphics g, int state) {
      this.paintState(g, state);
   }

   /**
    * Linear scan of board.movers returning the index of the first mover whose tile, taken as
    * (fixed - 32768) >> 16, matches, or -1. Example: fixedX 3 * 65536 + 10000 gives (2 * 65536 +
    * 42768) >> 16 = 2, so a mover less than halfway past a tile boundary still counts for the
    * previous column.
    */
   private int findEntityIndex(int col, int row) {
      boolean found = false;
      Enumeration elements = this.board.movers.elements();

      int index = 0;
      while (!found && elements.hasMoreElements()) {
         Mover mover;
         int moverCol = (mover = (Mover)elements.nextElement()).fixedX - 32768 >> 16;
         int moverRow = mover.fixedY - 32768 >> 16;
         if (moverCol == col && moverRow == row) {
            found = true;
            continue;
         }

         ++index;
      }

      if (found) {
         return index;
      } else {
         return -1;
      }
   }

   private void drawHorizontalDoor(Graphics g, int col, int row, int value) {
      int frame;
      // value 0 to 103 gives frame 0, 104 gives frame 1 and 415 gives frame 4; anything larger
      // stays at 4.
      if ((frame = value * 4 / 415) > 4) {
         frame = 4;
      }

      // The door sprite is anchored 6 pixels right of and 5 pixels below the tile's bottom-right
      // corner.
      SpriteDrawer.draw(g, this.horizontalDoorImage, frame * this.horizontalDoorFrameWidth, 0, this.horizontalDoorFrameWidth, this.horizontalDoorHeight, 0, originX + col * this.tileWidth + this.tileWidth + 6, originY + row * this.tileHeight + this.tileHeight + 5, Graphics.BOTTOM | Graphics.RIGHT);
   }

   private void drawVerticalDoor(Graphics g, int col, int row, int value) {
      int frame;
      if ((frame = value * 4 / 415) > 4) {
         frame = 4;
      }

      SpriteDrawer.draw(g, this.verticalDoorImage, frame * this.verticalDoorFrameWidth, 0, this.verticalDoorFrameWidth, this.verticalDoorHeight, 0, originX + col * this.tileWidth + this.tileWidth + 6, originY + row * this.tileHeight + this.tileHeight + 5, Graphics.BOTTOM | Graphics.RIGHT);
   }

   private void drawCross(Graphics g, int col, int row, int value) {
      if (value > 0) {
         int sunk;
         // A positive value cuts value * crossHeight / 300 rows off the image's bottom and keeps
         // its top part anchored at the tile bottom; with crossHeight 20, value 150 removes 10
         // rows, and from 300 up nothing is drawn.
         if ((sunk = value * this.crossHeight / 300) < this.crossHeight) {
            SpriteDrawer.draw(g, this.crossImage, 0, 0, this.crossWidth, this.crossHeight - sunk, 0, originX + col * this.tileWidth + this.tileWidth, originY + row * this.tileHeight + this.tileHeight, Graphics.BOTTOM | Graphics.RIGHT);
         }

      } else {
         drawImageAt(g, this.crossImage, col, row);
      }
   }

   /**
    * Public so other screens can draw a pad at a board tile.
    */
   public final void drawPad(Graphics g, int col, int row, boolean pressed) {
      int sourceX = 0;
      if (pressed) {
         sourceX = this.padHalfWidth;
      }

      SpriteDrawer.draw(g, this.padImage, sourceX, 0, this.padHalfWidth, this.padHeight, 0, originX + col * this.tileWidth + this.tileWidth, originY + row * this.tileHeight + this.tileHeight, Graphics.BOTTOM | Graphics.RIGHT);
   }

   private static void drawImageAt(Graphics g, Image image, int col, int row) {
      g.drawImage(image, originX + col * tileWidth + tileWidth, originY + row * tileHeight + tileHeight, Graphics.BOTTOM | Graphics.RIGHT);
   }

   public final void drawWhichWay(Graphics g, int col, int row, boolean withArrow) {
      if (withArrow) {
         if (this.whichWayArrowImage == null) {
            this.whichWayArrowImage = (Image)ResourceLoader.load("whichway_arrow.png", true);
         }
      } else if (this.whichWayImage == null) {
         this.whichWayImage = (Image)ResourceLoader.load("whichway.png", true);
      }

      // The anchor centres the image on the cell, shifted 2 pixels right; each image is loaded once
      // on first use and dropped by release().
      g.drawImage(withArrow ? this.whichWayArrowImage : this.whichWayImage, originX + col * this.tileWidth + this.tileWidth / 2 + 2, originY + row * this.tileHeight + this.tileHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
   }

   /**
    * Fills the same 176 by 208 area with colour 0 rather than the room background.
    */
   public static void clearScreen(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, 176, 208);
   }

   /**
    * Each cell's floor value picks a frame, tileHeight pixels tall, from tiles.png stacked
    * vertically.
    */
   private void drawFloorTiles(Graphics g, int left, int top, int width, int height) {
      for(int tileRow = top; tileRow < top + height; ++tileRow) {
         for(int tileCol = left; tileCol < left + width; ++tileCol) {
            SpriteDrawer.draw(g, this.tilesImage, 0, this.board.cellAt(tileCol, tileRow).floor * this.tileHeight, this.tileWidth, this.tileHeight, 0, originX + tileCol * this.tileWidth, originY + tileRow * this.tileHeight, Graphics.TOP | Graphics.LEFT);
         }
      }

   }
}
