package done.lumi.utils;

/**
 * Holds only the nested Controller and ListenerRunnable types; it has no members of its own.
 */
public class ControllerUtils {
}
