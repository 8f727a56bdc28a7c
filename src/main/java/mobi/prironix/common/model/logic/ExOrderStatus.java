/*
 * Order states in lifecycle order. isReplied counts replied and every later state, so reordering
 * the constants changes its result.
 */
package mobi.prironix.common.model.logic;

public enum ExOrderStatus {

    created, offered, accepted, left, waiting, replied, went, refused, canceled, completed;

    public boolean isFinal() {
        return this == completed || this == canceled || this == refused;
    }

    public boolean isReplied(){
        return this.ordinal() >= replied.ordinal();
    }
}
