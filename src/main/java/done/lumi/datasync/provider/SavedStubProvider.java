package done.lumi.datasync.provider;

/**
 * Stub content provider for the saved feed.
 */
public class SavedStubProvider extends StubProvider {

}
