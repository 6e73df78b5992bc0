package done.lumi.datasync.provider;

/**
 * Stub content provider for the dismiss feed.
 */
public class DismissStubProvider extends StubProvider {

}
