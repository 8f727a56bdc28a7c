/*
 * Interface for fragments that supply a title string through getTitle.
 */
package mobi.prironix.common.ui.fragment;

public interface TitledFragment {

    String getTitle();
}
