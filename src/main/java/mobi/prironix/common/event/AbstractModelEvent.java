package mobi.prironix.common.event;

/**
 * Asynchronous result that carries the model it produced; the model is null on failure.
 */
public abstract class AbstractModelEvent<T> extends AbstractAsyncResultEvent {

    private T model;

    public T getModel() {
        return model;
    }

    public void setModel(T model) {
        this.model = model;
    }

}
