/*
 * Lets an object that holds an item list be read and written as a bare JSON array.
 */
package mobi.prironix.common.config.gson;

import java.util.List;

public interface JsonArrayWrapper<T> {

    List<T> getItems();

    void setItems(List<T> pItems);
}
