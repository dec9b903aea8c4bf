/**
 * Progress values are percentages, and the next and previous calls also start a scroll.
 */
public interface Scrollable {
   int getPrevProgress();

   int getNextProgress();

   int getMinProgress();

   int getMaxProgress();
}
