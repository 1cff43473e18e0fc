// Stand-in for the NXP UWB SDK's session record (obfuscated m0.l_2): a state, the session id, its
// callback and its ranging data.
package m0;

public class l_2 {
    /** Session state: -1 unknown, then as the chip reports it. */
    public int a;
    /** Session id. */
    public int b;
    public Object e;
    public k_2 f;
}
