/*
 * Lists the kinds of push message, covering order events, client reactions, balance top-ups and
 * bonuses.
 */
package mobi.prironix.driver.model.logic;

public enum PushType {
    order_received,
    order_not_actual,
    order_canceled,
    client_replied,
    client_liked,
    order_refuse_confirmed,
    top_up_balance,
    invite_bonus,
    order_offer_accepted,
    order_offer_rejected
}
