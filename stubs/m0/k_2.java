// Stand-in for the NXP UWB SDK's per-session ranging data holder (obfuscated m0.k_2); a session
// without a chip gets no data.
package m0;

public class k_2 {
}
