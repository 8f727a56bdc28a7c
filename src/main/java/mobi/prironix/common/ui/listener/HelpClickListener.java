package mobi.prironix.common.ui.listener;

/**
 * Callback for a help request, with no arguments.
 */
public interface HelpClickListener {
    void onHelpClicked();
}
