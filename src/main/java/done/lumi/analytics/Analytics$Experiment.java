package done.lumi.analytics;

/**
 * Experiment labels; unlike the other enums, the label is public.
 */
public enum Analytics$Experiment {
    ImproveRecsPopupWithPublishers("improve recs popup with publishers");

    public final String label;

    Analytics$Experiment(String label) {
        this.label = label;
    }
}
