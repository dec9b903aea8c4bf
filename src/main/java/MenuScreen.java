/*
 * Runs the menu screens. On page 0 an animated skull sprite slides vertically toward the selected
 * item, and page 10 shows a row of skulls for overall progress. Each entry to the screen rotates a
 * decorative icon. On page 7 typed digits are matched against hidden codes, and a small square
 * shows progress through the current code. Images are loaded in loadResources and dropped by name
 * in releaseImages.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen extends Display2 {
  private static final String[] menuIconNames = {
    "menu_cross.png","menu_bat.png"
  };
  /**
   * Each row holds the x, y and anchor for the icon at the same index in menuIconNames.
   */
  private static final int[][] iconPositions = {
    {0,138,Graphics.VCENTER|Graphics.LEFT},{88,104,Graphics.HCENTER|Graphics.VCENTER}
  };
  private Image[] icons;
  private int iconIndex;
  private Image skullImage;
  private int skullX,skullY;
  private int frame,frameTimer,frameWidth,frameHeight;
  private boolean forward=true;
  private int fadeStage;
  public NoOpRunnable tempTask;
  // digit sequences typed on the keypad on page 7 that trigger hidden actions
  private static final int[][] cheatCodes={
    {3,3,7},{2,4,3,2,8},{9,2,8,3,7},{6,2,7,8,3,7}
  };
  /**
   * cheatPos counts the digits matched so far in the code at cheatIndex; cheatIndex is -1 while no
   * code is in progress.
   */
  private int cheatPos=0;
  private int cheatIndex=-1;

  public MenuScreen(int id,String guiFile,int defType) { super(id,guiFile,defType); }

  /**
   * The vertical centre of the selected item: where the skull's y is headed.
   */
  private int getSelectedCenterY() { Component selected; return (selected=container.getSelected()).y+selected.height/2; }

  @Override public final int update(int delta) {
    if(super.keyDelay==0 && currentPage==0) {
      int target;
      // Moves 6 pixels per update and stops exactly on the target rather than overshooting it.
      if((target=getSelectedCenterY())!=skullY) {
        if(target>skullY) { skullY+=6; if(skullY>target) skullY=target; }
        else { skullY-=6; if(skullY<target) skullY=target; }
      }
      frameTimer+=delta;
      // A frame advances every 130 ms of accumulated delta; the leftover time is kept, not reset.
      if(frameTimer>=130) { frameTimer-=130; frame+=forward?1:-1; }
      // Ping-pongs over the 16 frames. Stepping to 16 flips direction and goes back to 15, so each
      // end frame is shown twice.
      if(frame<0||frame>=16) { forward=!forward; frame+=forward?1:-1; }
    }
    if(super.keyDelay==0 && currentPage!=2) {
      if(currentPage==4) {
        // Only on page 4: fire or the left soft key resets the store.
        if(GameScreen.keys.fire||GameScreen.keys.softLeft) Engine.resetStore();
      } else if(currentPage==7) readCheatInput();
    }
    super.update(delta);
    // The value from super.update is ignored, and a fixed 50 is returned.
    return 50;
  }

  @Override public final void paint(Graphics g) {
    if(fadeStage==0) {
      g.setColor(0); g.fillRect(0,0,176,208);
      // The icon is drawn only while fadeStage is 0, on a screen first cleared to black over 176
      // by 208 pixels.
      g.drawImage(icons[iconIndex],iconPositions[iconIndex][0],iconPositions[iconIndex][1],iconPositions[iconIndex][2]);
    }
    if(currentPage==0) paintSkull(g);
    else if(currentPage==10) {
      // Number of skulls, 0 to 10; for example 7 of 20 stages solved gives 3.
      int steps=Engine.totalSolved()*10/Engine.totalLevels();
      int span=frameWidth*steps,unit=frameWidth;
      // Squeezes the row to fit 123 pixels. For example, frame width 16 and 10 skulls give 160, so
      // unit becomes 12 and span 120. The row is centred on item 2's x.
      if(span>123) { unit=123/steps; span=steps*unit; }
      Component item; int baseX=(item=container.getItem(2)).x,baseY=item.y;
      for(int i=0;i<steps;i++)
        SpriteDrawer.draw(g,skullImage,0,0,frameWidth,frameHeight,0,baseX-span/2+i*unit,baseY,Graphics.BOTTOM|Graphics.HCENTER);
    }
    super.paint(g);
    if(super.keyDelay==0 && currentPage==7 && cheatIndex!=-1) {
      // Brightness grows with progress, e.g. 2 of 5 digits gives 102. Code 0 shows red, 1 green, 2
      // blue and 3 red plus green.
      int shade=cheatPos*255/cheatCodes[cheatIndex].length;
      g.setColor(SpriteDrawer.makeColor(cheatIndex==0||cheatIndex==3?shade:0,
                                        cheatIndex==1||cheatIndex==3?shade:0,
                                        cheatIndex==2?shade:0));
      g.fillRect(166,198,10,10);
    }
  }

  private void paintSkull(Graphics g) { SpriteDrawer.draw(g,skullImage,frameWidth*frame,0,frameWidth,frameHeight,0,skullX,skullY,Graphics.VCENTER|Graphics.LEFT); }

  @Override public final void finish() {
    super.finish();
    if(!parent.isExiting()) ((Game)parent).finishLoading();
  }

  @Override public final void onEnter(int from,int to) {
    // tempTask exists only between entering and leaving by the page 0 to page 2 transition;
    // onLeave clears it.
    if(from==0 && to==2) tempTask=new NoOpRunnable();
    super.onEnter(from,to);
    // With two icon names the icon alternates on each entry.
    iconIndex=(iconIndex+1)%menuIconNames.length;
    if(from==0 && to==0) {
      loadSkull();
      // Puts the skull one frame width plus 5 pixels left of the selected item. skullY is set only
      // the first time; later entries animate from where it was.
      skullX=container.getSelected().x-frameWidth-5;
      if(skullY==0) skullY=getSelectedCenterY();
    }
  }

  private void loadSkull() {
    if(skullImage==null) {
      skullImage=(Image)ResourceLoader.load("skull.png",true);
      // The sheet holds 16 frames of equal width, side by side.
      frameWidth=skullImage.getWidth()/16;
      frameHeight=skullImage.getHeight();
      frame=0; frameTimer=0;
    }
  }

  @Override public final void onLeave(int from,int to) {
    super.onLeave(from,to);
    if(from==0 && to==2) tempTask=null;
  }

  private void readCheatInput() {
    int key;
    if((key=GameScreen.keys.consumeLastKey())!=0) {
      // Converts a number key code to its digit.
      int digit=key-Canvas.KEY_NUM0;
      if(cheatIndex==-1) {
        int found=0;
        // The first code whose opening digit matches starts tracking, at position 1.
        for(int i=0;i<cheatCodes.length && found==0;i++)
          if(cheatCodes[i][0]==digit) { found=1; cheatIndex=i; cheatPos=1; }
      } else if(digit==cheatCodes[cheatIndex][cheatPos]) {
        // The code runs only when its final digit arrives; a wrong digit drops the attempt, and
        // that digit is not tried as the start of a new code.
        if(++cheatPos!=cheatCodes[cheatIndex].length) return;
        runCheat(cheatIndex);
        cheatIndex=-1;
      } else cheatIndex=-1;
    }
  }

  private void runCheat(int cheat) {
    switch(cheat) {
      case 0: return;
      case 1: Engine.unlockAll(); return;
      // case 2 continues into case 3
      case 2: ((WrappedTextView)container.getItem(2)).setText("1f1ab1ae 0ed3bcb7 85a850f6 620295df");
      case 3: Engine.markAllSolved();
    }
  }

  @Override public final void releaseImages() {
    if(icons!=null) { for(int i=0;i<menuIconNames.length;i++) icons[i]=null; icons=null; }
    skullImage=null;
    // Unloads by name, including images that are never loaded by this class's own shown code.
    ResourceLoader.unload("skull.png");
    ResourceLoader.unload("icon_locked.png");
    ResourceLoader.unload("icon_available.png");
    ResourceLoader.unload("icon_cleared.png");
    ResourceLoader.unload("levelpreview.png");
    ResourceLoader.unload("logo.png");
    ResourceLoader.unload("scrollbar.png");
    ResourceLoader.unload("scrollpoint.png");
    ResourceLoader.unload("loading_coffin.png");
    ResourceLoader.unload("loading_draculin.png");
    ResourceLoader.unload("loading_shadow.png");
    ResourceLoader.unload("loading_floor.png");
    ResourceLoader.unload("loading_bar.png");
    ResourceLoader.unload("loading_blood.png");
    ResourceLoader.unload("loading_bloodend.png");
  }

  @Override public final void loadResources(Icons parent) {
    super.loadResources(parent);
    icons=new Image[menuIconNames.length];
    for(int i=0;i<menuIconNames.length;i++) icons[i]=(Image)ResourceLoader.load(menuIconNames[i],true);
  }
}
