/**
 * Shows loading progress while the board renderer and then the info renderer are created one after
 * the other, skipping any that already exist. Progress moves the shadow item, the draculin item at
 * a fixed offset from it, and a bar. Codes 2 and 12 in processMessage mark a load as finished and
 * start the next one. Once both renderers exist, the host's owner receives result -2.
 */
public final class LoadingScreen {
   private Container host;
   private int steps3D;
   private int steps2D;
   private int totalSteps;
   private boolean loaded2D;
   private boolean loaded3D;
   private int baseX;
   private int baseY;
   private int scaleX;
   private int scaleY;
   private int offsetX;
   private int offsetY;
   private Component shadow;
   private Component draculin;
   private TextItem label;
   private LoadingBar progressBar;

   public LoadingScreen(Container host) {
      this.host = host;
      Component header;
      int y = (header = this.host.getItem(2)).y;
      this.shadow = this.host.getItem(3);
      // Coordinates of both items are negated, the offset between them is taken, and then the
      // shadow is shifted down by the header's y.
      this.draculin = this.host.getItem(4);
      this.shadow.setX(-this.shadow.x);
      this.shadow.setY(-this.shadow.y);
      this.draculin.setX(-this.draculin.x);
      this.draculin.setY(-this.draculin.y);
      this.offsetX = this.draculin.x - this.shadow.x;
      this.offsetY = this.draculin.y - this.shadow.y;
      this.shadow.setY(y + this.shadow.y);
      this.baseX = this.shadow.x;
      this.baseY = this.shadow.y;
      Component end;
      // Item 6 marks the track end; its y is relative to the header, so the header's y is added.
      this.scaleX = (end = this.host.getItem(6)).x - this.baseX;
      this.scaleY = end.y - this.baseY + y;
      Component footer;
      (footer = this.host.getItem(5)).setY(y + footer.y);
      this.label = (TextItem)this.host.getItem(7);
      this.progressBar = (LoadingBar)this.host.getItem(8);
      this.loaded2D = PuzzleScreen.boardRenderer != null;
      this.loaded3D = PuzzleScreen.infoRenderer != null;
      this.steps2D = RoomScreen.getLoadSteps();
      this.steps3D = Render3dUnavailableScreen.getLoadSteps();
      // Only loads still to be done count toward totalSteps; with none left, the bar starts full.
      this.totalSteps = 0;
      if(!this.loaded2D) {
         this.totalSteps += this.steps2D;
      }

      if(!this.loaded3D) {
         this.totalSteps += this.steps3D;
      }

      if(this.totalSteps == 0) {
         this.setProgress(100);
      }

      this.label.setText(Strings.get("LoadChamber"));
      this.startNextLoad();
   }

   private void setProgress(int percent) {
      // Linear from the base position at 0 percent to base plus scale at 100; for example, 50
      // percent with scaleX 80 moves x by 40.
      int x = this.baseX + percent * this.scaleX / 100;
      int y = this.baseY + percent * this.scaleY / 100;
      this.shadow.setX(x);
      this.shadow.setY(y);
      this.draculin.setX(x + this.offsetX);
      this.draculin.setY(y + this.offsetY);
      this.progressBar.setProgress(percent);
   }

   /**
    * Starts at most one load per call, board first.
    */
   private void startNextLoad() {
      if(!this.loaded2D) {
         PuzzleScreen.boardRenderer = new RoomScreen(this);
      } else if(!this.loaded3D) {
         PuzzleScreen.infoRenderer = new Render3dUnavailableScreen(this);
      }

      if(this.loaded3D && this.loaded2D) {
         this.host.owner.setResult(-2);
      }

   }

   public final void handleMessage(int message, Object value) {
      this.processMessage(message, value);
   }

   /**
    * Codes 0 to 2 come from the board load and 10 to 12 from the info load. Code 11 progress is
    * offset by steps2D, so the bar keeps rising after the board step, for example (5+3)*100/10 =
    * 80.
    */
   public final void processMessage(int message, Object value) {
      switch(message) {
      case 0:
         this.label.setText(Strings.get("Load2D"));
         return;
      case 1:
         // Board progress as a share of all steps; for example, step 3 of 10 gives 30.
         this.setProgress(((Integer)value).intValue() * 100 / this.totalSteps);
         return;
      case 2:
         this.loaded2D = true;
         this.startNextLoad();
         break;
      case 10:
         this.label.setText(Strings.get("Load3D"));
         return;
      case 11:
         this.setProgress((this.steps2D + ((Integer)value).intValue()) * 100 / this.totalSteps);
         return;
      case 12:
         this.label.setText(Strings.get("LoadChamber"));
         this.loaded3D = true;
         this.startNextLoad();
         return;
      }

   }
}
