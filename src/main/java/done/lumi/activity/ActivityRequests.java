/*
 * Declares a class that has no fields, methods or constants.
 */
package done.lumi.activity;

public class ActivityRequests
	{
	}
