/*
 * Gives a OneDReader subclass fixed scratch arrays and static helpers that adjust a four-entry
 * count histogram by score and check whether the counts are balanced.
 */
package app.histogram;

import com.google.zxing.oned.OneDReader;

public abstract class HistogramTracker extends OneDReader {
   public final int[] counts = new int[4];
   public final int[] buckets = new int[8];
   public final float[] weights = new float[4];
   public final float[] scores = new float[4];
   public final int[] lowHalf;
   public final int[] highHalf;

   public HistogramTracker() {
      // Each half is half the bucket array's length, so four entries.
      this.lowHalf = new int[this.buckets.length / 2];
      this.highHalf = new int[this.buckets.length / 2];
   }

   // Increments the count whose score is the highest.
   public static void incrementOrDecrement(int[] histogram, float[] scores) {
      int index = 0;
      float max = scores[0];

      // The loop runs over the histogram's length, so scores must be at least as long; on ties the
      // earlier index wins.
      for (int k = 1; k < histogram.length; ++k) {
         float score = scores[k];
         if (score > max) {
            index = k;
            max = score;
         }
      }

      ++histogram[index];
   }

   // Decrements the count whose score is the lowest.
   public static void eliminateMinIndex(int[] histogram, float[] scores) {
      int index = 0;
      float min = scores[0];

      // As above, ties keep the earlier index.
      for (int k = 1; k < histogram.length; ++k) {
         float score = scores[k];
         if (score < min) {
            index = k;
            min = score;
         }
      }

      --histogram[index];
   }

   public static boolean isBalanced(int[] counts) {
      int first = counts[0];
      int second = counts[1];
      int third = counts[2];
      int fourth = counts[3];
      // Counts 4, 4, 1, 1 give 8/10 = 0.8, inside the allowed band of 38/48 (about 0.79) to 25/28
      // (about 0.89).
      float ratio = (float)(first + second) / (float)(first + second + third + fourth);
      if (ratio < 38.0F / 48 || ratio > 25.0F / 28) {
         return false;
      } else {
         int maxCount = Integer.MIN_VALUE;
         int minCount = Integer.MAX_VALUE;
         int length = counts.length;

         for (int k = 0; k < length; ++k) {
            int count = counts[k];
            if (count > maxCount) {
               maxCount = count;
            }

            if (count < minCount) {
               minCount = count;
            }
         }

         // Continuing the example, the largest count 4 is under ten times the smallest count 1, so
         // the counts pass; an all-zero array fails here.
         return maxCount < 10 * minCount;
      }
   }
}
