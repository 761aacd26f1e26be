package unnamed;

import java.lang.reflect.Field;

/**
 * Sets words of one CipherState from name=hex arguments, runs the four passes on it in order and
 * prints every word afterwards.
 */
final class Example {
  public static void main(String[] args) throws ReflectiveOperationException {
    CipherState state = new CipherState();
    for (String arg : args) {
      int eq = arg.indexOf('=');
      CipherState.class.getDeclaredField(arg.substring(0, eq))
          .setInt(state, Integer.parseUnsignedInt(arg.substring(eq + 1), 16));
    }
    new BitsliceRound(state).permute(null, null);
    new BitslicedPermutation(state).permute(null, null);
    new BitslicePermutation2(state).permute(null, null);
    new BitsliceTransform(state).permute(null, null);
    for (Field field : CipherState.class.getDeclaredFields()) {
      System.out.printf("%s=%08x%n", field.getName(), field.getInt(state));
    }
  }
}
