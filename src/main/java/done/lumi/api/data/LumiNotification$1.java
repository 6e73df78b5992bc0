package done.lumi.api.data;

/**
 * Holds no members.
 */
class LumiNotification$1
{
}
