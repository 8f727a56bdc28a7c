/*
 * Empty marker interface; AbstractOrderAcceptRejectFragment implements it as a tag.
 */
package mobi.prironix.driver.ui.fragment.work.order.base;

public interface OrderStateFragment {

	// marker interface

}
