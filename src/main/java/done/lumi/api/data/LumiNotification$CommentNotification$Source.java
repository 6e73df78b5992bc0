package done.lumi.api.data;

/**
 * UNKNOWN covers a missing or unrecognised source field.
 */
public enum LumiNotification$CommentNotification$Source { LIKE, FOLLOWING, COMMENT, UNKNOWN }
