package k0;

/**
 * The param config loader of the home menu.
 */
public class HomeParamConfigLoader extends ParamConfigLoader {
}
