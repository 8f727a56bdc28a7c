/*
 * One-method contract for releasing a component through onDestroy.
 */
package mobi.prironix.common.component;

public interface ManagedComponent {

    void onDestroy();

}
