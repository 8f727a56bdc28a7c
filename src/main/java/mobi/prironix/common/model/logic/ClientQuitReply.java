package mobi.prironix.common.model.logic;

/**
 * Two answers: leave now or after the order.
 */
public enum ClientQuitReply {

    /**
     * Просто выйти
     */
    now,
    /**
     * Выйти после завершения заказа
     */
    delay
}
