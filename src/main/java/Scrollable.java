/**
 * Each step moves one place and returns the progress as a percentage; the up and down steps also
 * start a scroll.
 */
public interface Scrollable {
   int stepUp();

   int stepDown();

   int stepLeft();

   int stepRight();
}
