package done.lumi;

public final class BuildConfig {}
