package mobi.prironix.common.model.item;

/**
 * Both getters return resource ids, not literal text or drawables.
 */
public interface IconableItem {
    /**
     * @return resource id
     */
    int getText();

    /**
     * @return resource id
     */
    int getIcon();

}
