/*
 * Resolves the config path: a null or existing path is returned as it is; otherwise the result is
 * the same file name under /vendor/etc, which is not checked.
 */
package k0;

import java.io.File;

/**
 * Where the param config JSON is read from: the given path, else the same file under
 * /vendor/etc; when neither exists the caller falls back to the bundled asset.
 */
public class ParamConfigLoader {
    public String path;

    public String resolvePath() {
        if (path == null || new File(path).exists()) {
            return path;
        }
        // Example: a missing "data/cit_param_config.json" gives
        // "/vendor/etc/cit_param_config.json".
        return "/vendor/etc/" + new File(path).getName();
    }
}
