package app.random;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import randomness.RandomSourceBase;

public final class ThreadLocalRandomSource extends RandomSourceBase {
   @Override
   public final Random random() {
      // Each call returns the calling thread's generator, so the result should not be passed to
      // another thread.
      ThreadLocalRandom random = ThreadLocalRandom.current();
      return random;
   }
}
