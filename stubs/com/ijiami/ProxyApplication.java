// Stand-in for the app-protection shell's ProxyApplication: the shell is not part of this build,
// so initGame only lets the app start; it decodes and checks nothing.
package com.ijiami;

import android.app.Application;

public class ProxyApplication {
    public void initGame(Application application) {
    }
}
