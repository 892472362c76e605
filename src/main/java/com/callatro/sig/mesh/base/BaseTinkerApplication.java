/*
 * Application class that hands startup to Tinker's loader, naming BaseApplication as the real
 * application to run.
 */
package com.callatro.sig.mesh.base;

import com.tencent.tinker.loader.app.TinkerApplication;

public class BaseTinkerApplication extends TinkerApplication {
    public BaseTinkerApplication() {
        super(7,
                "com.callatro.sig.mesh.base.BaseApplication",
                "com.tencent.tinker.loader.TinkerLoader",
                false);
    }
}
