/*
 * Declares an empty public type with no fields or methods.
 */
package done.lumi.pageaction;

public class SyncablePage {}
