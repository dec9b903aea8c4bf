/**
 * A mover that slides across the board. Positions use 16.16 fractions: 65536 is one tile, and a
 * fraction of 32768 is the tile centre.
 */
public final class Slider extends Mover
{
    /* 0: normal.
     * 1: reached a type 17 tile first.
     * 2: stopped at a trigger tile.
     */
    public byte state;

    // raised by type 18 tiles, spent on tiles that accept it.
    public byte keysHeld;

    public boolean present;

    public boolean isHero;
    public boolean stopsAtTriggers;
    public boolean pushed; // whether the last tryMove pushed another mover.
    public int lift;

    public int elevation; // 0 = on the ground, 1 = raised on a ramp
    public Slider(Images images, boolean playerControlled, boolean stopsAtTriggers)
    {
        super(images);
        isHero = playerControlled;
        this.stopsAtTriggers = stopsAtTriggers;
        resetToStart();
    }

    public final void moveTo(int x, int y, int dir)
    {
        super.place(x, y, 0, dir);
        // The position (-1, -1) marks the slider as absent.
        present = (x != -1) || (y != -1);
        resetToStart();
    }

    // used for traveling between ramps and ground tiles.
    private void toggleElevation()
    {
        elevation = (elevation == 0) ? 1 : 0;
    }
    /**
     * Runs each time the slider passes a tile centre. Arrows act only on the ground and only if
     * not yet used. Arrows 0 to 3 are used up; higher values are reused as value % 4, so 6 turns
     * to heading 2 every time.
     */
    private void onTileCentre()
    {
        CharacterState tile = super.board.cellAt(x, y);

        int kind = tile.kind;
        if(kind == 19)
        {
            tile.press(super.board);

            super.board.toggleCrosses(tile.phase);
        }
        else if(kind == 18 && tile.tryPickUp(super.board))
        {
            keysHeld++;
        } else if(kind >= 22 &&
            kind <= 25)
        {
            checkRampExit(kind);

        } else
        {
            int moveDirection = tile.arrow;

            if(moveDirection != -1)
            {
                if(elevation == 0 && !tile.arrowUsed)
                {
                    if(moveDirection < 4) tile.useArrow();
                    moveDirection = moveDirection % 4;
                    if(super.heading != moveDirection)
                    {
                        super.heading = moveDirection;
                    }
                }

            }
        }
    }

    // attempt to move the slider forward by distance; 300 is one tile.
    public final boolean tryMove(int distance)
    {
        return tryMoveDirection(distance, 0);
    }
    
    public final boolean tryMoveDirection(int distance, int skipTriggers)
    {
        int dx = 0, dy = 0;
        boolean result = false;
        pushed = false;

        // A stopped slider (heading -1) or one held at a trigger (state 2) does not move. pushed
        // is already cleared.
        if(super.heading == -1 || state == 2) return result;

        switch(super.heading)
        {
            // Headings: 0 is y - 1, 1 is x + 1, 2 is y + 1, 3 is x - 1.
            case 0: dx = 0; dy = -1; break;
            case 1: dx = 1; dy = 0; break;
            case 2: dx = 0; dy = 1; break;
            case 3: dx = -1; dy = 0; break;
        }

        CharacterState neighbor = super.board.cellAt(
                x + dx,
                y + dy);

        if(neighbor == null) return false;

        Mover occupant = super.board.getMoverAt(
            x + dx,
            y + dy);

        int kind = neighbor.kind;

        // Type 17 on the ground stops the slider. Only the first slider to reach it gets state 1
        // and sets goalReached.
        if(kind == 17 && elevation == 0)
        {
            super.heading = -1;
            if(!super.board.goalReached)
            {
                state = 1;
                super.board.goalReached = true;
            }
        } else
        {
            // Ramp entry is checked before the elevation test, so a slider stepping onto a ramp is
            // already raised for the rules below.
            checkRampEnter(kind);
        }
        // if you're raised, only move onto tiles that can be reached raised.
        if(elevation == 1)
        {
            // When raised, another Slider blocks, while any other mover does not.
            if(occupant != null)
            {
                if(occupant instanceof Slider)
                {
                    // do nothing
                } else result = true;
            }
            else if(neighbor.canEnterRaised(super.heading))
            {
                result = true;
            } else result = false;
        } else
        {
            // try to move into the adjacent tile.
            if(occupant != null)
            {
                // push the occupant along at half speed if it can be pushed.
                if(occupant.canBePushed(dx, dy))
                {
                    // Halves the distance for both the pushed mover and this slider; e.g. 300
                    // becomes 150, half a tile each.
                    distance = distance / 2;
                    occupant.pushObject(distance, dx, dy);

                    result = true;

                    pushed = true;
                } else
                {
                    result = false;
                }
            } else
            {
                // tryMove passes 0 and stops at triggers. state 2 then blocks every later move
                // until resetToStart.
                if(stopsAtTriggers && skipTriggers == 0 && neighbor.isTrigger())
                {
                    result = false;
                    state = 2;
                } else if(keysHeld > 0 && neighbor.tryOpen(super.board, distance))
                {
                    keysHeld--;
                    result = false;
                } else if(neighbor.canEnter(super.heading))
                {
                    result = true;
                    occupant = super.board.getMoverAt(
                        x + dx * 2,
                        y + dy * 2);

                    // don't move towards a slider two tiles ahead that faces the opposite way.
                    if((occupant instanceof Slider) && !isHero)
                        if(Math.abs(occupant.heading - super.heading) == 2) result = false;

                }
            }
        }

        // move the slider and perform updates, if necessary.
        if(result)
        {
            slideBy(distance, dx, dy);
        }
        return result;
    }
    /**
     * Ramp kind 22 + h raises a grounded slider heading h; e.g. kind 23 raises one heading 1.
     */
    private void checkRampEnter(int kind)
    {
        if(kind >= 22 &&
            kind <= 25)
            if(elevation == 0 && super.heading == (kind -
                22) )
            {
                toggleElevation();
            }
    }
    /**
     * The ramp lowers a raised slider heading the opposite way; e.g. kind 23 lowers one heading 3.
     */
    private void checkRampExit(int kind)
    {
        if(kind >= 22 &&
            kind <= 25)
        {
            if(elevation == 1 && super.heading == ((kind -
                22 + 2) % 4))
            {
                toggleElevation();
            }
        }
    }

    // moves a slider's offsets, as well as its location in the board.
    public final void slideBy(int distance, int dx, int dy)
    {
        int target = 0;
        int start = 0;
        int fracX = FixedMath.fraction(super.fixedX);
        int fracY = FixedMath.fraction(super.fixedY);

        int step = Mover.toStepFraction(distance);

        // only move along an axis while centred on the other one.
        if(fracY != 32768 && dx != 0) dx = 0;
        if(fracX != 32768 && dy != 0) dy = 0;

        if(dx != 0)
        {
            start = fracX;
            target = fracX + FixedMath.multiply(dx << 16, step);
        } else if(dy != 0)
        {
            start = fracY;
            target = fracY + FixedMath.multiply(dy << 16, step);
        }

        // passing the middle of a tile: stop there, update the tile and move on with the rest.
        if(target >= 32768 && (start < 32768 || target >= 98304))
        {
            int preFrac = 32768 - start;
            if(preFrac <= 0) preFrac += 65536;

            int rest = step - preFrac;

            // The cell is changed first because onTileCentre reads cellAt(x, y).
            moveTile(dx, dy);

            // Passing a full tile snaps lift to 0 or 65536.
            adjustLift(65536);

            addOffset(FixedMath.multiply(dx << 16, preFrac), FixedMath.multiply(dy << 16, preFrac), 0);

            onTileCentre();

            if(rest > 0)
            {
                // The remainder goes back through tryMove, so blocking, pushing, ramps and
                // triggers apply again for the next tile.
                tryMove(Mover.toDistance(rest));
            }

            return;
        }

        // Mirror of the forward case for negative movement. A target at or below -32768 has passed
        // the previous tile's centre.
        if(target <= 32768 && (start > 32768 || target <= -32768))
        {
            int preFrac = start - 32768;
            if(preFrac <= 0) preFrac += 65536;
            
            int rest = step - preFrac;
            
            moveTile(dx, dy);
            
            adjustLift(65536);

            addOffset(FixedMath.multiply(dx << 16, preFrac), FixedMath.multiply(dy << 16, preFrac), 0);

            onTileCentre();

            if(rest > 0)
            {
                tryMove(Mover.toDistance(rest));
            }
            
            return;
        }
        
        // Lift moves by the same step as the offset, so raising follows travel.
        adjustLift(step);
        addOffset(FixedMath.multiply(dx << 16, step), FixedMath.multiply(dy << 16, step), 0);
    }

    /**
     * Moves lift toward 0 on the ground or toward 65536 when raised, clamped to that range.
     */
    private void adjustLift(int delta)
    {
        if(elevation == 0 && lift != 0)
        {
            lift -= delta;
            if(lift < 0) lift = 0;
        } else if(elevation == 1 && lift != 65536)
        {
            lift += delta;
            if(lift > 65536) lift = 65536;
        }
    }

    public final void resetToStart()
    {
        super.resetToStart();
        // Clearing state lets a slider held at a trigger or the goal move again.
        state = 0;
        keysHeld = 0;
        elevation = 0;
        lift = 0;
        pushed = false;
    }
    // sliders cannot be pushed by other movers.
    public final boolean canBePushed(int dx, int dy)
    {
        // In tryMoveDirection this makes a Slider occupant on the ground always block.
        return false;
    }
}
