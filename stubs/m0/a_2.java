// Stand-in for the NXP UWB SDK's configuration parameter builder (obfuscated m0.a_2): collects
// the parameters of one kind (app, test or extended configuration) in order.
package m0;

import java.util.ArrayList;

public class a_2 {
    public final int a;
    public final ArrayList b = new ArrayList();

    public a_2(int kind) {
        a = kind;
    }

    public void a(i_2 param) {
        b.add(param);
    }
}
