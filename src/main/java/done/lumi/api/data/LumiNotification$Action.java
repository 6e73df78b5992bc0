package done.lumi.api.data;

/**
 * Kind of user action a notification reports.
 */
public enum LumiNotification$Action { SKIP, LIKE, COMMENT }
