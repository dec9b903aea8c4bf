/** Runtime state of a board object. */
public final class CharacterState 
{
    public int     floor;   // Floor tile row
    public int     kind;    // Cell kind
    public int     column;
    public int     row;
    /**
     * Set to -1 by reset. Kinds 18, 20 and 21 reach 1 through tick, kind 26 flips between 1 and
     * -1, and kind 19 keeps its magnitude while press and clearFlags swap the sign.
     */
    public int     phase;   // Current phase
    public int     arrow;
    public boolean arrowUsed;
    public boolean active;
    public int     value;
    public boolean done;    // Done flag
    

    public CharacterState(final int column, final int row, final int floor, final int kind)
    {
        this.column = column;
        this.row    = row;
        this.floor  = floor;
        this.reset(kind);
    } 

    // Sets type and resets runtime state
    public final void reset(final int kind)
    {
        this.kind   = kind;
        this.phase  = -1;
        this.arrow  = -1;
        this.arrowUsed = false;
        this.active = false;
        this.value  = 0;
        this.done   = false;
    }
    
 
    public final void clearFlags()
    {
        arrowUsed = false;
        active = false;
        value  = 0;
        done   = false;
         
        // These kinds return to phase -1 on every clear. Kind 19 keeps its magnitude, so a pressed
        // -2 becomes 2 again and 0 stays 0.
        if (kind == 18 || kind == 20 || kind == 21 || kind == 26)
        {
            phase = -1;
        }
        else if (kind == 19 && phase < 0)
        {
            phase = -phase;
        } 
    } 

    public final boolean isBlocked()
    {
        // True for every cell except kind 18 at phase 1. Kind 0 also reports true, so canPass
        // checks kind 0 first.
        return !(kind == 18 && phase == 1);
    } 

    // Marks a one-shot arrow as spent
    public final void useArrow()
    {
        arrowUsed = true;
    } 
     
    public final boolean isIdle()
    {
        return kind == 0;
    } 
    
    public final boolean isTrigger()
    {
        return (kind == 26 && (phase != 1 || active));
    } 

    // Checks if a mover on the ground can enter this cell
    public final boolean canEnter(final int direction)
    {
        // Kinds 22 and 24 admit only directions 0 and 2, and kinds 23 and 25 only 1 and 3. In the
        // fallback, kind 0 and kinds 17 and above are enterable.
        if (kind == 20 || kind == 21) return phase == 1;
        if (kind == 26) return phase == 1 && !active;
        if (kind == 27) return false;
        if (kind >= 22 && kind <= 25)
        {
            if ((direction == 0 || direction == 2) && (kind == 22 || kind == 24)) return true;
            if ((direction == 1 || direction == 3) && (kind == 23 || kind == 25)) return true;
            return false;
        }
        return (kind == 0 || kind >= 17);  
    } 

    public final boolean canPass()
    {
        if (kind == 20 || kind == 21)
        {
            return phase == 1;
        }
        if (kind == 26)
        {
            return phase == 1 && !active;
        }
        return (kind == 0 || !isBlocked());
    } 
     
    public final boolean canEnterRaised(final int direction)
    {
        if (kind == 16) return true;
        
        if (kind >= 22 && kind <= 25)
        {
            if ((direction == 0 || direction == 2) && (kind == 22 || kind == 24)) return true;
            if ((direction == 1 || direction == 3) && (kind == 23 || kind == 25)) return true;
            return false;
        }
        
        if (kind == 27) return true;
        return false;
    } 
     
    public final boolean tryOpen(final Images images, final int time)
    {
        // The start time goes into value, and tick adds deltas until it reaches 830. With a time
        // of 800 and deltas of 40, the first tick gives 840, the second sets phase 1 and the third
        // ends the animation.
        if ((kind == 20 || kind == 21) && phase != 1 && !active)
        {
            active = true;
            value  = time;
            images.track(this);
            return true;
        }
        return false;
    } 
    
  
    public final void press(final Images images)
    {
        // With phase 0, value never grows in tick, so the cell stays active.
        if (kind != 19) return;
        active = true;
        images.track(this);
        if (phase > 0)
            phase = -phase;
        value = 0;
    } 
 
    public final void toggle(final Images images)
    {
        if (kind == 26)
        {
            // A call during a running animation flips the phase sign, which turns tick's
            // count-down into a count-up.
            if (active)
            {
                phase = -phase;
            }
            else
            {
                active = true;
                images.track(this);
            } 
        }
    } 

    public final boolean tryPickUp(final Images images)
    {
        if (kind == 18 && phase != 1 && !active)
        {
            active = true;
            value  = 830;  
            images.track(this);
            return true;
        } 
        return false;
    } 
  
    public final boolean consumeDone()
    {
        if (kind != 26) return false;
        final boolean done = this.done;
        this.done = false;
        return done;
    } 
     
    public final boolean tick(final int deltaTime)
    {
        if (!active) return active;
         
        if (kind == 26)  
        {
 
            if (phase > 0)
            {
                value -= deltaTime;
            }
            else if (phase < 0)
            {
                value += deltaTime;
            }

     
            // Only values strictly outside 0 to 300 end it. With phase -1, value 290 and delta 20,
            // the value reaches 310, so phase becomes 1, value is clamped to 300 and done is
            // raised.
            if (value > 300 || value < 0)
            {
                active = false;
                done   = true;
                if (value > 300)
                {
                    phase = 1;  
                    value = 300;
                }
                else
                {
                    phase = -1;  
                    value = 0;
                } 
            } 
            return active;
        }  
   
        if (kind == 19) 
        {
            if (phase != 0)
            {
                value += deltaTime;
            }
            if (value > 0)
            {
                active = false;
            }
            return active;
        }  
  
        if (phase == 1)
        {
            active = false;
            return active;
        }  
         
        // Once value reaches 830 it stops growing. Only kinds 18, 20 and 21 then take phase 1 and
        // end on the next tick.
        if (value >= 830)
        {
            if (kind == 20 || kind == 21)
            {
                phase = 1;
            }
            else if (kind == 18)
            {
                phase = 1;
            }
        }
        else
        {
            value += deltaTime;
        } 
        return active;
    } 
}
