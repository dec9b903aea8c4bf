/*
 * Shows two items as a pair along one axis, with the second placed length pixels after the first:
 * side by side when orientation is 1, stacked for 0 and 2. load reads the layout and image names
 * from a stream and builds both items. Each frame, update reads the keys, lights the item at the
 * pressed end and steps an optional linked Scrollable. For up and down it also starts an overlay
 * slide toward the percentage that Scrollable returns. paint draws both items, then the overlay at
 * its start offset plus the slide offset.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PairedPanel extends Component
{
	public Item firstItem;
	public Item secondItem;
	public Scrollable linked;
	public int orientation;
	public int length;
	public int sincePress;
	/**
	 * Milliseconds since the last arrow press. Each press resets it to 0, and once it reaches 200,
	 * update deactivates both items.
	 */
	public Image overlayImage;
	/**
	 * Pixels the overlay centre can move, set in load from length minus both end margins and the
	 * overlay size. startSlide scales it by a percentage.
	 */
	public int travelRange;
	public int overlayOffset;
	public int targetOffset;
	public int slideFrames;
	/**
	 * Accumulated slide in 16.16 fixed point; paint shifts it right by 16 and adds it to
	 * overlayOffset.
	 */
	public int slideOffset;
	public int slideStep;

	@Override
	public final void setX(int x)
	{
		super.setX(x);
		if(firstItem != null)
			firstItem.setX(x);
		// Only orientation 1 puts the pair side by side, so only there is the second item moved
		// right by length.
		if(secondItem != null)
			secondItem.setX(x + (orientation == 1 ? length : 0));
		refreshPieces();
	}

	@Override
	public final void setY(int y)
	{
		super.setY(y);
		if(firstItem != null)
			firstItem.setY(y);
		// Orientations 0 and 2 stack the pair, so the second item sits length pixels below the
		// first.
		if(secondItem != null)
			secondItem.setY(y + (orientation == 0 || orientation == 2 ? length : 0));
		refreshPieces();
	}

	private void setImages(final boolean isA, Image img)
	{
		// For orientation 1 the source is drawn with a 90 turn onto an image with width and height
		// swapped, and that turned image is used from here on.
		if(orientation == 1)
		{
			Image rotated = Image.createImage(img.getHeight(), img.getWidth());
			SpriteDrawer.draw(rotated.getGraphics(), img,
							  0, 0,
							  img.getWidth(), img.getHeight(),
							  90, 0, 0, Graphics.TOP | Graphics.LEFT);
			img = rotated;
		}
		// The second item shows the same image turned around
		Image turned = Image.createImage(img.getWidth(), img.getHeight());
		SpriteDrawer.draw(turned.getGraphics(), img,
						  0, 0,
						  img.getWidth(), img.getHeight(),
						  180, 0, 0, Graphics.TOP | Graphics.LEFT);
		// isA true sets the normal images and false sets the highlight images. The first item
		// always gets the unturned copy.
		if(isA)
		{
			firstItem.setImage(img);
			secondItem.setImage(turned);
		} else
		{
			firstItem.setHighlightImage(img);
			secondItem.setHighlightImage(turned);
		}
		refreshPieces();
	}

	private void handleInput()
	{
		KeyState keys = GameScreen.keys;

		// Orientation 2 reacts on both axes. There, a left or right press in the same frame runs
		// after up or down and decides which item stays active.
		if(orientation == 0 || orientation == 2)
		{
			if(keys.down)
				stepNext();
			else if(keys.up)
				stepPrev();
		}
		if(orientation == 1 || orientation == 2)
		{
			if(keys.right)
			{
				if(linked != null)
					linked.stepRight();
				sincePress = 0;
				secondItem.activate();
				firstItem.deactivate();
				Display2.getCommandHandler().onEvent(this);
				// Returning here stops a left press in the same frame from also being handled.
				return;
			}
			if(keys.left)
			{
				if(linked != null)
					linked.stepLeft();
				sincePress = 0;
				firstItem.activate();
				secondItem.deactivate();
				Display2.getCommandHandler().onEvent(this);
			}
		}
	}

	private void stepNext()
	{
		// The linked step returns a percentage that startSlide turns into the overlay target. Left
		// and right presses never call startSlide, so only vertical steps move the overlay.
		if(linked != null)
			startSlide(linked.stepDown());
		sincePress = 0;
		secondItem.activate();
		firstItem.deactivate();
		Display2.getCommandHandler().onEvent(this);
	}

	private void stepPrev()
	{
		if(linked != null)
			startSlide(linked.stepUp());
		sincePress = 0;
		firstItem.activate();
		secondItem.deactivate();
		Display2.getCommandHandler().onEvent(this);
	}

	public final void refreshPieces()
	{
		layoutAnchor();
	}

	@Override
	public final void update(int deltaMs)
	{
		// Input runs first, so a press in this frame resets sincePress before deltaMs is added to
		// it.
		handleInput();
		sincePress += deltaMs;
		if(sincePress >= 200)
		{
			firstItem.deactivate();
			secondItem.deactivate();
		}
		firstItem.update(deltaMs);
		secondItem.update(deltaMs);
		// The slide runs for exactly slideFrames frames, adding slideStep each time; with no
		// overlay the timer is left untouched.
		if(overlayImage != null && slideFrames > 0)
		{
			slideOffset += slideStep;
			slideFrames--;
		}
	}

	// Spreads the move to the new offset (16.16 fixed point) over five steps
	private void startSlide(int percent)
	{
		// With travelRange 60 and percent 50, targetOffset is 30, and the five steps carry
		// slideOffset from 0 toward 30 << 16.
		targetOffset = (travelRange * percent) / 100;
		slideStep = FixedMath.div((targetOffset << 16) - slideOffset, 0x50000);
		slideFrames = 5;
	}

	public final void paint(Graphics g)
	{
		if(!visible)
			return;
		firstItem.paint(g);
		secondItem.paint(g);
		if(overlayImage != null)
		{
			// The shift drops the 16.16 fraction to whole pixels. The overlay moves along x for
			// orientation 1 and along y otherwise, centred on that point.
			int frameOffset = slideOffset >> 16;
			g.drawImage(overlayImage,
							x + (orientation == 1 ? overlayOffset + frameOffset : 0),
							y + (orientation == 1 ? 0 : overlayOffset + frameOffset),
							Graphics.HCENTER | Graphics.VCENTER);
		}
	}

	public final void onFocusGained(Component parent)
	{
		// The cast requires the linked object to also be a Component. Focus changes are forwarded
		// to it.
		if(linked != null)
			((Component)linked).onFocusGained(this);
	}

	public final void onFocusLost()
	{
		if(linked != null)
			((Component)linked).onFocusLost();
	}

	public final void load(DataInputStream dis)
		throws IOException
	{
		super.load(dis);
		// Fields are read in a fixed order: orientation, length, linked index, five optional names
		// each behind a flag, then overlayOffset. The stream must follow the same order.
		orientation = dis.readInt();
		// A percentage length is taken of the axis: 208 along the vertical and 176 along the
		// horizontal.
		length = Component.readScaled(dis, orientation != 1 ? 208 : 176);
		int linkedIndex = dis.readInt();
		String strA = null;
		String strB = null;
		String strC = null;
		String strD = null;
		String strE = null;
		if(dis.readBoolean())
			strA = dis.readUTF();
		if(dis.readBoolean())
			strB = dis.readUTF();
		if(dis.readBoolean())
			strC = dis.readUTF();
		if(dis.readBoolean())
			strD = dis.readUTF();
		if(dis.readBoolean())
			strE = dis.readUTF();
		overlayOffset = Component.readScaled(dis, orientation != 1 ? 208 : 176);
		Container root = getRoot();
		linked = null;
		// Both -1 and Integer.MIN_VALUE mean no linked control.
		if(linkedIndex != -1 && linkedIndex != Integer.MIN_VALUE)
			linked = (Scrollable)root.getItem(linkedIndex);
		// Both items must exist before setImages runs, because it sets images on them.
		firstItem = new Item(0, root, x, y, null);
		firstItem.setAnchor(Graphics.HCENTER | Graphics.TOP);
		secondItem = new Item(1, root, x + (orientation != 1 ? 0 : length), y + (orientation != 0 && orientation != 2 ? 0 : length), null);
		secondItem.setAnchor(Graphics.HCENTER | Graphics.BOTTOM);
		Image imgB = null;
		Image imgA = null;
		if(strA != null)
		{
			imgA = (Image)ResourceLoader.load(strA, true);
			// Without a separate name for the second item, setImages gives it a copy of the first
			// image turned 180 degrees, after the 90 turn for orientation 1.
			if(strC == null)
			{
				setImages(true, imgA);
			} else
			{
				firstItem.setImage(imgA);
				secondItem.setImage((Image)ResourceLoader.load(strC, true));
			}
		}
		if(strB != null)
		{
			imgB = (Image)ResourceLoader.load(strB, true);
			if(strD == null)
			{
				setImages(false, imgB);
			} else
			{
				firstItem.setHighlightImage(imgB);
				secondItem.setHighlightImage((Image)ResourceLoader.load(strD, true));
			}
		}
		// The size along the axis is length. The size across comes from image A, else image B, and
		// stays unchanged when neither was loaded.
		if(orientation != 1)
		{
			height = length;
			if(imgA != null)
				width = imgA.getWidth();
			else
			if(imgB != null)
				width = imgB.getWidth();
		} else
		{
			width = length;
			if(imgA != null)
				height = imgA.getHeight();
			else
			if(imgB != null)
				height = imgB.getHeight();
		}
		if(strE != null)
		{
			overlayImage = (Image)ResourceLoader.load(strE, true);
			travelRange = length;
			// A read value of Integer.MIN_VALUE marks the margin as unset, and the loaded image's
			// extent along the axis is used instead.
			if(overlayOffset == Integer.MIN_VALUE)
			{
				if(orientation != 1)
				{
					if(imgA != null)
						overlayOffset = imgA.getHeight();
					else
					if(imgB != null)
						overlayOffset = imgB.getHeight();
				} else
				{
					if(imgA != null)
						overlayOffset = imgA.getWidth();
					else
					if(imgB != null)
						overlayOffset = imgB.getWidth();
				}
			}
			// Example: length 100, overlayOffset 10 and overlay size 20 leave a range of 60, with
			// the overlay centre starting at offset 20.
			travelRange -= overlayOffset * 2;
			int overlaySize = orientation != 1 ? overlayImage.getHeight() : overlayImage.getWidth();
			// Adding half the overlay size turns the margin into the overlay's centre position,
			// matching the centred anchor used in paint.
			overlayOffset += overlaySize / 2;
			travelRange -= overlaySize;
			slideOffset = 0;
		}
		// setX and setY run again at the current position so both items are placed from the loaded
		// length and orientation.
		enabled = false;
		setX(x);
		setY(y);
		refreshPieces();
	}
}
