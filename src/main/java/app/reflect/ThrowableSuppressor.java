/*
 * Adds a suppressed exception to a throwable by calling Throwable.addSuppressed through
 * reflection. The Method is looked up once, when the nested holder class is first used, and stays
 * null if no matching method is found, in which case addSuppressed does nothing. Any failure
 * during the call is rethrown as it is, checked or not, through sneakyThrow. newStrategy returns a
 * new DefaultSuppressionStrategy on each call.
 */
package app.reflect;

import kotlin.collections.ArraysKt;

import java.lang.reflect.Method;
import java.util.Objects;

import strategy.DefaultSuppressionStrategy;
import strategy.SuppressionStrategy;

public class ThrowableSuppressor {
   public void addSuppressed(Throwable cause, Throwable exception) {
      try {
         Method addSuppressedMethod = ThrowableSuppressor.ThrowableMethods.addSuppressedMethod;
         if (addSuppressedMethod != null) {
            // Exceptions thrown inside addSuppressed arrive wrapped in InvocationTargetException,
            // and that wrapper is what gets rethrown; a null cause makes invoke throw
            // NullPointerException.
            addSuppressedMethod.invoke(cause, exception);
         }
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   public SuppressionStrategy newStrategy() {
      return new DefaultSuppressionStrategy();
   }

   // Rethrows any throwable, checked ones included, without declaring it
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast to T is erased, so no checked exception needs declaring, and the RuntimeException
      // return type lets callers write throw sneakyThrow(t).
      throw (T) thrown;
   }

   // Throwable's suppression methods, looked up reflectively
   private static final class ThrowableMethods {
      public static final ThrowableSuppressor.ThrowableMethods INSTANCE = new ThrowableSuppressor.ThrowableMethods();
      public static final Method addSuppressedMethod;
      public static final Method getSuppressedMethod;

      private ThrowableMethods() {
      }

      static {
         Method[] throwableMethods = Throwable.class.getMethods();

         Method addSuppressed = null;
         for (Method it : throwableMethods) {
            if (it.getName().equals("addSuppressed")) {
               Class[] parameterTypes = it.getParameterTypes();
               // singleOrNull gives null unless there is exactly one parameter, so only the
               // one-argument form taking Throwable is chosen.
               if (Objects.equals(ArraysKt.singleOrNull(parameterTypes), Throwable.class)) {
                  addSuppressed = it;
                  break;
               }
            }
         }
         addSuppressedMethod = addSuppressed;

         // getSuppressed is matched by name alone, taking the first such method that getMethods
         // lists.
         Method getSuppressed = null;
         for (Method it : throwableMethods) {
            if (it.getName().equals("getSuppressed")) {
               getSuppressed = it;
               break;
            }
         }
         getSuppressedMethod = getSuppressed;
      }
   }
}
