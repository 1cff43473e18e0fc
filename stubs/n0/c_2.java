// Stand-in for the NXP UWB SDK's service interface (obfuscated n0.c_2); a phone with no UWB chip
// has no such service.
package n0;

import android.os.IInterface;

public interface c_2 extends IInterface {
}
