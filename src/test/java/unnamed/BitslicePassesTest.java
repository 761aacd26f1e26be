/*
 * Checks the four bitsliced passes through reflection on every field of CipherState, so no field
 * names are written out. filled seeds a state with a value derived from each field's name, and
 * digest folds all fields into one int. Each pass is checked against a known digest, chained in
 * pairs on one shared state, checked for independence between bit positions, and checked to fail
 * on a null state.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.function.Function;
import org.junit.jupiter.api.Test;

final class BitslicePassesTest {
  private static final int MULTIPLIER_A = 0x9E3779B9;
  private static final int MULTIPLIER_B = 0x7FEB352D;
  private static final List<Function<CipherState, Permutation>> PASSES = List.of(
      BitsliceRound::new, BitslicedPermutation::new, BitslicePermutation2::new,
      BitsliceTransform::new);

  @Test
  void eachPassGivesItsKnownAnswer() throws IllegalAccessException {
    // Digests in the same order as PASSES, each taken after one pass on a freshly filled state.
    int[] expected = {268282031, 925554648, 665395008, -514313996};
    for (int i = 0; i < PASSES.size(); i++) {
      CipherState state = filled(MULTIPLIER_A);
      PASSES.get(i).apply(state).permute(null, null);
      assertEquals(expected[i], digest(state), "pass " + i);
    }
  }

  @Test
  void eachPairHandsItsWordsOnThroughOneState() throws IllegalAccessException {
    CipherState state = filled(MULTIPLIER_A);
    new BitsliceRound(state).permute(null, null);
    new BitslicedPermutation(state).permute(null, null);
    // The second pass reads the words the first one left in the shared state, so this digest
    // covers the pair rather than either pass alone.
    assertEquals(-269731084, digest(state));

    state = filled(MULTIPLIER_A);
    new BitslicePermutation2(state).permute(null, null);
    new BitsliceTransform(state).permute(null, null);
    assertEquals(-237467897, digest(state));
  }

  @Test
  void eachBitPositionIsAnIndependentLane() throws IllegalAccessException {
    // Bits set in the mask come from a and the others from b. If each output bit depends only on
    // input bits at the same position, the mixed result equals the same merge of the two outputs.
    int mask = 0x5A5AA5A5;
    Field[] fields = CipherState.class.getDeclaredFields();
    for (Function<CipherState, Permutation> pass : PASSES) {
      CipherState a = filled(MULTIPLIER_A);
      CipherState b = filled(MULTIPLIER_B);
      CipherState mixed = new CipherState();
      for (Field field : fields) {
        field.setInt(mixed, field.getInt(a) & mask | field.getInt(b) & ~mask);
      }
      pass.apply(a).permute(null, null);
      pass.apply(b).permute(null, null);
      pass.apply(mixed).permute(null, null);
      for (Field field : fields) {
        assertEquals(field.getInt(a) & mask | field.getInt(b) & ~mask, field.getInt(mixed),
            field.getName());
      }
    }
  }

  @Test
  void passOnNullStateThrowsFromPermute() {
    for (Function<CipherState, Permutation> pass : PASSES) {
      // Building a pass with a null state must not throw; only permute is expected to throw.
      Permutation permutation = pass.apply(null);
      assertThrows(NullPointerException.class, () -> permutation.permute(null, null));
    }
  }

  private static CipherState filled(int multiplier) throws IllegalAccessException {
    CipherState state = new CipherState();
    for (Field field : CipherState.class.getDeclaredFields()) {
      // The product depends on the field name and the multiplier and wraps silently on int
      // overflow.
      field.setInt(state, field.getName().hashCode() * multiplier);
    }
    return state;
  }

  private static int digest(CipherState state) throws IllegalAccessException {
    Field[] fields = CipherState.class.getDeclaredFields();
    // getDeclaredFields returns fields in no guaranteed order, so sorting by name keeps the digest
    // stable.
    Arrays.sort(fields, Comparator.comparing(Field::getName));
    int[] values = new int[fields.length];
    for (int i = 0; i < fields.length; i++) {
      values[i] = fields[i].getInt(state);
    }
    return Arrays.hashCode(values);
  }
}
