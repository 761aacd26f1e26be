package unnamed;

/**
 * One pass of the bitsliced boolean circuit, run in place on the CipherState it was built with.
 */
interface Permutation {
  void permute(byte[] in, byte[] out);
}
