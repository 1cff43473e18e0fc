// Stand-in for the NXP UWB SDK's command result (obfuscated r.e_2): a status (0 done) and the
// parameters the chip rejected.
package r;

import java.util.List;

public class e_2 {
    public int b;
    public List c;

    @Override
    public String toString() {
        return "status=" + b + " params=" + c;
    }
}
